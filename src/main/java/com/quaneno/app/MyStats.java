/*
 * Lists the user's past matches with their fees and winnings, and opens a match screen when a row
 * is tapped. onCreate reads the username, token and "matchDetailsPage" setting from the "tempData"
 * preferences, then starts FetchMatchList. That task posts the credentials through
 * ServiceHandler.getData off the main thread and parses the reply as a JSON array into the matches
 * list. onPostExecute then shows either the list through CustomList or the no-stats layout. A row
 * click reads that row's match status: upcoming and ongoing matches open a details screen,
 * finished ones open MatchResult.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStats extends AppCompatActivity  {

    SharedPreferences preferences;
    /**
     * Every row click overwrites matchStatus, so it holds the status of the last row tapped.
     * matchDetailsPage is read once per onCreate.
     */
    String username, token, matchDetailsPage, matchStatus = "upcoming";
    RecyclerView matchListRecyclerView;
    CustomList adapter;
    LinearLayout noStatsLayout, statsLayout;
    /**
     * FetchMatchList fills this list on the background thread and shares it with CustomList by
     * reference.
     */
    List<Pojo> matches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_stats);

        preferences = getSharedPreferences("tempData", Context.MODE_PRIVATE);

        username = preferences.getString("username", null);
        token = preferences.getString("token", null);
        matchDetailsPage = preferences.getString("matchDetailsPage", "old");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("My Statistics");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        matchListRecyclerView = findViewById(R.id.matchListRecyclerView);
        statsLayout = findViewById(R.id.statsLL);
        noStatsLayout = findViewById(R.id.noStatsLL);

        matches = new ArrayList<Pojo>();

        matchListRecyclerView.setHasFixedSize(true);
        matchListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // One request runs per onCreate, and rows appear only once onPostExecute attaches the
        // adapter.
        new FetchMatchList().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }

    public class FetchMatchList extends AsyncTask<Void, Void, Void> {
        private String url = "https://gameapp.example/8x-head-shot/level-3-backpack.php";
        private String response;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MyStats.this);
            progressDialog.setMessage("Just a sec...");
            progressDialog.setIndeterminate(true);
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
                // The reply must be a top-level array. A JSONException is only logged, so elements
                // parsed before the failing one stay in the list and the rest are dropped.
                JSONArray jsonArray = new JSONArray(response);

                for(int i=0; i<jsonArray.length(); i++) {
                    JSONObject fetchedObject = jsonArray.getJSONObject(i);
                    Pojo data_pojo = new Pojo();

                    // The serial number comes from the array position, not from the server; for
                    // example, the third element shows 3.
                    data_pojo.setSerialNo(i+1);
                    data_pojo.setMatchID(fetchedObject.getString("match_id"));
                    data_pojo.setTitle(fetchedObject.getString("match_title"));
                    data_pojo.setTimeDate(fetchedObject.getString("match_date"));
                    data_pojo.setAmountPaid(fetchedObject.getString("amount_paid"));
                    data_pojo.setAmountWon(fetchedObject.getString("amount_won"));
                    data_pojo.setMatch_status(fetchedObject.getString("match_status"));

                    matches.add(data_pojo);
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

            if(progressDialog.isShowing())
                progressDialog.dismiss();

            // An empty list, including one left empty by a failed request or parse, shows the
            // no-stats layout instead of the list.
            if(matches.size() == 0) {
                noStatsLayout.setVisibility(View.VISIBLE);
                statsLayout.setVisibility(View.GONE);
            }
            else if(matches.size() > 0) {
                adapter = new CustomList(MyStats.this, matches);
                matchListRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                noStatsLayout.setVisibility(View.GONE);
                statsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        Context context;
        List<Pojo> matches;

        public CustomList(Context context, List<Pojo> matches) {
            this.context = context;
            this.matches = matches;
        }

        @Override
        public CustomList.ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.mystats_item, parent, false);

            CustomList.ListViewHolder listViewHolder = new CustomList.ListViewHolder(view);

            return listViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull CustomList.ListViewHolder holder, int index) {
            // The row's data is final so the click listener below can read it.
            final Pojo pojo = matches.get(index);

            holder.serialNumber.setText(pojo.getSerialNo()+"");
            holder.matchTitle.setText(pojo.getTitle());
            holder.matchDate.setText("Played on " + pojo.getTimeDate());

            // The fee is compared as a string. A fee of "0" hides the coin icon, removes the
            // compound drawables and shows "FREE" in green; any other value is shown as sent.
            if(pojo.getAmountPaid().equals("0")) {
                holder.feeCoinIcon.setVisibility(View.GONE);
                holder.amountPaid.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.amountPaid.setText("FREE");
                holder.amountPaid.setTextColor(Color.parseColor("#1E7E34"));
            }
            else {
                holder.amountPaid.setText(pojo.getAmountPaid()+"");
            }

            // Winnings always show with a rupee sign, even when they are zero.
            holder.amountWon.setText("\u20B9" + pojo.getAmountWon());

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The status is read at click time from this row's own data and then stored in
                    // the shared field.
                    matchStatus = pojo.getMatch_status();

                    if(matchStatus.equals("upcoming") || matchStatus.equals("ongoing")) {
                        // This follows the same choice as the notification routing: "new" opens
                        // TournamentDetails and anything else opens MatchDetails. Both get the
                        // "match_id" and "matchStatus" extras.
                        if(matchDetailsPage.equals("new")) {
                            Intent intent = new Intent(context, TournamentDetails.class);
                            intent.putExtra("match_id", pojo.getMatchID());
                            intent.putExtra("matchStatus", matchStatus);
                            // This calls the activity's own startActivity, so the intent needs no
                            // FLAG_ACTIVITY_NEW_TASK.
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(context, MatchDetails.class);
                            intent.putExtra("match_id", pojo.getMatchID());
                            intent.putExtra("matchStatus", matchStatus);
                            startActivity(intent);
                        }
                    }
                    else if(matchStatus.equals("finished")) {
                        // Finished matches open MatchResult with the id under "matchID". A status
                        // other than upcoming, ongoing or finished makes the tap do nothing.
                        Intent intent = new Intent(context, MatchResult.class);
                        intent.putExtra("matchID", pojo.getMatchID());

                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type. RecyclerView reuses holders
            // only within a type, so FREE styling set on one row never appears on another.
            return position;
        }

        @Override
        public int getItemCount() {
            Log.d("List Size", String.valueOf(matches.size()));
            return matches.size();
        }

        /**
         * Caches the row's views, including the card that receives the click.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView serialNumber, matchTitle, matchDate, amountWon, amountPaid;
            ImageView feeCoinIcon;
            CardView cardView;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cardView);
                serialNumber = itemView.findViewById(R.id.srNo);
                matchTitle = itemView.findViewById(R.id.matchTitle);
                matchDate = itemView.findViewById(R.id.matchDate);
                amountPaid = itemView.findViewById(R.id.amountPaid);
                amountWon = itemView.findViewById(R.id.amountWon);
                feeCoinIcon = itemView.findViewById(R.id.fee_coin_icon);
            }
        }
    }
}
