/*
 * Lists a game's upcoming matches as cards, with a rotating announcement line, a bell count and
 * the wallet balance. Each onResume with a network connection starts a MatchesList task, as do a
 * swipe refresh and refreshDetails(true). The task posts the stored username, token and game name,
 * and parses the reply in the background into new lists. Back on the main thread it sets which
 * layouts show, builds new CustomList adapters and writes the wallet value back to preferences.
 * CustomList turns each Pojo into a card that opens match details, a prize sheet or a registration
 * sheet. onCreateView must run first, since the task and the adapter read the views and preference
 * values it sets.
 */
package com.quaneno.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyCustomInterface so the registration bottom sheet opened from a card can ask this
 * page to reload through refreshDetails.
 */
public class PlayFragment extends Fragment implements MyCustomInterface {

    /**
     * Always points at this fragment once onCreateView has run. It is handed to each
     * SelectRegistrationBottomSheet as its callback target.
     */
    private MyCustomInterface customInterface;

    LinearLayout balanceTopBar;
    RelativeLayout bellLayout;
    TextView balanceText;
    SharedPreferences preferences;
    /**
     * Cached wallet text shown at once in onResume. It is overwritten from the server reply in
     * onPostExecute.
     */
    String balance;
    ExtraOperations extraOperations;
    SwipeRefreshLayout refreshLayout;

    TextView notificationCount;
    RecyclerView upcomingRecycler, participatedRecycler;
    CustomList adapter, adapter2;
    List<Pojo> upcomingMatches, participatedMatches;
    LinearLayout participatedLayout,upcomingLayout,noMatchesLayout;
    String username;
    String token;
    String gameName;
    TextView announceText;
    /**
     * "yes" shows a countdown on every card; any other value hides it. Read from preferences with
     * "no" as the default.
     */
    String showMatchTimer;
    ArrayList<String> notifications;
    /**
     * Holds the timer of the announcement on screen now. A new one is made every 5 seconds by
     * announcementSlider, so this always refers to the latest one.
     */
    CountDownTimer announcementTimer;
    CardView notificationCard;
    /**
     * Filled from the first status object of each reply. findUsername is passed on to the
     * registration sheet.
     */
    String joinRoom, findUsername;
    String appPackage;
    /**
     * "new" sends card taps to TournamentDetails. Any other value, including the default "old",
     * sends them to MatchDetails.
     */
    String matchDetailsPage;
    ShimmerFrameLayout shimmerContainer;
    /**
     * Sent with the permission request and compared again in onRequestPermissionsResult.
     */
    int requestCode = 1;
    /**
     * Checked each time the view is created; only the ones not yet granted are requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS};



    /**
     * Used when the system re-creates the page. gameName is then read back from the arguments in
     * onCreateView.
     */
    public PlayFragment() {
        // Required empty public constructor
    }

    /**
     * Only gameName is kept, both in the field and in the arguments bundle.
     */
    public PlayFragment(String gameName, String gameTitle) {
        this.gameName = gameName;
        // Kept as arguments too, so the system can make the page again after a restart.
        Bundle args = new Bundle();
        args.putString("gameName", gameName);
        setArguments(args);
    }

    /**
     * Shows notifications[index], then starts a 5-second timer whose onFinish calls this again
     * with the next index, so the line rotates until the timer is cancelled. Caller must pass an
     * index inside a non-empty list; onPostExecute only calls it with 0 when the list has items.
     */
    public void announcementSlider(final int index)
    {
        announceText.setText(notifications.get(index));

        announcementTimer = new CountDownTimer(5000,1000){

            @Override
            public void onTick(long millisUntilFinished) {



            }

            @Override
            public void onFinish() {

                // Wraps to the start after the last item. With 3 notifications, index 1 gives
                // nextIndex 2 (2+1 is not over 3), and index 2 gives 3, where 3+1 > 3 resets it to
                // 0.
                int nextIndex = index+1;
                if(nextIndex+1 > notifications.size())
                {
                    nextIndex = 0;
                }

                announcementSlider(nextIndex);
            }
        }.start();
    }

