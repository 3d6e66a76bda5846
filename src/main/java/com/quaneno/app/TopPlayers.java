/*
 * Shows a ranked list of players and their winnings fetched from the game server. onCreate reads
 * the stored username and token, prepares an empty list and a vertical RecyclerView, then starts
 * TopPlayersList. That task shows a blocking progress dialog and sends the credentials through
 * ServiceHandler. It parses the reply into TopPlayersPojo entries in the shared players list. Back
 * on the UI thread it hands that same list to CustomList, which renders one row per entry with the
 * top three positions in bold.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class TopPlayers extends AppCompatActivity {

    /**
     * Read once in onCreate from the tempData preferences; either is null when it was never
     * stored, and is sent as-is with the request.
     */
    String username, token;
    SharedPreferences prefs;

    /**
     * Filled by TopPlayersList in server order and later shared by reference with CustomList, so
     * the adapter shows exactly what was parsed.
     */
    List<TopPlayersPojo> players;
    CustomList adapter;
    RecyclerView playersRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_players);

        playersRecyclerView = findViewById(R.id.topPlayersListRecyclerView);

        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        players = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Top Players");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The RecyclerView's own size does not change with its contents, which lets it skip
        // relayout when items change.
        playersRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(TopPlayers.this);
        playersRecyclerView.setLayoutManager(layoutManager);
        // Started last so the RecyclerView and the players list already exist when onPostExecute
        // attaches the adapter.
        new TopPlayersList().execute();
    }

    /**
     * The toolbar's up arrow behaves like the back button, and returning true marks the event
     * handled.
     */
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    public class TopPlayersList extends AsyncTask<Void, Void, Void> {

        private String url = "https://gameserver.example/8x-head-shot/warzone.php";
        private String response;

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(TopPlayers.this);

            dialog.setMessage("Just a sec...");
            dialog.setIndeterminate(true);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            ServiceHandler sh = new ServiceHandler();
            HashMap<String,String> postData = new HashMap<String,String>();

            postData.put("username", username);
            postData.put("token", token);

            // The reply is expected to be a JSON array of objects carrying sr, name and
            // amount_won.
            response = sh.getData(url,postData);

            try {
                // A reply that cannot be parsed as an array throws straight to the catch, leaving
                // players empty.
                JSONArray jsonArray = new JSONArray(response);

                for(int i = 0; i <  jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    TopPlayersPojo top = new TopPlayersPojo();

                    // getString throws JSONException on a missing key, which ends the loop;
                    // entries added before it stay in players, so a bad third item still leaves
                    // two rows.
                    top.setPosition(jsonObject.getString("sr"));
                    top.setPlayerName(jsonObject.getString("name"));
                    top.setPlayerWinning(jsonObject.getString("amount_won"));

                    players.add(top);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // Built only here, after parsing, over the same list instance; an empty list gives an
            // empty screen with the dialog dismissed.
            adapter = new CustomList(TopPlayers.this, players);
            playersRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<TopPlayersPojo> pojos;

        public CustomList(Context c, List<TopPlayersPojo> p){
            pojos = p;
        }

        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topplayers_item, parent, false);
            return new CustomList.ListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            TopPlayersPojo p = pojos.get(position);

            // Exact string match: rank "1", "2" or "3" gets bold text in all three columns, while
            // a value like "01" falls to the plain branch.
            if (p.getPosition().equals("1") || p.getPosition().equals("2") || p.getPosition().equals("3")){
                holder.positionView.setText(p.getPosition());
                holder.positionView.setTypeface(null, Typeface.BOLD);
                holder.nameView.setText(p.getPlayerName());
                holder.nameView.setTypeface(null, Typeface.BOLD);
                // The winnings string is shown verbatim after a fixed currency sign.
                holder.winningView.setText("\u20B9" + p.getPlayerWinning());
                holder.winningView.setTypeface(null, Typeface.BOLD);
            } else {
                holder.positionView.setText(p.getPosition());
                holder.nameView.setText(p.getPlayerName());
                holder.winningView.setText("\u20B9" + p.getPlayerWinning());
            }

        }

        @Override
        public int getItemCount() {
            // Logged on every call, and RecyclerView calls this often during layout.
            Log.d("List Size", String.valueOf(pojos.size()));
            return pojos.size();

        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView nameView, winningView, positionView;

            /**
             * Looks the three views up once per inflated row so each later bind reuses them.
             */
            public ListViewHolder(View view){
                super(view);

                positionView = view.findViewById(R.id.playerPosition);
                nameView = view.findViewById(R.id.playerName);
                winningView = view.findViewById(R.id.playerWinning);
            }
        }
    }
}
