/*
 * Shows one tournament's detail screen: tabs of pages plus a bottom bar whose content depends on
 * the tournament's status and whether the user has joined. onCreate wires views and click
 * handlers, reads the tournament id and stored credentials, then runs TournamentDetailsRequest.
 * That task fetches page descriptors and tournament details in the background. Its onPostExecute
 * builds one PagesTournamentFragment per page, attaches the tabs, and picks a bottom-bar state
 * through the show and hide methods, which may start a countdown that later switches to the
 * Register button. The activity passes itself as MyCustomInterface to the registration bottom
 * sheets.
 */
package com.quaneno.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentBaseActivity extends AppCompatActivity implements MyCustomInterface {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabAdapter tabAdapter;
    String username = "", token = "";

    /**
     * Defaults matter when the request fails before the details are read: an empty status and join
     * status leave the bar hidden, and "no" for isFullSquad routes Register to the regular
     * registration sheet.
     */
    String tournamentId, tournamentName, tournamentStatus = "", entryFee, prizePool, joinStatus = "", isPrivate = "no", isFullSquad = "no";

    MyCustomInterface callback;

    LinearLayout myTeamButton, registerButton, bottomButtons, registerCountdown;
    TextView registrationTimer;
    CountDownTimer registrationCountDown;

    SharedPreferences prefs;

    /**
     * Parallel lists: index i of each describes the same tab, filled together in doInBackground
     * and read together in onPostExecute.
     */
    List<String> pageNames, pageUrls;
    List<Boolean> pageRefresh;
    long timeLeft;

    /**
     * Treats millis as an absolute epoch time and counts down the difference from now, ticking
     * each second; when it ends the Register button replaces the countdown. The timer is kept in
     * registrationCountDown so onDestroy can cancel it.
     */
    public void countDownwithDays(Long millis, TextView textView){

        long currentTime = Calendar.getInstance().getTimeInMillis();
        millis = millis - currentTime;

        System.currentTimeMillis();

        registrationCountDown = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Peels off whole days, hours and minutes in turn, each time subtracting what was
                // taken: 90,061,000 ms gives 1 day, then 3,661,000 ms gives 1 hour, then 61,000 ms
                // gives 1 minute and 1 second.
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                millisUntilFinished -= TimeUnit.DAYS.toMillis(days);

                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);

                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                // Larger units are dropped while they are zero, e.g. 75,000 ms shows "1m : 15s"
                // and 9,000 ms shows "9 seconds"; once days is nonzero all four units appear, even
                // a zero hour count.
                if(minutes==0 && hours==0 && days==0) {
                    String s1 = String.valueOf(seconds);
                    textView.setText(s1+" seconds");
                }
                else if(hours==0  &&days==0) {

                    String m = String.valueOf(minutes);
                    String s1 = String.valueOf(seconds);
                    textView.setText(m+"m : "+s1+"s");
                }
                else if(days==0) {
                    String h = String.valueOf(hours);
                    String m = String.valueOf(minutes);
                    String s1 = String.valueOf(seconds);

                    textView.setText(h+"h : "+m+"m : "+s1+"s");
                }
                else {
                    String d = String.valueOf(days);
                    String h = String.valueOf(hours);
                    String m = String.valueOf(minutes);
                    String s1 = String.valueOf(seconds);
                    textView.setText(d+"d : "+h+"h : "+m+"m : "+s1+"s");
                }
            }

            public void onFinish() {
                showRegisterButton();
            }
        }.start();
    }

    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The registration countdown stops with the screen.
        if (registrationCountDown != null) registrationCountDown.cancel();
        super.onDestroy();
    }

    /**
     * Each of the three show methods makes exactly one of myTeamButton, registerButton and
     * registerCountdown visible inside the bar; this one hides the whole bar instead.
     */
    public void hideBottomButtons(){

        bottomButtons.setVisibility(View.GONE);
    }

    public void showMyTeamMatchesButton(){
        bottomButtons.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.GONE);
        registerCountdown.setVisibility(View.GONE);
        myTeamButton.setVisibility(View.VISIBLE);
    }

    public void showRegisterButton(){
        bottomButtons.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.VISIBLE);
        registerCountdown.setVisibility(View.GONE);
        myTeamButton.setVisibility(View.GONE);
    }

    public void showRegisterCountdown(){
        bottomButtons.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.GONE);
        registerCountdown.setVisibility(View.VISIBLE);
        myTeamButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_base);

        myTeamButton = findViewById(R.id.myTeamBtn);
        registerButton = findViewById(R.id.registerBtn);
        bottomButtons = findViewById(R.id.bottomLL);
        registerCountdown = findViewById(R.id.registerCountDown);
        registrationTimer = findViewById(R.id.registrationTimer);

        // Kept as a field so the anonymous click listener can hand this activity to the bottom
        // sheets as their MyCustomInterface.
        callback = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Tournament Details");
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        pageNames = new ArrayList<>();
        pageUrls = new ArrayList<>();
        pageRefresh = new ArrayList<>();

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        tabAdapter = new TabAdapter(getSupportFragmentManager());

        prefs = getSharedPreferences("tempData", MODE_PRIVATE);
        username = prefs.getString("username", null);
        token = prefs.getString("token", null);

        prefs.getString("supportURL", getString(R.string.fbSupportURL));

        // Null if the starting intent lacks the extra; it is still sent with the request and
        // passed on to later screens.
        tournamentId = getIntent().getStringExtra("tournament_id");

        // An initial status from the caller; the details response overwrites it once parsed.
        if(getIntent().hasExtra("tournament_status"))
            tournamentStatus = getIntent().getStringExtra("tournament_status");

        myTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(TournamentBaseActivity.this, MyTeamMatches.class);
                intent.putExtra("tournament_id", tournamentId);
                startActivity(intent);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Full-squad tournaments go straight to team creation with the full-squad flag,
                // while all others first choose a registration type; both sheets get the private
                // flag and this activity as callback.
                if (isFullSquad.equals("yes")){

                    CreateFullTeamBottomSheet fullSquadDialog = new CreateFullTeamBottomSheet(tournamentId, isPrivate, isFullSquad, callback);
                    fullSquadDialog.show(getSupportFragmentManager(), "createFullTeamBottomSheet");

                } else {

                    SelectTeamRegistrationTypeBottomSheet registrationSheet = new SelectTeamRegistrationTypeBottomSheet(tournamentId, isPrivate, callback);
                    registrationSheet.show(getSupportFragmentManager(), "SelectTeamRegistrationTypeBottomSheet");

                }

            }
        });
        new TournamentDetailsRequest().execute();

    }

    /**
     * Required by MyCustomInterface; does nothing here.
     */
    @Override
    public void callbackMethod(String layoutType) {

    }

    /*
    Get the page names and corresponding urls.
     */
    public class TournamentDetailsRequest extends AsyncTask<Void, Void, Void> {

        private String url = "https://gameserver.example/8x-head-shot/pratiyogita/vistrut-suchi.php";
        private String response;

        CatLoadingView loadingView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.setCancelable(false);
            // Non-cancelable, so the user cannot interact until onPostExecute dismisses it.
            loadingView.show(TournamentBaseActivity.this.getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... args) {

            ServiceHandler sh = new ServiceHandler();
            HashMap<String,String> postData = new HashMap<String,String>();

            postData.put("username", username);
            postData.put("token", token);
            postData.put("tournament_id", tournamentId);

            // The reply is expected to be a JSON object with a pages array and a details object.
            response = sh.getData(url,postData);

            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("pages");

                // optString and optBoolean give an empty string or false for missing keys, so a
                // page with missing fields still yields a tab rather than throwing.
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject obj = jsonArray.getJSONObject(i);

                    pageNames.add(obj.optString("name"));
                    pageUrls.add(obj.optString("url"));
                    pageRefresh.add(obj.optBoolean("refresh"));

                }
                // getJSONObject throws if details is absent, leaving the pages already read but
                // every detail field at its previous value.
                JSONObject detailsObj = jsonObject.getJSONObject("details");
                tournamentName = detailsObj.optString("name");
                entryFee = detailsObj.optString("entryfee");
                prizePool = detailsObj.optString("prizepool");
                tournamentStatus = detailsObj.optString("status", "");
                joinStatus = detailsObj.optString("join_status");
                // optLong gives 0 when time_left is missing; countDownwithDays subtracts the
                // current time from this value.
                timeLeft = detailsObj.optLong("time_left");
                isPrivate = detailsObj.optString("is_private");
                isFullSquad = detailsObj.optString("is_full_squad_reg");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            for(int i = 0; i < pageNames.size(); i++){

                // Each fragment gets its page url, the tournament id and its refresh flag, and the
                // tab title comes from the matching name.
                tabAdapter.addFragment(new PagesTournamentFragment(pageUrls.get(i), tournamentId, pageRefresh.get(i)), pageNames.get(i));

            }

            // Keeps every page alive once created: with 3 tabs the limit is 2. With no pages the
            // value -1 is below the ViewPager minimum, so ViewPager falls back to its default.
            viewPager.setOffscreenPageLimit(pageNames.size()-1);

            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);

            // Hidden first; every branch below then sets the bar explicitly.
            bottomButtons.setVisibility(View.GONE);
            // Matched with equals, so any status other than upcoming, open or ongoing, including
            // an empty one, takes the last branch.
            if(tournamentStatus.equals("upcoming")) {
                // registration not open yet: show the countdown timer.
                showRegisterCountdown();
                countDownwithDays(timeLeft, registrationTimer);
            } else if(tournamentStatus.equals("open")){
                //bottom layout visibility already gone
                if(joinStatus.equals("yes")){
                    // user has already joined the tournament. Show MyTeamMatches button.
                    showMyTeamMatchesButton();
                } else {
                    // user has not joined the tournament. Show Register button.
                    showRegisterButton();
                }
            } else if(tournamentStatus.equals("ongoing")){
                if(joinStatus.equals("yes")){
                    // user has already joined the tournament. Show MyTeamMatches button.
                    showMyTeamMatchesButton();
                } else {
                    // user has not joined the tournament. Don't show anything.
                    hideBottomButtons();
                }
            } else {
                if(joinStatus.equals("yes")){
                    // user has already joined the tournament. Show MyTeamMatches button.
                    showMyTeamMatchesButton();
                } else {
                    // user has not joined the tournament. Don't show anything.
                    hideBottomButtons();
                }
            }

            // The state-loss variant avoids an exception if the activity has already saved its
            // state when the task finishes.
            loadingView.dismissAllowingStateLoss();

        }
    }

    /*
    Shows the MyTeamMatches button when a refresh is requested.
     */
    @Override
    public void refreshDetails(boolean refresh) {
        // A false argument leaves the bar unchanged.
        if(refresh){
            showMyTeamMatchesButton();
            //show myTeamsButton
            //hide joinButton
            //hide registerCountdown
        }
    }
}
