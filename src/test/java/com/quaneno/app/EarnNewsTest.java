/*
 * Robolectric tests for the Earn, News and Videos tabs, the referrals and guides screens, and
 * TestActivity. Tab screens are reached by signing in, opening HomeScreen and selecting a
 * bottom-navigation item; listOf then waits until the RecyclerView has rows, and clickRow scrolls
 * to one, clicks a view in it and returns the intent that click started. The referrals test holds
 * background tasks with TestSupport.holdTasks and runs them after the activity is destroyed, to
 * check that a late reply is still applied. Every wait goes through TestSupport.idleUntil, so
 * assertions only read views after data has arrived.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Earn offers, referrals, news, videos and guides, and TestActivity. User anita; ravi and priya only read. */
@RunWith(RobolectricTestRunner.class)
public class EarnNewsTest {

    @Test
    public void earnOffersOpenTheScreenOrPageTheyName() {
        HomeScreen home = tab("anita", R.id.earn_id, EarnFragment.class);
        RecyclerView offers = listOf(home);
        // anita's balance must be exactly "1000", not just contain it.
        assertEquals("1000", ((TextView) home.findViewById(R.id.balanceText)).getText().toString());
        // Offer row 2 opens a web page, and the user's name is appended to its URL as the username
        // query parameter.
        assertEquals("https://gameportal.example/offers/daily-quiz.php?username=anita", clickRow(home, offers, 2, R.id.offerBanner).getDataString());
        // Offer row 4 opens a game's matches with the same game_name and game_title extras a home
        // game tile sends.
        Intent game = clickRow(home, offers, 4, R.id.offerBanner);
        assertEquals(IndividualGameMatches.class.getName(), game.getComponent().getClassName());
        assertEquals("freefire", game.getStringExtra("game_name"));
        assertEquals("Free Fire", game.getStringExtra("game_title"));
    }

    @Test
    public void earnBellBadgeShowsTheCountAndHidesOnZero() {
        HomeScreen home = tab("ravi", R.id.earn_id, EarnFragment.class);
        listOf(home);
        TextView badge = home.findViewById(R.id.notification_count);
        assertTrue(badge.isShown());
        int[] at = new int[2];
        // getLocationInWindow gives the badge's left edge; adding its width gives the right edge,
        // which must lie inside the window, so the badge cannot be pushed off-screen.
        badge.getLocationInWindow(at);
        assertTrue("badge at x " + at[0], at[0] + badge.getWidth() <= home.getWindow().getDecorView().getWidth());
        assertTrue(badge.getText().toString(), Integer.parseInt(badge.getText().toString()) > 0);

        home = tab("anita", R.id.earn_id, EarnFragment.class);
        listOf(home);
        // With a zero count the badge is GONE rather than showing "0".
        assertEquals(View.GONE, home.findViewById(R.id.notification_count).getVisibility());
    }

    @Test
    public void referralsShowCountEarningsAndTheList() {
        MyReferrals referrals = referrals("anita");
        assertEquals("2", ((TextView) referrals.findViewById(R.id.referralsCount)).getText().toString());
        assertEquals("₹ 10", ((TextView) referrals.findViewById(R.id.earnings)).getText().toString());
        // The referral rows arrive after the count and earnings, so the test waits for the last
        // expected status before reading the list.
        idleUntilShown(referrals, "Played Match");
        String texts = TestSupport.visibleTexts(referrals.getWindow().getDecorView());
        assertTrue(texts, texts.indexOf("kiran\nRegistered") < texts.indexOf("tara\nPlayed Match"));

        // Nobody referred: the server's message instead of the list.
        referrals = referrals("priya");
        assertEquals("0", ((TextView) referrals.findViewById(R.id.referralsCount)).getText().toString());
        assertEquals("No referrals yet. Share your code PRIYA9 with your friends.",
                ((TextView) referrals.findViewById(R.id.noRefersText)).getText().toString());
        assertTrue(referrals.findViewById(R.id.noRefersLL).isShown());

        // The user leaves before the count comes: the reply is still read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyReferrals.class);
        // Held tasks start but do not finish until runHeld, so the activity can be destroyed while
        // its load is still pending.
        PausedExecutorService loads = TestSupport.holdTasks();
        ActivityController<MyReferrals> left = TestSupport.start(MyReferrals.class, intent);
        TestSupport.destroy(left);
        TestSupport.runHeld(loads);
        // The last sign-in was priya, who has no referrals, so "0" is the expected count even on
        // the destroyed screen.
        TestSupport.idleUntil("the count", () -> ((TextView) left.get().findViewById(R.id.referralsCount)).getText().toString().equals("0"));

        // A reply without the count (a stale token) leaves the screen as it was.
        RuntimeEnvironment.getApplication().getSharedPreferences("tempData", Activity.MODE_PRIVATE).edit().putString("token", "stale").commit();
        MyReferrals refused = TestSupport.launch(MyReferrals.class, intent);
        // The loading dialog closing is the sign that the refused reply was handled.
        TestSupport.idleUntil("the refused load", () -> !ShadowDialog.getLatestDialog().isShowing());
        // A reply without the count must not be taken as "no referrals", so the empty-state block
        // stays hidden.
        assertFalse(refused.findViewById(R.id.noRefersLL).isShown());
    }

