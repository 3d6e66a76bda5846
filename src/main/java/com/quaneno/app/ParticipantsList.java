/*
 * Loads the teams registered for one match from the server and shows them as a two-column grid of
 * cards. onCreate reads username and token from the "tempData" preferences and the match id and
 * notes from the launching intent, then starts ExtractParticipantsList, which posts those three
 * values, parses the JSON array reply into SquadParticipantsPojo rows in the activity's
 * participants field, and then puts a new CustomList adapter on the RecyclerView. The card whose
 * username equals the stored username is highlighted and shows an edit button that opens
 * SquadRegistration with that team's decoded names and ids.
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
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantsList extends AppCompatActivity {

    SharedPreferences prefs;
    /**
     * currentUsername is overwritten by every bind, so it only holds the row being bound at that
     * moment.
     */
    String username, token,currentUsername;
    String matchId, matchNotes;

    /**
     * Replaced by each load in onPreExecute, filled on the background thread in doInBackground,
     * then handed to the adapter in onPostExecute.
     */
    List<SquadParticipantsPojo> participants;

    RecyclerView recyclerView;
    LinearLayout noParticipantsLayout;
    CustomList adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participants_list);

        recyclerView=findViewById(R.id.recyclerView) ;
        noParticipantsLayout=findViewById(R.id.noParticipantsLL) ;

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle("Participants");
        mToolbar.setTitleTextAppearance(ParticipantsList.this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        // Both default to null when the key is absent, and are then sent in the request as they
        // are.
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        // The id arrives under "matchID" but is passed on to SquadRegistration under "match_id",
        // so the two keys must be kept as they are.
        matchId=getIntent().getStringExtra("matchID");
        matchNotes=getIntent().getStringExtra("matchNotes");

        participants=new ArrayList<>();

        recyclerView.setHasFixedSize(true);
        // Two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(ParticipantsList.this,2));

        // The load runs once per onCreate; no other code in this class starts it again.
        new ExtractParticipantsList().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class ExtractParticipantsList extends AsyncTask<Void, Void, Void> {

        private String endpointUrl = "https://api.example/8x-head-shot/air-plane-2.php";
        String response;

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ParticipantsList.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it; only onPostExecute takes it down.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // A new list here, before doInBackground starts, so a reload does not append to the old
            // rows, and the adapter on screen keeps its own.
            participants = new ArrayList<>();
        }

        /**
         * Runs off the main thread, so it touches no views and only fills participants for
         * onPostExecute to show.
         */
        @Override
        protected Void doInBackground(Void... params) {

            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> postDataParams = new HashMap<String, String>();

            postDataParams.put("match_id", matchId);
            postDataParams.put("username", username);
            postDataParams.put("token", token);

            response = sh.getData(endpointUrl, postDataParams);

            try {

                // If the reply is not a JSON array, the JSONException is caught below and the list
                // stays empty, which leads to the empty-state layout.
                JSONArray jsonArray = new JSONArray(response);

                // Each object must carry all ten keys, because getString throws JSONException on a
                // missing one and that ends the loop; rows added before it stay. For example, if
                // the third object lacks "id4", two cards are shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    SquadParticipantsPojo pojo = new SquadParticipantsPojo();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // The four name fields hold URL-encoded text; they are decoded only when a
                    // card is bound.
                    pojo.setName1(jsonObject.getString("game_userid"));
                    pojo.setName2(jsonObject.getString("game_userid2"));
                    pojo.setName3(jsonObject.getString("game_userid3"));
                    pojo.setName4(jsonObject.getString("game_userid4"));
                    pojo.setUsername(jsonObject.getString("username"));
                    pojo.setSlotNo(jsonObject.getString("slot_no"));
                    pojo.setId1(jsonObject.getString("id"));
                    pojo.setId2(jsonObject.getString("id2"));
                    pojo.setId3(jsonObject.getString("id3"));
                    pojo.setId4(jsonObject.getString("id4"));

                    participants.add(pojo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog of a screen that is gone went with its window.
            if (!isDestroyed() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A new adapter on every load, holding the list this load filled.
            adapter = new CustomList(ParticipantsList.this, participants);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The empty-state layout is only ever shown here, never hidden again, which holds
            // because each activity loads once.
            if(participants.size() == 0){
                noParticipantsLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Binds each SquadParticipantsPojo to one card; it reads the list it was given and the
     * activity's username, matchId and matchNotes.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        List<SquadParticipantsPojo> participants;

        public CustomList(Context context, List<SquadParticipantsPojo> participants) {
            this.participants = participants;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.squad_participants_item,parent,false);
            return new ListViewHolder(view);
        }

        /**
         * These fields are shared by all binds; each bind sets all four before its text is used.
         */
        String decodedName1, decodedName2, decodedName3, decodedName4;

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            final SquadParticipantsPojo pojo=participants.get(position);

            try {
                // URLDecoder turns "+" into a space and %XX sequences into bytes read as UTF-8.
                // For example, "Ace%20One+X" becomes "Ace One X".
                decodedName1=URLDecoder.decode(pojo.getName1(),"UTF8");
                decodedName2=URLDecoder.decode(pojo.getName2(),"UTF8");
                decodedName3=URLDecoder.decode(pojo.getName3(),"UTF8");
                decodedName4=URLDecoder.decode(pojo.getName4(),"UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            holder.nameView1.setText("\u2022 " + decodedName1);
            holder.nameView2.setText("\u2022 " + decodedName2);
            holder.nameView3.setText("\u2022 " + decodedName3);
            holder.nameView4.setText("\u2022 " + decodedName4);
            // The slot number is shown as the server's text, without parsing.
            holder.slotNoView.setText(pojo.getSlotNo());

            currentUsername=pojo.getUsername();

            // highlight the current user's own team and allow editing it
            if(currentUsername.equals(username)) {
                holder.mainLayout.setBackgroundResource(R.drawable.dotted_box_colored);
                holder.editLayout.setVisibility(View.VISIBLE);
            } else {
                // A recycled row drops the highlight and edit button of the team it showed before.
                holder.mainLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
                holder.editLayout.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled card's button opens the team
            // it now shows, captured through the final pojo.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ParticipantsList.this, SquadRegistration.class);
                    // The names are passed decoded and the ids raw; these keys must match what
                    // SquadRegistration reads.
                    try {
                        intent.putExtra("game_name1",URLDecoder.decode(pojo.getName1(),"UTF8"));
                        intent.putExtra("game_name2",URLDecoder.decode(pojo.getName2(),"UTF8"));
                        intent.putExtra("game_name3",URLDecoder.decode(pojo.getName3(),"UTF8"));
                        intent.putExtra("game_name4",URLDecoder.decode(pojo.getName4(),"UTF8"));
                        intent.putExtra("id1", pojo.getId1());
                        intent.putExtra("id2", pojo.getId2());
                        intent.putExtra("id3", pojo.getId3());
                        intent.putExtra("id4", pojo.getId4());
                        intent.putExtra("matchNotes",matchNotes);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Set outside the try, so the match id is passed even if a decode throws.
                    intent.putExtra("match_id", matchId);

                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Logs the size on every call, and RecyclerView calls this often.
            Log.d("List Size",String.valueOf(participants.size()));
            return participants.size();
        }

        /**
         * Looks up the card's views once per inflated row, by the ids in squad_participants_item.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            TextView nameView1,nameView2,nameView3,nameView4,slotNoView;
            RelativeLayout editLayout;
            LinearLayout mainLayout;
            VerticalTextView editButton;
            public ListViewHolder(View itemView) {
                super(itemView);
                nameView1=itemView.findViewById(R.id.name1);
                nameView2=itemView.findViewById(R.id.name2);
                nameView3=itemView.findViewById(R.id.name3);
                nameView4=itemView.findViewById(R.id.name4);
                mainLayout=itemView.findViewById(R.id.mainLL);
                editLayout=itemView.findViewById(R.id.editRL);
                editButton=itemView.findViewById(R.id.editBtn);
                slotNoView=itemView.findViewById(R.id.slotNo);
            }
        }

    }
}
