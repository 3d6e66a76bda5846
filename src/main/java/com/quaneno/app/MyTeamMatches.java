/*
 * Shows the signed-in user's team for one tournament, with its members and matches, and lets a
 * user with edit access rename the team, remove members or delete the team. onCreate wires the
 * views and listeners and then starts TeamMatchesDetails. That task posts the stored username and
 * token with the tournament id, fills the activity's team fields and the members and matches lists
 * on a worker thread, then builds the header and both adapters on the UI thread. The fields it
 * sets, above all teamId and editAccess, are shared state that the delete and remove requests and
 * the member rows read later. The activity passes itself around as the MyCustomInterface callback,
 * so a successful member removal ends in refreshDetails(true) and a full reload.
 */
package com.quaneno.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.roger.catloadinglibrary.CatLoadingView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyCustomInterface so the activity can hand itself, as refreshCallback, to both bottom
 * sheets and to RemoveTeamMemberRequest.
 */
public class MyTeamMatches extends AppCompatActivity implements MyCustomInterface {

    // Variables
    String tournamentId, username, token, teamName = "", teamId, editAccess = "no", memberCount = "", teamCode = "";
    /**
     * shareContent is the share text exactly as the server sends it in tc_share_content; it stays
     * null until a load sets it.
     */
    String shareContent, teamLeader, teamLogo, teamStatus = "";
    /**
     * helper.copyText is used for the team code here and for the room id and password in the match
     * rows.
     */
    ExtraOperations helper = new ExtraOperations();
    SharedPreferences prefs;
    /**
     * Points at this activity; inner tasks, adapters and bottom sheets call back through it rather
     * than through MyTeamMatches.this.
     */
    private MyCustomInterface refreshCallback;

    // Views
    LinearLayout mainLayout, copyButtonLayout, shareButtonLayout, myMatchesLayout, expandedLayout;
    RelativeLayout firstContainer;
    TextView teamNameView, teamPlayerCountView, teamCodeView, teamEditButton, teamDeleteButton;
    RecyclerView membersRecyclerView, matchesRecyclerView;
    /**
     * Each load assigns fresh lists to these fields, so an adapter keeps the list it was built on
     * while the next load fills a new one.
     */
    List<MyEntriesPojo> members; List<Pojo> matches;
    CustomList membersAdapter; MatchesCustomList matchesAdapter;
    CircleImageView teamAvatarView; ImageView plusMinusIcon;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Views, lists and layout managers are all set up before the last step starts
     * TeamMatchesDetails, because its onPreExecute and onPostExecute use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI Settings
        setContentView(R.layout.activity_my_team_matches);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        refreshCallback = this;
        toolbar.setTitle(getString(R.string.my_team_matches));
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Getting the saved credentials and the intent variables
        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        // Read once here and sent with every request in this class; a key that was never stored
        // leaves the value null.
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        // Taken from the launching intent and sent with each request, and also passed to both
        // bottom sheets and to the tournament page after a deletion.
        tournamentId = getIntent().getStringExtra("tournament_id");

        // Assigning the variables
        firstContainer = findViewById(R.id.firstContainer);
        expandedLayout = findViewById(R.id.expandedLL);
        plusMinusIcon = findViewById(R.id.plusMinus);
        teamAvatarView = findViewById(R.id.teamAvatar);
        teamNameView = findViewById(R.id.teamName);
        teamPlayerCountView = findViewById(R.id.teamPlayerCount);
        teamEditButton = findViewById(R.id.teamEditButton);
        teamDeleteButton = findViewById(R.id.teamDeleteButton);
        mainLayout = findViewById(R.id.mainLayout);
        membersRecyclerView = findViewById(R.id.recyclerView);
        matchesRecyclerView = findViewById(R.id.matchesRecyclerView);
        myMatchesLayout = findViewById(R.id.myMatchesLL);
        copyButtonLayout = findViewById(R.id.copyBtnLL);
        shareButtonLayout = findViewById(R.id.shareBtnLL);
        teamCodeView = findViewById(R.id.teamCodeTV);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // Creating the array list
        members = new ArrayList<>();
        matches = new ArrayList<>();

