/*
 * Robolectric tests that drive the game's match screens against seeded server data. Each test
 * signs a user in through TestSupport, launches an activity with the same intent extras a real
 * caller sends, and waits on the main looper until the loaded content appears. It then clicks
 * views and checks the intents, toasts, dialogs and texts that follow. The helpers at the bottom
 * share one pattern: row, cellWith and details poll through idle until a view exists, while
 * fragment and sheetTexts first run the looper for 50 ms. Because getNextStartedActivity removes
 * the intent it returns, each check reads the intent of the click just before it.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** A game's match lists, match details, participants, results, My Matches, My Statistics and Top Players. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    @Test
    public void gameScreenHasItsTabsMyMatchesAndSupport() {
        // The one-argument gameScreen signs in with the user name plus "@123" as the password
        // before launching.
        IndividualGameMatches screen = gameScreen("kiran");
        assertEquals("PUBG Mobile", String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Joining the three tab labels with spaces lets one assertion check both the labels and
        // their order.
        assertEquals("Ongoing Upcoming Results", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // Position 1 shows the screen opens on the middle tab, Upcoming, rather than the first.
        assertEquals(1, tabs.getSelectedTabPosition());

        screen.findViewById(R.id.myMatchesLL).performClick();
        Intent myMatches = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyMatches.class.getName(), myMatches.getComponent().getClassName());
        // The extra carries the game key, not the display title that was passed in as game_title.
        assertEquals("pubgmobile", myMatches.getStringExtra("game_name"));
        screen.findViewById(R.id.fab).performClick();
        assertEquals("https://gameportal.example/support.php", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void upcomingMatchesShowFeeSpotsAndAnnouncementsAndOpenDetails() throws Exception {
        IndividualGameMatches screen = gameScreen("kiran");
        // fragment runs the looper for 50 ms so the pager has attached its fragments before they
        // are searched.
        PlayFragment play = fragment(screen, PlayFragment.class);
        View row = row(play.getView(), "Miramar Solo Cup");
        // The fee text carries a leading space, so the expected value is " 25" and not "25".
        assertEquals(" 25", text(row, R.id.entryFee));
        assertEquals("₹600", text(row, R.id.winPrize));
        // The size text has the form "joined/total"; the joined part is parsed so the spots text
        // can be checked whatever the current count is.
        int joined = Integer.parseInt(text(row, R.id.size).split("/")[0]);
        // Spots left is 50 minus joined; for example, a size of "20/50" must read "Only 30 spots
        // left".
        assertEquals("Only " + (50 - joined) + " spots left", text(row, R.id.spots));
        assertEquals("FREE", text(row(play.getView(), "Livik Free Solo"), R.id.entryFee));
        assertEquals("MATCH FULL", text(row(play.getView(), "Vikendi Full House"), R.id.joinButton));
        assertTrue(play.getView().findViewById(R.id.notificationCard).isShown());
        assertTrue(text(play.getView(), R.id.announceText).startsWith("Season 2 registrations are open"));
        assertEquals("1", text(play.getView(), R.id.notification_count));

        row.findViewById(R.id.prizePoolLL).performClick();
        // Each visible text is followed by a newline, so the sheet holds exactly the match title,
        // then the prize pool.
        assertEquals("Miramar Solo Cup\n300\n", sheetTexts(screen, "exampleBottomSheet"));
        row.findViewById(R.id.joinButton).performClick();
        // The registration sheet multiplies the fee by the number of entries; one entry gives "25
        // x 1 =".
        assertTrue(sheetTexts(screen, "selectRegistrationBottomSheetPlayScreen").contains("25 x 1 ="));
        row.findViewById(R.id.mainCard).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(MatchDetails.class.getName(), details.getComponent().getClassName());
        // The row's card passes the match id and its status as string extras to the details
        // screen.
        assertEquals("11", details.getStringExtra("match_id"));
        assertEquals("upcoming", details.getStringExtra("matchStatus"));

        // After a pull reloads the list, the card shows each seeded announcement once a round, 5 s each.
        final SwipeRefreshLayout list = play.getView().findViewById(R.id.swipeRefreshLayout);
        TestSupport.pull(list);
        // The reload is finished once the spinner has stopped; row() then polls again because the
        // list was rebuilt.
        idle("the reload", () -> !list.isRefreshing());
        assertTrue(row(play.getView(), "Miramar Solo Cup").isShown());
        // The reload replaced the announcements instead of adding them again (a repeat looks the same on the card).
        assertEquals(2, play.notifications.size());
        // Idling 2.5 s puts the clock halfway between two rotations, so each later 5 s step lands
        // between changes and never on one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        List<String> shown = new ArrayList<>();
        // Records each distinct announcement and stops at the first repeat; with two announcements
        // it runs twice and ends when the first comes back.
        for (String now; !shown.contains(now = text(play.getView(), R.id.announceText)); ) {
            shown.add(now);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals(Arrays.asList("Season 2 registrations are open: build your team and join a tournament today!",
                "Withdrawals are processed within 24 hours."), shown);
    }

    @Test
    public void withTheTimerAndTheNewDetailsPageRowsCountDownAndOpenTournamentDetails() {
        // A different user is signed in here, which gives the countdown rows and the tournament
        // details page.
        IndividualGameMatches screen = gameScreen("priya");
        View row = row(fragment(screen, PlayFragment.class).getView(), "Erangel Solo Showdown");
        assertTrue(row.findViewById(R.id.countdownLL).isShown());
        // The pattern allows one day, 0 to 19 hours, then minutes and seconds; the actual text is
        // the assertion message, so a failure shows it.
        assertTrue(text(row, R.id.timeLeft), text(row, R.id.timeLeft).matches("1d : 1?\\dh : \\d+m : \\d+s"));
        row.findViewById(R.id.mainCard).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TournamentDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("match_id"));
    }

    @Test
    public void featuredMatchSliderOpensThatMatch() {
        HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("kiran", "kiran@123"));
        final ViewPager slider = home.findViewById(R.id.matchSliderViewPager);
        // The slider fills in after a server load, so the test waits until the pager has at least
        // one page.
        idle("the featured matches", () -> slider.getChildCount() > 0);
        View page = slider.getChildAt(0);
        // substring(2) drops the first two characters of the card's map text, so it can be
        // compared with the bare map name on the details screen.
        String map = text(page, R.id.gameMap).substring(2);
        page.findViewById(R.id.joinButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("upcoming", next.getStringExtra("matchStatus"));
        // details(Intent) launches the screen from the intent the slider started and waits until
        // its content is shown.
        MatchDetails details = details(next);
        assertEquals(map, text(details, R.id.map));
    }

    @Test
    public void ongoingTabListsLiveMatchesWithPlayAndSpectate() {
        IndividualGameMatches screen = gameScreen("kiran");
        // Through Results, so that Ongoing's view is made again when it comes back.
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        tabs.getTabAt(2).select();
        tabs.getTabAt(0).select();
        View ongoing = fragment(screen, OngoingFragment.class).getView();
        // The balance line must match the balance that TestSupport has stored for the signed-in
        // user.
        assertEquals(TestSupport.storedBalance(), text(ongoing, R.id.balanceText));
        View notJoined = row(ongoing, "Livik Lightning");
        // The play button stays hidden on a live match the user has not joined.
        assertFalse(notJoined.findViewById(R.id.playButton).isShown());
        notJoined.findViewById(R.id.spectateButton).performClick();
        // For a match the user has not joined, spectate opens a view intent carrying the stream's
        // link as its data.
        assertEquals("https://www.youtube.com/watch?v=Lv1kStrm001", shadowOf(screen).getNextStartedActivity().getDataString());
        View joined = row(ongoing, "Vikendi Evening Solo");
        assertTrue(joined.findViewById(R.id.playButton).isShown());
        joined.findViewById(R.id.spectateButton).performClick();
        // For a joined match, spectate opens SpectateComingSoon instead of a stream.
        assertEquals(SpectateComingSoon.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        joined.findViewById(R.id.playButton).performClick();
        // The game app is not installed under Robolectric, so play shows this toast.
        assertEquals("PUBG Mobile is not installed", ShadowToast.getTextOfLatestToast());
        // Drains whatever intent the play click started, so the next read returns the main card's
        // intent.
        shadowOf(screen).getNextStartedActivity();

        joined.findViewById(R.id.mainCard).performClick();
        MatchDetails details = details(shadowOf(screen).getNextStartedActivity());
        // Details of an ongoing match show the spectate/play row and hide the join/entries row.
        assertTrue(details.findViewById(R.id.SpectatePlayLL).isShown());
        assertFalse(details.findViewById(R.id.JoinMyEntriesLL).isShown());
    }

    @Test
    public void ongoingTabLoadsAgainWhenTheScreenIsMadeAgainOnIt() {
        TestSupport.signIn("kiran", "kiran@123");
        // A controller is built directly so the activity can be recreated; gameScreen() is called
        // only to borrow its intent.
        ActivityController<IndividualGameMatches> screen = Robolectric.buildActivity(IndividualGameMatches.class, gameScreen().getIntent()).setup();
        ((TabLayout) screen.get().findViewById(R.id.tabLayout)).getTabAt(0).select();
        // recreate destroys and rebuilds the activity. The pager staying on item 0 and the Ongoing
        // list loading again are what the next lines check.
        screen.recreate();
        assertEquals(0, ((ViewPager) screen.get().findViewById(R.id.viewPager)).getCurrentItem());
        row(fragment(screen.get(), OngoingFragment.class).getView(), "Livik Lightning");
    }

    @Test
    public void resultsTabOpensTheResultWithItsWinnersAndTheWinnerSharesIt() throws Exception {
        TestSupport.launch(HomeScreen.class, TestSupport.signIn("kiran", "kiran@123"));
        IndividualGameMatches screen = gameScreen();
        // Through Ongoing, so that the Results view is made again when it comes back.
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        tabs.getTabAt(2).select();
        View results = fragment(screen, ResultFragment.class).getView();
        assertEquals(TestSupport.storedBalance(), text(results, R.id.balanceText));
        View mine = row(results, "Sanhok Sprint #4");
        // The Joined label marks a result the signed-in user took part in.
        assertEquals("Joined", text(mine, R.id.joinedButton));
        mine.findViewById(R.id.watchMatchButton).performClick();
        assertEquals(SpectateComingSoon.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        mine.findViewById(R.id.mainCard).performClick();
        // Launches MatchResult from the intent the card started, so the extras are the ones the
        // list sends.
        final MatchResult result = TestSupport.launch(MatchResult.class, shadowOf(screen).getNextStartedActivity());
        idle("the result", () -> ((RecyclerView) result.findViewById(R.id.recyclerViewWinner)).getChildCount() > 0);
        // The first winner row's visible texts, each ending in a newline, must appear in this
        // exact order.
        assertEquals("1\nKiranRao\n5\n₹150\n", TestSupport.visibleTexts(((RecyclerView) result.findViewById(R.id.recyclerViewWinner)).getChildAt(0)));
        assertTrue(TestSupport.visibleTexts(result.findViewById(R.id.recyclerViewRunnerUps)).contains("Dev_Shah"));
        assertEquals("Prizes were added to the winners' wallets.", text(result, R.id.notesText));
        // The latest dialog shown on the result screen announces the user's own winnings.
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You have Won ₹150."));
        Intent won = TestSupport.share(result);
        // The shared text is the win string resource, then a space, then the user name.
        assertEquals(result.getString(R.string.bgmiWinContent) + " kiran", won.getStringExtra(Intent.EXTRA_TEXT));
        TestSupport.assertSharedBanner(won, R.drawable.bgmi_share_banner, "bgmi_pz.jpg");

        // A result the user did not take part in shows "Not Joined" on the same button.
        assertEquals("Not Joined", text(row(results, "Erangel Classic #12"), R.id.joinedButton));
    }

    @Test
    public void matchDetailsShowTheMatchItsRulesAndTheJoinButtonsState() {
        TestSupport.signIn("dev", "dev@123");
        MatchDetails open = details("17", "upcoming");
        String texts = TestSupport.visibleTexts(open.getWindow().getDecorView());
        // The whole decor text is the assertion message, so a failure lists everything that was
        // shown.
        assertTrue(texts, texts.contains("Pro Scrim Finals") && texts.contains(" 2000") && texts.contains("Only ranked players may join."));
        assertTrue(text(open, R.id.startdate).contains(" at "));
        assertEquals("Join", text(open, R.id.JoinButton));
        // A full match shows "Match Full" on the button instead of "Join".
        assertEquals("Match Full", text(details("4", "upcoming"), R.id.JoinButton));
    }

    @Test
    public void aJoinedUserSeesTheRoomDetailsAndHowToJoin() {
        TestSupport.signIn("kiran", "kiran@123");
        MatchDetails open = details("14", "upcoming");
        // For a match the user has already joined, the button offers another entry instead of
        // Join.
        assertEquals("+ Add New Entry", text(open, R.id.JoinButton));
        assertEquals("9901122", text(open, R.id.roomIDValue));
        // Opening details of a joined match shows the room dialog, which carries the room id and
        // password.
        Dialog room = ShadowDialog.getLatestDialog();
        String texts = TestSupport.visibleTexts(room.getWindow().getDecorView());
        assertTrue(texts, texts.contains("PUBG Mobile Custom Details") && texts.contains("9901122") && texts.contains("night5"));
        room.findViewById(R.id.howJoinRoom).performClick();
        assertEquals("https://tournaments.example/blog/how-to-join-pubg-custom-rooms.php", shadowOf(open).getNextStartedActivity().getDataString());
        room.findViewById(R.id.play).performClick();
        // The dialog's play button fails the same way as the list's, because the game is not
        // installed.
        assertEquals("PUBG Mobile is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void participantsLoadInlineAndARefreshShowsNewEntries() {
        TestSupport.signIn("dev", "dev@123");
        final MatchDetails open = details("16", "upcoming");
        open.findViewById(R.id.loadBtn).performClick();
        // With nobody joined, the empty text is shown and the list stays hidden.
        idle("the empty participants", () -> open.findViewById(R.id.noParticipantsText).isShown());
        assertFalse(open.findViewById(R.id.listParticipants).isShown());

        // Another player joins from their own phone.
        HashMap<String, String> join = new HashMap<>();
        join.put("username", "kiran");
        // The token is the MD5 of the password, which is the same form the app stores after
        // sign-in.
        join.put("token", ExtraOperations.md5("kiran@123"));
        join.put("match_id", "16");
        join.put("game_userid", "Kiran+Free");
        join.put("game_characterid", "5123400209");
        // The join is posted straight to the server as another phone would post it; a JSON status
        // of "1" means it was accepted.
        assertTrue(new ServiceHandler().getData("https://gamearena.example/8x-head-shot/lllozzz/m416-3.php", join).contains("\"status\":\"1\""));

        // The refresh button reloads the list in place, without reopening the screen.
        open.findViewById(R.id.refreshLVBtn).performClick();
        final ListView list = open.findViewById(R.id.listParticipants);
        idle("the new participant", () -> list.getChildCount() > 0);
        assertTrue(list.isShown());
        assertFalse(open.findViewById(R.id.noParticipantsText).isShown());
        // Rows are numbered from "1. ", and the posted "Kiran+Free" comes back shown with a space.
        assertEquals("1. Kiran Free", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void squadParticipantsOpenTheirGridAndTheLeaderEditsNames() {
        TestSupport.signIn("kiran", "kiran@123");
        MatchDetails open = details("12", "upcoming");
        assertEquals("JOINED", text(open, R.id.JoinButton));
        open.findViewById(R.id.JoinButton).performClick();
        // A second join attempt on a joined match only shows a toast.
        assertEquals("Already Participated", ShadowToast.getTextOfLatestToast());

        open.findViewById(R.id.loadBtn).performClick();
        // For a squad match, the load button opens ParticipantsList as a new screen instead of
        // filling the inline list.
        ParticipantsList grid = TestSupport.launch(ParticipantsList.class, shadowOf(open).getNextStartedActivity());
        View team = cellWith(grid, "• KiranRao");
        // The edit controls are shown on the team cell of the user who registered the squad.
        assertTrue(team.findViewById(R.id.editRL).isShown());
        team.findViewById(R.id.editBtn).performClick();
        SquadRegistration edit = TestSupport.launch(SquadRegistration.class, shadowOf(grid).getNextStartedActivity());
        assertEquals("Tej_01", text(edit, R.id.gameID2));
        ((TextView) edit.findViewById(R.id.gameID2)).setText("Tej 02");
        edit.findViewById(R.id.register).performClick();
        // Reads the intent that register starts back to the grid, after the server has accepted
        // the edit.
        Intent back = TestSupport.nextStartedActivity(edit);
        assertEquals("Squad details updated.", ShadowToast.getTextOfLatestToast());
        // Launching the grid again from that intent shows the saved name, which proves the server
        // kept it.
        assertNotNull(cellWith(TestSupport.launch(ParticipantsList.class, back), "• Tej 02"));
    }

    @Test
    public void myMatchesListTheJoinedUpcomingMatchesOfTheGame() {
        TestSupport.signIn("kiran", "kiran@123");
        Intent intent = new Intent().setClassName("com.quaneno.app", MyMatches.class.getName())
                .putExtra("game_title", "PUBG Mobile").putExtra("game_name", "pubgmobile");
        final MyMatches mine = TestSupport.launch(MyMatches.class, intent);
        View row = row(mine.findViewById(R.id.recyclerView), "TDM Squad Clash");
        assertEquals("Joined", text(row, R.id.joinButton));
        assertNotNull(row(mine.findViewById(R.id.recyclerView), "Erangel Night Room"));
        // A match only another user joined must not appear in this user's list.
        assertFalse(TestSupport.visibleTexts(mine.getWindow().getDecorView()).contains("Pro Scrim Finals"));
        row.findViewById(R.id.mainCard).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(MatchDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("match_id"));
    }

    @Test
    public void myStatisticsListThePlayedMatchesAndOpenTheirResult() {
        TestSupport.signIn("kiran", "kiran@123");
        Intent intent = new Intent().setClassName("com.quaneno.app", MyStats.class.getName());
        final MyStats stats = TestSupport.launch(MyStats.class, intent);
        // Cards on this screen title themselves with matchTitle, so the three-argument row() is
        // used.
        View row = row(stats.findViewById(R.id.matchListRecyclerView), "Sanhok Sprint #4", R.id.matchTitle);
        assertEquals("15", text(row, R.id.amountPaid));
        assertEquals("₹150", text(row, R.id.amountWon));
        row.findViewById(R.id.cardView).performClick();
        Intent next = shadowOf(stats).getNextStartedActivity();
        assertEquals(MatchResult.class.getName(), next.getComponent().getClassName());
        // This screen passes the id under "matchID", not the "match_id" key the list screens use.
        assertEquals("15", next.getStringExtra("matchID"));
        row(stats.findViewById(R.id.matchListRecyclerView), "Erangel Night Room", R.id.matchTitle).findViewById(R.id.cardView).performClick();
        // A match that has not been played yet opens its details with status "upcoming" instead of
        // a result.
        assertEquals("upcoming", shadowOf(stats).getNextStartedActivity().getStringExtra("matchStatus"));
    }

    @Test
    public void topPlayersRankTheBiggestWinners() throws Exception {
        TestSupport.signIn("kiran", "kiran@123");
        // Reached by class name, as an earn offer or a message names it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName("com.quaneno.app.TopPlayers"));
        final TopPlayers top = TestSupport.launch(TopPlayers.class, intent);
        final RecyclerView list = top.findViewById(R.id.topPlayersListRecyclerView);
        idle("the players", () -> list.getChildCount() > 0);
        // The first row is rank 1 with the largest total won.
        assertEquals("1\nVikram Singh\n₹3120\n", TestSupport.visibleTexts(list.getChildAt(0)));
        assertTrue(TestSupport.visibleTexts(list).contains("Ravi Kumar"));
    }

    /* ---------- helpers ---------- */

    /** Signs in and opens PUBG Mobile's screen as its home tile does. */
    static IndividualGameMatches gameScreen(String user) {
        // Every seeded user's password is their user name followed by "@123".
        TestSupport.signIn(user, user + "@123");
        return gameScreen();
    }

    /** Opens PUBG Mobile's screen as its home tile does, for the user signed in. */
    static IndividualGameMatches gameScreen() {
        // The extras match the ones the home tile sends: the display title and the game key.
        Intent intent = new Intent().setClassName("com.quaneno.app", IndividualGameMatches.class.getName())
                .putExtra("game_title", "PUBG Mobile").putExtra("game_name", "pubgmobile");
        return TestSupport.launch(IndividualGameMatches.class, intent);
    }

    /** Opens match details as a list row does, and waits for them. */
    static MatchDetails details(String matchId, String status) {
        Intent intent = new Intent().setClassName("com.quaneno.app", MatchDetails.class.getName())
                .putExtra("match_id", matchId).putExtra("matchStatus", status);
        return details(intent);
    }

    static MatchDetails details(Intent intent) {
        // Waits until the game name is shown, which marks the end of the details load.
        final MatchDetails open = TestSupport.launch(MatchDetails.class, intent);
        idle("the match details", () -> open.findViewById(R.id.gameNameText).isShown());
        return open;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        // Running the looper lets pending fragment transactions finish. The first fragment of the
        // type is returned, and if there is none the test fails.
        TestSupport.idleFor(50);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list row (or card) under root whose title is that text, once it has loaded. */
    static View row(View root, String title) {
        // List rows use R.id.title for their title unless told otherwise.
        return row(root, title, R.id.title);
    }

    static View row(final View root, final String title, final int titleId) {
        // A one-element array lets the polling lambda hand back the view it found.
        final View[] found = new View[1];
        idle("the row " + title, () -> (found[0] = find(root, title, titleId)) != null);
        return found[0];
    }

    /**
     * A RecyclerView is checked only through its attached children. If none matches, it scrolls
     * half a screen on, or back to the top from the end, and returns null, so repeated polls from
     * row() walk the whole list. Other groups are searched depth first, and the first match wins.
     */
    private static View find(View view, String title, int titleId) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                // text returns null for a missing or non-text view, and equals(null) is false, so
                // such rows are skipped.
                if (title.equals(text(list.getChildAt(i), titleId))) return list.getChildAt(i);
            }
            // Scrolls on, as a user would, and back to the top from the end.
            if (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
            else list.scrollToPosition(0);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View in = find(((ViewGroup) view).getChildAt(i), title, titleId);
                if (in != null) return in;
            }
        }
        return null;
    }

    /** The squad grid cell showing that name. */
    static View cellWith(Activity grid, final String name) {
        final RecyclerView cells = grid.findViewById(R.id.recyclerView);
        final View[] found = new View[1];
        idle("the team of " + name, () -> {
            for (int i = 0; i < cells.getChildCount(); i++) {
                // Matching the name plus a newline avoids hitting a longer name that starts with
                // it; without a break, the last matching cell wins.
                if (TestSupport.visibleTexts(cells.getChildAt(i)).contains(name + "\n")) found[0] = cells.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The visible texts of the bottom sheet shown under that tag. */
    static String sheetTexts(AppCompatActivity activity, String tag) {
        TestSupport.idleFor(50);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing tag fails here with the tag named, instead of with a cast or null error.
        assertNotNull("sheet " + tag, sheet);
        return TestSupport.visibleTexts(sheet.getView());
    }

    static String text(Activity activity, int id) {
        // Unlike the View overload, this one fails when the id is missing or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        View v = root.findViewById(id);
        // Returns null when the view is missing or shows no text, so callers can compare without a
        // check first.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    static void idle(String what, Callable<Boolean> condition) {
        // Delegates to TestSupport.idleUntil, which runs the looper until the condition holds.
        TestSupport.idleUntil(what, condition);
    }
}
