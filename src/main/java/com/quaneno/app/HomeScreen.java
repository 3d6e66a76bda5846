/*
 * Main tabbed screen: it loads settings from the "tempData" preferences, may play a Lottie
 * animation fetched from a URL, reacts to notification extras in its launch intent, and swaps a
 * fragment into main_container for each bottom-navigation tab. The navigation listener records the
 * chosen tab in selectedItemId, and the no-internet dialog's callback reads it to reselect that
 * tab once a lost connection returns, with pendingReconnect carrying the lost state between
 * callbacks. The first fragment is committed directly in onCreate, because the initial selection
 * is made before the listener is attached.
 */
package com.quaneno.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;
import org.imaginativeworld.oopsnointernet.dialogs.signal.DialogPropertiesSignal;
import org.imaginativeworld.oopsnointernet.dialogs.signal.NoInternetDialogSignal;

public class HomeScreen extends AppCompatActivity {

    BottomNavigationView bottomNavigation;
    SharedPreferences preferences;
    boolean hasNetwork;
    ExtraOperations extraOperations = new ExtraOperations();
    LottieAnimationView animationView;
    String animUrl,animCount, supportUrl;
    String showAnim = "false", listGamesEnabled = "true";

    /**
     * Set when the dialog reports no connection; the next report of an active connection clears it
     * and refreshes the current tab, so a connection that was never lost causes no refresh.
     */
    boolean pendingReconnect = false;

    /**
     * Last tab id chosen through the navigation listener, starting at the play tab; the reconnect
     * callback reselects it.
     */
    int selectedItemId = R.id.play_id;

