/*
 * Builds a home screen of game tiles, a banner slider, an upcoming-match slider, a tournament list
 * and rotating announcements, all from one server response. onCreateView binds the views, creates
 * empty lists and, when the network check passes, runs GamesList. Its background step posts the
 * stored username and token and parses the JSON into the shared lists. Its UI step then shows or
 * hides each section by the status flags, starts the page-switching timers and the announcement
 * cycle, and writes the wallet balance back to preferences. Timers made along the way are kept in
 * fields so onDestroyView can cancel them with the view.
 */
package com.quaneno.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListGamesFragment extends Fragment {

    /**
     * Holds the countdown for the announcement now on screen. Each countdown creates the next one
     * from its onFinish, so only one is pending at a time, and cancelling this field stops the
     * whole cycle.
     */
    CountDownTimer announcementTimer;
    /**
     * Every Timer that pageSwitcher creates is added here, one per visible slider, so the fragment
     * can stop their background threads when its view goes away.
     */
    List<Timer> timers = new ArrayList<>();

    LinearLayout balanceTopBar, noMatchesLayout, sliderLayout, upcomingLayout, matchSliderLayout, tournamentsLayout;
    CustomList gamesAdapter;
    SharedPreferences prefs;
    ShimmerFrameLayout shimmerView;
    RecyclerView gamesRecyclerView;
    /**
     * The same list instance is filled by GamesList on its background thread and then handed to
     * CustomList, so the adapter reads exactly what the parse produced.
     */
    List<ListGamesPojo> games;
    TextView balanceText, notificationCount, announceText;
    String balance, token, username;
    CardView notificationCard;
    RelativeLayout bellLayout;
    /**
     * Passed to requestPermissions and matched by case 1 in onRequestPermissionsResult.
     */
    int permissionRequestCode = 1;
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_EXTERNAL_STORAGE};
    SliderPagerAdapter sliderAdapter;
    MatchSliderAdapter matchSliderAdapter;
    ViewPager sliderViewPager, matchSliderPager;
    DotsIndicator sliderDots, matchSliderDots;
    /**
     * sliders, tournaments and announcements start empty in onCreateView and are only appended to
     * by GamesList. onPreExecute clears only games and matchSliders.
     */
    List<SliderPojo> sliders;
    List<MatchSliderPojo> matchSliders;
    List<TournamentPojo> tournaments;
    TournamentsCustomList tournamentsAdapter;
    RecyclerView tournamentsRecycler;
    ArrayList<String> announcements;

    /**
     * Gathers every permission in the array that is not yet granted and asks for all of them in
     * one system request. Returns true only when nothing is missing. The call in onCreateView does
     * not wait for the answer, so loading goes on whether or not the user grants anything.
     */
    private boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(perm);
            }
        }

        // An empty list means every permission is already held, so no dialog is shown.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permissionRequestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows announcements[index] with a one-second fade-in, then schedules itself for the next
     * index, so the text cycles for as long as the view lives. The caller must pass an index
     * within a non-empty list. onPostExecute starts it at 0 only after checking the list has
     * items.
     */
    public void announcementSlider(int index) {
        announceText.setText(announcements.get(index));

        Animation fadeInAnimation = createFadeInAnimation();
        announceText.startAnimation(fadeInAnimation);

        // Shows the next announcement after five seconds, wrapping around at the end
        announcementTimer = new CountDownTimer(5000, 1000) {
            // Ticks are ignored; only the end of the five-second span matters.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                int nextIndex;
                // Same as index + 1 >= size, which means index is the last item. With 3
                // announcements, index 2 gives 4 > 3 and wraps to 0, while index 1 gives 3 > 3,
                // which is false, so it moves to 2.
                if (index + 1 + 1 > announcements.size()) {
                    nextIndex = 0;
                } else {
                    nextIndex = index + 1;
                }
                announcementSlider(nextIndex);
            }
        }.start();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_list_games, container, false);

        balanceText = rootView.findViewById(R.id.balanceText);
        // Reads the "tempData" preferences. username and token come back null if they were never
        // stored, and they are sent to the server as they are.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        // Defaults to "0" so the balance text has something to show before the first load writes a
        // wallet value.
        balance = prefs.getString("balance", "0");


        shimmerView = rootView.findViewById(R.id.shimmer_view_container);
        gamesRecyclerView = rootView.findViewById(R.id.recyclerView);
        balanceTopBar = rootView.findViewById(R.id.balanceTopBar);
        balanceText = rootView.findViewById(R.id.balanceText);
        noMatchesLayout = rootView.findViewById(R.id.noMatchesLL);
        announceText = rootView.findViewById(R.id.announceText);
        notificationCard = rootView.findViewById(R.id.notificationCard);
        bellLayout = rootView.findViewById(R.id.bellRL);
        notificationCount = rootView.findViewById(R.id.notification_count);

        upcomingLayout = rootView.findViewById(R.id.upcomingLL);
        sliderLayout = rootView.findViewById(R.id.sliderLL);
        matchSliderLayout = rootView.findViewById(R.id.matchSliderLL);
        sliderViewPager = rootView.findViewById(R.id.sliderViewPager);
        matchSliderPager = rootView.findViewById(R.id.matchSliderViewPager);
        sliderDots = rootView.findViewById(R.id.dots_indicator);
        matchSliderDots = rootView.findViewById(R.id.dots_indicator_matches);
        tournamentsLayout = rootView.findViewById(R.id.tournamentsLL);
        tournamentsRecycler = rootView.findViewById(R.id.tournamentsRecyclerView);


        // New empty lists are made on every view creation, so a recreated view starts without
        // entries from an earlier load.
        announcements = new ArrayList<>();
        games = new ArrayList<>();
        sliders = new ArrayList<>();
        matchSliders = new ArrayList<>();
        tournaments = new ArrayList<>();

        gamesRecyclerView.setHasFixedSize(true);
        // Game tiles are laid out in a three-column grid; tournaments below use a plain vertical
        // list.
        gamesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        tournamentsRecycler.setHasFixedSize(true);
        tournamentsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Tapping the balance bar opens the wallet screen.
        balanceTopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewWallet.class);
                startActivity(intent);
            }
        });

        // The bell and the announcement card both open the notifications screen.
        bellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Notifications.class);
                startActivity(intent);
            }
        });

        notificationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Notifications.class);
                startActivity(intent);
            }
        });

        // The result is ignored; the request only prompts the user.
        checkAndRequestPermissions();
        // Without a connection nothing is loaded and the shimmer is not started, so every section
        // stays as the layout defines it.
        if (new ExtraOperations().haveNetworkConnection(getActivity())) {
            shimmerView.startShimmer();
            GamesList g = new GamesList();
            g.execute();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // The shimmer animation stops while the fragment is paused; onResume starts it again.
        shimmerView.stopShimmer();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The view's announcement and slider timers stop with it; the next view's load starts its own.
        if (announcementTimer != null) announcementTimer.cancel();
        // cancel stops any further scheduled runs of each page switcher. Clearing the list lets
        // the next view begin with only its own timers.
        for (Timer timer : timers) timer.cancel();
        timers.clear();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    int smsPermission = grantResults[0];
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume restarts the shimmer even after a load has hidden it. It rereads the balance
        // from preferences, which GamesList writes after each successful response, so the stored
        // value shows when the user returns from another screen.
        shimmerView.startShimmer();
        balance = prefs.getString("balance", "0");
        balanceText.setText(balance);
    }

    /**
     * Each call starts its own Timer thread, which onDestroyView cancels. The first switch
     * happens immediately, then one every `seconds`.
     */
    public void pageSwitcher(int seconds, int limit, final ViewPager viewPager) {
        Timer timer = new Timer(); // At this line a new Thread will be created
        timers.add(timer);
        // The period is given in milliseconds, so 5 seconds becomes 5000.
        timer.scheduleAtFixedRate(new PageSwitcherTask(limit, viewPager), 0, seconds * 1000); // period in milliseconds
    }

    /**
     * Cycles a ViewPager through pages 0 to limit and then back to 0. Each Timer tick posts the
     * page change to the UI thread, because ViewPager must be driven from there.
     */
    class PageSwitcherTask extends TimerTask {

        /**
         * The next page to show. It is read and changed only inside the runnable, which runs on
         * the UI thread.
         */
        int index = 0;
        int limit;
        ViewPager pager;

        public PageSwitcherTask(int lim, ViewPager vp) {
            limit = lim;
            pager = vp;
        }

        @Override
        public void run() {
            // Once the fragment is detached there is no activity to post to, so the tick is
            // skipped. The timer itself keeps firing until it is cancelled.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Example with 3 sliders, so limit is 2: the ticks show pages 0, 1 and 2. The
                    // next tick finds index 3, which is more than 2, so it shows 0 again and
                    // leaves index at 1.
                    if (index > limit) {
                        index = 0;
                        pager.setCurrentItem(index++);
                    } else {
                        pager.setCurrentItem(index++);
                    }
                }
            });
        }
    }

    /**
     * Loads and shows the home screen data. doInBackground does the network call and JSON parsing
     * off the UI thread and fills the fragment's lists and this task's status fields.
     * onPostExecute then reads those fields on the UI thread to build every section.
     */
    public class GamesList extends AsyncTask<Void, Void, Void> {
        private String response;
        private String crateUrl = "https://esports-app.example/8x-head-shot/crate.php";
        /**
         * These defaults are what onPostExecute sees for any field the parse never reached.
         * userStatus starts as "active", so a failed response does not open the suspended screen.
         */
        String noOfNotification = "", wallet, upcomingStatus = "", bannerStatus = "", userStatus = "active", matchSliderStatus = "", tournamentsStatus = "", ytKey;

        /**
         * Runs on the UI thread before the background work. It shows the shimmer and empties the
         * games and match lists so a repeated load does not append to old entries.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            shimmerView.setVisibility(View.VISIBLE);
            games.clear();
            matchSliders.clear();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Sends the stored username and token to crateUrl through ServiceHandler and keeps the
            // raw response text for parsing.
            ServiceHandler sh = new ServiceHandler();
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("username", username);
            nameValuePairs.put("token", token);
            response = sh.getData(crateUrl, nameValuePairs);

            try {
                // A missing key, a wrong type or unparsable text throws JSONException and stops
                // parsing at that point. Entries already added stay in the lists, and
                // onPostExecute still runs with whatever was collected.
                JSONObject jsonObj = new JSONObject(response);
                JSONArray jsonStatusArray = jsonObj.getJSONArray("status");

                // The loop runs exactly once, so only the first element of "status" is read.
                for (int x = 0; x < 1; x++) {

                    JSONObject task = jsonStatusArray.getJSONObject(x);
                    upcomingStatus = task.getString("status_upcoming");
                    wallet = task.getString("wallet");
                    noOfNotification = task.getString("no_of_notification");
                    bannerStatus = task.optString("banner_status");
                    matchSliderStatus = task.optString("match_slider_status");
                    tournamentsStatus = task.optString("tournaments_status");
                    userStatus = task.optString("user_status");
                    ytKey = task.optString("yt_key");
                    Log.d("UserStatus", userStatus);

                    // Announcement texts are taken from the "notification" array only when the
                    // notification count is something other than "0".
                    if (!noOfNotification.equals("0")) {
                        JSONArray jsonNotificationArray = jsonObj.getJSONArray("notification");
                        for (int y = 0; y < jsonNotificationArray.length(); y++) {
                            JSONObject notificationsItem = jsonNotificationArray.getJSONObject(y);

                            String notification_content = notificationsItem.getString("content");

                            announcements.add(notification_content);
                        }
                    }

                    // Games, banners and upcoming matches are all parsed only when status_upcoming
                    // is "1". Tournaments are checked separately below.
                    if (upcomingStatus.equals("1")) {
                        JSONArray jsonGamesArray = jsonObj.getJSONArray("games_list");
                        games.clear();

                        for (int i = 0; i < jsonGamesArray.length(); i++) {
                            JSONObject gameItem = jsonGamesArray.getJSONObject(i);

                            ListGamesPojo gamesPojo = new ListGamesPojo();
                            gamesPojo.setTitle(gameItem.getString("title"));
                            gamesPojo.setId(gameItem.getString("id"));
                            gamesPojo.setName(gameItem.getString("name"));
                            gamesPojo.setImg_url(gameItem.getString("game_icon"));
                            gamesPojo.setType(gameItem.getString("type"));
                            // webview_url is read only for webview games, because getString would
                            // throw for a game whose JSON lacks that key.
                            if(gameItem.getString("type").equals("webview")){
                                gamesPojo.setWebview_url(gameItem.getString("webview_url"));
                            }

                            games.add(gamesPojo);
                        }

                        if (!bannerStatus.equals("0")) {
                            JSONArray bannersList = jsonObj.getJSONArray("banner_list");
                            for (int j = 0; j < bannersList.length(); j++) {
                                JSONObject bannersItem = bannersList.getJSONObject(j);

                                // SliderPojo takes image, name, data, type and intent class in
                                // that order, each required by getString.
                                sliders.add(new SliderPojo(bannersItem.getString("horizontal_image"), bannersItem.getString("name"), bannersItem.getString("data"), bannersItem.getString("type"), bannersItem.getString("intent_class")));
                            }
                        }

                        if (!matchSliderStatus.equals("0")) {
                            JSONArray matchSliderList = jsonObj.getJSONArray("upcoming_match");
                            for (int k = 0; k < matchSliderList.length(); k++) {
                                JSONObject matchSliderItem = matchSliderList.getJSONObject(k);

                                MatchSliderPojo matchSliderPojo = new MatchSliderPojo();

                                // Match fields use optString and optLong, so a missing key gives
                                // "" or 0 instead of ending the parse the way getString does for
                                // games and tournaments.
                                matchSliderPojo.setMatchID(matchSliderItem.optString("id"));
                                matchSliderPojo.setGameName(matchSliderItem.optString("game"));
                                matchSliderPojo.setGameType(matchSliderItem.optString("type"));
                                matchSliderPojo.setGameVersion(matchSliderItem.optString("version"));
                                matchSliderPojo.setGameMap(matchSliderItem.optString("map"));
                                matchSliderPojo.setFirstItemTitle(matchSliderItem.optString("firstItemTitle"));
                                matchSliderPojo.setFirstItemContent(matchSliderItem.optString("firstItemContent"));
                                matchSliderPojo.setSecondItemTitle(matchSliderItem.optString("secondItemTitle"));
                                matchSliderPojo.setSecondItemContent(matchSliderItem.optString("secondItemContent"));
                                matchSliderPojo.setThirdItemTitle(matchSliderItem.optString("thirdItemTitle"));
                                matchSliderPojo.setThirdItemContent(matchSliderItem.optString("thirdItemContent"));
                                matchSliderPojo.setWinPrize(matchSliderItem.optString("prize"));
                                matchSliderPojo.setPerKill(matchSliderItem.optString("perkill"));
                                matchSliderPojo.setTimeLeft(matchSliderItem.optLong("timeleft"));
                                matchSliderPojo.setSlotsAvailable(matchSliderItem.optString("no_of_spot"));
                                matchSliderPojo.setSlotsFilled(matchSliderItem.optString("total_participants"));
                                matchSliderPojo.setEntryFees(matchSliderItem.optString("entry_fee"));
                                matchSliderPojo.setGameImage(matchSliderItem.optString("game_featured_image"));

                                matchSliders.add(matchSliderPojo);
                            }
                        }

                    }

                    // Parsed whenever tournaments_status is "1", whatever status_upcoming says.
                    if (tournamentsStatus.equals("1")) {
                        JSONArray tournamentList = jsonObj.getJSONArray("tournament_list");
                        for (int l = 0; l < tournamentList.length(); l++) {
                            TournamentPojo tournamentPojo = new TournamentPojo();
                            JSONObject tournamentItem = tournamentList.getJSONObject(l);

                            tournamentPojo.setTournamentID(tournamentItem.getString("id"));
                            tournamentPojo.setTournamentImage(tournamentItem.getString("banner"));
                            tournamentPojo.setTournamentGameName(tournamentItem.getString("gamename"));
                            tournamentPojo.setTournamentTitle(tournamentItem.getString("name"));
                            tournamentPojo.setTournamentOrganizer(tournamentItem.getString("hostby"));
                            tournamentPojo.setTournamentEntryFees(tournamentItem.getString("entryfee"));
                            tournamentPojo.setTournamentPrizeAmount(tournamentItem.getString("prizepool"));
                            tournamentPojo.setTournamentFullDate(tournamentItem.getString("tournament_date"));
                            tournamentPojo.setTournamentStatus(tournamentItem.getString("status"));
                            tournamentPojo.setJoined(tournamentItem.getString("join_status"));

                            tournaments.add(tournamentPojo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns, including after a parse failure.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A suspended account is sent to AccountSuspended. The flags clear the current task,
            // so the user cannot go back, and none of the sections are built.
            if(userStatus.equals("suspended")){
                Intent intent = new Intent(getActivity(), AccountSuspended.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }else{

                if (!bannerStatus.equals("0")) {
                    sliderLayout.setVisibility(View.VISIBLE);

                    // The pager gets the banner list and side padding. pageSwitcher receives size
                    // - 1 as the last page index.
                    sliderAdapter = new SliderPagerAdapter(sliders, getActivity());
                    sliderViewPager.setAdapter(sliderAdapter);
                    sliderViewPager.setPadding(45, 0, 45, 0);
                    // For example, 3 banners give a limit of 2, and the pages change every 5
                    // seconds; the match slider below changes every 10.
                    pageSwitcher(5, sliders.size() - 1, sliderViewPager);
                    sliderDots.setViewPager(sliderViewPager);
                    // A single page needs no dots.
                    if (sliders.size() == 1) {
                        sliderDots.setVisibility(View.GONE);
                    }
                } else {
                    sliderLayout.setVisibility(View.GONE);
                }

                // The match slider is shown only when the flag allows it and at least one match
                // was parsed.
                if (!matchSliderStatus.equals("0") && matchSliders.size() != 0) {
                    matchSliderLayout.setVisibility(View.VISIBLE);

                    matchSliderAdapter = new MatchSliderAdapter(matchSliders, getActivity());
                    matchSliderPager.setAdapter(matchSliderAdapter);
                    matchSliderPager.setPadding(10, 0, 10, 0);
                    pageSwitcher(10, matchSliders.size() - 1, matchSliderPager);
                    matchSliderDots.setViewPager(matchSliderPager);
                    if (matchSliders.size() == 1) {
                        matchSliderDots.setVisibility(View.GONE);
                    }

                } else {
                    matchSliderLayout.setVisibility(View.GONE);
                }

                // The tournament section needs both the "1" flag and a non-empty list.
                if (tournamentsStatus.equals("1") && tournaments.size() != 0) {
                    tournamentsLayout.setVisibility(View.VISIBLE);
                    tournamentsAdapter = new TournamentsCustomList(getActivity(), tournaments);
                    tournamentsRecycler.setAdapter(tournamentsAdapter);
                    tournamentsAdapter.notifyDataSetChanged();
                } else {
                    tournamentsLayout.setVisibility(View.GONE);
                }

                // The card and its rotation start only when there is at least one announcement,
                // which meets announcementSlider's need for a valid index 0.
                if (announcements.size() == 0) {
                    notificationCard.setVisibility(View.GONE);
                } else if (!(announcements.size() == 0)) {
                    notificationCard.setVisibility(View.VISIBLE);
                    announcementSlider(0);
                }

                // The badge shows the server's count string exactly as it was sent.
                if (noOfNotification.equals("0")) {
                    notificationCount.setVisibility(View.GONE);
                } else if (!noOfNotification.equals("0")) {
                    notificationCount.setVisibility(View.VISIBLE);
                    notificationCount.setText(noOfNotification);
                }

                // With no games, the empty-state layout replaces the upcoming section and the
                // shimmer is removed. Otherwise the grid adapter is built over the shared games
                // list.
                if (games.size() == 0) {
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    noMatchesLayout.setVisibility(View.VISIBLE);
                    upcomingLayout.setVisibility(View.GONE);
                } else if (!(games.size() == 0)) {

                    gamesAdapter = new CustomList(getActivity(), games);
                    gamesRecyclerView.setAdapter(gamesAdapter);
                    gamesAdapter.notifyDataSetChanged();
                    shimmerView.stopShimmer();
                    shimmerView.setVisibility(View.GONE);
                    noMatchesLayout.setVisibility(View.GONE);
                }

                // The wallet and ytKey values are stored so that onResume and other screens can
                // read them. apply writes in the background without blocking the UI thread.
                SharedPreferences.Editor preferencesEditor = prefs.edit();
                preferencesEditor.putString("balance", wallet);
                preferencesEditor.putString("ytKey", ytKey);
                preferencesEditor.apply();
                balanceText.setText(wallet);
            }

        }
    }



    /**
     * Adapter for the game grid. Each tile opens either an in-app browser tab or the game's match
     * list, depending on the type field.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {
        Context context;
        List<ListGamesPojo> gamePojos;

        public CustomList(Context context, List<ListGamesPojo> items) {
            this.context = context;
            this.gamePojos = items;
        }

        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_list_game_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            final ListGamesPojo game = gamePojos.get(position);

            // When the icon URL is empty, no image is loaded and the view keeps its layout
            // default. Otherwise Picasso shows a placeholder while loading and the same drawable
            // on error.
            if (!game.getImg_url().isEmpty()) {
                Picasso.get().load(game.getImg_url()).placeholder(R.drawable.pubg_banner).error(R.drawable.pubg_banner).into(holder.gameImage);
            }

            holder.gameTitle.setText(game.getTitle());
            // A marquee scrolls only when the view is single-line and selected. A repeat limit of
            // -1 makes it scroll forever.
            holder.gameTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.gameTitle.setSelected(true);
            holder.gameTitle.setSingleLine(true);
            holder.gameTitle.setMarqueeRepeatLimit(-1);

            if (game.getTitle().isEmpty()) {
                holder.gameTitle.setVisibility(View.GONE);
            }

            holder.mainCardTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type field decides where a tap goes. "webview" opens the page in a
                    // custom tab, "game" opens IndividualGameMatches with the title and name, and
                    // any other type shows a toast.
                    String type = game.getType();
                    String name = game.getName();

                    if(type.equals("webview")){
                        // The current username is appended as a query parameter. A URL ending in
                        // "/play" with username u1 becomes "/play?username=u1".
                        String customTabsURL = game.getWebview_url()+"?username="+username;
                        CustomTabs customTabs = new CustomTabs();
                        customTabs.openTab(getActivity(), customTabsURL);

                    } else if(type.equals("game")){
                        Intent intent = new Intent(getActivity(), IndividualGameMatches.class);
                        intent.putExtra("game_title",game.getTitle());
                        intent.putExtra("game_name",game.getName());
                        startActivity(intent);

                    } else{
                        Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // RecyclerView calls this often, so the size is logged many times.
            Log.d("GamesListSize", String.valueOf(gamePojos.size()));
            return gamePojos.size();
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            ImageView gameImage;
            TextView gameTitle;
            MaterialCardView mainCardTop;

            public ListViewHolder(View itemView) {
                super(itemView);
                gameImage = itemView.findViewById(R.id.gameImage);
                gameTitle = itemView.findViewById(R.id.gameTitle);
                mainCardTop = itemView.findViewById(R.id.mainCardTop);
            }
        }
    }

    /**
     * Adapter for the vertical tournament list. The row, its top card and the register button all
     * open the same tournament screen.
     */
    public class TournamentsCustomList extends RecyclerView.Adapter<TournamentsCustomList.ListViewHolder> {
        List<TournamentPojo> tournamentList;

        public TournamentsCustomList(Context c, List<TournamentPojo> t) {
            tournamentList = t;
        }

        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tournament_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
            final TournamentPojo tournament = tournamentList.get(position);

            // Unlike the game grid, the banner URL is passed to Picasso without an empty check.
            Picasso.get().load(tournament.getTournamentImage()).placeholder(R.drawable.pubg_banner).error(R.drawable.pubg_banner).into(holder.mainImage);
            holder.title.setText(tournament.getTournamentTitle());
            holder.date.setText(tournament.getTournamentFullDate());
            holder.prizePool.setText(tournament.getTournamentPrizeAmount());

            // The button label depends on status and fee. For an upcoming or open tournament, fee
            // "0" shows "Register" and a fee of "50" shows the currency sign followed by 50. Any
            // other status hides the button.
            if (tournament.getTournamentStatus().equals("upcoming") || tournament.getTournamentStatus().equals("open")) {
                if (tournament.getTournamentEntryFees().equals("0")) {
                    holder.registerButton.setText("Register");
                } else {
                    holder.registerButton.setText("₹" + tournament.getTournamentEntryFees());
                }
            } else {
                holder.registerButton.setVisibility(View.GONE);
            }

            // join_status "yes" overrides the label above with REGISTERED and a disabled-looking
            // tint.
            if (tournament.getJoined().equals("yes")) {
                holder.registerButton.setText("REGISTERED");
                ColorStateList colorStateList = getActivity().getResources().getColorStateList(R.color.lightBlueDisabled);
                holder.registerButton.setBackgroundTintList(colorStateList);
            }

            // The "organized by" row shows only when the organizer is non-empty.
            if (tournament.getTournamentOrganizer().isEmpty()) {
                holder.organizedByLayout.setVisibility(View.GONE);
            } else{
                holder.organizedByLayout.setVisibility(View.VISIBLE);
                holder.organizerName.setText(tournament.getTournamentOrganizer());
            }

            // All three click targets pass the same tournament id and status to
            // TournamentBaseActivity.
            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TournamentBaseActivity.class);
                    intent.putExtra("tournament_id", tournament.getTournamentID());
                    intent.putExtra("tournament_status", tournament.getTournamentStatus());
                    startActivity(intent);
                }
            });

            holder.mainCardTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TournamentBaseActivity.class);
                    intent.putExtra("tournament_id", tournament.getTournamentID());
                    intent.putExtra("tournament_status", tournament.getTournamentStatus());
                    startActivity(intent);
                }
            });

            holder.registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TournamentBaseActivity.class);
                    intent.putExtra("tournament_id", tournament.getTournamentID());
                    intent.putExtra("tournament_status", tournament.getTournamentStatus());
                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            Log.d("TournamentSize", String.valueOf(tournamentList.size()));
            return tournamentList.size();
        }

        /**
         * Returning the position makes every row its own view type. RecyclerView pools holders by
         * type, so a holder bound for one position is never reused for another, and visibility or
         * tint changes never carry over between rows.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            CardView mainCard, mainCardTop;
            ImageView mainImage;
            TextView date, title, prizePool, organizerName;
            Button registerButton;
            LinearLayout organizedByLayout;

            public ListViewHolder(@NonNull View itemView) {
                super(itemView);

                mainCard = itemView.findViewById(R.id.mainCard);
                mainCardTop = itemView.findViewById(R.id.mainCardTop);
                mainImage = itemView.findViewById(R.id.mainImage);
                title = itemView.findViewById(R.id.title);
                registerButton = itemView.findViewById(R.id.registerButton);
                date = itemView.findViewById(R.id.date);
                organizerName = itemView.findViewById(R.id.organizerName);
                prizePool = itemView.findViewById(R.id.prizePool);
                organizedByLayout = itemView.findViewById(R.id.organizedbyLL);
            }
        }
    }


    /**
     * Fades from fully transparent to fully opaque over one second after a 20 ms delay. With a
     * repeat count of 0 it plays once, so the REVERSE mode never takes effect.
     */
    private Animation createFadeInAnimation() {
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000); // 1 seconds
        alphaAnimation.setStartOffset(20);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(0); // Set this to -1 to repeat indefinitely
        return alphaAnimation;
    }

}