    /**
     * Used by onPostExecute when the parse gave no upcoming matches.
     */
    public void hideUpcomingMatchesList()
    {
        upcomingLayout.setVisibility(View.GONE);
    }
    public void showParticipatedMatchesList()
    {
        participatedLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            // Only on a restore does the argument replace the field. The field's own value is the
            // default, so a missing key leaves it unchanged.
            gameName = getArguments().getString("gameName", gameName);
        }
        View v = inflater.inflate(R.layout.fragment_play, container, false);

        // Every value the fetch and the cards need comes from the "tempData" preferences. That
        // file is written outside this class.
        preferences = getActivity().getSharedPreferences("tempData",Context.MODE_PRIVATE);

        username = preferences.getString("username",null);
        token = preferences.getString("token",null);
        // Missing keys fall back to "no" (no card timer) and "old" (old details page).
        showMatchTimer = preferences.getString("showMatchTimer","no");
        matchDetailsPage = preferences.getString("matchDetailsPage", "old");

        shimmerContainer = v.findViewById(R.id.shimmer_view_container);

        extraOperations = new ExtraOperations();
        customInterface = this;

        upcomingRecycler = v.findViewById(R.id.recyclerView);
        participatedRecycler = v.findViewById(R.id.recyclerViewParticipated);
        upcomingLayout = v.findViewById(R.id.upcomingLL);
        participatedLayout = v.findViewById(R.id.participatedLL);
        balanceTopBar = v.findViewById(R.id.balanceTopBar);
        balanceText = v.findViewById(R.id.balanceText);
        noMatchesLayout = v.findViewById(R.id.noMatchesLL);
        announceText = v.findViewById(R.id.announceText);
        notificationCard = v.findViewById(R.id.notificationCard);
        bellLayout = v.findViewById(R.id.bellRL);
        notificationCount = v.findViewById(R.id.notification_count);
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);

        // Empty until the first MatchesList finishes. That task replaces all three lists with new
        // instances instead of clearing these.
        upcomingMatches = new ArrayList<>();
        notifications = new ArrayList<>();
        participatedMatches = new ArrayList<>();


        // Both lists are laid out vertically. Item size is fixed, so the list size does not follow
        // its content.
        upcomingRecycler.setHasFixedSize(true);
        upcomingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        participatedRecycler.setHasFixedSize(true);
        participatedRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.darkBlue), getResources().getColor(R.color.blueRandom), getResources().getColor(R.color.colorAccent));

        balanceTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewWallet.class);
                startActivity(intent);
            }
        });

        bellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Notifications.class);
                startActivity(intent);
            }
        });
        notificationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Notifications.class);
                startActivity(intent);
            }
        });


        // Asks for any permission in the array that is still missing each time the view is built.
        // The answer does not change what this page shows.
        checkAndRequestPermissions();

        // fetch new set of data
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // isRefresh true keeps the current cards on screen and relies on the swipe
                        // spinner, which onPostExecute stops.
                        new MatchesList(true).execute();
                    }
                }
        );


        return v;
    }

    @Override
    public void onPause() {
            // Paired with startShimmer in onResume, which runs again only when there is a network
            // connection.
            shimmerContainer.stopShimmer();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The announcement rotation stops with its view; the next view's load starts it again.
        if (announcementTimer != null) announcementTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode && grantResults.length > 0) {
            int firstResult = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        // Start animating the shimmer
        super.onResume();
        ExtraOperations extraOperations = new ExtraOperations();
        // Without a connection nothing is fetched. The cached balance below is still shown.
        if(extraOperations.haveNetworkConnection(getActivity())) {
            shimmerContainer.startShimmer();
            new MatchesList(false).execute();
        }
        // Reads back the wallet value that the last onPostExecute stored, or "0" before any fetch
        // has succeeded.
        balance = preferences.getString("balance","0");
        balanceText.setText(balance);
    }

    //callback from BottomSheet
    @Override
    public void callbackMethod(String data) {
    }

    //callback from BottomSheet to refresh the screen
    @Override
    public void refreshDetails(boolean isCall) {
        // A false flag from the sheet is ignored. True reloads with isRefresh false, so the
        // shimmer container is shown again during the load.
        if (isCall)
        {
            // refresh current fragment
            new MatchesList(false).execute();
        }
    }

    /**
     * Gathers every permission not yet granted and requests them all in one call with requestCode.
     * Returns true only when none were missing.
     */
    private boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), requestCode);
            return false;
        }
        return true;
    }
    /**
     * Fetches and parses one reply off the main thread and then updates the page. An AsyncTask
     * runs only once, so each load builds a new instance. Its status fields stay null when the
     * parse fails before reaching them, and onPostExecute checks for that.
     */
    public class MatchesList extends AsyncTask<Void, Void, Void>
    {

        private String responseBody;
        String notificationStatus;
        String upcomingStatus;
        String walletBalance;
        private String endpointUrl = "https://games.example/8x-head-shot/lllozzz/air-drop-upcoming.php";
        /**
         * True only for swipe refreshes; it picks between showing the shimmer and stopping the
         * swipe spinner.
         */
        boolean isRefresh = false;

        public MatchesList(boolean isRefresh)
        {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
                // A first load or callback reload covers the lists with the shimmer; a swipe
                // refresh leaves them visible.
                if(!isRefresh)
                {
                    shimmerContainer.setVisibility(View.VISIBLE);
                }
                // The running rotation must stop before doInBackground replaces the notifications
                // list. Otherwise its next tick could call get on the new list while it is still
                // empty.
                if (announcementTimer != null) announcementTimer.cancel();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();

            HashMap<String,String> parameters = new HashMap<>();
            parameters.put("status","upcoming");
            parameters.put("username",username);
            parameters.put("token",token);
            parameters.put("game_name", gameName);

            responseBody = serviceHandler.getData(endpointUrl,parameters);

            // Fresh empty lists are set before parsing. A reply that fails at the first key then
            // ends with no matches and no notifications, and onPostExecute shows the no-matches
            // layout.
            upcomingMatches = new ArrayList<>();
            participatedMatches = new ArrayList<>();
            notifications = new ArrayList<>();
            try {
                // The reply has a "status" array read by fixed position: 0 holds flags and
                // strings, 1 the joined status, 2 the wallet and 3 the notification count. A
                // shorter array throws at the missing index, and the fields after it stay null.
                JSONObject object = new JSONObject(responseBody);

                // parse status checks
                JSONArray status = object.getJSONArray("status");
                JSONObject jsonObject = status.getJSONObject(0);
                upcomingStatus = jsonObject.getString("status_upcoming");
                // optString gives an empty string for a missing key instead of throwing, so these
                // three never end the parse.
                joinRoom = jsonObject.optString("join_room");
                findUsername = jsonObject.optString("find_username");
                appPackage = jsonObject.optString("app_package");

                JSONObject joinedStatus = status.getJSONObject(1);



                JSONObject balanceJSON = status.getJSONObject(2);
                walletBalance = balanceJSON.getString("wallet");

                JSONObject notificationStatusJson = status.getJSONObject(3);
                notificationStatus = notificationStatusJson.getString("notification_status");

                // parse notifications
                if(!notificationStatus.equals("0"))
                {
                    JSONArray notificationsJSON = object.getJSONArray("notification");

                    for (int i=0; i<notificationsJSON.length(); i++)
                    {
                        JSONObject notificationObject = notificationsJSON.getJSONObject(i);
                        String content = notificationObject.getString("content");

                        notifications.add(content);
                    }
                }



                    // Only status "1" reads the "upcoming" array; otherwise the list stays empty.
                    if(upcomingStatus.equals("1"))
                    {
                        // parse upcoming matches
                        JSONArray upcomingArray = object.getJSONArray("upcoming");
                        upcomingMatches = new ArrayList<>();
                        participatedMatches = new ArrayList<>();
                        // Each Pojo is added only after all its keys are read. If item 3 lacks a
                        // key, items 0 to 2 stay in the list and the loop ends in the catch.
                        for(int i=0; i<upcomingArray.length(); i++)
                        {
                            Pojo pojo = new Pojo();
                            JSONObject jsonObject1 = upcomingArray.getJSONObject(i);
                            pojo.setTitle(jsonObject1.getString("title"));
                            pojo.setWinPrize("" + jsonObject1.getString("prize"));
                            pojo.setImgURL(jsonObject1.getString("game_small_image"));
                            pojo.setMatchType(jsonObject1.getString("match_type"));

                            pojo.setPerKill("" + jsonObject1.getString("perkill"));
                            // The fee is stored with a leading space. The join button later pulls
                            // the number back out with a digit search.
                            pojo.setEntryFee(" " + jsonObject1.getString("entry_fee"));
                            pojo.setJoin_status(jsonObject1.getString("join_status"));
                            pojo.setSponsoredby(jsonObject1.getString("sponsoredby"));


                            String totalP = jsonObject1.getString("total_participants");
                            String spots = jsonObject1.getString("no_of_spot");
                            // Shown as the size text, for example 7 joined of 50 spots gives
                            // "7/50".
                            pojo.setSize(totalP + "/" + spots);
                            pojo.setType(jsonObject1.getString("type"));
                            pojo.setVersion(jsonObject1.getString("version"));
                            pojo.setMap(jsonObject1.getString("map"));
                            pojo.setMatchID(jsonObject1.getString("id"));

                            // time
                            String timeUpperCase = jsonObject1.getString("time");
                            String upperCase = timeUpperCase.toUpperCase();
                            // Only the time is uppercased, so "6:30 pm" is shown as "6:30 PM".
                            pojo.setTimeDate(jsonObject1.getString("date") + " at " + upperCase);
                            int totalParticipants = Integer.parseInt(totalP);
                            int spots1 = Integer.parseInt(spots);
                            pojo.setTotalPeopleJoined(totalParticipants);
                            // Spots left is spots minus joined: 50 and 7 give "Only 43 spots
                            // left". On a full match onBindViewHolder shows its own message
                            // instead.
                            pojo.setSpots("Only " + String.valueOf(spots1-totalParticipants) + " spots left");
                            pojo.setTopImage(jsonObject1.getString("game_featured_image"));
                            pojo.setIsPrivateMatch(jsonObject1.getString("private_match"));
                            pojo.setMatchNotes(jsonObject1.getString("match_notes"));
                            pojo.setSquadRegistration(jsonObject1.getString("squad_registration"));
                            // The raw spot count is kept as a string; onBindViewHolder parses it
                            // again for the progress bar and the full check.
                            pojo.setNoOfSpots(spots);
                            pojo.setPrizePool(jsonObject1.getString("top_prize"));
                            pojo.setRewardType(jsonObject1.getString("reward_type"));
                            pojo.setTimeLeft(jsonObject1.getString("timeleft"));
                            upcomingMatches.add(pojo);
                        }
                    }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // Only a swipe refresh turned the spinner on, so only then is it turned off.
            if (isRefresh)
            {
                refreshLayout.setRefreshing(false);
            }
            if(participatedMatches.size() > 0)
            {
                showParticipatedMatchesList();
            }

            if(upcomingMatches.size() == 0)
            {
                hideUpcomingMatchesList();
            }

            // An empty list hides the card. Otherwise the rotation starts again from the first
            // item, since onPreExecute stopped the old one.
            if (notifications.size() == 0)
            {
                notificationCard.setVisibility(View.GONE);

            }

            else if (notifications.size() != 0)
            {
                announcementSlider(0);
            }

            // A reply that failed to parse before the status shows no count.
            if (notificationStatus == null || notificationStatus.equals("0"))
            {
                notificationCount.setVisibility(View.GONE);
            }
            else if (!notificationStatus.equals("0"))
            {
                notificationCount.setVisibility(View.VISIBLE);
                notificationCount.setText(notificationStatus);
            }

            // The no-matches layout shows only when both lists are empty. Otherwise both lists get
            // new adapters and the shimmer is removed.
            if (participatedMatches.size() == 0 && upcomingMatches.size() == 0) {
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                noMatchesLayout.setVisibility(View.VISIBLE);
                hideUpcomingMatchesList();
                participatedLayout.setVisibility(View.GONE);
            }
            else
             {

                upcomingLayout.setVisibility(View.VISIBLE);
                adapter = new CustomList(getActivity(), upcomingMatches);
                upcomingRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                adapter2 = new CustomList(getActivity(), participatedMatches);
                participatedRecycler.setAdapter(adapter2);
                adapter2.notifyDataSetChanged();

                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                noMatchesLayout.setVisibility(View.GONE);
            }

            // The server wallet overwrites the cached balance. onResume shows this cached value
            // straight away on the next visit, before the new fetch finishes.
            // A reply that failed to parse before the wallet leaves the cached balance as it was.
            if (walletBalance != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("balance",walletBalance);
                editor.apply();
                balanceText.setText(walletBalance);
            }

        }
    }
    /**
     * Binds each Pojo into a game_item card. It reads fragment state (extraOperations,
     * showMatchTimer, matchDetailsPage, findUsername, gameName, customInterface), so it is only
     * usable after onCreateView.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder>{

        Context context;
        List<Pojo> pojoList;

        public CustomList( Context context, List<Pojo> pojoList) {
            this.context = context;
            this.pojoList = pojoList;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {

            CardView mainCard;
            ImageView image;
            TextView title;
            TextView timeDate;
            TextView winPrize;
            TextView perKill, entryFee, spots, size, matchType,matchVersion,matchMap;
            MaterialProgressBar progressBar;
            RelativeLayout sponsorTextArea;
            TextView sponsorText;
            LinearLayout countdownLayout,prizePoolLayout,row2Layout;
            Button joinButton;
            ImageView coinIcon, coinFeeIcon, topBannerImage;
            TextView timeLeftText;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                mainCard          = itemView.findViewById(R.id.mainCard);
                image             = itemView.findViewById(R.id.img);
                title             = itemView.findViewById(R.id.title);
                timeDate          = itemView.findViewById(R.id.timedate);
                winPrize          = itemView.findViewById(R.id.winPrize);
                perKill           = itemView.findViewById(R.id.perKill);
                entryFee          = itemView.findViewById(R.id.entryFee);
                spots             = itemView.findViewById(R.id.spots);
                size              = itemView.findViewById(R.id.size);
                progressBar       = itemView.findViewById(R.id.progressBar);
                joinButton        = itemView.findViewById(R.id.joinButton);
                sponsorTextArea   = itemView.findViewById(R.id.sponsorTextArea);
                sponsorText       = itemView.findViewById(R.id.sponsorText);
                matchType         = itemView.findViewById(R.id.matchType);
                matchVersion      = itemView.findViewById(R.id.matchVersion);
                matchMap          = itemView.findViewById(R.id.matchMap);
                topBannerImage    = itemView.findViewById(R.id.mainTopBanner);
                coinFeeIcon       = itemView.findViewById(R.id.coinFee);
                prizePoolLayout   = itemView.findViewById(R.id.prizePoolLL);
                coinIcon          = itemView.findViewById(R.id.coin_icon);
                row2Layout        = itemView.findViewById(R.id.row2LL);
                timeLeftText      = itemView.findViewById(R.id.timeLeft);
                countdownLayout   = itemView.findViewById(R.id.countdownLL);
            }
        }
        @Override
        public int getItemCount() {
            // Logs the list size on every call; the count itself is just the list size.
            Log.d("MatchesSize", String.valueOf(pojoList.size()));
            return pojoList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {
            // Sets every field of the card from the Pojo, then sets click handlers that capture
            // this Pojo and its join numbers.
            final Pojo pojo = pojoList.get(position);
            holder.title.setText(pojo.getTitle());
            holder.timeDate.setText("Time: " + pojo.getTimeDate());

            // Opens a bottom sheet with the match title and its top-prize text.
            holder.prizePoolLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomSheetExample bottomSheetExample = new BottomSheetExample(pojo.getTitle(),pojo.getPrizePool());
                    bottomSheetExample.show(getFragmentManager(), "exampleBottomSheet");
                }
            });

            holder.perKill.setText("₹" + pojo.getPerKill());

            // The match type picks the fee display. These checks are case-sensitive, so "FREE"
            // falls to the last branch and shows the entry fee text.
            String entryFeetxt = pojo.getMatchType();

            // A recycled row first drops the look of the free or sponsored match it showed before.
            holder.coinFeeIcon.setVisibility(View.VISIBLE);
            holder.sponsorTextArea.setVisibility(View.GONE);
            holder.entryFee.setTextColor(Color.parseColor("#212121"));
            // "Free", "Sponsored" and "Giveaway" all show a green "FREE" and hide the coin. The
            // last two also show the sponsor line with their own prefix.
            if (entryFeetxt.equals("Free"))
            {
                holder.coinFeeIcon.setVisibility(View.GONE);
                holder.entryFee.setText("FREE");
                int color = Color.parseColor("#1E7E34");
                holder.entryFee.setTextColor(color);
            }
            else if (entryFeetxt.equals("Sponsored"))
            {
                holder.coinFeeIcon.setVisibility(View.GONE);
                holder.sponsorText.setText("Sponsored by " + pojo.getSponsoredby());
                holder.sponsorTextArea.setVisibility(View.VISIBLE);
                holder.entryFee.setText("FREE");
                int color = Color.parseColor("#1E7E34");
                holder.entryFee.setTextColor(color);
            }
            else if (entryFeetxt.equals("Giveaway"))
            {
                holder.coinFeeIcon.setVisibility(View.GONE);
                holder.sponsorText.setText("Giveaway by " + pojo.getSponsoredby());
                holder.sponsorTextArea.setVisibility(View.VISIBLE);
                holder.entryFee.setText("FREE");
                int color = Color.parseColor("#1E7E34");
                holder.entryFee.setTextColor(color);
            }
            else
            {
                holder.entryFee.setText(pojo.getEntryFee());
            }

            pojo.getIsPrivateMatch().equals("1");

            // "playcoins" shows the coin icon, "rupee" adds a ₹ sign, and "other" shows plain
            // text. An unknown type shows plain text and leaves the icon as it was.
            String rewardType = pojo.getRewardType();
            if (rewardType.equals("playcoins"))
            {
                holder.coinIcon.setVisibility(View.VISIBLE);
                holder.winPrize.setText(pojo.getWinPrize());
            }
            else if (rewardType.equals("rupee"))
            {
                holder.coinIcon.setVisibility(View.GONE);
                holder.winPrize.setText("₹" + pojo.getWinPrize());
            }
            else if (rewardType.equals("other"))
            {
                holder.coinIcon.setVisibility(View.GONE);
                holder.winPrize.setText(pojo.getWinPrize());
            }
            else
            {
                holder.winPrize.setText(pojo.getWinPrize());
            }

            // An empty type hides the whole second row; otherwise type, version and map fill it.
            if (!pojo.getType().isEmpty())
            {
                holder.row2Layout.setVisibility(View.VISIBLE);
                holder.matchType.setText(pojo.getType());
                holder.matchVersion.setText(pojo.getVersion());
                holder.matchMap.setText(pojo.getMap());
            }
            else
                {
                holder.row2Layout.setVisibility(View.GONE);
            }

            holder.size.setText(pojo.getSize());

            // Images load only for non-empty URLs. Picasso shows the placeholder drawable while
            // loading and the same drawable on error.
            if(!pojo.getImgURL().isEmpty())
                Picasso.get().load(pojo.getImgURL()).placeholder(R.drawable.pubg_mobile).error(R.drawable.pubg_mobile).into(holder.image);
            if(!pojo.getTopImage().isEmpty())
            {
                holder.topBannerImage.setVisibility(View.VISIBLE);
                Picasso.get().load(pojo.getTopImage()).placeholder(R.drawable.pubg_banner).error(R.drawable.pubg_banner).into(holder.topBannerImage);
            }
            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no connection the tap only shows a toast. Both details screens get the
                    // match id and the status "upcoming".
                    if(extraOperations.haveNetworkConnection(getActivity()))
                    {
                        if (matchDetailsPage.equals("new"))
                        {
                            Intent intent = new Intent(getActivity(), TournamentDetails.class);
                            intent.putExtra("match_id",pojo.getMatchID());
                            intent.putExtra("matchStatus", "upcoming");
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(getActivity(), MatchDetails.class);
                            intent.putExtra("match_id", pojo.getMatchID());
                            intent.putExtra("matchStatus", "upcoming");
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }


                }
            });


            // The time left is parsed as a long and handed, with the text view, to extraOperations
            // to run the countdown.
            if (showMatchTimer.equals("yes"))
            {
                // this is timer stuff
                holder.countdownLayout.setVisibility(View.VISIBLE);
                long timeLeft = Long.parseLong(pojo.getTimeLeft());
                extraOperations.countDownwithDays(timeLeft, holder.timeLeftText);

            }
            else
                {
                holder.countdownLayout.setVisibility(View.GONE);
            }

            // checking if there are any seats left or not
            int totalPeopleJoined = pojo.getTotalPeopleJoined();
            int spots = Integer.parseInt(pojo.getNoOfSpots());
            // Integer division truncates the fill percentage: 7 of 50 gives 14, and 1 of 3 gives
            // 33.
            int percentage = totalPeopleJoined * 100 / spots;
            holder.progressBar.setProgress(percentage);

            // check if the person has joined the match or not
            final int joinStatus = Integer.parseInt(pojo.getJoin_status());



            final boolean allSpotsTaken;
            // for making button text "match full" if the seats are fully taken
            if (totalPeopleJoined >= spots)
            {
                holder.spots.setTextColor(Color.parseColor("#ff0000"));
                holder.spots.setText("No Spots Left! Match is Full.");
                holder.joinButton.setText("MATCH FULL");
                int textcolor = Color.parseColor("#ffffff");
                holder.joinButton.setTextColor(textcolor);
                holder.joinButton.setBackgroundResource(R.drawable.buttonbackactive);
                allSpotsTaken = true;
            }
            else
            {
                holder.spots.setText(pojo.getSpots());
                allSpotsTaken = false;
            }

            // if the join status is 1 (joined), then show the corresponding layout
            if (joinStatus == 1 && !allSpotsTaken)
            {
                holder.joinButton.setText("+ Join");

                if (pojo.getSquadRegistration().equals("yes") || pojo.getMatchType().toLowerCase().equals("free"))
                {
                    holder.joinButton.setText("Joined");
                    int textcolor = Color.parseColor("#ffffff");
                    holder.joinButton.setTextColor(textcolor);
                    holder.joinButton.setBackgroundResource(R.drawable.buttonbackactive);
                    holder.joinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    holder.joinButton.setPadding(25,0,30,0);
                }
            }



            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same joined rule as the button label, checked first, so a joined player on a
                    // full match gets the joined message.
                    if ((pojo.getSquadRegistration().equals("yes") && joinStatus == 1) || (pojo.getMatchType().toLowerCase().equals("free") && joinStatus == 1))
                    {
                        Toast.makeText(context, "Match Already Joined.", Toast.LENGTH_LONG).show();
                    }
                    else if (totalPeopleJoined >= spots)
                    {
                        Toast.makeText(context, "No Spots Left! Match is Full.", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Takes the last run of digits in the fee text, so " 25" gives 25. Text
                        // with no digits, as for free matches, keeps 0.
                        int entryfee = 0;
                        String entryFeeString = pojo.getEntryFee();
                        Pattern p = Pattern.compile("\\d+");
                        Matcher m = p.matcher(entryFeeString);
                        while (m.find()) {
                            entryfee = Integer.parseInt(m.group());
                        }

                        // The sheet gets the match data, this page's findUsername and gameName,
                        // and customInterface so it can call refreshDetails(true) after a
                        // registration.
                        SelectRegistrationBottomSheet registrationBottomSheet = new SelectRegistrationBottomSheet(pojo.getMatchID(),
                                pojo.getMatchType(),
                                entryfee,
                                pojo.getType(),
                                PlayFragment.this.findUsername,PlayFragment.this.gameName, pojo.getSquadRegistration(), pojo.getIsPrivateMatch(), customInterface);
                        registrationBottomSheet.show(getFragmentManager(), "selectRegistrationBottomSheetPlayScreen");

                    }
                }
            });




        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates a new game_item card per holder without attaching it; the RecyclerView
            // attaches it.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_item, parent, false);
            return new ListViewHolder(itemView);
        }

        /**
         * Each position is its own view type, so a holder is only reused for the row at the same
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }



    }

}
