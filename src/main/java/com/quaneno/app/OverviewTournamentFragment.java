/*
 * Loads and shows the details of one tournament match. Each resume, and each refreshDetails(true),
 * starts a background task that posts the stored username and token with the match id. The task
 * parses the reply into this fragment's string fields and a fresh prize list, then fills the views
 * on the UI thread. Those fields are shared by the task, the copy buttons and the room dialog, so
 * each of them reads whatever the latest reply set. onCreateView must run before a task finishes,
 * because it binds the views and reads the credentials. When a room id arrives, a dialog shows the
 * room details, and the hosting activity receives the values it needs for its bottom buttons.
 */
package com.quaneno.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyCustomInterface so that it can hand itself to the hosting activity, which can then
 * ask it to fetch the details again through refreshDetails.
 */
public class OverviewTournamentFragment extends Fragment implements MyCustomInterface {
    TextView titleText, typeText, versionText, mapText, matchTypeText, feeText, winnerPrizeText,
            perKillPrizeText,startDateText,fullPrizeText,timeLeftText,roomIdText,roomPassText;
    ExtraOperations extraOperations;
    RecyclerView prizepoolRecyclerView;
    List<PrizepoolPojo> prizepoolList;
    CustomList prizepoolAdapter;
    RelativeLayout roomIdPassLayout,matchIdPassLayout;
    ImageView matchImageView,copyRoomIdButton,copyRoomPassButton;
    /**
     * Fields set to "" can take isEmpty and equals before any reply has parsed; the others stay
     * null until a reply fills them.
     */
    String matchId, status,username,token,spectateUrl="",
            roomId,roomPassword,gameType="",matchType="",matchTitle,matchDateTime,versionName,mapName,
            prizeAmount,perKillAmount,entryFee="",gameImageUrl,squadRegistration="",slotNo,
            noOfSpots,totalParticipants,topPrize, timeLeft, joinStatus="",privateMatch="",matchNotes="";

    YouTubePlayerView youtubePlayerView;
    String videoId = "";
    private MyCustomInterface callbackListener;
    TextView roomIdPassUpcomingText,gameNameText;
    /**
     * A parsed reply overwrites appPackage with optString, so a reply that lacks app_package
     * leaves it as "" rather than this starting value.
     */
    String gameName = "", findUsername = "", joinRoom = "", appPackage = "com.pubg.imobile";
    /**
     * Keeps the spot count from the last reply that had a non-empty no_of_spot, and is compared
     * with the participant count in onPostExecute.
     */
    int  slotCount = 0;

