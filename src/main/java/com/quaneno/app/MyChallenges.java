/*
 * Fetches the current user's challenges from a server and shows them in a RecyclerView, or shows
 * an empty-state layout when there are none. onResume starts MyLudoChallenges whenever a
 * connection is available. That task shows a blocking loader, sends the stored username and token,
 * and parses the JSON reply into LudoPojo items. Back on the UI thread it builds a fresh
 * CustomList. CustomList styles each row from its status string and sends card and footer taps to
 * ownChallengeClick, which opens JoinLudoChallenge with the user's role. The fetch, the adapter
 * and the click rules all share the outer challenges list and username.
 */
package com.quaneno.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChallenges extends AppCompatActivity{
    CustomList adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    LinearLayout noChallengeLayout;
    NestedScrollView nestedScrollView;
    /**
     * Each fetch replaces this field with a new list, and onPostExecute gives that list to a new
     * adapter, so an older adapter keeps the list it was built with.
     */
    List<LudoPojo> challenges;
    String supportUrl;
    ExtraOperations extraOperations = new ExtraOperations();
    SharedPreferences prefs;
    /**
     * Both are read once in onCreate from the private tempData preferences and are null if never
     * stored; the click handlers compare username against the creator and opponent to pick a role.
     */
    String username, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_challenges);
        noChallengeLayout = findViewById(R.id.noChallengeLL);
        recyclerView = findViewById(R.id.recyclerView);
        nestedScrollView = findViewById(R.id.nestedScroll);
        challenges = new ArrayList<>();
        // Content changes never resize the RecyclerView itself, so it can skip relayout of its own
        // bounds when items update.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mToolbar.setTitle("My Challenges");
        mToolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prefs = this.getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        // Falls back to the bundled support URL resource when no URL has been saved.
        supportUrl = prefs.getString("supportURL", getString(R.string.fbSupportURL));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomTabs();
                CustomTabs.openTab(MyChallenges.this,supportUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched on every resume, not only on creation, so returning from
        // JoinLudoChallenge shows the latest statuses; with no connection the previous list and
        // visibility stay as they were.
        if(extraOperations.haveNetworkConnection(this))
        {
            new MyLudoChallenges().execute();
        }
    }
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    /**
     * Opens JoinLudoChallenge with the challenge identifiers; whichClicked is ChallengeCreator or
     * ChallengeAcceptor as chosen by the adapter's click handlers, and the names are passed
     * undecoded, unlike the decoded text shown in the row.
     */
    public void ownChallengeClick(String roomID, String challengeID, String creatorName, String opponentName, String whichClicked)
    {
        Intent startLudoDesc = new Intent(this, JoinLudoChallenge.class);
        startLudoDesc.putExtra("challengeCreateOrAccept", whichClicked);
        startLudoDesc.putExtra("challenge_id", challengeID);
        startLudoDesc.putExtra("challengeRoomID", roomID);
        startLudoDesc.putExtra("challengeByIGN", creatorName);
        startLudoDesc.putExtra("opponentIGN", opponentName);
        startActivity(startLudoDesc);
    }

    /**
     * Works in three phases: the blocking loader on the UI thread, the request and parsing off it,
     * then the view swap back on the UI thread.
     */
    public class MyLudoChallenges extends AsyncTask<Void, Void, Void>
    {
        String url = "https://app-server.example/8x-head-shot/loki/challenges-my-list.php";
        String response, status;
        CatLoadingView loadingView;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            // Neither an outside touch nor back dismisses the loader; only onPostExecute does, so
            // the screen stays blocked until the fetch ends.
            loadingView.setCancelable(false);
            loadingView.show(getSupportFragmentManager(),"");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            // Sends username and token as request parameters to the list endpoint.
            response = serviceHandler.getData(url, params);

            //Json parsing
            try {
                // A new list each run means a failed parse leaves it empty, or holding only the
                // items read before the failure.
                challenges = new ArrayList<>();
                JSONObject obj = new JSONObject(response);
                JSONArray arr = obj.getJSONArray("response");
                JSONObject jsonStatus = arr.getJSONObject(0);
                // The first element of the response array carries the status; only "1" leads to
                // reading challenges, and any other value leaves the list empty.
                status = jsonStatus.getString("status");

                if (status.equals("1"))
                {
                    JSONArray challengeList = obj.getJSONArray("challenges");
                    for(int i=0; i<challengeList.length(); i++){
                        //we create a JSONObject for each item in challengeList
                        JSONObject obj1 = challengeList.getJSONObject(i);
                        LudoPojo summary = new LudoPojo();
                        // getString throws when a key is missing, which leaves the loop through
                        // the catch; items already added stay in the list.
                        summary.setChallengeID(obj1.getString("challengeid"));
                        summary.setChallengeStatus(obj1.getString("challengestatus"));
                        summary.setChallengeByName(obj1.getString("challengebyname"));
                        summary.setChallengeByUsername(obj1.getString("challengebyusername"));
                        summary.setAmount(obj1.getString("amount"));
                        summary.setWinPrize(obj1.getString("winprize"));
                        summary.setOpponentName(obj1.getString("opponentname"));
                        summary.setOpponentUsername(obj1.getString("opponentusername"));
                        summary.setRoomID(obj1.getString("challengeroomid"));
                        summary.setIsWinner(obj1.getString("winner"));
                        // pendingresult may be absent, so it defaults to no and the binding's
                        // yes/no checks still match.
                        String pendingResult = obj1.optString("pendingresult","no");
                        summary.setPendingResult(pendingResult);
                        challenges.add(summary);
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged; onPostExecute then acts on whatever list size
                // resulted.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // dismissAllowingStateLoss avoids an exception if the activity's state was already
            // saved, for example when the user left before the fetch ended.
            loadingView.dismissAllowingStateLoss();
            // An empty list swaps the scroll view for the no-challenge layout; for example a
            // status of "0" gives size 0 here.
            if (challenges.size() == 0)
            {
                nestedScrollView.setVisibility(View.GONE);
                noChallengeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // A new adapter per fetch, bound to the list this run built.
                adapter = new CustomList(MyChallenges.this, challenges);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                nestedScrollView.setVisibility(View.VISIBLE);
                noChallengeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapts the list passed to its constructor; binding also reads the outer username and
     * extraOperations.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {
        Context context;
        List<LudoPojo> challenges;
        public CustomList(Context context, List<LudoPojo> newsList) {
            this.context = context;
            this.challenges = newsList;
        }

        @Override
        public int getItemCount() {
            // Logs the size on every call, and RecyclerView calls this often during layout.
            Log.d("ChallengeListSize", String.valueOf(challenges.size()));
            return challenges.size();
        }
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ludo_challenge_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            final LudoPojo pojo = challenges.get(position);
            final String challengeStatus = pojo.getChallengeStatus();
            // Default texts: an amount of 50 and a prize of 90 give PLAY FOR 50 and WIN ₹90; the
            // status branches below may overwrite the amount line.
            holder.challengeAmount.setText("PLAY FOR " + pojo.getAmount());
            holder.winPrize.setText("WIN ₹" + pojo.getWinPrize());
            holder.challengeByName.setText(extraOperations.decodeString(pojo.getChallengeByName()));

            // The status checks are separate ifs on distinct strings, so at most one runs and an
            // unknown status keeps the defaults; views a branch does not touch keep the state they
            // already had.
            if (challengeStatus.equals("open"))
            {
                holder.joinButton.setVisibility(View.VISIBLE);
                holder.opponentName.setVisibility(View.GONE);
                holder.footerButton.setVisibility(View.VISIBLE);
                holder.joinButton.setText("Waiting");
                holder.joinButton.setTextColor(Color.parseColor("#ffffff"));
                holder.joinButton.setBackgroundResource(R.drawable.buttonbackactive);
                holder.challengeAmount.setText("PLAYING FOR " + pojo.getAmount());
            }
            if (challengeStatus.equals("accepted"))
            {
                holder.joinButton.setVisibility(View.GONE);
                holder.opponentName.setVisibility(View.VISIBLE);
                holder.footerButton.setVisibility(View.GONE);
                holder.opponentName.setText(extraOperations.decodeString(pojo.getOpponentName()));

                // Only yes and no are handled; any other pendingresult leaves the footer hidden by
                // the line above.
                if (pojo.getPendingResult().equals("yes")) {
                    holder.footerButton.setVisibility(View.VISIBLE);
                    holder.footerButton.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.colorAccent));
                    holder.challengeAmount.setText("UPDATE RESULT NOW");
                    holder.challengeAmount.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_edit,0);
                }
                else if (pojo.getPendingResult().equals("no")) {
                    holder.footerButton.setVisibility(View.VISIBLE);
                    holder.footerButton.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.darkGrey));
                    holder.challengeAmount.setText("CHALLENGE IN PROCESS");
                    holder.challengeAmount.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.processing_icon,0);
                }
            }
            // Unlike the accepted branch, this one does not hide the footer first, so its
            // visibility comes from the layout unless pendingresult is yes or no.
            if (challengeStatus.equals("pending"))
            {
                holder.joinButton.setVisibility(View.GONE);
                holder.opponentName.setVisibility(View.VISIBLE);
                holder.opponentName.setText(extraOperations.decodeString(pojo.getOpponentName()));

                if (pojo.getPendingResult().equals("yes")) {
                    holder.footerButton.setVisibility(View.VISIBLE);
                    holder.footerButton.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.colorAccent));
                    holder.challengeAmount.setText("UPDATE RESULT NOW");
                    holder.challengeAmount.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_edit,0);
                }
                else if (pojo.getPendingResult().equals("no")) {
                    holder.footerButton.setVisibility(View.VISIBLE);
                    holder.footerButton.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.darkGrey));
                    holder.challengeAmount.setText("CHALLENGE IN PROCESS");
                    holder.challengeAmount.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.processing_icon,0);
                }
            }
            if (challengeStatus.equals("cancelled"))
            {
                // The opponent is shown and the join button hidden only when an opponent was set;
                // otherwise the join button stays visible and reads CANCELLED.
                if (!pojo.getOpponentName().isEmpty())
                {
                    holder.opponentName.setVisibility(View.VISIBLE);
                    holder.opponentName.setText(extraOperations.decodeString(pojo.getOpponentName()));
                    holder.joinButton.setVisibility(View.GONE);
                }
                holder.joinButton.setText("CANCELLED");
                holder.joinButton.setTextColor(Color.parseColor("#ffffff"));
                holder.joinButton.setBackgroundResource(R.drawable.buttonbackactive);
                holder.challengeAmount.setText("CANCELLED");
                holder.footerButton.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.errorRed));
                holder.challengeAmount.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
            }
            if (challengeStatus.equals("finished"))
            {
                holder.joinButton.setVisibility(View.GONE);
                holder.opponentName.setVisibility(View.VISIBLE);
                holder.footerButton.setVisibility(View.VISIBLE);
                holder.opponentName.setText(extraOperations.decodeString(pojo.getOpponentName()));
                // A winner value other than yes or no leaves the default PLAY FOR text and the
                // footer's existing tint.
                if (pojo.getIsWinner().equals("yes")) {
                    holder.challengeAmount.setText("YOU WON");
                    holder.footerButton.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.positive));
                    holder.challengeAmount.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.happy_icon,0);
                }
                else if (pojo.getIsWinner().equals("no"))
                {
                    holder.challengeAmount.setText("YOU LOST");
                    holder.footerButton.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.lightRed));
                    holder.challengeAmount.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.sad_icon,0);
                }
            }

            // Opens the detail screen for open, accepted or finished challenges, or pending ones
            // with a result due; the role comes from the first matching username, creator before
            // opponent. Example: creator u1, opponent u2 and current user u2 gives
            // ChallengeAcceptor, and a user matching neither gets no action.
            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (challengeStatus.equals("open") || challengeStatus.equals("accepted") || challengeStatus.equals("finished") || (challengeStatus.equals("pending") && pojo.getPendingResult().equals("yes")))
                    {
                        if (pojo.getChallengeByUsername().equals(username))
                        {
                            ownChallengeClick(pojo.getRoomID(), pojo.getChallengeID(),pojo.getChallengeByName(),pojo.getOpponentName(),"ChallengeCreator");
                        }
                        else if (pojo.getOpponentUsername().equals(username))
                        {
                            ownChallengeClick(pojo.getRoomID(), pojo.getChallengeID(),pojo.getChallengeByName(),pojo.getOpponentName(),"ChallengeAcceptor");
                        }
                    }
                }
            });

            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the creator of an open challenge gets feedback here; any other tap on
                    // this button does nothing.
                    if (pojo.getChallengeByUsername().equals(username) && pojo.getChallengeStatus().equals("open"))
                    {
                        Toast.makeText(context,"Waiting for opponent to accept your challenge...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Uses the same rule as the card tap, so either target opens the same screen with the
            // same role.
            holder.footerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (challengeStatus.equals("open") || challengeStatus.equals("accepted") || challengeStatus.equals("finished") || (challengeStatus.equals("pending") && pojo.getPendingResult().equals("yes")))
                    {
                        if (pojo.getChallengeByUsername().equals(username))
                        {
                            ownChallengeClick(pojo.getRoomID(), pojo.getChallengeID(),pojo.getChallengeByName(),pojo.getOpponentName(),"ChallengeCreator");
                        }
                        else if (pojo.getOpponentUsername().equals(username))
                        {
                            ownChallengeClick(pojo.getRoomID(), pojo.getChallengeID(),pojo.getChallengeByName(),pojo.getOpponentName(),"ChallengeAcceptor");
                        }
                    }
                }
            });
        }
        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder bound for one position is never
            // reused for another.
            return position;
        } //defines which view to load
        /**
         * Looks up the row's child views once per inflated row so binding does not repeat the
         * lookups.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            CardView mainCard;
            Button joinButton;
            TextView challengeByName, opponentName, winPrize, challengeAmount;
            LinearLayout footerButton;
            public ListViewHolder(View itemView) {
                super(itemView);
                mainCard = itemView.findViewById(R.id.mainCard);
                joinButton = itemView.findViewById(R.id.joinButton);
                challengeByName = itemView.findViewById(R.id.challengeByName);
                opponentName = itemView.findViewById(R.id.opponentName);
                winPrize = itemView.findViewById(R.id.winPrize);
                challengeAmount = itemView.findViewById(R.id.challengeAmount);
                footerButton = itemView.findViewById(R.id.footerButton);
            }
        }
    }
}
