/*
 * Robolectric tests for signing in through FirstScreen, the home dashboard, the notifications
 * screen and logging out from the Me tab. Sign-in results and log-out are checked both through the
 * screens and through the "tempData" SharedPreferences, where the session's token, name and
 * isDataAvailable flag are kept. Started screens are read as intents from the shadow activity and,
 * where the next screen matters, launched with TestSupport.launch.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Signing in, the home dashboard, notifications and logging out. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void signInStoresTheUserAndOpensHome() {
        // TestSupport.signIn returns the intent that sign-in started, so its target shows where
        // sign-in leads.
        Intent next = TestSupport.signIn("ravi", "ravi@123");
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        // The activity is built without setup only to get a Context; the preferences file is
        // shared app-wide, so any activity reads the same values.
        SharedPreferences prefs = prefs(Robolectric.buildActivity(FirstScreen.class).get());
        // The stored token is the MD5 of the password, so the expected value is computed with the
        // app's own helper.
        assertEquals(ExtraOperations.md5("ravi@123"), prefs.getString("token", null));
        assertEquals("Ravi Kumar", prefs.getString("name", null));
        assertTrue(prefs.getBoolean("isDataAvailable", false));
    }

    @Test
    public void signInFormRefusesEmptyFieldsAndWrongPasswords() {
        final FirstScreen first = Robolectric.buildActivity(FirstScreen.class).setup().get();
        EditText user = first.findViewById(R.id.username);
        EditText password = first.findViewById(R.id.password);
        // Fields are checked in order: an empty username is reported first, the password only once
        // a username is set, and a request is made only when both are filled.
        first.findViewById(R.id.signinBtn).performClick();
        assertEquals("Enter Username", String.valueOf(user.getError()));

        user.setText("ravi");
        first.findViewById(R.id.signinBtn).performClick();
        assertEquals("Enter Password", String.valueOf(password.getError()));

        password.setText("not-his-password");
        first.findViewById(R.id.signinBtn).performClick();
        // A wrong password is only refused by the server, so the message appears asynchronously.
        TestSupport.idleUntil("the stand-in's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.visibleTexts(first.getWindow().getDecorView()).contains("Invalid username or password.");
            }
        });
        // After a refusal the form stays, no screen is started and no token is stored.
        assertTrue(first.findViewById(R.id.signinLayout).isShown());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(prefs(first).getString("token", null));
    }

    @Test
    public void dashboardShowsGamesBannersAndBalance() {
        final HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("ravi", "ravi@123"));
        final RecyclerView games = home.findViewById(R.id.recyclerView);
        TestSupport.idleUntil("the games", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return games.getChildCount() > 0;
            }
        });
        String texts = TestSupport.visibleTexts(home.getWindow().getDecorView());
        assertTrue(texts, texts.contains("PUBG Mobile") && texts.contains("Free Fire") && texts.contains("Ludo King"));
        // The balance check is loose: the text only has to contain "500".
        assertTrue(texts, ((TextView) home.findViewById(R.id.balanceText)).getText().toString().contains("500"));
        ViewPager banners = home.findViewById(R.id.sliderViewPager);
        // Two banners give a pager adapter with a count of 2.
        assertEquals(2, banners.getAdapter().getCount());

        // A game tile opens that game's matches.
        games.getChildAt(0).findViewById(R.id.mainCardTop).performClick();
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(IndividualGameMatches.class.getName(), game.getComponent().getClassName());
        assertEquals("pubgmobile", game.getStringExtra("game_name"));
        assertEquals("PUBG Mobile", game.getStringExtra("game_title"));
    }

    @Test
    public void bellOpensTheUsersNotifications() {
        HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("ravi", "ravi@123"));
        home.findViewById(R.id.bellRL).performClick();
        // The intent the bell started is launched as it stands, so the list is loaded for the
        // signed-in user.
        final Notifications screen = TestSupport.launch(Notifications.class, shadowOf(home).getNextStartedActivity());
        TestSupport.idleUntil("the notifications", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.visibleTexts(screen.getWindow().getDecorView()).contains("Welcome");
            }
        });
        String texts = TestSupport.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Room details released") && texts.contains("You won!"));
        // A "Challenge posted" notification must not appear in ravi's list.
        assertTrue(texts, !texts.contains("Challenge posted"));
    }

    @Test
    public void logOutClearsTheUserAndShowsTheForm() {
        HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("nisha", "nisha@123"));
        BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
        nav.setSelectedItemId(R.id.me_id);
        // The short idle lets the Me fragment attach, so logOutCard can be found.
        TestSupport.idleFor(100);
        View logOut = home.findViewById(R.id.logOutCard);
        logOut.performClick();
        assertEquals("Logged Out Successfully!", ShadowToast.getTextOfLatestToast());
        // Logging out removes the token from "tempData".
        assertNull(prefs(home).getString("token", null));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FirstScreen.class.getName(), next.getComponent().getClassName());
        FirstScreen first = TestSupport.launch(FirstScreen.class, next);
        // Without a token FirstScreen shows the sign-in form instead of moving on.
        assertTrue(first.findViewById(R.id.signinLayout).isShown());
    }

    private static SharedPreferences prefs(Activity activity) {
        // "tempData" is the private preferences file these tests read the session from.
        return activity.getSharedPreferences("tempData", Activity.MODE_PRIVATE);
    }
}
