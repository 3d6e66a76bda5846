/*
 * Shows one match's details screen. Each time the activity resumes, it posts the stored username
 * and token with the match id to a details endpoint, copies the reply into activity fields, and
 * then sets texts, button states and the rules list from them. The click handlers read those same
 * fields, so join, entries, play and spectate act on whatever the last load stored. onCreate must
 * run first: it binds the views and reads the match id, status and credentials that both
 * background tasks send. The participant list is fetched only on request, and a room-details
 * dialog opens whenever a load brings a non-empty room id.
 */
package com.quaneno.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchDetails extends AppCompatActivity {
    TextView titleText, typeText, versionText, mapText, matchTypeText, feeText, winnerPrizeText;
    TextView fullPrizeText, perKillPrizeText, startDateText, roomIdPassUpcoming;
    TextView noParticipantsText, roomIdValue, roomPassValue, gameNameText, refreshButton;
    /**
     * Starts as an empty string rather than null, so the isEmpty checks in the entries and play
     * handlers pass safely before any details reply has arrived.
     */
    String gameTitle = "";

    String version, map, prize, perKill, entryFee, totalParticipants, matchId, matchNotes, username, type, matchStatus, privateMatch;
    String token, roomId, roomPassword, title, gameImageUrl, slotNo, dateTime, noOfSpot, matchTypeName;
    String topPrize;
    ArrayList<String> participants, rules;
    Button loadButton, joinButton, spectateButton, playButton, myEntriesButton;
    LinearLayout loadButtonLayout, joinMyEntriesLayout, spectatePlayLayout;
    ListView participantsList, rulesList;
    RelativeLayout matchIdPassLayout, roomIdPassLayout;
    SharedPreferences prefs;
    ShimmerFrameLayout aboutShimmer;
    ImageView matchImage;
    String spectateUrl;
    /**
     * Set only from a non-empty no_of_spot value, so a reply without it keeps the previous value,
     * or 0 on the first load.
     */
    int maxSpots;
    String findUsername;
    String joinRoom;
    String supportUrl;
    /**
     * Replaced on every details load with optString, which yields an empty string when the reply
     * has no app_package key.
     */
    String appPackage = "com.pubg.imobile";
    /**
     * Compared against "yes" and "no" by several handlers; the empty default matches neither, so
     * those branches do nothing until details load.
     */
    String squadRegistration = "";
    /**
     * "1" is read as already joined and "0" as not joined; the join handler ignores any other
     * value, including this empty default.
     */
    String joinStatus = "";

    /**
     * Builds and shows a non-cancelable dialog with the room id and password. The text comes from
     * the roomId and roomPassword fields, not from parameters, so the caller must have stored them
     * first. The slot row appears only when qRegistration is "yes", and the play button hands game
     * and appPackage to ExtraOperations.
     */
    public void RoomDetailsAlertDialog(final Context context, String qRegistration, String slot, final String game,
                                       final String joinRoom, final String appPackage){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.id_password_prompt, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(dialogLayout);
        final TextView roomIDValue = dialogLayout.findViewById(R.id.roomIDValue);
        final TextView title = dialogLayout.findViewById(R.id.title);
        final TextView roomPassVal = dialogLayout.findViewById(R.id.roomPassValue);
        TextView howJoin = dialogLayout.findViewById(R.id.howJoinRoom);
        final RelativeLayout slotRL = dialogLayout.findViewById(R.id.slotRL);
        final TextView slotVal = dialogLayout.findViewById(R.id.slotValue);
        howJoin.setPaintFlags(howJoin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final Button playBtn = dialogLayout.findViewById(R.id.play);
        Button cancelBtn = dialogLayout.findViewById(R.id.cancel);
        alert.setCancelable(false);
        final AlertDialog alertD = alert.create();

        // With an empty game name, the layout's own title text stays.
        if(!game.isEmpty()){
            title.setText(game + " Custom Details");
        }

        // A non-empty joinRoom from the server always wins; otherwise one of three fixed guide
        // pages is chosen by exact match on the game name, with the generic page for any other
        // name.
        howJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                if(joinRoom.isEmpty()) {
                    if (game.equals("PUBG Mobile")) {
                        url = "https://games-portal.example/blog/how-to-join-pubg-custom-rooms.php";
                    } else if (game.equals("Free Fire")) {
                        url = "https://games-portal.example/blog/how-to-join-free-fire-custom-rooms.php";
                    } else {
                        url = "https://games-portal.example/blog/how-to-join-game-custom-rooms.php";
                    }
                }
                else {
                    url = joinRoom;
                }
                (new CustomTabs()).openTab(MatchDetails.this, url);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertD.cancel();
            }
        });

        // Returning true consumes every key event, not only back, so no key reaches the dialog's
        // default handling; back still closes it through dismiss.
        alertD.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    alertD.dismiss();
                }
                return true;
            }
        });

        // Any value other than exactly "yes", including "no" or an empty string, leaves the slot
        // row in its layout-defined visibility.
        if(qRegistration.equals("yes")){
            slotRL.setVisibility(View.VISIBLE);
            slotVal.setText(slot);
        }

        roomIDValue.setText(roomId);
        roomPassVal.setText(roomPassword);

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new ExtraOperations()).launchApp(context, game, appPackage);
            }
        });
        // The background is set after show() so that the window exists and its default frame is
        // replaced by a transparent one.
        alertD.show();
        alertD.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Loads the match details and rules together, despite the name. doInBackground fills the
     * shared activity fields off the main thread, and onPostExecute, on the main thread, pushes
     * them into the views. The activity runs a new instance on every resume.
     */
    public class ListofRules extends AsyncTask<Void, Void, Void>{
        String responseData;
        String rules_Url = "https://games-portal.example/8x-head-shot/lllozzz/smoke.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Starting a fresh list each run keeps a reload from appending the same rules twice to
            // the adapter's list.
            rules = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler serviceHandler = new ServiceHandler();

            HashMap<String, String> hashMap = new HashMap<>();
            // username and token are null when the preferences hold no login, and they are passed
            // on as such.
            hashMap.put("username", username);
            hashMap.put("token", token);
            hashMap.put("match_id", matchId);

            responseData = serviceHandler.getData(rules_Url, hashMap);
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                // Each entry of details overwrites the same fields, so with several entries the
                // last one's values are what the screen shows.
                JSONArray partcipantDetails = jsonObject.getJSONArray("details");
                for(int i=0 ; i<partcipantDetails.length(); i++){
                    JSONObject o = partcipantDetails.getJSONObject(i);

                    joinStatus = o.getString("join_status");
                    roomId = o.getString("room_id");
                    roomPassword = o.getString("room_password");
                    type = o.getString("type");
                    matchTypeName = o.getString("match_type");
                    title = o.getString("title");

                    // Builds the shown start text, for example date "12-05" and time "8:00 pm"
                    // give "12-05 at 8:00 PM".
                    String time = o.getString("time").toUpperCase();
                    String date = o.getString("date");
                    dateTime = date + " at " + time;
                    version = o.getString("version");
                    map = o.getString("map");
                    prize = o.getString("prize");
                    perKill =o.getString("perkill");
                    entryFee = o.getString("entry_fee");
                    gameImageUrl = o.getString("game_large_image");
                    totalParticipants = o.getString("total_participants");
                    spectateUrl = o.getString("spectate_url");
                    privateMatch = o.getString("private_match");
                    matchNotes = o.getString("match_notes");
                    squadRegistration = o.getString("squad_registration");
                    slotNo = o.getString("slot_no");
                    noOfSpot = o.getString("no_of_spot");
                    topPrize = o.getString("top_prize");
                    gameTitle = o.getString("game");
                    // These three use optString, so a missing key gives an empty string instead of
                    // throwing and aborting the rest of the parse, unlike the getString calls
                    // above.
                    findUsername = o.optString("find_username");
                    joinRoom = o.optString("join_room");
                    appPackage = o.optString("app_package");
                }
                // Rules are read only after details parse fully; a JSONException in details skips
                // them, and rules stays empty or partly filled.
                JSONArray rulesArray = jsonObject.getJSONArray("about");
                for(int i=0 ; i<rulesArray.length(); i++){
                    JSONObject o = rulesArray.getJSONObject(i);

                    String rule = o.getString("rules");
                    rules.add(rule);
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A reply that failed to parse before its last details leaves the screen as it was.
            if (topPrize == null) return;
            titleText.setText(title);
            startDateText.setText(dateTime);
            typeText.setText(type);
            versionText.setText(version);
            mapText.setText(map);
            winnerPrizeText.setText(" " + prize);
            perKillPrizeText.setText(" " + perKill);
            matchTypeText.setText(matchTypeName);
            fullPrizeText.setText(topPrize);
            if(!gameTitle.isEmpty()){
                gameNameText.setText(gameTitle);
                gameNameText.setVisibility(View.VISIBLE);
            }

            // Counts come as strings. With total_participants "48" and no_of_spot "50", 48 < 50
            // allows a new entry for a joined user, while "50" of "50" falls to Match Full.
            int presponse = 0;
            if(!totalParticipants.isEmpty())
                presponse = Integer.parseInt(totalParticipants);

            if(!noOfSpot.isEmpty())
                maxSpots = Integer.parseInt(noOfSpot);

            // These three match types show a green FREE label with the fee icon removed; any other
            // type shows the fee with a leading space.
            if(matchTypeName.equals("Free") || matchTypeName.equals("Sponsored") || matchTypeName.equals("Giveaway")){
                feeText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
                feeText.setTextColor(Color.parseColor("#1E7E34"));
                feeText.setText("FREE");
            }
            else{
                feeText.setText(" " + entryFee);
            }


            if(matchStatus.equals("upcoming")){
                // A joined user in a match with room left can add entries unless squad
                // registration is on. In that case the button is locked as JOINED, since one squad
                // entry is the whole registration.
                if(joinStatus.equals("1") && presponse < maxSpots){
                    joinButton.setText("+ Add New Entry");
                    matchIdPassLayout.setVisibility(View.VISIBLE);
                    if(squadRegistration.equals("yes")){
                        joinButton.setText("JOINED");
                        joinButton.setTextColor(Color.parseColor("#ffffff"));
                        joinButton.setBackgroundResource(R.drawable.buttonbackactive);
                        joinButton.setClickable(false);
                    }
                } else if (presponse >= maxSpots) {
                    joinButton.setText("Match Full");
                    joinButton.setBackgroundColor(Color.parseColor("#757575"));
                    joinButton.setClickable(false);
                }
            }
            else if(matchStatus.equals("ongoing")){
                joinMyEntriesLayout.setVisibility(View.GONE);
                spectatePlayLayout.setVisibility(View.VISIBLE);

                if(joinStatus.equals("0"))
                    playButton.setVisibility(View.GONE);
                else if(joinStatus.equals("1")){
                    matchIdPassLayout.setVisibility(View.VISIBLE);
                    roomIdPassUpcoming.setVisibility(View.VISIBLE);
                    roomIdPassLayout.setVisibility(View.GONE);
                }
            }

            // Runs for every status, so a joined user always gets the match id and password area
            // with the placeholder row until a room id exists.
            if(joinStatus.equals("1")){
                matchIdPassLayout.setVisibility(View.VISIBLE);
                roomIdPassUpcoming.setVisibility(View.VISIBLE);
                roomIdPassLayout.setVisibility(View.GONE);
            }


            // A non-empty room id replaces the placeholder with the real values and opens the
            // dialog. Because this runs on every resume, the dialog reappears each time the user
            // comes back to this screen.
            if(!roomId.isEmpty()){
                roomIdValue.setText(roomId);
                roomPassValue.setText(roomPassword);
                roomIdPassUpcoming.setVisibility(View.GONE);
                roomIdPassLayout.setVisibility(View.VISIBLE);
                RoomDetailsAlertDialog(MatchDetails.this, squadRegistration, slotNo, gameTitle, joinRoom, appPackage);
            }

            // Without an image URL the layout's own image stays. A failed load falls back to the
            // same banner drawable used as the placeholder.
            if(!gameImageUrl.isEmpty())
                Picasso.get().load(gameImageUrl).placeholder(R.drawable.pubg_banner).
                        error(R.drawable.pubg_banner).into(matchImage);

            // A new adapter is set on each load, so the list shows the rules collected by this
            // run.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(MatchDetails.this,
                    R.layout.participantslistview, rules);
            rulesList.setAdapter(adapter);

            // Stopping and hiding the shimmer marks the end of loading; it is skipped along with
            // everything above when topPrize was never parsed.
            aboutShimmer.stopShimmer();
            aboutShimmer.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the participant names for the inline list and numbers them. A modal, non-cancelable
     * progress dialog blocks the screen until onPostExecute runs.
     */
    public class ExtractParticipantsList extends AsyncTask<Void,Void,Void>{
        ProgressDialog progressBar;
        String responseData;
        private String participantsURL = "https://games-portal.example/8x-head-shot/air-plane.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar = new ProgressDialog(MatchDetails.this);
            progressBar.setMessage("Loading...");
            progressBar.setIndeterminate(true);
            progressBar.setCancelable(false);
            progressBar.show();

            // The list is replaced before the request, so each run builds its own numbering from
            // 1.
            participants = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("match_id", matchId);
            hashMap.put("username", username);
            hashMap.put("token", token);

            responseData = serviceHandler.getData(participantsURL, hashMap);
            try {
                // The reply must be a bare JSON array. A parse error mid-way keeps the names
                // already added, so a partial list can show.
                JSONArray jsonArray = new JSONArray(responseData);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject o = jsonArray.getJSONObject(i);

                    // Names arrive URL-encoded and are decoded before display. Entry index 0
                    // becomes "1. name", index 1 "2. name", and so on.
                    String id = URLDecoder.decode(o.getString("game_userid"), "UTF8");
                    participants.add((i+1) + ". " + id);
                }
            } catch (JSONException e){
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(progressBar.isShowing())
                progressBar.dismiss();
            // An empty list, from a real empty match or from a failed parse, shows the
            // no-participants text instead of the list.
            if(participants.size() == 0){
                noParticipantsText.setVisibility(View.VISIBLE);
                participantsList.setVisibility(View.GONE);
            } else {
                // A load that finds participants after an empty one shows them again.
                noParticipantsText.setVisibility(View.GONE);
                participantsList.setVisibility(View.VISIBLE);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(MatchDetails.this,
                    R.layout.participantslistview, participants);
            participantsList.setAdapter(adapter);
        }
    }

    /**
     * Binds views, reads stored credentials and the match id and status from the intent, and wires
     * the handlers. The details themselves come later from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_details);

        titleText = findViewById(R.id.title);
        typeText = findViewById(R.id.type);
        versionText = findViewById(R.id.version);
        mapText = findViewById(R.id.map);
        matchTypeText = findViewById(R.id.matchType);
        feeText = findViewById(R.id.fee);
        winnerPrizeText = findViewById(R.id.winnerPrize);
        perKillPrizeText = findViewById(R.id.perKillPrize);
        loadButton = findViewById(R.id.loadBtn);
        loadButtonLayout = findViewById(R.id.LLloadBtn);
        refreshButton = findViewById(R.id.refreshLVBtn);
        startDateText = findViewById(R.id.startdate);
        noParticipantsText = findViewById(R.id.noParticipantsText);
        joinButton = findViewById(R.id.JoinButton);
        spectateButton = findViewById(R.id.spectateButton);
        playButton = findViewById(R.id.playButton);
        roomIdPassUpcoming = findViewById(R.id.RoomIDPassUpcoming);
        myEntriesButton = findViewById(R.id.myEntriesButton);
        joinMyEntriesLayout = findViewById(R.id.JoinMyEntriesLL);
        gameNameText = findViewById(R.id.gameNameText);
        spectatePlayLayout = findViewById(R.id.SpectatePlayLL);
        matchIdPassLayout = findViewById(R.id.matchIDPassLL);
        roomIdPassLayout = findViewById(R.id.roomIDPassRL);
        roomIdValue = findViewById(R.id.roomIDValue);
        roomPassValue = findViewById(R.id.roomPassValue);
        participantsList = findViewById(R.id.listParticipants);
        rulesList = findViewById(R.id.listRules);
        aboutShimmer = findViewById(R.id.aboutShimmer);
        matchImage = findViewById(R.id.matchImage);
        fullPrizeText = findViewById(R.id.fullPrizeText);

        participants = new ArrayList<>();
        rules = new ArrayList<>();

        participantsList.setDivider(null);
        rulesList.setDivider(null);

        // username and token default to null. supportUrl falls back to a string resource when no
        // support URL was saved.
        prefs = getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        supportUrl = prefs.getString("supportURL", getString(R.string.fbSupportURL));

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With squad registration, participants are listed on a separate screen given the
                // match id and notes. Without it, they load inline and the load button gives way
                // to refresh. Before details arrive, neither branch runs.
                if(squadRegistration.equals("yes")) {
                    Intent intent = new Intent(MatchDetails.this, ParticipantsList.class);
                    intent.putExtra("matchID", matchId);
                    intent.putExtra("matchNotes", matchNotes);
                    startActivity(intent);
                }
                else if(squadRegistration.equals("no")) {
                    new ExtractParticipantsList().execute();
                    loadButtonLayout.setVisibility(View.GONE);
                    participantsList.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also reset in the task's onPreExecute. The list is shown and the empty text
                // hidden now, and onPostExecute corrects both once the reply is in.
                participants = new ArrayList<>();
                participantsList.setVisibility(View.VISIBLE);
                noParticipantsText.setVisibility(View.GONE);
                new ExtractParticipantsList().execute();
            }
        });

        // matchStatus must be present in the intent: onPostExecute calls equals on it after every
        // details load.
        matchId = getIntent().getStringExtra("match_id");
        matchStatus = getIntent().getStringExtra("matchStatus");

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new CustomTabs()).openTab(MatchDetails.this, supportUrl);
            }
        });

        myEntriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty gameTitle means details have not loaded, so the sheet is not opened
                // without the values it needs.
                if(!gameTitle.isEmpty()) {
                    MyEntriesBottomSheet bottomSheet = new MyEntriesBottomSheet(matchId, username, token,
                            gameTitle, squadRegistration, findUsername);
                    bottomSheet.show(MatchDetails.this.getSupportFragmentManager(), "myBidsBottomSheet");
                }
            }
        });

        // Nothing happens until details set joinStatus to "1" or "0". Without a network only a
        // toast shows.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isConnected = (new ExtraOperations()).haveNetworkConnection(MatchDetails.this);
                if(isConnected){
                    if(joinStatus.equals("1") || joinStatus.equals("0")) {
                        // A joined squad cannot join again. A joined solo user still reaches the
                        // confirmation screen to add another entry.
                        if(squadRegistration.equals("yes") && joinStatus.equals("1")){
                            Toast.makeText(MatchDetails.this, "Already Participated", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Intent intent = new Intent(MatchDetails.this, JoinMatchConfirmation.class);
                            intent.putExtra("gameTitle", gameTitle);
                            intent.putExtra("matchType", matchTypeName);
                            intent.putExtra("matchID", matchId);
                            // The fee is passed with a leading space, matching how feeText shows
                            // it.
                            intent.putExtra("entryFee", " " + entryFee);
                            intent.putExtra("type", type);
                            intent.putExtra("JoinStatus", joinStatus);
                            intent.putExtra("isPrivate", privateMatch);
                            intent.putExtra("matchNotes", matchNotes);
                            intent.putExtra("squadRegistration", squadRegistration);
                            intent.putExtra("howFindUsername", findUsername);
                            startActivity(intent);
                        }
                    }
                } else{
                    Toast.makeText(MatchDetails.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An empty spectate URL from the server opens a coming-soon screen instead of a browser
        // tab.
        spectateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!spectateUrl.isEmpty()) {
                    (new CustomTabs()).openTab(MatchDetails.this, spectateUrl);
                }
                else{
                    Intent intent = new Intent(MatchDetails.this, SpectateComingSoon.class);
                    startActivity(intent);
                }
            }
        });

        // Launches the game only once details have supplied a title, passing the appPackage the
        // server sent.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!gameTitle.isEmpty()){
                    (new ExtraOperations()).launchPUBGMobile(MatchDetails.this, gameTitle, appPackage);
                }
            }
        });
    }

    /**
     * Stops the shimmer animation while the screen is not visible; onResume restarts it.
     */
    @Override
    public void onPause() {
        aboutShimmer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the join state after the user returns, for example
        // from the join confirmation screen, and may reopen the room dialog.
        new ListofRules().execute();
        aboutShimmer.startShimmer();
    }

}
