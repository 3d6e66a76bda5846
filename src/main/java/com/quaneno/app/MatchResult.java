/*
 * Shows the outcome of one match. onCreate sets up the toolbar, three lists and two click targets,
 * then starts MatchResultList, which sends the stored username and token with the match id taken
 * from the "matchID" intent extra. Its background step parses the JSON reply into activity fields
 * and three lists of MatchResultPojo. Its UI-thread step writes the header texts, shows or hides
 * the runner-up and notes cards, and binds each list through a CustomList adapter. The prize-pool
 * sheet and the watch menu item read the parsed title, prize pool and spectate URL from fields at
 * click time, so they see defaults until the fetch ends. A reward prompt follows when the amount
 * won parses to a positive number.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchResult extends AppCompatActivity {

    RecyclerView playersRecyclerView;
    RecyclerView winnerRecyclerView;
    RecyclerView runnerUpsRecyclerView;
    TextView winPrizeText, perKillText,entryFeeText;
    TextView matchTitleText, dateTimeText, noteTitleText, notesText;
    String matchId,supportUrl,spectateUrl;
    String title = "", date, entryFee, prize, perKill, prizePool= "";
    /**
     * amountWon starts at "0" so the reward check in onPostExecute finds zero, and shows no
     * prompt, when the reply carries no result details.
     */
    String amountWon = "0", gameName = "";
    LinearLayout prizePoolLayout;
    /**
     * Filled by MatchResultList on its worker thread and read only once adapters are built in
     * onPostExecute. participants receives the "chicken_dinner" entries and is shown in
     * winnerRecyclerView; winners receives the "participants" entries and is shown in
     * playersRecyclerView.
     */
    List<MatchResultPojo> participants,runnerUps,winners;
    CardView specialNotesCard,runnerUpsCard;
    CustomList playersAdapter, runnerUpsAdapter, winnerAdapter;
    SharedPreferences prefs;
    String username, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_result);
        // Session values stored under "tempData"; username and token are null when absent and go
        // into the request map as null.
        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        // Falls back to the bundled support URL string when none is stored; the floating button
        // opens whichever value is set here.
        supportUrl = prefs.getString("supportURL",getString(R.string.fbSupportURL));

        winPrizeText = findViewById(R.id.winPrize);
        perKillText = findViewById(R.id.perKill);
        entryFeeText = findViewById(R.id.entryFee);
        playersRecyclerView = findViewById(R.id.recyclerView);
        winnerRecyclerView = findViewById(R.id.recyclerViewWinner);
        runnerUpsRecyclerView = findViewById(R.id.recyclerViewRunnerUps);
        matchTitleText = findViewById(R.id.matchTitle);
        dateTimeText = findViewById(R.id.datetime);
        specialNotesCard = findViewById(R.id.specialNotesCard);
        runnerUpsCard = findViewById(R.id.runnerUpsCard);
        notesText = findViewById(R.id.notesText);
        noteTitleText = findViewById(R.id.noteTitle);
        prizePoolLayout = findViewById(R.id.prizePoolLL);

        participants = new ArrayList<>();
        runnerUps = new ArrayList<>();
        winners = new ArrayList<>();


        // Toolbar

        Toolbar toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run first so the getSupportActionBar calls below reach this
        // toolbar's action bar.
        setSupportActionBar(toolbar);
        toolbar.setTitle("Match Result");
        toolbar.setTitleTextAppearance(MatchResult.this, R.style.FontLato);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Tells each RecyclerView that adapter changes do not alter its own size, so it skips a
        // full relayout on updates.
        playersRecyclerView.setHasFixedSize(true);
        playersRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        winnerRecyclerView.setHasFixedSize(true);
        winnerRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        runnerUpsRecyclerView.setHasFixedSize(true);
        runnerUpsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Read before execute because doInBackground sends matchId; a missing extra leaves it
        // null.
        matchId = getIntent().getStringExtra("matchID");
        // The fetch runs asynchronously, so the listeners set below can fire before any result has
        // been parsed.
        new MatchResultList().execute();

        prizePoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // title and prizePool are read at click time, so a tap before the fetch ends, or
                // after a reply without details, passes their empty defaults.
                BottomSheetExample bottomSheet = new BottomSheetExample(title,prizePool);
                bottomSheet.show(getSupportFragmentManager(),"exampleBottomSheet");
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomTabs().openTab(MatchResult.this,supportUrl);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.result_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.watch_match:
                // spectateUrl is only set when result_status is "1"; while it is null or empty,
                // the coming-soon screen opens instead.
                if(spectateUrl != null && !spectateUrl.isEmpty())
                    new CustomTabs().openTab(MatchResult.this,spectateUrl);
                else
                    startActivity(new Intent(MatchResult.this,SpectateComingSoon.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so views are touched only in the first and last steps.
     */
    public class MatchResultList extends AsyncTask<Void, Void, Void> {
        String url = "https://gameserver.example/8x-head-shot/lllozzz/chicken-dinner.php";
        ProgressDialog progressDialog;
        /**
         * runnerUpStatus and notes start empty so the equals and isEmpty checks in onPostExecute
         * cannot hit null when parsing stops early; notesTitle is read only when notes is
         * non-empty.
         */
        String response, resultStatus, runnerUpStatus = "", notes = "", notesTitle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MatchResult.this);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Cleared on the UI thread before the worker fills them, so a repeated run starts from
            // empty lists instead of appending.
            participants.clear();
            runnerUps.clear();
            winners.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("username", username);
            parameters.put("token", token);
            parameters.put("match_id", matchId);
            response = serviceHandler.getData(url, parameters);

            // Any JSONException, such as a missing key or a reply that is not a JSON object, jumps
            // to the catch. Sections after the failure, notes included, keep their earlier values,
            // and a list already partly filled keeps the rows added before it.
            try {
                JSONObject jsonObject = new JSONObject(response), jobj, india;

                JSONArray jsonArray1 = jsonObject.getJSONArray("status");

                // Only the first object of the status array is read; both flags are compared below
                // as the strings "1" and "0".
                jobj = jsonArray1.getJSONObject(0);
                resultStatus = jobj.getString("result_status");
                runnerUpStatus = jobj.getString("runnerup_status");

                // Details and lists are parsed only when result_status is "1"; otherwise the
                // fields keep their defaults and the lists stay empty, but the notes below are
                // still read.
                if(resultStatus.equals("1")){
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    india = jsonArray.getJSONObject(0);
                    title = india.getString("title");
                    date = india.getString("date");
                    entryFee = india.getString("entry_fee");
                    prize = india.getString("prize");
                    perKill = india.getString("perkill");
                    spectateUrl = india.getString("spectate_url");
                    prizePool = india.getString("prize_pool");
                    // optString returns an empty string for a missing key instead of throwing. An
                    // empty amountWon then yields no digits and no prompt.
                    amountWon = india.optString("amount_won");
                    gameName = india.optString("game_name");

                    JSONArray jsonArray2 = jsonObject.getJSONArray("chicken_dinner");
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        jobj = jsonArray2.getJSONObject(i);
                        MatchResultPojo item = new MatchResultPojo();
                        // Position is the 1-based array index, so the reply's order is the
                        // ranking: the third entry shows as "3".
                        item.setPosition(String.valueOf(i+1));
                        item.setPlayerName(jobj.getString("name"));
                        item.setPlayerKills(jobj.getString("kills"));
                        item.setPlayerWinning(jobj.getString("total_prize"));
                        participants.add(item);
                    }

                    // Runner-up rows are read only when runnerup_status is "1", and their position
                    // comes from the reply rather than from array order.
                    if (runnerUpStatus.equals("1")) {

                        JSONArray jsonArray3 = jsonObject.getJSONArray("runnerup");
                        for (int i = 0; i < jsonArray3.length(); i++) {
                            jobj = jsonArray3.getJSONObject(i);
                            MatchResultPojo item = new MatchResultPojo();
                            item.setPosition(jobj.getString("position"));
                            item.setPlayerName(jobj.getString("name"));
                            item.setPlayerKills(jobj.getString("kills"));
                            item.setPlayerWinning(jobj.getString("total_prize"));
                            runnerUps.add(item);
                        }

                    }

                    jsonArray2 = jsonObject.getJSONArray("participants");

                    for (int i = 0; i < jsonArray2.length(); i++) {
                        jobj = jsonArray2.getJSONObject(i);
                        MatchResultPojo item = new MatchResultPojo();
                        item.setPosition(String.valueOf(i+1));
                        item.setPlayerName(jobj.getString("name"));
                        item.setPlayerKills(jobj.getString("kills"));
                        item.setPlayerWinning(jobj.getString("total_prize"));
                        winners.add(item);
                    }
                }

                // Reached whatever the result status is, so notes can show even when no results
                // are published.
                JSONArray jsonArrayNotes = jsonObject.getJSONArray("notes");
                JSONObject jobj1 = jsonArrayNotes.getJSONObject(0);
                notesTitle = jobj1.getString("title");
                notes = jobj1.getString("notes");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // isShowing guards the dismiss in case the dialog is no longer showing.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // update the GUI

            if (runnerUpStatus.equals("0")) {
                // Hidden only for an explicit "0"; an empty status left by a failed parse keeps
                // the card visible with an empty list.
                runnerUpsCard.setVisibility(View.GONE);
            }

            matchTitleText.setText(title);

            dateTimeText.setText("Organised on " + date);
            winPrizeText.setText("₹" + prize);
            perKillText.setText("₹" + perKill);
            entryFeeText.setText(entryFee);
            if (!notes.isEmpty()) {
                try {
                    // URLDecoder turns "+" into a space and each %XX into a byte read as UTF-8, so
                    // "Room+1%3A" becomes "Room 1:".
                    notesText.setText(URLDecoder.decode(notes, "UTF8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // A stray "%" can't be decoded, so the notes show as sent.
                    notesText.setText(notes);
                }
                noteTitleText.setText(notesTitle);
                specialNotesCard.setVisibility(View.VISIBLE);
            } else {
                specialNotesCard.setVisibility(View.GONE);
            }

            /*
            || Initializing adapters for recyclerview
            || And setting them
             */

            playersAdapter = new CustomList(MatchResult.this, winners);
            playersRecyclerView.setAdapter(playersAdapter);
            playersAdapter.notifyDataSetChanged();

            winnerAdapter = new CustomList(MatchResult.this, participants);
            winnerRecyclerView.setAdapter(winnerAdapter);
            winnerAdapter.notifyDataSetChanged();

            // Bound even when the runner-up card is hidden; in that case the list is empty.
            runnerUpsAdapter = new CustomList(MatchResult.this, runnerUps);
            runnerUpsRecyclerView.setAdapter(runnerUpsAdapter);
            runnerUpsAdapter.notifyDataSetChanged();

            // Keeps the last run of digits in amountWon, read without its thousands separators. For
            // example, "₹1,250" yields 1250. A run beyond int range makes parseInt throw.
            int winwinwin = 0;
            Matcher matcher = Pattern.compile("\\d+").matcher(amountWon.replace(",", ""));
            while (matcher.find()) {
                winwinwin = Integer.parseInt(matcher.group());
            }

            // Only a positive parsed amount triggers the prompt. "₹0" or an empty amountWon gives
            // 0 and no prompt, and the prompt receives the unparsed string.
            if (winwinwin > 0) {
                ActionAlertMessage actionAlert = new ActionAlertMessage();
                actionAlert.showResultRewardPrompt(MatchResult.this, gameName, amountWon);
            }

        }
    }

    /**
     * Renders one MatchResultPojo per row into match_result_item. It keeps the list reference
     * passed in, so rows show that list's contents at bind time.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<MatchResultPojo> items;
        /**
         * Scratch values for the row being bound, overwritten on every onBindViewHolder call.
         */
        String rawPlayerName, decodedPlayerName;

        public CustomList(Context context, List<MatchResultPojo> items) {
            this.items = items;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView srNo, playerName, totalKills, totalAmountWon;

            public ListViewHolder(View itemView) {
                super(itemView);
                srNo = itemView.findViewById(R.id.srNo);
                playerName = itemView.findViewById(R.id.playerName);
                totalKills = itemView.findViewById(R.id.totalKills);
                totalAmountWon = itemView.findViewById(R.id.totalAmountWon);
            }
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Passing the parent with false gives the row the parent's layout params but leaves
            // attaching to RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.match_result_item, viewGroup, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int i) {
            MatchResultPojo listItem = items.get(i);
            holder.srNo.setText(listItem.getPosition());
            rawPlayerName = listItem.getPlayerName();
            try {
                // A name sent as "Ace%20Shot" shows as "Ace Shot".
                decodedPlayerName = URLDecoder.decode(rawPlayerName, "UTF8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A stray "%" can't be decoded, so the name shows as sent.
                decodedPlayerName = rawPlayerName;
            }
            holder.playerName.setText(decodedPlayerName);
            holder.totalKills.setText(listItem.getPlayerKills());
            // Winnings are shown as received with a rupee sign prepended; they are not
            // reformatted.
            holder.totalAmountWon.setText("₹" + listItem.getPlayerWinning());

        }

        @Override
        public int getItemCount() {
            // Logs on every call, and RecyclerView calls this often during layout and scrolling.
            Log.d("List Size", String.valueOf(items.size()));
            return items.size();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }
}
