/*
 * Shows one game's matches in a tabbed ViewPager, choosing the tabs from a game name that comes
 * from intent extras or a deep link. bid2win gets Live and Results tabs, ludoking a single
 * challenge list, names containing "tournament" a single tournament list, and any other game
 * Ongoing, Upcoming and Results tabs, opened on Upcoming. The My Matches row and the support
 * button start other screens using the resolved name and title.
 */
package com.quaneno.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public class IndividualGameMatches extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    /**
     * Overwritten from the "game_name" extra, so callers must supply that extra unless a deep link
     * sets the name.
     */
    String gameName = "";
    String gameTitle = "";
    /**
     * Only "yes" makes the bid2win layout open on its Results tab.
     */
    String resultScreen = "no";
    SharedPreferences preferences;
    String supportUrl;
    FloatingActionButton fab;
    LinearLayout myMatchesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_game_matches);

        fab = findViewById(R.id.fab);
        preferences = getSharedPreferences("tempData", MODE_PRIVATE);
        supportUrl = preferences.getString("supportURL", getString(R.string.fbSupportURL));

        gameName = getIntent().getStringExtra("game_name");
        gameTitle = getIntent().getStringExtra("game_title");
        if(getIntent().hasExtra("result_screen"))
            resultScreen = getIntent().getStringExtra("result_screen");


        // A hierarchical deep link overrides the extras, and only its last path segment is read.
        Uri data = getIntent().getData();

        // Check if there is some data
        if (data != null && data.isHierarchical()) {
            // Get whole Deep Link
            String uri = this.getIntent().getDataString();
            // Split the whole Deep Link to get last part after slash operator
            String[] parts = uri.split("/");
            // String.split drops trailing empty pieces, so a link ending in "/bid2win/" still
            // yields "bid2win"; any other last segment maps to the fixed default game name and
            // title.
            String lastPart = parts[parts.length -1];

            if(lastPart.equals("bid2win")){
                gameTitle = "Bid to Win";
                gameName = lastPart;
            }else{
                gameTitle = "Battlegrounds India";
                gameName = "bgmi";
            }


        }



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Uses the title resolved from the extras or the deep link.
        toolbar.setTitle(gameTitle);
        toolbar.setTitleTextAppearance(this, R.style.FontLato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        myMatchesLayout = findViewById(R.id.myMatchesLL);

        tabAdapter = new TabAdapter(getSupportFragmentManager());

        // Each branch adds its fragments before setAdapter, because setupWithViewPager builds one
        // tab per adapter page, and getTabAt is only used for indexes that exist.
        if(gameName.equals("bid2win")){
            myMatchesLayout.setVisibility(View.GONE);
            tabAdapter.addFragment(new Bid2WinFragment(), "Live");
            tabAdapter.addFragment(new BidResultList(), "Results");
            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setIcon(R.drawable.game_remote);
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_result);

            if(resultScreen.equals("yes"))
                tabLayout.getTabAt(1).select();
        }else if(gameName.equals("ludoking")){
            // The tab strip is hidden since this layout has a single page, yet that tab is still
            // built and given an icon.
            tabLayout.setVisibility(View.GONE);
            myMatchesLayout.setVisibility(View.GONE);
            tabAdapter.addFragment(new LudoChallengeFragment(), "Live");
            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setIcon(R.drawable.game_remote);
        }else if(gameName.contains("tournament")){
            fab.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            myMatchesLayout.setVisibility(View.GONE);
            tabAdapter.addFragment(new TournamentListFragment(), "Live");
            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setIcon(R.drawable.game_remote);
        } else{
            // All three fragments get the same name and title, and index 1, Upcoming, is selected
            // so the screen opens there.
            tabAdapter.addFragment(new OngoingFragment(gameName, gameTitle), "Ongoing");
            tabAdapter.addFragment(new PlayFragment(gameName, gameTitle), "Upcoming");
            tabAdapter.addFragment(new ResultFragment(gameName, gameTitle), "Results");
            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setIcon(R.drawable.ongoing_white);
            tabLayout.getTabAt(1).setIcon(R.drawable.game_remote);
            tabLayout.getTabAt(2).setIcon(R.drawable.ic_result);
            tabLayout.getTabAt(1).select();
        }


        // Passes on the resolved name and title, so a deep-linked screen opens matches for the
        // game the link chose.
        myMatchesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndividualGameMatches.this, MyMatches.class);
                intent.putExtra("game_title", gameTitle);
                intent.putExtra("game_name", gameName);
                startActivity(intent);
            }
        });




       // Opens the support URL from preferences, or the fbSupportURL resource when it is unset, in
       // a custom tab.
       fab.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               String link = supportUrl;
               new CustomTabs().openTab(IndividualGameMatches.this,link);
           }
       });






    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through the normal back path and closes this screen.
        onBackPressed();
        return true;
    }
}
