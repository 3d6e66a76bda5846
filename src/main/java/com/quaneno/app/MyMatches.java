/*
 * Shows the user's upcoming matches for one game. onCreate reads the username, token and display
 * switches from the "tempData" preferences and the game name from the launching intent, then
 * starts MatchesList if a network connection is present. MatchesList posts those values to the
 * server off the main thread and parses each participated entry into a Pojo. Back on the main
 * thread it either shows the empty-state layout or installs a new CustomList adapter, which binds
 * each Pojo to a card whose clicks open match details, the prize-pool sheet or the registration
 * sheet. The activity hands itself to the registration sheet as its MyCustomInterface listener,
 * and refreshDetails(true) reruns the same fetch.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * Silences deprecation warnings across the whole class, which covers the AsyncTask used for
 * loading.
 */
@SuppressWarnings("deprecation")
public class MyMatches extends AppCompatActivity implements MyCustomInterface {
    /**
     * Read once in onCreate. showMatchTimer ("yes", default "no") and matchDetailsPage ("new",
     * default "old") are compared in onBindViewHolder to choose the countdown display and the
     * detail screen. gameName is null when the intent carries no "game_name" extra.
     */
    String token, username, showMatchTimer, matchDetailsPage, supportUrl, gameName;
    RecyclerView recyclerView;
    CustomList adapter;
    /**
     * Replaced with a new list on each fetch rather than cleared, so an adapter keeps the list it
     * was built with until a new adapter replaces it.
     */
    List<Pojo> matches;
    SharedPreferences prefs;
    LinearLayout upcomingLayout, noMatchesLayout;
    ShimmerFrameLayout shimmerContainer;
    ExtraOperations extraOperations;
    /**
     * Set to this activity in onCreate and held as the interface type so the row click handlers
     * can pass it to the registration sheet.
     */
    private MyCustomInterface listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_matches);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("My Matches");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        // setSupportActionBar was called just above, so getSupportActionBar returns the toolbar's
        // bar here. The up arrow enabled below is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listener = this;
        // username and token default to null when absent, and they are sent to the server
        // unchanged.
        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);
        showMatchTimer = prefs.getString("showMatchTimer", "no");
        matchDetailsPage = prefs.getString("matchDetailsPage", "old");
        // Falls back to the string resource when no support URL has been stored.
        supportUrl = prefs.getString("supportURL", getString(R.string.fbSupportURL));
        extraOperations = new ExtraOperations();

        shimmerContainer = findViewById(R.id.shimmer_view_container);
        recyclerView = findViewById(R.id.recyclerView);
        upcomingLayout = findViewById(R.id.upcomingLL);
        noMatchesLayout = findViewById(R.id.noMatchesLL);
        matches = new ArrayList<>();

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of the list container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyMatches.this));
        gameName = getIntent().getStringExtra("game_name");
        // Without a connection no request is made. The shimmer is not started, and the list and
        // empty-state layouts stay as the layout file defines them.
        boolean connection = new ExtraOperations().haveNetworkConnection(this);
        if (connection) {
            shimmerContainer.startShimmer();
            // An AsyncTask instance can only be executed once, so every load, including those from
            // refreshDetails, creates a new MatchesList.
            new MatchesList().execute();

        }

    FloatingActionButton fab;
        // The button opens the support URL read in onCreate, so a changed preference is only
        // picked up after the activity is recreated.
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url;
            url = supportUrl;
            CustomTabs customTabs = new CustomTabs();
            customTabs.openTab(MyMatches.this, url);
        }
    });

    }


    @Override
    public boolean onSupportNavigateUp(){
        // Makes the toolbar's up arrow behave exactly like the back button. Returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void refreshDetails(boolean refresh) {
        if (refresh) {
            new MatchesList().execute();
        }
    }

    @Override
    public void callbackMethod(String regId) {

    }

    /**
     * Inner task with no input or result type. It reads username, token and gameName from the
     * activity, fills the activity's matches field, and updates the views in onPostExecute.
     */
    public class MatchesList extends AsyncTask<Void, Void, Void> {
        //Urls of api
        private String apiUrl = "https://tournament-host.example/8x-head-shot/lllozzz/air-drop-participated.php";
        private String responseData;
        String participatedStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shimmerContainer.setVisibility(View.VISIBLE);
            // Runs on the main thread before the request. A new list is filled, so the adapter on
            // screen keeps its rows until onPostExecute sets a new one.
            matches = new ArrayList<>();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            //Creating service handler to handler api request
            ServiceHandler sh = new ServiceHandler();
            // The status parameter is always "upcoming", so this screen only asks for upcoming
            // matches. It also sends the user's credentials and the game filter.
            HashMap<String,String> params =new HashMap<>();
            params.put("status", "upcoming");
            params.put("username", username);
            params.put("token", token);
            params.put("game_name", gameName);
            //Get json response
            responseData = sh.getData(apiUrl, params);
            try {
                JSONObject jsonResponse = new JSONObject(responseData);
                // Expects an object holding a "status" array whose first element has
                // "status_participated", plus a "participated" array. A missing key or a missing
                // element throws JSONException, which is caught below.
                JSONArray statusArray = jsonResponse.getJSONArray("status");
                JSONObject o = statusArray.getJSONObject(0);
                participatedStatus = o.getString("status_participated");

                // Only the string "1" leads to reading entries. Any other value leaves matches as
                // the empty list from onPreExecute, which shows the empty-state layout.
                if (participatedStatus.equals("1")) {
                    //Getting data array
                    JSONArray participatedArray = jsonResponse.getJSONArray("participated");
                    matches = new ArrayList<>();
                    for (int i = 0; i < participatedArray.length(); i++) {
                        JSONObject jsonObject = participatedArray.getJSONObject(i);
                        Pojo data = new Pojo();
                        data.setGameName(jsonObject.getString("game"));
                        data.setTitle(jsonObject.getString("title"));
                        // The prize, per-kill and entry-fee strings get a leading space. The join
                        // click later pulls only the digits out of the entry fee, so the space
                        // does not affect the fee it passes on.
                        data.setWinPrize(" " + jsonObject.getString("prize"));
                        data.setImgURL(jsonObject.getString("game_small_image"));
                        data.setMatchType(jsonObject.getString("match_type"));
                        data.setPerKill(" " + jsonObject.getString("perkill"));
                        data.setEntryFee(" " + jsonObject.getString("entry_fee"));
                        data.setJoin_status(jsonObject.getString("join_status"));
                        data.setSponsoredby(jsonObject.getString("sponsoredby"));
                        String joined = jsonObject.getString("total_participants");
                        String total = jsonObject.getString("no_of_spot");
                        // For example, total_participants "12" and no_of_spot "48" are shown as
                        // "12/48".
                        data.setSize(joined+"/"+total);
                        data.setType(jsonObject.getString("type"));
                        data.setVersion(jsonObject.getString("version"));
                        data.setMap(jsonObject.getString("map"));
                        data.setMatchID(jsonObject.getString("id"));
                        String time = jsonObject.getString("time");
                        time = time.toUpperCase();
                        // For example, date "2 Jan" and time "5:30 pm" become "2 Jan at 5:30 PM".
                        data.setTimeDate(jsonObject.getString("date") + " at " + time);
                        int joinedInt = Integer.parseInt(joined);
                        int totalInt = Integer.parseInt(total);
                        // This is the number of open spots, not a percentage. Using 48 − 12 = 36
                        // gives "Only 36 spots left".
                        int percentM = totalInt - joinedInt;
                        data.setTotalPeopleJoined(joinedInt);
                        data.setSpots("Only " + String.valueOf(percentM) + " spots left");
                        data.setTopImage(jsonObject.getString("game_featured_image"));
                        data.setIsPrivateMatch(jsonObject.getString("private_match"));
                        data.setMatchNotes(jsonObject.getString("match_notes"));
                        data.setSquadRegistration(jsonObject.getString("squad_registration"));
                        // The spot count is stored again as a string. onBindViewHolder parses it
                        // back to compute the progress bar and the full-match check.
                        data.setNoOfSpots(total);
                        data.setPrizePool(jsonObject.getString("top_prize"));
                        data.setRewardType(jsonObject.getString("reward_type"));
                        data.setMatch_status(jsonObject.getString("match_status"));
                        // optString supplies "0" when "timeleft" is absent, so the Long.parseLong
                        // in onBindViewHolder gets a number. "find_username" falls back to an
                        // empty string.
                        data.setTimeLeft(jsonObject.optString("timeleft", "0"));
                        data.setHowFindUsername(jsonObject.optString("find_username"));
                        matches.add(data);
                    }
                }

            } catch (JSONException e) {
                // The trace is printed and the task still returns. Entries added before the
                // failing one stay in matches and are shown.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty result hides both the shimmer and the upcoming section and shows the
            // no-matches layout. The else branch leaves upcomingLayout's visibility untouched.
            if (matches.size() == 0) {
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                upcomingLayout.setVisibility(View.GONE);
                noMatchesLayout.setVisibility(View.VISIBLE);
            } else {
                // A new adapter is built on every run, over that run's matches list.
                adapter = new CustomList(MyMatches.this, matches);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                noMatchesLayout.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Binds Pojo rows to game_item cards. It uses the outer activity's fields (matchDetailsPage,
     * showMatchTimer, extraOperations, listener) and its fragment manager for the bottom sheets.
     */
    public class CustomList extends RecyclerView.Adapter<CustomList.ListViewHolder> {

        Context context;
        List<Pojo> pojos;

        public CustomList(Context context, List<Pojo> pojos) {
            this.context = context;
            this.pojos = pojos;
        }

        @Override
        public int getItemViewType(int pos) {
            // Returns each position as its own view type. RecyclerView therefore reuses a holder
            // only for the same position, and onCreateViewHolder receives that position as its
            // viewType argument.
            return pos;
        }

        @Override
        public int getItemCount() {
            // Logs the row count every time RecyclerView asks for it.
            Log.d("MatchesSize", String.valueOf(pojos.size()));
            return pojos.size();
        }
        @NonNull
        @Override
        public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_item,parent,false);
            return new ListViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {


            // Declared final so the click listeners created below can capture this row's data.
            final Pojo pojo = pojos.get(position);
            holder.title.setText(pojo.getTitle());
            holder.timeDate.setText("Time: " + pojo.getTimeDate());
            // Tapping the prize area opens a bottom sheet with the match title and the "top_prize"
            // value.
            holder.prizePoolLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetExample bottomSheetExample = new BottomSheetExample(pojo.getTitle(), pojo.getPrizePool());
                    bottomSheetExample.show(getSupportFragmentManager(), "exampleBottomSheet");
                }
            });
            holder.perKill.setText(pojo.getPerKill());
            String type = pojo.getMatchType ();
            // The comparison is case-sensitive. "Free", "Sponsored" and "Giveaway" hide the coin
            // and show FREE, and the last two also show who sponsored the match. Any other type
            // shows the entry-fee text from the server.
            if (type.equals("Free")) {
                holder.coinFee.setVisibility(View.GONE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            } else if (type.equals("Sponsored")) {
                holder.coinFee.setVisibility(View.GONE);
                holder.sponsorText.setText("Sponsored by " + pojo.getSponsoredby());
                holder.sponsorTextArea.setVisibility(View.VISIBLE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            } else if (type.equals("Giveaway")) {
                holder.coinFee.setVisibility(View.GONE);
                holder.sponsorText.setText("Giveaway by " + pojo.getSponsoredby());
                holder.sponsorTextArea.setVisibility(View.VISIBLE);
                holder.entryFee.setText("FREE");
                holder.entryFee.setTextColor(Color.parseColor("#1E7E34"));
            } else {
                holder.entryFee.setText(pojo.getEntryFee());
            }
            String isPrivate = pojo.getIsPrivateMatch();
            if (isPrivate.equals("1")) {
            }
            // "playcoins" shows the coin icon beside the prize, "rupee" prefixes the rupee sign,
            // and "other" hides the icon. An unrecognised value leaves the icon's visibility as
            // the view already had it.
            if (pojo.getRewardType().equals("playcoins")) {
                holder.coinIcon.setVisibility(View.VISIBLE);
                holder.winPrize.setText(pojo.getWinPrize());
            } else if (pojo.getRewardType().equals("rupee")) {
                holder.coinIcon.setVisibility(View.GONE);
                holder.winPrize.setText("₹" + pojo.getWinPrize());
            } else if (pojo.getRewardType().equals("other")) {
                holder.coinIcon.setVisibility(View.GONE);
                holder.winPrize.setText(pojo.getWinPrize());
            } else {
                holder.winPrize.setText(pojo.getWinPrize());
            }
            holder.matchType.setText(pojo.getType());
            holder.matchVersion.setText(pojo.getVersion());
            holder.matchMap.setText(pojo.getMap());
            holder.size.setText(pojo.getSize());
            // Images load only when their URL is non-empty. Picasso shows the placeholder drawable
            // while loading and the error drawable if loading fails.
            if (!pojo.getImgURL().isEmpty()) {
                Picasso.get().load(pojo.getImgURL())
                        .placeholder(R.drawable.pubg_mobile)
                        .error(R.drawable.pubg_mobile).into(holder.thumbnail);
            }
            if (!pojo.getTopImage().isEmpty()) {
                holder.topBanner.setVisibility(View.VISIBLE);
                Picasso.get().load(pojo.getTopImage())
                        .placeholder(R.drawable.pubg_banner)
                        .error(R.drawable.pubg_banner).into(holder.topBanner);
            }
            // Connectivity is checked at click time. The "new" details screen always receives the
            // status "upcoming", while the old screen receives the server's match_status.
            holder.mainCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean connection = extraOperations.haveNetworkConnection(context);
                    if (connection) {
                        if (matchDetailsPage.equals("new")) {
                            Intent intent = new Intent(MyMatches.this, TournamentDetails.class);
                            intent.putExtra("match_id", pojo.getMatchID());
                            intent.putExtra("matchStatus", "upcoming");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MyMatches.this, MatchDetails.class);
                            intent.putExtra("match_id", pojo.getMatchID());
                            intent.putExtra("matchStatus", pojo.getMatch_status());
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            int totalJoined = pojo.getTotalPeopleJoined();
            int noOfSpots = Integer.parseInt(pojo.getNoOfSpots());
            // Integer division truncates the result, so 37 joined of 50 spots gives 3700 / 50 =
            // 74, and 49 of 50 gives 98.
            int percent = (totalJoined * 100) / noOfSpots;
            holder.progressBar.setProgress(percent);
            // Uses >= so a count above capacity also shows as full. That branch replaces the spots
            // text and restyles the join button.
            if (totalJoined >= noOfSpots) {
                holder.spots.setTextColor(Color.parseColor("#ff0000"));
                holder.spots.setText("No Spots Left! Match is Full.");
                holder.joinButton.setText("MATCH FULL");
                holder.joinButton.setTextColor(Color.parseColor("#ffffff"));
                holder.joinButton.setBackgroundResource(R.drawable.buttonbackactive);
            } else {
                holder.spots.setText(pojo.getSpots());
            }
            // "+ Join" is shown only when join_status is 1 and spots remain. It becomes "Joined"
            // with a check icon when squad registration is "yes" or the match type is "free" in
            // any letter case.
            int joinStatus = Integer.parseInt(pojo.getJoin_status());
            if (joinStatus == 1 && totalJoined < noOfSpots) {
                holder.joinButton.setText("+ Join");
                if (pojo.getSquadRegistration().equals("yes") || pojo.getMatchType().toLowerCase().equals("free")) {
                    holder.joinButton.setText("Joined");
                    holder.joinButton.setTextColor(Color.parseColor("#ffffff"));
                    holder.joinButton.setBackgroundResource(R.drawable.buttonbackactive);
                    holder.joinButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    holder.joinButton.setPadding(25, 0, 30, 0);
                }
            }
            holder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order of checks matters. The already-joined test runs first, so a joined
                    // match reports "Match Already Joined." even when it is full. The full test
                    // comes next, and only then does the registration sheet open.
                    if ((pojo.getSquadRegistration().equals("yes") && joinStatus == 1) || (pojo.getMatchType().toLowerCase().equals("free") && joinStatus == 1)) {
                        Toast.makeText(context, "Match Already Joined.", Toast.LENGTH_LONG).show();
                    } else if (totalJoined >= noOfSpots) {
                        Toast.makeText(context, "No Spots Left! Match is Full.", Toast.LENGTH_LONG).show();
                    } else {
                        String fee = pojo.getEntryFee();
                        // Keeps the last run of digits found in the fee string: " 25" gives 25,
                        // and a string with no digits leaves feeNum at 0.
                        Matcher matcher = Pattern.compile("\\d+").matcher(fee);
                        int feeNum = 0;
                        while (matcher.find()) {
                            feeNum = Integer.parseInt(matcher.group());
                        }
                        String gameNameURL;
                        // Only an exact match on the first game name gives the first URL segment.
                        // Every other name, including different letter case, maps to the second
                        // segment.
                        if (pojo.getGameName().equals("Free Fire")) {
                            gameNameURL = "freefire";
                        } else {
                            gameNameURL = "bgmi";
                        }
                        // Passes this activity as the listener, which gives the sheet a way to
                        // call refreshDetails and rerun the fetch.
                        SelectRegistrationBottomSheet selectRegistrationBottomSheet = new SelectRegistrationBottomSheet(pojo.getMatchID(), pojo.getMatchType(), feeNum, pojo.getType(), pojo.getHowFindUsername(), gameNameURL, pojo.getSquadRegistration(), pojo.getIsPrivateMatch(), listener);
                        selectRegistrationBottomSheet.show(getSupportFragmentManager(), "selectRegistrationBottomSheetMyMatchesScreen");

                    }
                }
            });
            // When the timer is on, the "timeleft" string, "0" by default, is parsed as a long and
            // handed to countDownwithDays together with the row's text view.
            if (showMatchTimer.equals("yes")) {
                holder.countdownLayout.setVisibility(View.VISIBLE);
                long timeLeft = Long.parseLong(pojo.getTimeLeft());
                extraOperations.countDownwithDays(timeLeft, holder.timeLeft);
            } else {
                holder.countdownLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up each child view once per inflated card, so onBindViewHolder only sets values on
         * the cached references.
         */
        public class ListViewHolder extends RecyclerView.ViewHolder {
            CardView mainCard;
            ImageView thumbnail, topBanner, coinFee, coinIcon;
            TextView title, matchType, matchVersion, matchMap, timeDate, spots, winPrize, perKill,
                    entryFee, size, timeLeft, sponsorText;
            RelativeLayout privateTextArea, sponsorTextArea;
            MaterialProgressBar progressBar;
            Button joinButton;
            LinearLayout prizePoolLayout, countdownLayout;
            public ListViewHolder(@NonNull View itemView) {
                super(itemView);
                mainCard=itemView.findViewById(R.id.mainCard);
                thumbnail = itemView.findViewById(R.id.img);
                title = itemView.findViewById(R.id.title);
                timeDate = itemView.findViewById(R.id.timedate);
                winPrize = itemView.findViewById(R.id.winPrize);
                perKill = itemView.findViewById(R.id.perKill);
                entryFee = itemView.findViewById(R.id.entryFee);
                spots = itemView.findViewById(R.id.spots);
                size = itemView.findViewById(R.id.size);
                progressBar = itemView.findViewById(R.id.progressBar);
                joinButton = itemView.findViewById(R.id.joinButton);
                sponsorTextArea = itemView.findViewById(R.id.sponsorTextArea);
                sponsorText = itemView.findViewById(R.id.sponsorText);
                matchType = itemView.findViewById(R.id.matchType);
                matchVersion = itemView.findViewById(R.id.matchVersion);
                matchMap = itemView.findViewById(R.id.matchMap);
                topBanner = itemView.findViewById(R.id.mainTopBanner);
                privateTextArea = itemView.findViewById(R.id.privateTextArea);
                coinFee = itemView.findViewById(R.id.coinFee);
                prizePoolLayout = itemView.findViewById(R.id.prizePoolLL);
                coinIcon = itemView.findViewById(R.id.coin_icon);
                timeLeft = itemView.findViewById(R.id.timeLeft);
                countdownLayout = itemView.findViewById(R.id.countdownLL);
            }
        }
    }

}
