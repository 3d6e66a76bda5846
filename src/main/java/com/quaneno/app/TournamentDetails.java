/*
 * Shows one match in three tabs, with a support button and a row of bottom buttons whose labels
 * and actions depend on match data. onCreate builds the views and reads the user name, token and
 * support link from the "tempData" preferences. It takes the match id and status from the
 * launching intent and attaches the click listeners. Those listeners read fields such as joinMode,
 * gameName, slotsInfo and spectateUrl, which start empty and are filled only by
 * updateBottomButtons. Until that call, the entries and play buttons do nothing, join only shows
 * the offline notice, and spectate opens the coming-soon screen.
 */
package com.quaneno.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TournamentDetails extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabAdapter tabAdapter;
    Button playButton, spectateButton, joinButton, myEntriesButton;
    LinearLayout joinMyEntriesLayout, spectatePlayLayout;
    SharedPreferences tempDataPrefs;
    /**
     * Handed to the registration sheet; it stays null until updateBottomButtons stores one.
     */
    MyCustomInterface customInterface;
    /**
     * matchId and matchStatus are overwritten from the intent in onCreate, and packageName keeps
     * its default only until updateBottomButtons replaces it.
     */
    String matchId = "",matchStatus = "", token = "", username = "", joinMode = "", gameName = "", packageName = "com.pubg.imobile";
    /**
     * Keeps the last parsed value between clicks; it is 0 until a join click finds a number in
     * slotsInfo.
     */
    int slotCount = 0;
    String entryFee = "", slotsInfo = "", registrationInfo = "", entryDetails = "";
    String joinedStatus = "", tournamentInfo = "", spectateUrl = "", supportUrl;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tournament_details);

        /* Setup Toolbar and Tab Layout */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Match Details");
        toolbar.setTitleTextAppearance(TournamentDetails.this,R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        tabAdapter = new TabAdapter(getSupportFragmentManager());


        /* Initialize Buttons and load sharedpreferences */
        joinButton = findViewById(R.id.JoinButton);
        spectateButton = findViewById(R.id.spectateButton);
        playButton = findViewById(R.id.playButton);
        myEntriesButton = findViewById(R.id.myEntriesButton);
        joinMyEntriesLayout = findViewById(R.id.JoinMyEntriesLL);
        spectatePlayLayout = findViewById(R.id.SpectatePlayLL);
        tempDataPrefs = getSharedPreferences("tempData", MODE_PRIVATE);
        // getString with a null default means username and token are null when nothing was stored,
        // and they are passed on to the entries sheet unchanged.
        username = tempDataPrefs.getString("username", null);
        token = tempDataPrefs.getString("token", null);
        // Falls back to the string resource when no support link has been saved.
        supportUrl =  tempDataPrefs.getString("supportURL",getString(R.string.fbSupportURL));
        /* Get match id and current status of match from the intent */
        Intent intent = getIntent();
        // getStringExtra returns null for an absent extra, and these two values go unchanged into
        // all three tab fragments.
        matchId = intent.getStringExtra("match_id");
        matchStatus = intent.getStringExtra("matchStatus");


        /* Add all tabs */
        tabAdapter.addFragment(new OverviewTournamentFragment(matchId,matchStatus), "Overview");
        tabAdapter.addFragment(new TeamsTournamentFragment(matchId,matchStatus), "Participants");
        tabAdapter.addFragment(new RulesTournamentFragment(matchId, matchStatus), "Rules");



        /* Load up the viewpager and tabs */
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);

        /*Support Button Action*/
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomTabs().openTab(TournamentDetails.this,supportUrl);
            }
        });


        /* Bottom Buttons Actions */
        myEntriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gameName is empty until updateBottomButtons runs, so an early tap opens no
                // sheet.
                if(gameName.isEmpty() == false) {
                    MyEntriesBottomSheet myEntriesBottomSheet = new MyEntriesBottomSheet(matchId,username,token,gameName,joinedStatus,tournamentInfo);
                    myEntriesBottomSheet.show(getSupportFragmentManager(), "myBidsBottomSheet");
                }
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            //Add new entry to tournament
                if(new ExtraOperations().haveNetworkConnection(TournamentDetails.this)) {
                    // Only "0" or "1" lets the sheet open; any other mode, including the initial
                    // empty string, ignores the tap.
                    if(joinMode.equals("1") || joinMode.equals("0")) {
                        String tempSlot = slotsInfo;
                        // Example: slotsInfo "45/100" matches 45 and then 100, so slotCount
                        // becomes 100. If the text has no digits, slotCount keeps its previous
                        // value.
                        Matcher matcher = Pattern.compile("\\d+").matcher(tempSlot);
                        // The last number found in the slots text becomes the slot count
                        while (matcher.find())
                            slotCount = Integer.parseInt(matcher.group());
                        String gameTimeCode;

                        // The match is exact and case-sensitive; every other game name falls back
                        // to the second code.
                        if (gameName.equals("Free Fire")) {
                            gameTimeCode = "freefire";
                        } else {
                            gameTimeCode = "bgmi";
                        }

                        SelectRegistrationBottomSheet selectRegistrationBottomSheet = new SelectRegistrationBottomSheet(matchId, entryFee, slotCount, registrationInfo, tournamentInfo, gameTimeCode,joinedStatus,entryDetails,customInterface);
                        selectRegistrationBottomSheet.show(getSupportFragmentManager(), "selectRegistrationBottomSheet");
                    }
                }
                else {
                    Toast.makeText(TournamentDetails.this,"No internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
        spectateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // spectateUrl starts empty, so without match data the coming-soon screen opens
                // instead of a link.
                if(!spectateUrl.isEmpty()){
                    new CustomTabs().openTab(TournamentDetails.this,spectateUrl);
                } else {
                    Intent i = new Intent(TournamentDetails.this, SpectateComingSoon.class);
                    startActivity(i);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(!gameName.isEmpty()) {
                   new ExtraOperations().launchPUBGMobile(TournamentDetails.this, gameName, packageName);
               }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like back, and returning true tells the framework the
        // navigation was handled.
        onBackPressed();
        return true;
    }
    /**
     * equals is called on matchStatus and joinMode, so both must be non-null, and joinedStatus and
     * entryFee must be non-null when the open-slot path runs. Example: an upcoming match with
     * joinMode "1", 40 joined teams, 100 slots and a fee of "50" that the user has not joined gets
     * "+ Add New Entry". With 100 of 100 joined it gets "Match Full" instead.
     */
    public void updateBottomButtons(final MyCustomInterface customInterface, String matchStatus, String joinMode, int joinedTeams, int totalSlots, String gameName, String packageName,
                                    String entryFee, String slotsInfo, String registrationInfo, String entryDetails, String registeredTeams, String joinedStatus,
                                    String tournamentInfo, String spectateUrl) {
        /* Stores the match data passed in and updates the button states accordingly */
        this.matchStatus = matchStatus;
        this.joinMode = joinMode;
        this.gameName = gameName;
        this.packageName = packageName;
        this.entryFee = entryFee;
        this.slotsInfo = slotsInfo;
        this.registrationInfo = registrationInfo;
        this.entryDetails = entryDetails;
        this.joinedStatus = joinedStatus;
        this.tournamentInfo = tournamentInfo;
        this.spectateUrl = spectateUrl;
        this.customInterface = customInterface;

        /* Match status filter */
        if (matchStatus.equals("upcoming")) {
            // For upcoming matches

            //Joining incomplete
            if (this.joinMode.equals("1") && joinedTeams < totalSlots) {
                joinButton.setText("+ Add New Entry");
                // The fee is lowercased first, so "Free" or "FREE" also count. Either condition
                // turns the button into the greyed "JOINED" state.
                if(joinedStatus.equals("yes") || entryFee.toLowerCase().equals("free"))
                {
                    joinButton.setText("JOINED");
                    joinButton.setBackgroundColor(Color.parseColor("#757575"));
                    // This holds because the click listener was attached earlier in onCreate.
                    // Attaching a listener again afterwards would make the button clickable again.
                    joinButton.setClickable(false);
                }
            } // Joining complete

            else if (joinedTeams >= totalSlots) {
                // This branch is reached whenever slots are full, whatever the join mode. An
                // upcoming match with joinMode "0" and free slots matches neither branch and keeps
                // the layout's button text.
                joinButton.setText("Match Full");
                joinButton.setBackgroundColor(Color.parseColor("#757575"));
                joinButton.setClickable(false);
            }
        } else {
            // For matches that are not upcoming
            // Hide join layout, and the play button when join mode is "0"
            joinMyEntriesLayout.setVisibility(View.GONE);
            spectatePlayLayout.setVisibility(View.VISIBLE);
            // Any mode other than "0" keeps the play button visible.
            if(this.joinMode.equals("0")) {
                playButton.setVisibility(View.GONE);
            }
        }
    }

}
