/*
 * Shows the user's scratch-card rewards in a two-column grid and lets them scratch a card in a
 * popup to claim it. When the screen is created, ScratchCardsList posts the saved username and
 * token, fills the shared scratchCards list from the JSON reply, and then attaches a CustomList
 * adapter to it. Tapping a grid card calls showScratchCardPopUp. Once enough of the popup's cover
 * is scratched, ScratchCardStatusUpdate reports the card as used. On success it marks that same
 * card object as used and updates the balance shown on screen and the one kept in shared
 * preferences.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anupkumarpanwar.scratchview.ScratchView;
import com.roger.catloadinglibrary.CatLoadingView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScratchCards extends AppCompatActivity {
    Context context = this;
    SharedPreferences sharedPrefs;

    /**
     * username and token are read once in onCreate and sent with both network tasks; balance is
     * shown in the top bar and replaced after a successful status update.
     */
    String username, token, balance;

    RecyclerView recyclerView;
    LinearLayout noRewardsLayout;

    LinearLayout balanceTopBar;
    RelativeLayout bellLayout;
    TextView balanceText, titleText, noRewardsText, rewardsEarnedText;
    ImageView logoImage;

    NestedScrollView nestedScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch_cards);

        setSupportActionBar(findViewById(R.id.toolbar));
        // Show back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Find the views in our inflated layout
        recyclerView = findViewById(R.id.recyclerView);
        titleText = findViewById(R.id.title);
        logoImage = findViewById(R.id.logoAppBar);
        balanceText = findViewById(R.id.balanceText);
        bellLayout = findViewById(R.id.bellRL);
        balanceTopBar = findViewById(R.id.balanceTopBar);
        rewardsEarnedText = findViewById(R.id.rewardsEarned);

        nestedScroll = findViewById(R.id.nestedScroll);
        noRewardsLayout = findViewById(R.id.noRewardsLL);
        noRewardsText = findViewById(R.id.noRewardsText);

        // Hide logo icon and show page title
        logoImage.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);

        // Set page title
        titleText.setText("My Rewards");

        // The list must exist before ScratchCardsList runs, because its doInBackground appends to
        // it directly.
        scratchCards = new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        // Two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // Any key missing from the "tempData" preferences yields null here, and that null is then
        // sent in requests or passed to setText.
        sharedPrefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = sharedPrefs.getString("username", null);
        token = sharedPrefs.getString("token", null);
        balance = sharedPrefs.getString("balance", null);

        balanceText.setText(balance);

        // The balance bar opens the wallet screen.
        balanceTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, NewWallet.class);
                startActivity(i);
            }
        });


        // Open notification screen on click
        bellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ScratchCards.this, Notifications.class);
                startActivity(i);
            }
        });

        // Find scratch cards
        new ScratchCardsList().execute();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow behaves exactly like the back key.
        onBackPressed();
        return true;
    }

    /**
     * The same list object is filled by ScratchCardsList, handed to the adapter and read from by
     * bound holders, so a card changed by ScratchCardStatusUpdate is the one the grid shows.
     */
    List<ScratchCardPojo> scratchCards;
    CustomList adapter;

    /**
     * Binds each card to a grid item, choosing the text and overlays from the card's string
     * fields.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<ScratchCardPojo> cards;

        public CustomList(Context context, List<ScratchCardPojo> scratchCards) {
            cards = scratchCards;
        }

        @Override
        public int getItemCount() {
            Log.d("Total ScratchCards", String.valueOf(cards.size()));
            return cards.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final CustomList.ListViewHolder holder, int position) {
            final ScratchCardPojo scratchCard = cards.get(position);

            // An empty URL skips Picasso, so the layout's own image stays; otherwise the
            // scratchcard drawable shows while loading or if loading fails.
            if(!scratchCard.getCardImage().isEmpty()){
                Picasso.get()
                        .load(scratchCard.getCardImage())
                        .placeholder(R.drawable.scratchcard)
                        .error(R.drawable.scratchcard)
                        .into(holder.cardImageView);
            }

            if(!scratchCard.getRewardImage().isEmpty()){
                Picasso.get()
                        .load(scratchCard.getRewardImage())
                        .placeholder(R.drawable.scratch_trophy)
                        .error(R.drawable.scratch_trophy)
                        .into(holder.rewardImageView);
            }

            // The holder's cover image is passed along so the popup can hide it in the grid once
            // the card has been revealed.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showScratchCardPopUp(scratchCard.getId(), scratchCard.getIssue_datetime(), scratchCard.getUsedatetime(), scratchCard.getReason(), scratchCard.getAmount(), scratchCard.getCardImage(), scratchCard.getRewardImage(), scratchCard.getStatus(), scratchCard.getCanScratch(), scratchCard.getMatchID(), holder.cardImageView, scratchCard);
                }
            });

            // Amount is compared as text, so only exactly "0" gives the consolation message; for
            // example "50" becomes "You've won" and "₹50" on two lines.
            if(scratchCard.getAmount().equals("0")){
                holder.amountText.setText("Better luck\nnext time!");
            }
            else{
                holder.amountText.setText("You've won\n₹"+scratchCard.getAmount());
            }

            // A used card hides its cover so the reward beneath is visible, and an unused one
            // shows it again, since holders are reused across positions.
            if(scratchCard.getStatus().equals("used")){
                holder.cardImageView.setVisibility(View.GONE);
            }
            else if(scratchCard.getStatus().equals("unused")){
                holder.cardImageView.setVisibility(View.VISIBLE);
            }

            // Any value other than "yes" shows the lock overlay; for example match id "12" gives
            // "Available after Match #12 Ends."
            if(scratchCard.getCanScratch().equals("yes")){
                holder.availableLayout.setVisibility(View.GONE);
            }
            else{
                holder.noScratchText.setText("Available after Match #"+scratchCard.getMatchID()+" Ends.");
                holder.availableLayout.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Not attached to the parent here; the RecyclerView attaches the item itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scratch_card_item, parent, false);
            return new ListViewHolder(view);
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            ImageView cardImageView, rewardImageView;
            TextView amountText, noScratchText;
            CardView cardView;
            LinearLayout availableLayout;

            public ListViewHolder(View itemView) {
                super(itemView);

                cardImageView = itemView.findViewById(R.id.cardImage);
                cardView = itemView.findViewById(R.id.card_view);
                amountText = itemView.findViewById(R.id.amountWon);
                rewardImageView = itemView.findViewById(R.id.rewardImage);
                availableLayout = itemView.findViewById(R.id.availableText);
                noScratchText = itemView.findViewById(R.id.noScratchText);
            }
        }
    }

    /**
     * Fetches the card list and the total rewards earned, then shows either the grid or the
     * empty-state message.
     */
    public class ScratchCardsList extends AsyncTask<Void, Void, Void> {
        CatLoadingView loadingView;

        private String listUrl = "https://app-backend.example/8x-head-shot/lllozzz/exp.php";

        // string to get data from JSON
        String response, status = "0", rewardsEarned;
        String message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            // The loading dialog cannot be closed by tapping outside it, so it stays up until
            // onPostExecute.
            loadingView.show(getSupportFragmentManager(),"");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("token", token);

            // The reply is expected to hold a "scratch_cards_status" array whose first object
            // carries status, msg and rewards_earned, plus a "scratch_cards" array of card
            // objects.
            response = sh.getData(listUrl, map);

            try {
                JSONObject json = new JSONObject(response);

                JSONArray scratchCardStats = json.getJSONArray("scratch_cards_status");
                JSONObject jsonObject = scratchCardStats.getJSONObject(0);

                status = jsonObject.getString("status");
                message = jsonObject.getString("msg");

                // Cards and the earned total are read only when the server reports status "1".
                if(status.equals("1")){
                    rewardsEarned = jsonObject.getString("rewards_earned");

                    JSONArray scratchCardsJSON = json.getJSONArray("scratch_cards");

                    for (int i = 0; i < scratchCardsJSON.length(); i++) {
                        JSONObject eachSCard = scratchCardsJSON.getJSONObject(i);

                        ScratchCardPojo scratchCard = new ScratchCardPojo();

                        scratchCard.setId(eachSCard.getString("id"));
                        scratchCard.setAmount(eachSCard.getString("amount"));
                        scratchCard.setIssue_datetime(eachSCard.getString("issue_datetime"));
                        scratchCard.setUsedatetime(eachSCard.getString("use_datetime"));
                        scratchCard.setReason(eachSCard.getString("reason"));
                        scratchCard.setStatus(eachSCard.getString("status"));
                        scratchCard.setCardImage(eachSCard.getString("card_image_url"));
                        scratchCard.setRewardImage(eachSCard.getString("reward_image_url"));
                        scratchCard.setCanScratch(eachSCard.getString("can_scratch"));
                        scratchCard.setMatchID(eachSCard.getString("match_id"));

                        scratchCards.add(scratchCard);
                    }
                }
            } catch (JSONException e) {
                // Any missing key or malformed reply stops parsing here; cards added before the
                // failure stay in the list, and status keeps whatever value was read.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissing with state loss allowed avoids an exception if the activity has already
            // saved its state when the task finishes.
            loadingView.dismissAllowingStateLoss();

            if(status.equals("1")){
                nestedScroll.setVisibility(View.VISIBLE);
                noRewardsLayout.setVisibility(View.GONE);

                rewardsEarnedText.setText("₹"+rewardsEarned);

                // The adapter is created only after the list is fully built, so it sees every
                // parsed card at once.
                adapter = new CustomList(ScratchCards.this, scratchCards);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else {
                nestedScroll.setVisibility(View.GONE);
                noRewardsLayout.setVisibility(View.VISIBLE);
                // Shows the server's msg; it is null if parsing failed before msg was read.
                noRewardsText.setText(message);
            }
        }
    }

    /**
     * Tracks taps on an open popup: 0 means the next tap reveals the card, 1 means the next tap
     * closes the popup and resets to 0.
     */
    int popupState = 0;

    /**
     * Builds a dialog showing the card's reason, issue time and prize under a scratchable cover,
     * and wires scratching, taps and the back key to reveal, claim and close it.
     */
    public void showScratchCardPopUp(final String id, String issueDatetime, String usedatetime, String reason, String amount, String cardImage, String rewardImage, String status, String canScratch, String matchId, final ImageView cardImageView, final ScratchCardPojo scratchCard){
        // Inflated with no parent because the dialog supplies its own container.
        View scratchCardView = LayoutInflater.from(context).inflate(R.layout.scratchcard_popup,null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(scratchCardView);

        TextView reasonText = scratchCardView.findViewById(R.id.reason_text);
        TextView amountText = scratchCardView.findViewById(R.id.amount_text);
        TextView datetimeText = scratchCardView.findViewById(R.id.datetime_text);
        TextView noScratchText = scratchCardView.findViewById(R.id.noScratchText);
        final ScratchView scratchView = scratchCardView.findViewById(R.id.scratch_view);
        final ImageView rewardImageView = scratchCardView.findViewById(R.id.reward_image);
        RelativeLayout noScratchLayout = scratchCardView.findViewById(R.id.noScratchLayout);
        RelativeLayout popupLayout = scratchCardView.findViewById(R.id.mainRL);

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        if(amount.equals("0")){
            amountText.setText("Better luck\nnext time!");
        }
        else {
            amountText.setText("You've won \n₹"+amount);
        }
        reasonText.setText(reason);
        datetimeText.setText(issueDatetime);

        // Scratching is what claims a card: reaching the threshold reveals the rest, and a reveal
        // sends the "used" update for this card's id.
        scratchView.setRevealListener(new ScratchView.IRevealListener() {
            @Override
            public void onRevealed(ScratchView scratchView) {
                // on revealed
                new ScratchCardStatusUpdate(id, "used", scratchCard).execute();
            }

            @Override
            public void onRevealPercentChangedListener(ScratchView scratchView, float percent) {
                // on reveal percent change
                if (percent >= 0.2) {
                    // Once the reported percent reaches 0.2, the whole cover is cleared instead of
                    // making the user scratch further.
                    scratchView.reveal();
                }
            }
        });

        // Check if image url is empty or not
        if(!rewardImage.isEmpty()){
            // Show the image inside image view
            Picasso.get()
                    .load(rewardImage)
                    .placeholder(R.drawable.scratch_trophy)
                    .error(R.drawable.scratch_trophy)
                    .into(rewardImageView);
        }

        // A used card opens with no cover, so the prize is visible at once.
        if(status.equals("used")){
            scratchView.setVisibility(View.GONE);
        }
        // A locked card hides the cover and shows the match notice, so it cannot be scratched.
        if(canScratch.equals("no")){
            noScratchText.setText("Available after Match #"+matchId+" Ends.");
            scratchView.setVisibility(View.GONE);
            noScratchLayout.setVisibility(View.VISIBLE);
        }

        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the grid's cover here lets the grid show the prize without reloading the
                // list.
                if(scratchView.isRevealed()){
                    cardImageView.setVisibility(View.GONE);
                }

                if(popupState == 1){
                    dialog.dismiss();
                    popupState = 0;
                }
                else {
                    // Only a visible cover is revealed; for a used or locked card the first tap
                    // just moves the state on, so the second tap closes the popup.
                    if(scratchView.getVisibility() == View.VISIBLE){
                        scratchView.reveal();
                    }

                    popupState = 1;
                }
            }
        });

        // Close popup on back press
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back also hides the grid cover when the card has been revealed, matching the
                // tap-to-close path.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(scratchView.isRevealed()){
                        cardImageView.setVisibility(View.GONE);
                    }

                    dialog.dismiss();
                }
                // The key is not reported as consumed, even though the dialog has already been
                // dismissed.
                return false;
            }
        });

        dialog.show();

        // Transparent background for the popup
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Posts a card's new status and, on success, marks the card as used and updates the rewards
     * total and the wallet balance.
     */
    public class ScratchCardStatusUpdate extends AsyncTask<Void, Void, Void> {

        private String statusUrl = "https://app-backend.example/8x-head-shot/lllozzz/exp-update.php";

        // string to get data from JSON
        String response, scratchId, status, newStatus;
        String newBalance, rewardBalance;

        ScratchCardPojo scratchCard;

        /**
         * Keeps the card object so the change can be applied to the same instance the grid binds.
         */
        public ScratchCardStatusUpdate(String scrId, String updateStatus, ScratchCardPojo card) {
            scratchId = scrId;
            newStatus = updateStatus;
            scratchCard = card;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("token", token);
            map.put("scratch_id", scratchId);
            map.put("scratch_status", newStatus);

            // Sends the credentials with scratch_id and scratch_status; the reply has status at
            // its top level, unlike the list reply.
            response = sh.getData(statusUrl, map);

            try {
                JSONObject json = new JSONObject(response);

                status = json.getString("status");
                json.getString("msg");

                if(status.equals("1")){
                    newBalance = json.getString("balance");
                    rewardBalance = json.getString("reward_balance");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The constant is compared first because status stays null when the reply could not be
            // parsed.
            if("1".equals(status)){
                // Changes the shared card, so the next popup opened for it and the next rebinding
                // treat it as used.
                scratchCard.setStatus("used");

                Toast.makeText(context, "Reward Added", Toast.LENGTH_SHORT).show();

                rewardsEarnedText.setText("₹"+rewardBalance);
                balanceText.setText(newBalance);

                // Saves the new balance so later reads of "balance" from these preferences return
                // it; apply writes asynchronously.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("balance", newBalance);
                editor.apply();
            }
            else{
                Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