    @Test
    public void newsListsTheArticlesAndOpensOne() {
        HomeScreen home = tab("anita", R.id.news_id, NewsFragment.class);
        RecyclerView news = listOf(home);
        String texts = TestSupport.visibleTexts(home.getWindow().getDecorView());
        // indexOf compares positions in the joined texts, so this checks the two headlines' order
        // in the list.
        assertTrue(texts, texts.indexOf("Season 2 schedule announced") < texts.indexOf("New map rotation for weekly matches"));
        // The stand-in also sends a post without an image, which is left out.
        assertFalse(texts, texts.contains("Server maintenance on Monday"));
        // A news row opens its article by URL, read from the started intent's data.
        assertEquals("https://gameportal.example/news/season-2-schedule.php", clickRow(home, news, 0, R.id.mainCard).getDataString());
    }

    @Test
    public void videosAndGuidesOpenThePlayerWithTheirVideo() {
        HomeScreen home = tab("anita", R.id.videos_id, VideosFragment.class);
        // The videos tab's rows are clicked on mainCardTop, while the guides' rows use mainCard.
        Intent video = clickRow(home, listOf(home), 0, R.id.mainCardTop);
        assertEquals("ErgClss12ab", video.getStringExtra("videoID"));
        YouTubeActivity player = TestSupport.launch(YouTubeActivity.class, video);
        // The player screen shows the id it got in the "videoID" extra.
        assertTrue(TestSupport.visibleTexts(player.getWindow().getDecorView()).contains("Playing video ErgClss12ab"));

        // The guides: the same list under the guides screen's own toolbar, from the Me tab.
        ImportantGuides guides = TestSupport.launch(ImportantGuides.class, new Intent(RuntimeEnvironment.getApplication(), ImportantGuides.class));
        RecyclerView list = listOf(guides);
        assertTrue(TestSupport.visibleTexts(guides.getWindow().getDecorView()).contains("How to join a match"));
        // Guides start the player with the same "videoID" extra as the videos tab.
        assertEquals("GuideJoin01", clickRow(guides, list, 0, R.id.mainCard).getStringExtra("videoID"));
    }

    @Test
    public void testActivityShowsNineImagesAndOpensTournaments() {
        final TestActivity test = TestSupport.launch(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        final int[] images = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9};
        // Images 4 and 5 come from the stand-in; the other hosts can't be reached here, so those show the error image.
        TestSupport.idleUntil("the images", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands results over in batches, 200 ms apart by the (paused) clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                for (int i = 0; i < 9; i++) {
                    Drawable d = ((ImageView) test.findViewById(images[i])).getDrawable();
                    // The drawable is recognised by its class's simple name, since the test does
                    // not refer to Picasso's drawable type directly.
                    boolean loaded = d.getClass().getSimpleName().equals("PicassoDrawable");
                    // Indexes are zero-based, so 3 and 4 are image4 and image5; every one of the
                    // nine must match at once. Index 0 must not be loaded, index 3 must be.
                    if (loaded != (i == 3 || i == 4)) return false;
                }
                return true;
            }
        });
        test.findViewById(R.id.mainCardTop).performClick();
        Intent next = shadowOf(test).getNextStartedActivity();
        assertEquals(TournamentBaseActivity.class.getName(), next.getComponent().getClassName());
        // The tournaments screen is started with a bare intent, with no extras at all.
        assertNull(next.getExtras());
    }

    private static Intent signIn(String username) {
        // Every test user's password is their name followed by "@123".
        return TestSupport.signIn(username, username + "@123");
    }

    /** Signs the user in, opens HomeScreen and picks the bottom-navigation item, which shows the fragment. */
    private static HomeScreen tab(String username, int item, final Class<?> fragment) {
        final HomeScreen home = TestSupport.launch(HomeScreen.class, signIn(username));
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        TestSupport.idleUntil("the tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tab counts as shown once main_container holds a fragment of the wanted type.
                return fragment.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.main_container));
            }
        });
        return home;
    }

    private static MyReferrals referrals(String username) {
        signIn(username);
        final MyReferrals screen = TestSupport.launch(MyReferrals.class, new Intent(RuntimeEnvironment.getApplication(), MyReferrals.class));
        TestSupport.idleUntil("the referrals", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Non-empty earnings text marks the referrals load as finished.
                return ((TextView) screen.findViewById(R.id.earnings)).getText().length() > 0;
            }
        });
        return screen;
    }

    /** Waits until the screen's list (R.id.recyclerView) has rows, and returns it. */
    private static RecyclerView listOf(final Activity screen) {
        TestSupport.idleUntil("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A child count above zero means the adapter has laid out at least one row.
                return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildCount() > 0;
            }
        });
        return screen.findViewById(R.id.recyclerView);
    }

    private static void idleUntilShown(final Activity screen, final String text) {
        TestSupport.idleUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.visibleTexts(screen.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** Scrolls the list to the row, clicks the row's view and returns the intent it started. */
    private static Intent clickRow(Activity host, RecyclerView list, int row, int id) {
        list.scrollToPosition(row);
        // The short idle lets the scrolled-to row be laid out and bound;
        // findViewHolderForAdapterPosition returns null for rows that are not.
        TestSupport.idleFor(50);
        while (shadowOf(host).getNextStartedActivity() != null) ;
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }
}