    SharedPreferences prefs;
    /**
     * Keeps the match id and status in fields for this instance and also copies them into the
     * arguments bundle.
     */
    public OverviewTournamentFragment(String matchId, String status) {
        this.matchId = matchId;
        this.status = status;
        // Kept as arguments too, so the system can make the page again after a restart.
        Bundle args = new Bundle();
        args.putString("matchId", matchId);
        args.putString("status", status);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; matchId and status then stay null until
     * onCreateView reads them from the arguments.
     */
    public OverviewTournamentFragment() {
    }


    /**
     * Builds a dialog that cannot be cancelled from outside and shows the current room id and
     * password. Those two come from the fields, while the slot, game name, join link and package
     * come from the parameters, which shadow the fields of the same names.
     */
    public void RoomDetailsAlertDialog(Context context, String squadRegistration, String slotNo, String gameName, String joinRoom, String appPackage) {
        View alertDialog = LayoutInflater.from(context)
                .inflate(R.layout.id_password_prompt, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(alertDialog);
        TextView roomIDValue;
        RelativeLayout slotRL = alertDialog.findViewById(R.id.slotRL);
        TextView slotValue = alertDialog.findViewById(R.id.slotValue);
        roomIDValue = alertDialog.findViewById(R.id.roomIDValue);
        TextView title = alertDialog.findViewById(R.id.title);
        TextView roomPassValue = alertDialog.findViewById(R.id.roomPassValue);
        TextView howJoinRoom = alertDialog.findViewById(R.id.howJoinRoom);
        ImageView copyRoomId = alertDialog.findViewById(R.id.copyRoomID);
        ImageView copyRoomPass = alertDialog.findViewById(R.id.copyRoomPass);
        howJoinRoom.setPaintFlags(howJoinRoom.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Button playButton = alertDialog.findViewById(R.id.play);
        Button dismissButton = alertDialog.findViewById(R.id.cancel);
        // With this set, touching outside the dialog does not close it; the back key is handled by
        // the key listener below instead.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        if (!gameName.isEmpty()) {
            title.setText(gameName + " Custom Details");
        }
        // A non-empty join_room link from the reply takes precedence. Otherwise the page is chosen
        // by an exact match on the game name, and any other name gets the general page.
        howJoinRoom.setOnClickListener(view -> {
            String urlHowJoin = "";
            if (joinRoom.isEmpty()) {
                if (gameName.equals("PUBG Mobile")) {
                    urlHowJoin = "https://tournaments.example/blog/how-to-join-pubg-custom-rooms.php";
                } else if (gameName.equals("Free Fire")) {
                    urlHowJoin = "https://tournaments.example/blog/how-to-join-free-fire-custom-rooms.php";
                } else {
                    urlHowJoin = "https://tournaments.example/blog/how-to-join-game-custom-rooms.php";
                }
            } else {
                urlHowJoin = joinRoom;
            }
            CustomTabs customTabs = new CustomTabs();
            customTabs.openTab(getActivity(), urlHowJoin);
        });
        dismissButton.setOnClickListener(view -> dialog.cancel());


        // The back key dismisses the dialog. Returning true marks every key event as handled, so
        // no key falls through to the dialog's default handling.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return true;
        });

        // The slot row is made visible only when squad registration is exactly "yes"; otherwise it
        // keeps the visibility set in the layout.
        if (squadRegistration.equals("yes")) {
            slotRL.setVisibility(View.VISIBLE);
            slotValue.setText(slotNo);
        }

        roomIDValue.setText(roomId);
        roomPassValue.setText(roomPassword);
        playButton.setOnClickListener(view -> extraOperations.launchApp(context, gameName, appPackage));
        copyRoomId.setOnClickListener(view -> {
            extraOperations.copyText(getActivity(), roomId);
        });
        copyRoomPass.setOnClickListener(view -> {
            extraOperations.copyText(getActivity(), roomPassword);
        });
        dialog.show();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            matchId = getArguments().getString("matchId", matchId);
            status = getArguments().getString("status", status);
        }
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_overview_tournament, container, false);
        // Stored so that onPostExecute can hand this fragment to the activity as its callback.
        callbackListener = this;
        titleText = view.findViewById(R.id.title);
        typeText = view.findViewById(R.id.type);
        versionText = view.findViewById(R.id.version);
        mapText = view.findViewById(R.id.map);
        matchTypeText = view.findViewById(R.id.matchType);
        feeText = view.findViewById(R.id.fee);
        winnerPrizeText = view.findViewById(R.id.winnerPrize);
        perKillPrizeText = view.findViewById(R.id.perKillPrize);
        startDateText = view.findViewById(R.id.startdate);
        roomIdPassUpcomingText = view.findViewById(R.id.RoomIDPassUpcoming);
        gameNameText = view.findViewById(R.id.gameNameText);


        matchIdPassLayout = view.findViewById(R.id.matchIDPassLL);
        roomIdPassLayout = view.findViewById(R.id.roomIDPassRL);
        roomIdText = view.findViewById(R.id.roomIDValue);
        roomPassText = view.findViewById(R.id.roomPassValue);
        copyRoomIdButton = view.findViewById(R.id.copyRoomID);
        copyRoomPassButton = view.findViewById(R.id.copyRoomPass);
        matchImageView = view.findViewById(R.id.matchImage);
        fullPrizeText = view.findViewById(R.id.fullPrizeText);
        timeLeftText = view.findViewById(R.id.timeLeft);
        prizepoolRecyclerView = view.findViewById(R.id.recyclerView);
        extraOperations = new ExtraOperations();
        prizepoolList = new ArrayList<>();
        // The username and token come from the "tempData" preferences and are null when absent;
        // they are sent in every request as read here.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        prizepoolRecyclerView.setHasFixedSize(true);
        prizepoolRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        youtubePlayerView = view.findViewById(R.id.youtube_player_view);
        // The YouTube player view observes this fragment's lifecycle, so it follows the fragment's
        // pauses and destruction.
        getLifecycle().addObserver(youtubePlayerView);
        // The listeners read roomId and roomPassword when clicked, so they copy the values of the
        // most recent reply.
        copyRoomIdButton.setOnClickListener(view1 -> extraOperations.copyText(getActivity(), roomId));
        copyRoomPassButton.setOnClickListener(view1 -> extraOperations.copyText(getActivity(), roomPassword));
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The details are fetched again every time the page comes back into view, so status, room
        // data and countdown stay current.
        new ExtractMatchDetails().execute();
    }

    @Override
    public void callbackMethod(String type) {

    }

    @Override
    public void refreshDetails(boolean isDetailChanged) {
        // Only a true flag triggers a new fetch; false does nothing.
        if(isDetailChanged){
           new ExtractMatchDetails().execute();
        }
    }

    /**
     * An inner task that writes the outer fragment's fields in doInBackground and reads them in
     * onPostExecute; each execution runs one request.
     */
    public class ExtractMatchDetails extends AsyncTask<Void, Void, Void> {

        String response;
        String url = "https://tournaments.example/8x-head-shot/lllozzz/smoke.php";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            HashMap<String, String> obj = new HashMap<String, String>();
            obj.put("username", username);
            obj.put("token", token);
            obj.put("match_id", matchId);
            // A new list is made on each run, so prize rows from an earlier reply are not carried
            // over.
            prizepoolList = new ArrayList<>();
            response = sh.getData(url, obj);

            try {
                JSONObject jsonObject = new JSONObject(response);

                JSONArray array = jsonObject.getJSONArray("details");

                // Every entry writes the same fields, so with several entries the last one wins.
                // An empty array leaves the values from the previous reply in place.
                for (int i = 0; i < array.length(); i++) {

                    JSONObject obj2 = array.getJSONObject(i);
                    // getString throws JSONException when a key is missing. Parsing then stops at
                    // the catch below, fields assigned earlier in that entry keep their new
                    // values, and prizedetails is not read.
                    joinStatus = obj2.getString("join_status");
                    roomId = obj2.getString("room_id");
                    roomPassword = obj2.getString("room_password");
                    gameType = obj2.getString("type");
                    matchType = obj2.getString("match_type");
                    matchTitle = obj2.getString("title");
                    // For example, a time of "6:30 pm" becomes "6:30 PM", and the display text is
                    // built as "<date> at 6:30 PM".
                    String matchTime = obj2.getString("time").toUpperCase();
                    String matchDate = obj2.getString("date");
                    matchDateTime = matchDate + " at " + matchTime;
                    versionName = obj2.getString("version");
                    mapName = obj2.getString("map");
                    prizeAmount = obj2.getString("prize");
                    perKillAmount = obj2.getString("perkill");
                    entryFee = obj2.getString("entry_fee");
                    gameImageUrl = obj2.getString("game_large_image");
                    totalParticipants = obj2.getString("total_participants");
                    spectateUrl = obj2.getString("spectate_url");
                    privateMatch = obj2.getString("private_match");
                    matchNotes = obj2.getString("match_notes");
                    squadRegistration = obj2.getString("squad_registration");
                    slotNo = obj2.getString("slot_no");
                    noOfSpots = obj2.getString("no_of_spot");
                    topPrize = obj2.getString("top_prize");
                    gameName = obj2.getString("game");
                    // optString returns "" for a missing key, so these fields are non-null once
                    // the parse reaches them. onPostExecute relies on that for isEmpty and equals.
                    findUsername = obj2.optString("find_username");
                    joinRoom = obj2.optString("join_room");
                    appPackage = obj2.optString("app_package");
                    timeLeft = obj2.optString("timeleft");
                    status = obj2.optString("status");
                }

                JSONArray array1 = jsonObject.getJSONArray("prizedetails");
                for (int j = 0; j < array1.length(); j++) {

                    JSONObject obj3 = array1.getJSONObject(j);
                    PrizepoolPojo prizepoolPojo = new PrizepoolPojo();
                    prizepoolPojo.setTitle(obj3.optString("title"));
                    prizepoolPojo.setAmount(obj3.optString("amount"));
                    // Only an amount that is exactly "0" is skipped; "0.00" or "" would still be
                    // listed.
                    if (!obj3.optString("amount").equals("0")) {
                        prizepoolList.add(prizepoolPojo);
                    }

                }

            } catch (JSONException e) {
                // A parse failure is only logged, and any fields assigned before it keep those
                // values for onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Nothing is shown once the screen is gone, or when the first reply failed to parse.
            if (getActivity() == null || timeLeft == null) return;
            titleText.setText(matchTitle);
            startDateText.setText(matchDateTime);
            typeText.setText(gameType);
            versionText.setText(versionName);
            mapText.setText(mapName);
            winnerPrizeText.setText(" " + prizeAmount);
            perKillPrizeText.setText(" " + perKillAmount);
            matchTypeText.setText(matchType);
            fullPrizeText.setText(topPrize);
            if (!gameName.isEmpty()) {
                gameNameText.setText(gameName);
                gameNameText.setVisibility(View.VISIBLE);
            }
            // When total_participants is empty the count stays 0. Integer.parseInt throws on any
            // non-numeric text here, and the same holds for no_of_spot below.
            int noOfParticipant = 0;

            if (!totalParticipants.isEmpty()) {
                noOfParticipant = Integer.parseInt(totalParticipants);
            }

            if (!noOfSpots.isEmpty()) {
                slotCount = Integer.parseInt(noOfSpots);

            }


            // Free, Sponsored and Giveaway matches show "FREE" in green with the fee icon removed;
            // every other match type shows the raw entry fee text.
            if (matchType.equals("Free") || matchType.equals("Sponsored") ||matchType.equals("Giveaway")) {
                feeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                feeText.setTextColor(Color.parseColor("#1E7E34"));
                feeText.setText("FREE");
            } else {

                feeText.setText(entryFee);
            }

            if (status.equals("upcoming")) {

                    if(joinStatus.equals("1")){

                        if(noOfParticipant >= slotCount){

                        }else{
                            matchIdPassLayout.setVisibility(View.VISIBLE);
                        }
                    }else if (noOfParticipant >= slotCount){

                    }

            } else if (status.equals("ongoing")) {

                if (!joinStatus.equals("0")) {
                    if (joinStatus.equals("1")) {
                        matchIdPassLayout.setVisibility(View.VISIBLE);
                        roomIdPassUpcomingText.setVisibility(View.VISIBLE);
                        roomIdPassLayout.setVisibility(View.GONE);
                    }

                }


            }
            // Whatever the status, a join status of "1" shows the id and password block with the
            // "upcoming" notice and hides the room row until a room id is present.
            if (joinStatus.equals("1")) {
                matchIdPassLayout.setVisibility(View.VISIBLE);
                roomIdPassUpcomingText.setVisibility(View.VISIBLE);
                roomIdPassLayout.setVisibility(View.GONE);
            }
            // Once the reply carries a room id, the notice is swapped for the room row and the
            // dialog is opened. Because every resume fetches again, the dialog opens on each
            // resume while the room id stays set.
            if (!roomId.isEmpty()) {
                roomIdText.setText(roomId);
                roomPassText.setText(roomPassword);
                roomIdPassUpcomingText.setVisibility(View.GONE);
                roomIdPassLayout.setVisibility(View.VISIBLE);
                RoomDetailsAlertDialog(getActivity(), squadRegistration, slotNo, gameName, joinRoom, appPackage);
            }

            if (!gameImageUrl.isEmpty()) {
                // The same banner is used while the image loads and when loading fails.
                Picasso.get().load(gameImageUrl).placeholder(R.drawable.pubg_banner).error(R.drawable.pubg_banner).into(matchImageView);
            }

            // timeleft is read with optString, so it must arrive as integer text; an empty one
            // starts no countdown. A non-numeric value throws NumberFormatException here.
            if (!timeLeft.isEmpty()) {
                // The parsed value is handed to ExtraOperations, which drives the countdown shown
                // in timeLeftText.
                long timeLeft1 = Long.parseLong(timeLeft);
                extraOperations.countDownwithDays(timeLeft1, timeLeftText);
            }

            if (!spectateUrl.isEmpty()) {
                // The video id is the last path segment. For example, "x/y/abcdefghijk" gives
                // "abcdefghijk", and its 11 characters show the player; a trailing query or slash
                // makes the length differ, so the player is hidden.
                String[] spectateUrl1 = spectateUrl.split("/");
                videoId = spectateUrl1[spectateUrl1.length - 1];
                if (videoId.length() == 11) {
                    youtubePlayerView.setVisibility(View.VISIBLE);
                    youtubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                            // Plays the id held in the field once the player is ready, starting at
                            // 0 seconds.
                            youTubePlayer.loadVideo(videoId, 0);
                        }
                    });
                } else {
                    youtubePlayerView.setVisibility(View.GONE);
                    // When the last segment is not an 11-character id, the player is hidden and
                    // its resources are released.
                    youtubePlayerView.release();
                }

            }

            // The adapter is replaced only when the new list has rows; an empty list leaves the
            // earlier adapter and its rows on screen.
            if (prizepoolList.size() != 0) {
                prizepoolAdapter = new CustomList(getActivity(), prizepoolList);
                prizepoolRecyclerView.setAdapter(prizepoolAdapter);
                prizepoolAdapter.notifyDataSetChanged();
            }

            if (!gameType.isEmpty()) {
                // The hosting activity must be TournamentDetails, or this cast throws
                // ClassCastException. It receives this fragment as its callback together with the
                // parsed values that decide its bottom buttons.
                TournamentDetails tournamentDetails = (TournamentDetails) getActivity();
                tournamentDetails.updateBottomButtons(callbackListener, status, joinStatus,
                        noOfParticipant, slotCount, gameName, appPackage, matchType,
                        entryFee, gameType, privateMatch,matchNotes, squadRegistration,
                        findUsername, spectateUrl);
            }

        }
    }


    /**
     * Lists the prize rows. The first three positions each get their own tint, and every later
     * position shares a fourth tint.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {
        Context context;
        List<PrizepoolPojo> pojos;

        public CustomList(Context context, List<PrizepoolPojo> pojos) {
            this.context = context;
            this.pojos = pojos;
        }

        @Override
        public int getItemCount() {
            // Logs the list size each time RecyclerView asks for the count.
            Log.d("PrizepoolSize", String.valueOf(pojos.size()));
            return pojos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            PrizepoolPojo pojo = pojos.get(position);
            holder.amountView.setText(pojo.getAmount());
            holder.titleView.setText(pojo.getTitle());
            // The tint depends only on position. For example, position 2 gets prizepool3, while
            // positions 3 and 7 both get prizepool4.
            switch (position) {
                case 0:
                    holder.rowLayout.setBackgroundTintList(context.getResources().getColorStateList(R.color.prizepool1));
                    break;
                case 1:
                    holder.rowLayout.setBackgroundTintList(context.getResources().getColorStateList(R.color.prizepool2));
                    break;
                case 2:
                    holder.rowLayout.setBackgroundTintList(context.getResources().getColorStateList(R.color.prizepool3));
                    break;
                default:
                    holder.rowLayout.setBackgroundTintList(context.getResources().getColorStateList(R.color.prizepool4));
                    break;
            }
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prizepool_item, parent, false);
            return new ListViewHolder(view);
        }

        /**
         * Looks up the row's title, amount and background views once when the holder is created,
         * so binding only sets their text and tint.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {

            TextView titleView, amountView;
            RelativeLayout rowLayout;

            public ListViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.prizeTitle);
                amountView = itemView.findViewById(R.id.prizeAmount);
                rowLayout = itemView.findViewById(R.id.prizeRL);

            }
        }
    }
}
