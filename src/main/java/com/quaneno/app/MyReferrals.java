/*
 * Shows the signed-in user's referral count, earnings and referred users. onCreate takes the
 * username and token from the "tempData" preferences, prepares the RecyclerView and starts
 * ReferralsList. That task posts the credentials through ServiceHandler.getData off the main
 * thread and parses the reply into its totals and into the activity's referrals list. Back on the
 * main thread, it fills the header and either attaches CustomList or shows the empty-state layout.
 * The task appends to the list, and the adapter reads the same instance.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReferrals extends AppCompatActivity {

    SharedPreferences preferences;
    String username, token;

    TextView referralsCount, earnings, noReferralsText;
    RecyclerView recyclerView;
    CustomList adapter;
    LinearLayout noReferralsLayout, referralsListLayout;

    /**
     * Only ReferralsList.doInBackground fills this list, and CustomList receives it by reference
     * rather than as a copy.
     */
    List<ReferralsPojo> referrals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_referrals);

        referralsCount = findViewById(R.id.referralsCount);
        earnings = findViewById(R.id.earnings);
        recyclerView = findViewById(R.id.recyclerView);
        noReferralsLayout = findViewById(R.id.noRefersLL);
        referralsListLayout = findViewById(R.id.refersListLL);
        noReferralsText = findViewById(R.id.noRefersText);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("My Referrals");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        preferences = getSharedPreferences("tempData", Context.MODE_PRIVATE);

        username = preferences.getString("username", null);
        token = preferences.getString("token", null);

        referrals = new ArrayList<>();

        // Fixed size tells RecyclerView that changes to the adapter's contents do not change the
        // RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // One request runs per onCreate; its result is applied in onPostExecute.
        new ReferralsList().execute();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();

        return true;
    }

    public class ReferralsList extends AsyncTask<Void, Void, Void> {

        String url = "https://gameapp.example/8x-head-shot/painkiller.php";
        String response, totalReferrals, totalEarning, message;
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, the dialog covers the screen for
         * the whole request.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MyReferrals.this);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            // It is not cancelable, so the user cannot dismiss it before the reply is handled.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            ServiceHandler httpHandler = new ServiceHandler();

            HashMap<String, String> data = new HashMap<>();

            data.put("username", username);
            data.put("token", token);

            response = httpHandler.getData(url, data);

            try {
                // Keys are read in order, so a parse failure keeps whatever came before it. For
                // example, if "msg" is missing, both totals are set, message stays null and no
                // rows are added. A JSONException is only logged, and the fields not yet reached
                // stay null.
                JSONObject main = new JSONObject(response);

                totalReferrals = main.getString("totalreferral");
                totalEarning = main.getString("totalearning");
                message = main.getString("msg");

                JSONArray listArray = main.getJSONArray("list");

                for (int i=0; i<listArray.length(); i++) {
                    JSONObject fetchedObject = listArray.getJSONObject(i);

                    ReferralsPojo data_pojo = new ReferralsPojo();

                    data_pojo.setDate(fetchedObject.getString("referraldate"));
                    data_pojo.setUsername(fetchedObject.getString("referral"));
                    data_pojo.setStatus(fetchedObject.getString("referralstatus"));

                    // Rows are appended on the background thread, before the adapter exists; the
                    // adapter is created only in onPostExecute.
                    referrals.add(data_pojo);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Once the screen is gone, its dialog's window went with it.
            if(!isDestroyed() && progressDialog.isShowing())
                progressDialog.dismiss();

            referralsCount.setText(totalReferrals);
            // The count and earnings are shown as the server sent them, with a rupee sign in front
            // of the earnings.
            earnings.setText("\u20B9" + " " + totalEarning);

            // A failed load (no count) changes neither list nor empty state.
            if(totalReferrals != null && !totalReferrals.equals("0")) {
                adapter = new CustomList(MyReferrals.this, referrals);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else if("0".equals(totalReferrals)) {
                noReferralsText.setText(message);
                referralsListLayout.setVisibility(View.GONE);
                noReferralsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<ReferralsPojo> referrals;

        public CustomList(Context ctx, List<ReferralsPojo> referralsPojoList) {
            referrals = referralsPojoList;
        }

        @Override
        public CustomList.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.myreferrals_item, parent, false);

            CustomList.ListViewHolder listViewHolder = new CustomList.ListViewHolder(view);

            return listViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull CustomList.ListViewHolder holder, int position) {
            ReferralsPojo referralsPojo = referrals.get(position);

            holder.date.setText(referralsPojo.getDate());
            holder.username.setText(referralsPojo.getUsername());

            String status = referralsPojo.getStatus();

            // "joined" shows "Registered", and "match_played" shows "Played Match" in green. Any
            // other status leaves the status view as the layout or an earlier binding left it.
            if(status.equals("joined")) {
                holder.status.setText("Registered");
            }
            else if(status.equals("match_played")) {
                holder.status.setText("Played Match");
                holder.status.setTextColor(Color.parseColor("#1E7E34"));
            }
        }

        @Override
        public int getItemCount() {
            Log.d("List Size", String.valueOf(referrals.size()));
            return referrals.size();
        }

        /**
         * Holds each row's views, found once when the holder is created, so binding does not
         * search the layout again.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView date, username, status;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                date = itemView.findViewById(R.id.date);
                username = itemView.findViewById(R.id.username);
                status = itemView.findViewById(R.id.status);
            }
        }
    }
}