    /**
     * Builds the no-internet dialog tied to this activity's lifecycle, with fixed texts and with
     * buttons for turning on Wi-Fi or mobile data and turning off airplane mode; every property is
     * set before build() is called.
     */
    private void showNoInternetDialog() {
        NoInternetDialogSignal.Builder builder = new NoInternetDialogSignal.Builder(
                this,
                getLifecycle()
        );

        DialogPropertiesSignal properties = builder.getDialogProperties();

        properties.setConnectionCallback(new ConnectionCallback() {
            @Override
            public void hasActiveConnection(boolean hasActiveConnection) {
                if (hasActiveConnection) {
                    // Only a report that follows an earlier loss triggers the refresh, so a first
                    // report of an active connection does nothing.
                    if (pendingReconnect) {
                        pendingReconnect = false;

                        //Refresh the frame
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // Reselecting the stored tab goes through the navigation listener,
                                // which replaces the fragment so it can load again now that the
                                // network is back; the call is posted with runOnUiThread because
                                // it changes a view from a callback.
                                bottomNavigation.setSelectedItemId(selectedItemId);
                            }
                        });

                    }

                } else {
                    // Every report without a connection arms the refresh for the next active
                    // report.
                    pendingReconnect = true;
                }
            }
        });

        properties.setCancelable(true);
        properties.setNoInternetConnectionTitle("No Internet");
        properties.setNoInternetConnectionMessage("Check your Internet connection and try again.");
        properties.setShowInternetOnButtons(true);
        properties.setPleaseTurnOnText("Please turn on");
        properties.setWifiOnButtonText("Wifi");
        properties.setMobileDataOnButtonText("Mobile data");
        properties.setOnAirplaneModeTitle("No Internet");
        properties.setOnAirplaneModeMessage("You have turned on the airplane mode.");
        properties.setPleaseTurnOffText("Please turn off");
        properties.setAirplaneModeOffButtonText("Airplane mode");
        properties.setShowAirplaneModeOffButtons(true);

        builder.build();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, moveTaskToBack(true) moves the whole task behind other
        // apps.
        moveTaskToBack(true);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);


        animationView = findViewById(R.id.animation_view);


        // Every setting below comes from the "tempData" file; each default applies only when its
        // key is absent.
        preferences = getSharedPreferences("tempData", MODE_PRIVATE);

        preferences.getString("username", "Hello there!");
        preferences.getString("paymentGateway", "xyz");
        // Opened by the floating support button; it falls back to the fbSupportURL string
        // resource.
        supportUrl = preferences.getString("supportURL", getString(R.string.fbSupportURL));
        showAnim = preferences.getString("showAnim", "false");
        animUrl = preferences.getString("animURL", "https://assets4.lottiefiles.com/packages/lf20_jEMHbp.json");
        // Kept as a decimal string; it becomes the animation's repeat count further down.
        animCount = preferences.getString("animCount", "1");

        // Called on every onCreate, so each creation of this activity registers a dialog with its
        // own lifecycle.
        showNoInternetDialog();
        //Create and store shared banner uri when the app is launched for first time
        if (!preferences.getBoolean("shareBannerURIAvailable", false)) {
            // Runs while "shareBannerURIAvailable" is false or missing, creating one banner URI
            // for each of the two game keys.
            ActionAlertMessage actionAlertMessage = new ActionAlertMessage();
            actionAlertMessage.createStringURIForBanner(HomeScreen.this, "freefire");
            actionAlertMessage.createStringURIForBanner(HomeScreen.this, "bgmi");
        }


        // Network state is sampled once here, and it decides only whether the animation is loaded.
        hasNetwork = extraOperations.haveNetworkConnection(HomeScreen.this);

        // showAnim must be exactly the string "true"; any other value hides the animation view.
        if(showAnim.equals("true")) {

            if (hasNetwork) {
                animationView.setAnimationFromUrl(animUrl);
                animationView.playAnimation();
                // The stored count is the total number of plays, so one is subtracted: "1" gives
                // repeat count 0 and a single play, "3" gives 2 repeats and three plays. A
                // non-numeric value throws NumberFormatException.
                animationView.setRepeatCount(Integer.parseInt(animCount)-1);
            }


        }else{
            animationView.setVisibility(View.GONE);

        }

        // Shows the view when playback starts and hides it when playback ends; the other overrides
        // only call through to the adapter.
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animationView.setVisibility(View.VISIBLE);

            }
        });



        //Add analytics
        FirebaseAnalytics.getInstance(this);



        //Web view condition which opens via the notification
        boolean webviewCheck = getIntent().getBooleanExtra("openWebView", false);



        // The prompt appears only when "showNotification" is present and true; title, message and
        // image are passed as read, so any of them may be null.
        if(getIntent().hasExtra("showNotification") && getIntent().getBooleanExtra("showNotification", false)){
            String title = getIntent().getStringExtra("title");
            String message = getIntent().getStringExtra("message");
            String image = getIntent().getStringExtra("image");
            new ExtraOperations().showNotificationPrompt(HomeScreen.this, title, message, image);
        }

        // A notification can set "openWebView" so that its "url" extra opens in a custom tab on
        // top of this screen.
        if(webviewCheck){
            String link = getIntent().getStringExtra("url");
            new CustomTabs().openTab(HomeScreen.this,link);

        }


        //BottomNavigationSetup
        bottomNavigation = findViewById(R.id.bottomNavigationView);
        // The play tab is selected before the listener is attached, so no fragment is created
        // here; the initial one is committed below.
        bottomNavigation.setSelectedItemId(R.id.play_id);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                Fragment selectedFragment;


                // Stored before the fragment is built so the reconnect callback can reselect this
                // same tab.
                selectedItemId = item.getItemId();



                switch (item.getItemId()) {
                    case R.id.play_id:
                        // listGamesEnabled starts as "true", which gives the game list; any other
                        // value opens PlayFragment with its fixed game arguments.
                        if (listGamesEnabled.equals("true"))
                            selectedFragment = new ListGamesFragment();
                        else
                        selectedFragment = new PlayFragment("pubgmobile","PUBG Mobile");
                        break;

                    case R.id.videos_id:
                        selectedFragment = new VideosFragment("normal");
                        break;

                    case R.id.earn_id:
                        selectedFragment = new EarnFragment();
                        break;

                    case R.id.news_id:
                        selectedFragment = new NewsFragment();
                        break;

                    case R.id.me_id:
                        selectedFragment = new MeFragment();
                        break;

                    default:
                        // Item ids not matched above fall back to the earn fragment.
                        selectedFragment = new EarnFragment();
                }

                // Each selection builds a new fragment that replaces whatever is in
                // main_container; returning true lets the item show as selected.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                        selectedFragment).commit();
                return true;
            }
        });

        // Same choice as the play case in the listener, committed directly because no listener ran
        // for the initial selection.
        if (listGamesEnabled.equals("true"))
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new ListGamesFragment()).commit();
        else
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new PlayFragment("pubgmobile","PUBG Mobile")).commit();

        FloatingActionButton fab = findViewById(R.id.fab);
       FloatingActionButton mainPlayFab = findViewById(R.id.center_play_fab);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = supportUrl;
                new CustomTabs().openTab(HomeScreen.this,link);
            }
        });

        mainPlayFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting the play tab in code runs the navigation listener, just as tapping the
                // tab would.
                bottomNavigation.setSelectedItemId(R.id.play_id);
            }
        });





    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();




    }
}
