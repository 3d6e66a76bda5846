/*
 * Robolectric tests for HomeScreen's extra behaviour: opening from a tapped notification, the
 * support button, the settings-driven animation overlay, losing and regaining the network, and a
 * suspended account. Notification intents are built with PushRoutingTest.tap and
 * PushRoutingTest.data, then passed to HomeScreen at launch. Started screens are read through
 * nextScreen, which skips the permission requests HomeScreen also records. Each user is picked for
 * their server data: nisha has no overlay, varun has one, arjun is suspended.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The home screen's extras and the suspended account. */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

    @Test
    public void notificationTapShowsItsPromptOnHome() throws Exception {
        TestSupport.signIn("nisha", "nisha@123");
        // A "notification" tap makes HomeScreen show a prompt, so its text is read from the latest
        // dialog.
        TestSupport.launch(HomeScreen.class, PushRoutingTest.tap(PushRoutingTest.data("notification"), null));
        String texts = texts(ShadowDialog.getLatestDialog());
        assertTrue(texts, texts.contains("Season 2") && texts.contains("Registrations are open."));
    }

    @Test
    public void webViewTapOpensItsPage() throws Exception {
        TestSupport.signIn("nisha", "nisha@123");
        Intent tapped = PushRoutingTest.tap(PushRoutingTest.data("webview", "webview_url", "https://gameportal.example/quiz.php"), null);
        HomeScreen home = TestSupport.launch(HomeScreen.class, tapped);
        // A "webview" tap opens its webview_url as the next screen's data.
        assertEquals(Uri.parse("https://gameportal.example/quiz.php"), nextScreen(home).getData());
    }

    @Test
    public void supportButtonOpensTheSupportPageAndNoOverlayIsAskedFor() {
        HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("nisha", "nisha@123"));
        // nisha's settings ask for no overlay, so the animation view is GONE from the start.
        assertEquals(View.GONE, home.findViewById(R.id.animation_view).getVisibility());
        home.findViewById(R.id.fab).performClick();
        assertEquals(Uri.parse("https://gameportal.example/support.php"), nextScreen(home).getData());
    }

    @Test
    public void overlayPlaysTheSettingsAnimationAndHidesWhenItEnds() {
        HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("varun", "varun@123"));
        final LottieAnimationView overlay = home.findViewById(R.id.animation_view);
        // The wait is for the animation to load before the clock is advanced; otherwise there
        // would be nothing playing to advance.
        TestSupport.idleUntil("the stand-in's animation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overlay.getComposition() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The settings' animation, played animCount (2) times, to its end; then hidden.
        assertEquals(1, overlay.getRepeatCount());
        // Progress near 1 (within 0.05) means the animation stopped on its last frame rather than
        // being cut off.
        assertEquals(1, overlay.getProgress(), 0.05);
        assertFalse(overlay.isAnimating());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void reconnectingRebuildsTheTabTheUserIsOn() {
        HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("nisha", "nisha@123"));
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.me_id);
        // The short idle lets the Me fragment's transaction commit before it is read.
        TestSupport.idleFor(100);
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        // A null active network makes the connection look lost; the CONNECTIVITY_ACTION broadcast
        // makes HomeScreen's receiver check it.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleFor(100);
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertTrue(texts(noInternet), noInternet.isShowing() && texts(noInternet).contains("No Internet"));
        // While offline the current tab's fragment is kept, not replaced.
        assertSame(before, home.getSupportFragmentManager().findFragmentById(R.id.main_container));

        // The saved NetworkInfo is put back so the next broadcast sees a connection again.
        shadowOf(cm).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleFor(100);
        assertFalse(noInternet.isShowing());
        Fragment after = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(String.valueOf(after), after instanceof MeFragment);
        // After reconnecting the fragment is a new instance of the same type, so the tab is
        // rebuilt, not merely kept.
        assertNotSame(before, after);
    }

    @Test
    public void suspendedAccountOpensAccountSuspendedAndNothingElse() {
        final HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("arjun", "arjun@123"));
        final Intent[] started = new Intent[1];
        TestSupport.idleUntil("the dashboard's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The assignment inside the return keeps the started intent for the checks after
                // the wait.
                return (started[0] = nextScreen(home)) != null;
            }
        });
        Intent next = started[0];
        assertEquals(AccountSuspended.class.getName(), next.getComponent().getClassName());
        // The flags are compared for equality, so the intent must carry exactly NEW_TASK and
        // CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // For a suspended account the games list never gets an adapter.
        assertNull(((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter());
        TestSupport.idleFor(200);
        // After a further 200 ms no second screen has been started.
        assertNull(nextScreen(home));
        AccountSuspended screen = TestSupport.launch(AccountSuspended.class, next);
        assertTrue(TestSupport.visibleTexts(screen.getWindow().getDecorView()).contains("Your account has been suspended."));
    }

    /** The next activity the screen started, past the system's permission requests. */
    private static Intent nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Permission requests are recorded as started activities with ACTION_REQUEST_PERMISSIONS,
        // so they are skipped here until a real screen or null.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    private static String texts(Dialog dialog) {
        return TestSupport.visibleTexts(dialog.getWindow().getDecorView());
    }
}
