/*
 * Activity that lists the signed-in user's redemption requests and lets pending ones be cancelled.
 * On creation it reads a username and token from private preferences and starts RedemptionList.
 * That task posts both values to a server, parses the JSON array it returns into RedeemHistoryPojo
 * rows and then shows either the list or an empty-state layout. Swipe-to-refresh runs the same
 * task again. A pending row's cancel button asks for confirmation and then runs
 * CancelRedemptionRequest, which reloads the list when the server answers status "1". The
 * redemptions field is shared: each load replaces it on the background thread and reads it on the
 * UI thread.
 */
package com.quaneno.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionHistory extends AppCompatActivity {

    ShimmerFrameLayout shimmerContainer;
    LinearLayout noTransactionsLayout;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;

    NewCustomList adapter;
    /**
     * Created empty in onCreate and given a new reference by each load that returns entries. An
     * adapter built from an earlier load keeps pointing at the old list object.
     */
    List<RedeemHistoryPojo> redemptions;

    SharedPreferences prefs;
    ExtraOperations extraOperations = new ExtraOperations();
    /**
     * Both values are sent with every request from this screen. Either is null if the key is
     * missing from preferences.
     */
    String username, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_history);

        shimmerContainer = findViewById(R.id.shimmer_container);

        noTransactionsLayout = findViewById(R.id.noTxnLayout);
        recyclerView = findViewById(R.id.redemptionListRecyclerview);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        // Opened in private mode. The getString calls below fall back to null rather than an empty
        // string.
        prefs = getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        tb.setTitle("Redemption History");
        tb.setTitleTextAppearance(this, R.style.FontLato);

        // getSupportActionBar() returns the toolbar set just above, so these calls depend on
        // setSupportActionBar running first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must exist before the first RedemptionList runs, because its doInBackground and
        // onPostExecute call redemptions.size() directly.
        redemptions = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh.setColorSchemeColors(
            getResources().getColor(R.color.darkBlue),
            getResources().getColor(R.color.blueRandom),
            getResources().getColor(R.color.colorAccent)
        );

        swipeRefresh.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing true makes onPostExecute stop the swipe spinner once the reload
                // finishes. A fresh task is needed because an AsyncTask instance can execute only
                // once.
                new RedemptionList(true).execute();
            }
        });

        // The first load passes false because no swipe spinner is showing. The shimmer placeholder
        // stays up until onPostExecute hides it.
        new RedemptionList(false).execute();
    }

    @Override
    public void onPause() {
        // The shimmer animation is stopped while the activity is paused and started again in
        // onResume.
        shimmerContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        shimmerContainer.startShimmer();
    }

    /**
     * Makes the toolbar's up arrow behave like the back button.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Loads the whole history in one request. The refresh flag only decides whether the swipe
     * spinner is cleared afterwards.
     */
    public class RedemptionList extends AsyncTask<Void, Void, Void> {
        String url = "https://api.example/8x-head-shot/mosin-nagant.php";
        String response;
        boolean refresh = false;

        public RedemptionList(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("username", username);
            parameters.put("token", token);

            // The raw response text is handed straight to the JSON parser below. Any response that
            // is not a JSON array is caught as a JSONException.
            response = sh.getData(url, parameters);

            try {
                JSONArray array = new JSONArray(response);
                // A new list is filled here, so the adapter on screen keeps its rows until
                // onPostExecute. If the response is not a JSON array, this point is never reached
                // and the previous entries stay.
                if(redemptions.size() != 0)
                    redemptions = new ArrayList<>();

                // optString returns an empty string for a missing key, so absent fields never
                // throw. If getJSONObject throws because an element is not an object, the entries
                // already added stay in the list.
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    RedeemHistoryPojo temp = new RedeemHistoryPojo();
                    temp.setAmount(object.optString("amount"));
                    temp.setDate(object.optString("date"));
                    temp.setTitle(object.optString("title"));
                    temp.setRemark(object.optString("remark"));
                    temp.setStatus(object.optString("status"));
                    temp.setRedeemID(object.optString("redeem_id"));
                    temp.setPlaycoins(object.optString("playcoins"));
                    // The server key "redeem_on" feeds the redeemedOn field, which the adapter
                    // shows in the reference-id view.
                    temp.setRedeemedOn(object.optString("redeem_on"));
                    redemptions.add(temp);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Only loads started from swipe-to-refresh clear the spinner. The first load never
            // turned one on.
            if(refresh)
                swipeRefresh.setRefreshing(false);

            // An empty list shows the no-transactions layout. Any adapter already attached to the
            // RecyclerView is left in place.
            if(redemptions.size() == 0) {
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                noTransactionsLayout.setVisibility(View.VISIBLE);
            } else {
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);

                // A new adapter is built on every successful load, because the redemptions field
                // may now point to a different list object than the old adapter holds.
                adapter = new NewCustomList(RedemptionHistory.this, redemptions);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                noTransactionsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the user's credentials and one redeem id to the cancel endpoint, blocking the screen
     * with a loading dialog until the reply is handled.
     */
    public class CancelRedemptionRequest extends AsyncTask<Void, Void, Void> {
        String url = "https://api.example/8x-head-shot/cancel-mosin-nagant.php";
        String response;

        /**
         * These start as empty strings so the equals checks and toasts in onPostExecute still run
         * when parsing fails. In that case the status is "", which falls to the last branch and
         * shows an empty message.
         */
        String status = "", message = "";
        CatLoadingView loadingView;
        String redeemId;

        public CancelRedemptionRequest(String redeemId) {
            this.redeemId = redeemId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            // Neither a touch outside nor the back key can close the dialog. It is closed only in
            // onPostExecute.
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.setCancelable(false);
            loadingView.show(getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("username", username);
            parameters.put("token", token);
            parameters.put("redeem_id", redeemId);

            response = sh.getData(url, parameters);
            try {
                JSONObject object = new JSONObject(response);
                status = object.optString("status");
                message = object.optString("msg");
            } catch(JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss can
            // throw if the activity has already saved its state.
            loadingView.dismissAllowingStateLoss();
            // Only status "1" reloads the list, so the cancelled row changes colour and loses its
            // button. Status "2" and every other value just show the server's message.
            if (status.equals("1")) {
                Toast.makeText(RedemptionHistory.this, message, Toast.LENGTH_SHORT).show();
                new RedemptionList(false).execute();
            } else if (status.equals("2")) {
                Toast.makeText(RedemptionHistory.this, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RedemptionHistory.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the given list of RedeemHistoryPojo into expandable cards. It keeps a reference to
     * that list rather than a copy.
     */
    public class NewCustomList extends RecyclerView.Adapter<NewCustomList.ListViewHolder> {

        Context context;
        List<RedeemHistoryPojo> items;

        public NewCustomList(Context context, List<RedeemHistoryPojo> items) {
            super();
            this.context = context;
            this.items = items;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, dateView, amountView,
                     idView, statusView, remarksView, referenceIdView;
            CardView mainCard, headerCard;
            LinearLayout expandedLayout, redeemAtLayout, cancelButton;
            ImageView copyIdButton;

            public ListViewHolder(View itemView) {
                super(itemView);
                // Holders are never reused. This means each row's expanded state, colours and
                // button visibility are set fresh and never come from another row. The branches
                // below set no colours for statuses other than completed, cancelled and pending.
                setIsRecyclable(false);
                titleView = itemView.findViewById(R.id.txnTitle);
                dateView = itemView.findViewById(R.id.txnDate);
                amountView = itemView.findViewById(R.id.txnAmount);

                mainCard = itemView.findViewById(R.id.mainCard);
                headerCard = itemView.findViewById(R.id.headerCard);
                expandedLayout = itemView.findViewById(R.id.expandedLL);
                idView = itemView.findViewById(R.id.txnID);
                referenceIdView = itemView.findViewById(R.id.txnReferenceID);
                statusView = itemView.findViewById(R.id.txnStatus);
                remarksView = itemView.findViewById(R.id.txnRemarks);

                redeemAtLayout = itemView.findViewById(R.id.redeemAtLL);
                cancelButton = itemView.findViewById(R.id.cancelRedemptionBtn);

                copyIdButton = itemView.findViewById(R.id.copyTxnID);
            }
        }

        @Override
        public int getItemCount() {
            // Logs the item count each time RecyclerView asks for it.
            Log.d("Size", String.valueOf(items.size()));
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ListViewHolder holder, int position) {
            final RedeemHistoryPojo pojo = items.get(position);

            holder.dateView.setText(pojo.getDate());
            holder.titleView.setText(pojo.getTitle());
            holder.idView.setText(pojo.getRedeemID());
            // The same value is written again below when it is non-empty, so this line alone
            // decides the text when it is empty.
            holder.referenceIdView.setText(pojo.getRedeemedOn());
            holder.amountView.setText(pojo.getPlaycoins());

            holder.referenceIdView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.referenceIdView.setSelected(true);
            holder.referenceIdView.setSingleLine(true);
            holder.referenceIdView.setMarqueeRepeatLimit(1);

            holder.remarksView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.remarksView.setSelected(true);
            holder.remarksView.setSingleLine(true);
            holder.remarksView.setMarqueeRepeatLimit(1);
            // optString never yields null, so an empty remark is the only case that shows "N/A".
            holder.remarksView.setText(pojo.getRemark().isEmpty() ? "N/A" : pojo.getRemark());

            // Capitalises the status for display. For example, "PENDING" gives "P" plus "ending",
            // which is "Pending". An empty status makes substring(0, 1) throw.
            String status = pojo.getStatus().substring(0, 1).toUpperCase()
                          + pojo.getStatus().substring(1).toLowerCase();
            holder.statusView.setText(status);

            // The redeemed-at row is shown only when the server sent a non-empty redeem_on value.
            if(!pojo.getRedeemedOn().isEmpty()) {
                holder.referenceIdView.setText(pojo.getRedeemedOn());
                holder.redeemAtLayout.setVisibility(View.VISIBLE);
            } else {
                holder.redeemAtLayout.setVisibility(View.GONE);
            }

            // Matching is exact and case-sensitive against the lowercase strings. Pending is the
            // only status that replaces the label with "Processing" and shows the cancel button.
            String txnStatus = pojo.getStatus();
            if(txnStatus.equals("completed")) {
                holder.titleView.setTextColor(getResources().getColor(R.color.successDark));
                holder.amountView.setTextColor(getResources().getColor(R.color.successDark));
                holder.mainCard.setCardBackgroundColor(getResources().getColor(R.color.successLight));
                holder.headerCard.setCardBackgroundColor(getResources().getColor(R.color.successLight));
                holder.cancelButton.setVisibility(View.GONE);
            } else if(txnStatus.equals("cancelled")) {
                holder.titleView.setTextColor(getResources().getColor(R.color.dangerDark));
                holder.amountView.setTextColor(getResources().getColor(R.color.dangerDark));
                holder.mainCard.setCardBackgroundColor(getResources().getColor(R.color.dangerLight));
                holder.headerCard.setCardBackgroundColor(getResources().getColor(R.color.dangerLight));
                holder.cancelButton.setVisibility(View.GONE);
            } else if(txnStatus.equals("pending")) {
                holder.statusView.setText("Processing");
                holder.titleView.setTextColor(getResources().getColor(R.color.warningDark));
                holder.amountView.setTextColor(getResources().getColor(R.color.warningDark));
                holder.mainCard.setCardBackgroundColor(getResources().getColor(R.color.warningLight));
                holder.headerCard.setCardBackgroundColor(getResources().getColor(R.color.warningLight));
                holder.cancelButton.setVisibility(View.VISIBLE);
            }

            holder.copyIdButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the click animation, then copies this row's redeem id using the
                    // adapter's context.
                    holder.copyIdButton.setAnimation(
                    extraOperations.buttonClickEffect()
                    );

                    extraOperations.copyText(context, pojo.getRedeemID());
                }
            });

            holder.headerCard.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapsing sets the layout to GONE right after the fade starts, so it
                    // vanishes at once. Expanding resets alpha to 0 first so the fade-in always
                    // starts from transparent.
                    if(holder.expandedLayout.getVisibility() == View.VISIBLE) {
                        holder.expandedLayout.animate().alpha(0);
                        holder.expandedLayout.setVisibility(View.GONE);
                    } else {
                        holder.expandedLayout.setVisibility(View.VISIBLE);
                        holder.expandedLayout.setAlpha(0);
                        holder.expandedLayout.animate().alpha(1);
                    }
                }
            });
            
            // The listener captures this adapter and this row's pojo, so the confirmation cancels
            // the id shown on this card.
            holder.cancelButton.setOnClickListener(
            new CancelRequestClickListener(this, pojo));
        }

        @Override
        public NewCustomList.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_transactions_item, parent, false);
            return new ListViewHolder(v);
        }
        
        /**
         * Shows a yes/no confirmation before any cancel request is sent. The dialog uses the
         * enclosing activity as its context, reached through the adapter.
         */
        class CancelRequestClickListener implements View.OnClickListener {
            RedemptionHistory.NewCustomList list;
            RedeemHistoryPojo pojo;
            
            public CancelRequestClickListener(
            RedemptionHistory.NewCustomList list, RedeemHistoryPojo pojo) {
                this.list = list;
                this.pojo = pojo;
            }
            
            @Override
            public void onClick(View view) {
                // AlertDialog closes itself when either button is pressed, which is why the "No"
                // handler can stay empty.
                new AlertDialog.Builder(list.getRedemptionHistory())
                .setTitle("Cancel Redemption Request")
                .setMessage("Are you sure you want to cancel this redemption request?")
                .setPositiveButton("Yes, delete", new ConfirmCancelListener(this))
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    
                    }
                })
                .show();
            }
            
            /**
             * Starts the cancel request when the positive button is pressed. It reads the pojo
             * through the listener that created it and ignores which button fired.
             */
            class ConfirmCancelListener implements DialogInterface.OnClickListener {
                RedemptionHistory.NewCustomList.CancelRequestClickListener cancelRequestClickListener;
                
                ConfirmCancelListener(
                RedemptionHistory.NewCustomList.CancelRequestClickListener listener) {
                    this.cancelRequestClickListener = listener;
                }
                
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A new task is created for each confirmation, using the redeem id from the
                    // pojo bound to this row.
                    new RedemptionHistory.CancelRedemptionRequest(
                    cancelRequestClickListener.pojo.getRedeemID()).execute(); }
            }
        }

        /**
         * Gives code outside the adapter's inner-class scope access to the enclosing activity,
         * which the confirmation dialog needs as its context.
         */
        final RedemptionHistory getRedemptionHistory() {
            return RedemptionHistory.this;
        }
    }
}