        // Creating the layout manager
        membersRecyclerView.setHasFixedSize(true);
        membersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        matchesRecyclerView.setHasFixedSize(true);
        matchesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Setting the Custom Refresh Loader
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.darkBlue), getResources().getColor(R.color.blueRandom), getResources().getColor(R.color.colorAccent));
        // A pull-to-refresh runs the load with refreshOnly true, which skips the blocking loader
        // and stops the swipe spinner when the load finishes.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new TeamMatchesDetails(true).execute();
            }
        });

        // Expandable Layout Functionality
        firstContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap on the header flips the details panel between shown and gone and swaps
                // the plus or minus icon to match.
                if(expandedLayout.getVisibility() == View.VISIBLE){
                    // Change Image
                    plusMinusIcon.setImageResource(R.drawable.ic_add);
                    // Hide the Layout
                    expandedLayout.setVisibility(View.GONE);
                }
                else {
                    // Change Image
                    plusMinusIcon.setImageResource(R.drawable.ic_minus);
                    // Show the layout
                    expandedLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Copying and sharing team code
        copyButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // teamCode is "" until a load has filled it, so a tap before that copies an empty
                // string.
                helper.copyText(MyTeamMatches.this, teamCode);
            }
        });

        shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The body comes straight from the server's share text, while the subject line is
                // fixed here; the system chooser lets the user pick the app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = shareContent;
                String shareSub = "Here is the Team Code for the Tournament at TourneyHub";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        // Edit Team Button
        teamEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing bottom sheet to edit team name and/or team logo
                EditTeamBottomSheet teamEditBottomSheet = new EditTeamBottomSheet(teamName, teamId, tournamentId, teamLogo, refreshCallback);
                // teamName is handed over still URL-encoded as received, since only the header
                // shows the decoded form; teamId and teamLogo come from the most recent load.
                teamEditBottomSheet.show(getSupportFragmentManager(), "editTeamBottomSheet");
            }
        });

        teamDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request runs only after the user confirms; "No" closes the dialog
                // without any network call.
                new AlertDialog.Builder(MyTeamMatches.this)
                    .setTitle("Delete Team")
                    .setMessage("Are you sure you want to delete and de-register this team from the tournament?")
                    .setPositiveButton("Yes, delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Requesting the api for removing the team from the tournament
                            new DeleteTeamRequest().execute();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Doing nothing
                        }
                    }).show();
            }
        });

        // Calling the request
        new TeamMatchesDetails(false).execute();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void callbackMethod(String callbackType) {
        // do nothing here
    }

    @Override
    public void refreshDetails(boolean refresh) {
        // Only a true argument reloads, and it uses refreshOnly false, so the reload shows the
        // full-screen loader rather than the swipe spinner.
        if(refresh){
            new TeamMatchesDetails(false).execute();
        }
    }

    /**
     * Loads the team header, its members and its matches in one request. Fields and lists are
     * filled in doInBackground and only put on screen in onPostExecute, which runs on the UI
     * thread.
     */
    public class TeamMatchesDetails extends AsyncTask<Void, Void, Void>{
        private String url = "https://tourneyhub.example/8x-head-shot/pratiyogita/dal-suchi.php";
        /**
         * Chooses the progress feedback. onPreExecute creates loadingDialog only when this is
         * false, and onPostExecute dismisses it only in that case, so the two checks must stay
         * paired or the dismiss would run on a null dialog.
         */
        boolean refreshOnly = false;
        String response;
        CatLoadingView loadingDialog;

        public TeamMatchesDetails(boolean refreshOnly){
            this.refreshOnly = refreshOnly;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Pre-execute activity
            if(!refreshOnly){
                loadingDialog = new CatLoadingView();
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
                loadingDialog.show(getSupportFragmentManager(), "");
            }

            // Both lists are started anew on the UI thread before the background fill, so a reload
            // replaces rows instead of appending them, and the adapters on screen keep their own.
            members = new ArrayList<>();
            matches = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("tournament_id", tournamentId);

            // getData returns the raw response text; everything below parses it.
            response = sh.getData(url, params);

            try {

                // A JSONException, such as a missing team_details or team_members key, stops
                // parsing at that point and is only logged. Fields and rows already set are kept,
                // and onPostExecute still runs with whatever was filled.
                JSONObject jsonObject = new JSONObject(response);

                JSONObject details = jsonObject.getJSONObject("team_details");

                // optString returns "" for an absent key. team_status alone has a default,
                // "disqualified", so a response without that key shows the team as Disqualified.
                teamId = details.optString("team_id");
                teamName = details.optString("team_name");
                teamLogo = details.optString("team_logo");
                teamCode = details.optString("team_code");
                teamLeader = details.optString("team_leader");
                editAccess = details.optString("edit_access");
                memberCount = details.optString("member_count");
                shareContent = details.optString("tc_share_content");
                teamStatus = details.optString("team_status", "disqualified");

                // Getting people
                JSONArray array = jsonObject.getJSONArray("team_members");

                // Each member object becomes a MyEntriesPojo. The ign is URL-decoded here, so rows
                // and the player edit sheet get readable text: "Ace%20One" becomes "Ace One", and
                // a "+" becomes a space.
                for(int i = 0; i < array.length(); i++) {
                    MyEntriesPojo objectList = new MyEntriesPojo();
                    JSONObject row = array.getJSONObject(i);

                    objectList.setMemberID(row.optString("member_id"));
                    objectList.setMemberUsername(row.optString("member_username"));
                    objectList.setCharacterID(row.optString("cid"));
                    objectList.setMemberAvatar(row.optString("member_avatar"));
                    objectList.setCanEdit(row.optString("can_edit"));

                    // Decoding the IGN
                    objectList.setDecodedIGN(URLDecoder.decode(row.optString("ign"), "UTF8"));

                    // Rows go into the list created in onPreExecute, which no adapter holds yet,
                    // so the background thread is the only writer while this loop runs.
                    members.add(objectList);
                }

                // Getting matches
                JSONArray array1 = jsonObject.getJSONArray("matches");

                // The JSON keys map onto differently named setters: match_time feeds TimeLeft,
                // match_mode feeds Version, status feeds Match_status and qualified feeds
                // Join_status, which the match rows read back.
                for(int i = 0; i < array1.length(); i++) {
                    Pojo objectList = new Pojo();
                    JSONObject row = array1.getJSONObject(i);

                    objectList.setMatchID(row.optString("match_id"));
                    objectList.setTitle(row.optString("match_name"));
                    objectList.setTimeDate(row.optString("match_date"));
                    objectList.setTimeLeft(row.optString("match_time"));
                    objectList.setMap(row.optString("match_map"));
                    objectList.setVersion(row.optString("match_mode"));
                    objectList.setRoomID(row.optString("room_id"));
                    objectList.setRoomPassword(row.optString("room_password"));
                    objectList.setTeamSlot(row.optString("team_slot"));
                    objectList.setMatch_status(row.optString("status"));
                    objectList.setJoin_status(row.optString("qualified"));

                    matches.add(objectList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stops only the indicator this run started: the swipe spinner for a refresh, the
            // loading dialog otherwise.
            super.onPostExecute(result);

            // Dismissing the loading dialog
            if(refreshOnly){
                swipeRefreshLayout.setRefreshing(false);
            }
            else {
                loadingDialog.dismissAllowingStateLoss();
            }

            // Only the exact value "yes" shows the edit and delete buttons; any other value,
            // including "", hides them. Member rows read the same field for their remove button.
            if(editAccess.equals("yes")){
                teamEditButton.setVisibility(View.VISIBLE);
                teamDeleteButton.setVisibility(View.VISIBLE);
            }
            else {
                teamEditButton.setVisibility(View.GONE);
                teamDeleteButton.setVisibility(View.GONE);
            }

            // Setting up the UI
            Picasso.get().load(teamLogo).placeholder(R.drawable.profile).error(R.drawable.profile).into(teamAvatarView);

            try {
                // teamName is kept encoded and decoded only for display; if decoding throws, the
                // header keeps its previous text.
                teamNameView.setText(URLDecoder.decode(teamName, "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Picks singular or plural from the server's count string, so "1" gives "1 Player" and
            // "3" gives "3 Players".
            teamPlayerCountView.setText(memberCount+(memberCount.equals("1")?" Player":" Players"));
            teamCodeView.setText(teamCode);
            // The color is reset on every load because an earlier load may have painted the text
            // in the disqualified color.
            teamPlayerCountView.setTextColor(getResources().getColorStateList(R.color.darkGrey));
            mainLayout.setVisibility(View.VISIBLE);

            // A disqualified team shows that word in place of the player count.
            if(teamStatus.equals("disqualified")){
                teamPlayerCountView.setText("Disqualified");
                teamPlayerCountView.setTextColor(getResources().getColorStateList(R.color.lightRed));
            }

            // A new adapter is built on the freshly filled list, so rows from the previous load
            // are replaced rather than added to.
            if(members.size() > 0) {
                membersAdapter = new CustomList(MyTeamMatches.this, members);
                membersRecyclerView.setAdapter(membersAdapter);
                membersAdapter.notifyDataSetChanged();
            }

            // The whole matches section is hidden when the team has no matches.
            if(matches.size() > 0) {
                myMatchesLayout.setVisibility(View.VISIBLE);
                matchesAdapter = new MatchesCustomList(MyTeamMatches.this, matches);
                matchesRecyclerView.setAdapter(matchesAdapter);
                matchesAdapter.notifyDataSetChanged();
            }
            else {
                myMatchesLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Removes one member, given by id, from the team in teamId. On status "1" it shows the
     * server's message and a success alert, then asks refreshCallback for a full reload.
     */
    public class RemoveTeamMemberRequest extends AsyncTask<Void, Void, Void>{

        private String url = "https://tourneyhub.example/8x-head-shot/pratiyogita/dal-hatana.php";
        /**
         * status starts as "", so a response that cannot be parsed falls to the else branch.
         */
        String memberId, response, status = "", message;
        CatLoadingView loadingDialog;

        public RemoveTeamMemberRequest(String memberId){
            this.memberId = memberId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Pre-execute activity
            loadingDialog = new CatLoadingView();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show(getSupportFragmentManager(), "");

            // The adapter keeps the rows it shows until a reload after the removal replaces them.
            members = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("tournament_id", tournamentId);
            params.put("team_id", teamId);
            params.put("member_id", memberId);

            // The server's reply carries a status code and a msg text, and only those two are
            // read.
            response = sh.getData(url, params);

            try {

                JSONObject jsonObject = new JSONObject(response);

                status = jsonObject.optString("status");
                message = jsonObject.optString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismissing the loading dialog
            loadingDialog.dismissAllowingStateLoss();

            // Status Conditions
            if ("1".equals(status)) {

                // Showing toast first
                Toast.makeText(MyTeamMatches.this, message, Toast.LENGTH_SHORT).show();
                // The toast and the alert both show before refreshDetails(true) starts
                // TeamMatchesDetails(false), so a second blocking loader follows right after this
                // one closes.
                new ActionAlertMessage().CAlertDialog(MyTeamMatches.this, "Deleted", "success", 3000);

                // Refreshing the page
                refreshCallback.refreshDetails(true);
            }

            // Status Conditions
            else {
                // Any other status, including "" after a failed parse, only shows the message and
                // leaves the rows on screen as they were.
                Toast.makeText(MyTeamMatches.this, message, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Deletes and de-registers the team held in teamId from the tournament. On success it leaves
     * for the tournament page; otherwise the user stays here and sees the server's message.
     */
    public class DeleteTeamRequest extends AsyncTask<Void, Void, Void>{

        private String url = "https://tourneyhub.example/8x-head-shot/pratiyogita/dal-mitana.php";
        String response, status = "";
        /**
         * Starts as "" so that the toast has text even when the response could not be parsed.
         */
        String message = "";
        CatLoadingView loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Pre-execute activity
            loadingDialog = new CatLoadingView();
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show(getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("token", token);
            params.put("tournament_id", tournamentId);
            params.put("team_id", teamId);

            response = sh.getData(url, params);

            try {

                JSONObject jsonObject = new JSONObject(response);

                status = jsonObject.optString("status");
                message = jsonObject.optString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismissing the loading dialog
            loadingDialog.dismissAllowingStateLoss();

            // "1".equals(status) cannot throw even if status were null.
            if ("1".equals(status)) {
                // Team deleted
                Toast.makeText(MyTeamMatches.this, message, Toast.LENGTH_SHORT).show();

                // Going to the tournament page
                Intent bracket = new Intent(MyTeamMatches.this, TournamentBaseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing tournament page
                // instance, and finish() also closes this page, so going back does not return to
                // the deleted team.
                bracket.putExtra("tournament_id", tournamentId);
                startActivity(bracket);
                finish();

            }

            else if ("2".equals(status)) {
                // Status "2" and any other value keep the user on this page and only show the
                // server's message.
                Toast.makeText(MyTeamMatches.this, message, Toast.LENGTH_SHORT).show();
            }

            // Status Conditions
            else {
                Toast.makeText(MyTeamMatches.this, message, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Binds team members to tourney_team_member_item rows. It reads the activity's editAccess and
     * username at bind time, so row buttons follow the most recent load.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder>{
        List<MyEntriesPojo> members;
        Context context;

        /**
         * Keeps a reference to the list passed in, which is the list the load that built this
         * adapter filled.
         */
        public CustomList(Context context, List<MyEntriesPojo> members) {
            this.context = context;
            this.members = members;
        }

        /**
         * Looks up each row's child views once so that binding does not search the view tree
         * again.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder{

            CircleImageView avatarView;
            TextView ignView, characterIdView, editButton, removeButton;

            public ListViewHolder(View itemView) {
                super( itemView );

                avatarView = itemView.findViewById(R.id.profileAvatar);
                ignView = itemView.findViewById( R.id.ign);
                characterIdView = itemView.findViewById( R.id.characterID);
                editButton = itemView.findViewById( R.id.editButton);
                removeButton = itemView.findViewById( R.id.removeButton);
            }
        }

        @Override
        public CustomList.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with the parent for layout params but not attached, since RecyclerView adds
            // the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tourney_team_member_item, parent, false);
            return new ListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CustomList.ListViewHolder holder, int position) {

            MyEntriesPojo member = members.get( position );

            // The remove button needs team edit access and is hidden on the signed-in user's own
            // row, matched by username. With editAccess "yes", user A sees it on every row except
            // A's own; with any other editAccess it is hidden on all rows.
            if(editAccess.equals("yes") && !member.getMemberUsername().equals(username)){
                holder.removeButton.setVisibility(View.VISIBLE);
            }
            else {
                holder.removeButton.setVisibility(View.GONE);
            }

            // The edit button follows each member's can_edit flag from the server, separately from
            // the team-level editAccess.
            if(member.getCanEdit().equals("yes")){
                holder.editButton.setVisibility(View.VISIBLE);
            }
            else {
                holder.editButton.setVisibility(View.GONE);
            }

            // Picasso is called only for a non-empty avatar address.
            if(!member.getMemberAvatar().isEmpty()) {
                Picasso.get().load(member.getMemberAvatar()).placeholder(R.drawable.profile).error(R.drawable.profile).into(holder.avatarView);
            }

            holder.ignView.setText(member.getDecodedIGN());
            holder.characterIdView.setText(member.getCharacterID());

            // Edit button
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Showing bottom sheet to edit the player's IGN and character ID
                    EditPlayerDetailsBottomSheet editPlayerDetailsBottomSheet = new EditPlayerDetailsBottomSheet(refreshCallback, tournamentId, member.getMemberID(), member.getDecodedIGN(), member.getCharacterID());
                    // The sheet gets the decoded IGN, the character id and refreshCallback, which
                    // lets it reach this activity's refresh.
                    editPlayerDetailsBottomSheet.show(getSupportFragmentManager(), "editPlayerDetailsBottomSheet");
                }
            });


            // Removing the player
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new AlertDialog.Builder(context)
                            .setMessage("Are you sure you want to remove this player?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Listeners are set again on every bind, so member here is the
                                    // one at this row's current position and a recycled holder
                                    // acts on the member it now shows.
                                    new RemoveTeamMemberRequest(member.getMemberID()).execute();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Doing nothing
                                }
                            }).show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Logs the count on every call; RecyclerView calls this often.
            Log.d("MembersSiZe", String.valueOf(members.size()));
            return members.size();
        }

    }

    /**
     * Binds the team's matches to tournament_match_item rows. Room credentials, team slot and the
     * status or qualification banner all depend on the fields of the match at each position.
     */
    public class MatchesCustomList extends RecyclerView.Adapter<MatchesCustomList.ListViewHolder>{
        List<Pojo> matches;
        Context context;

        public MatchesCustomList(Context context, List<Pojo> matches) {
            this.context = context;
            this.matches = matches;
        }

        @Override
        public MatchesCustomList.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tournament_match_item, parent, false);
            return new ListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MatchesCustomList.ListViewHolder holder, int position) {

            // The match for this position; the copy listeners below capture it, so they copy the
            // values of the row's current match.
            Pojo match = matches.get( position );

            holder.titleView.setText( match.getTitle() );
            holder.dateView.setText( match.getTimeDate() );
            holder.timeView.setText( match.getTimeLeft() );
            holder.mapView.setText( match.getMap() );
            holder.versionView.setText( match.getVersion() );

            // Room id and password, and their copy buttons, show only once the server sends a
            // non-empty room_id.
            if(!match.getRoomID().isEmpty()){
                holder.copyRoomIdButton.setVisibility(View.VISIBLE);
                holder.copyRoomPassButton.setVisibility(View.VISIBLE);
                holder.roomIdView.setText( match.getRoomID() );
                holder.roomPasswordView.setText( match.getRoomPassword() );
                holder.roomIdPassTextView.setText("Quickly join the game room before the match start time using the Room ID and Password given above.");
            } else {
                // A recycled row drops the room of the match it showed before.
                holder.copyRoomIdButton.setVisibility(View.GONE);
                holder.copyRoomPassButton.setVisibility(View.GONE);
                holder.roomIdView.setText("");
                holder.roomPasswordView.setText("");
                holder.roomIdPassTextView.setText("The Room ID and Password will appear here before the match starts.");
            }

            // Copying the room id and room password
            holder.copyRoomIdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.copyText(context, match.getRoomID());
                }
            });
            holder.copyRoomPassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.copyText(context, match.getRoomPassword());
                }
            });

            // The slot text is set only when the server sends one.
            if(!match.getTeamSlot().isEmpty()){
                holder.teamSlotView.setText( match.getTeamSlot() );
            }

            // Match Status, from the layout's own state, as a recycled row may show another's
            holder.matchStatusView.setVisibility(View.VISIBLE);
            // The status label and room panel are reset to visible, and the banner to gone, before
            // the branches below change them.
            holder.roomIdPassLayout.setVisibility(View.VISIBLE);
            holder.qualifiedStatusLayout.setVisibility(View.GONE);
            // upcoming, ongoing and finished each get their own label and color, and any other
            // value hides the label. Only finished swaps the room panel for the qualification
            // banner, with "yes" in Join_status meaning qualified and any other value
            // disqualified.
            if(match.getMatch_status().equals("upcoming")){
                holder.matchStatusView.setText("• Upcoming");
                holder.matchStatusView.setTextColor(Color.parseColor("#2ecc71"));
            }
            else if(match.getMatch_status().equals("ongoing")){
                holder.matchStatusView.setText("• Live");
                holder.matchStatusView.setTextColor(Color.parseColor("#F44949"));
            }
            else if(match.getMatch_status().equals("finished")){
                holder.matchStatusView.setText("• Completed");
                holder.matchStatusView.setTextColor(Color.parseColor("#FDC210"));

                // Qualified / disqualified behaviour layout
                if(match.getJoin_status().equals("yes")){
                    // NORMAL QUALIFIED
                    holder.roomIdPassLayout.setVisibility(View.GONE);
                    holder.qualifiedStatusLayout.setVisibility(View.VISIBLE);
                    holder.qualifiedStatusLayout.setBackgroundColor(Color.parseColor("#1E7E34"));
                    holder.qualifiedTextView.setText("You are qualified for the next round.");
                }
                else {
                    // DISQUALIFIED
                    holder.roomIdPassLayout.setVisibility(View.GONE);
                    holder.qualifiedStatusLayout.setVisibility(View.VISIBLE);
                    holder.qualifiedStatusLayout.setBackgroundColor(Color.parseColor("#EF7A7A"));
                    holder.qualifiedTextView.setText("You are disqualified for the next round.");
                }
            }
            else {
                // For an unknown status the room panel stays visible, as set before the branches.
                holder.matchStatusView.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            Log.d("MatchesSize", String.valueOf(matches.size()));
            return matches.size();
        }

        /**
         * Caches the row's child views, looked up once when the row is inflated.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder{

            TextView titleView, dateView, timeView, mapView, versionView, roomIdView, roomPasswordView, roomIdPassTextView, teamSlotView, matchStatusView, qualifiedTextView;
            ImageView copyRoomIdButton, copyRoomPassButton;
            LinearLayout roomIdPassLayout, qualifiedStatusLayout;

            public ListViewHolder(View itemView) {
                super( itemView );

                titleView = itemView.findViewById( R.id.title);
                dateView = itemView.findViewById( R.id.date);
                timeView = itemView.findViewById( R.id.time);
                mapView = itemView.findViewById( R.id.map);
                versionView = itemView.findViewById( R.id.version);
                roomIdView = itemView.findViewById( R.id.roomID);
                roomPasswordView = itemView.findViewById( R.id.roomPassword);
                roomIdPassTextView = itemView.findViewById( R.id.roomIDPassText);
                teamSlotView = itemView.findViewById( R.id.teamSlot);
                matchStatusView = itemView.findViewById( R.id.matchStatus);
                roomIdPassLayout = itemView.findViewById( R.id.roomIDPassLL);
                qualifiedStatusLayout = itemView.findViewById( R.id.qualifiedStatusLL);
                qualifiedTextView = itemView.findViewById( R.id.qualifiedText);
                copyRoomIdButton = itemView.findViewById( R.id.copyRoomID);
                copyRoomPassButton = itemView.findViewById( R.id.copyRoomPass);
            }
        }
    }
}
