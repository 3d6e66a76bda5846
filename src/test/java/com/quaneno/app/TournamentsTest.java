/*
 * Drives the tournament and match screens under Robolectric for the user tara. Each test signs in
 * through TestSupport.signIn, then launches a screen from an intent that carries a tournament or
 * match id and a status string, and checks what the backend's answers make visible. The backend's
 * data decides what each list, tab and dialog shows. Private helpers at the end do the waiting and
 * searching: row polls through idleUntil until a bound row has the wanted title, fragment and
 * loading scan the screen's support fragments, find walks a view tree, and text reads a TextView
 * by id.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tournament lists, a tournament's screen, and a match's screen in the new design. */
@RunWith(RobolectricTestRunner.class)
public class TournamentsTest {

    @Test
    public void tournamentRowsShowRegisterStateAndOpenTheTournament() {
        // signIn returns the intent FirstScreen started, and launch opens it as HomeScreen, with
        // tara's username already stored in tempData.
        HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("tara", "tara@123"));
        RecyclerView homeRows = home.findViewById(R.id.tournamentsRecyclerView);
        // row only sees rows the RecyclerView has attached as children, so a row laid out off
        // screen would never be found and the wait would time out after 30 s.
        View proLeague = row(homeRows, "BGMI Pro League Season 2");
        assertEquals("₹50", text(proLeague, R.id.registerButton));
        // tara's team plays Winter Clash Finals, which is under way: the home row keeps its button hidden.
        assertFalse(row(homeRows, "Winter Clash Finals").findViewById(R.id.registerButton).isShown());
        // The tap goes to the card's top area, not the register button, and the tournament id
        // travels as a string extra, so the check compares against "1", not an int.
        proLeague.findViewById(R.id.mainCardTop).performClick();
        Intent opened = TestSupport.nextStartedActivity(home);
        assertEquals(TournamentBaseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("tournament_id"));

        // The game card sits in the home screen's second list; Robolectric only records the
        // started intent, so launch opens IndividualGameMatches from it by hand.
        row((RecyclerView) home.findViewById(R.id.recyclerView), "BGMI Tournaments").findViewById(R.id.mainCardTop).performClick();
        IndividualGameMatches game = TestSupport.launch(IndividualGameMatches.class, TestSupport.nextStartedActivity(home));
        RecyclerView rows = game.findViewById(R.id.recyclerView);
        assertEquals("Register", text(row(rows, "Free Fire Invitational"), R.id.registerButton));
        assertEquals("₹100", text(row(rows, "BGMI Monsoon Cup"), R.id.registerButton));
        View winterClash = row(rows, "Winter Clash Finals");
        assertEquals("REGISTERED", text(winterClash, R.id.registerButton));
        // On a registered row the button does not register again: tapping it opens the tournament,
        // passing the status "ongoing" along with the id.
        winterClash.findViewById(R.id.registerButton).performClick();
        opened = TestSupport.nextStartedActivity(game);
        assertEquals("4", opened.getStringExtra("tournament_id"));
        assertEquals("ongoing", opened.getStringExtra("tournament_status"));
    }

    @Test
    public void tournamentScreenShowsItsPagesAndRegister() {
        // Only the stored sign-in matters here; the intent signIn returns is ignored and the
        // tournament is launched directly.
        TestSupport.signIn("tara", "tara@123");
        TournamentBaseActivity tournament = TestSupport.launch(TournamentBaseActivity.class,
                new Intent().putExtra("tournament_id", "1").putExtra("tournament_status", "open"));
        TabLayout tabs = tournament.findViewById(R.id.tabLayout);
        // The tabs arrive only after the tournament's pages load, and the loading dialog is a
        // CatLoadingView fragment, so waiting for three tabs and for that fragment to be gone
        // means the load has finished.
        TestSupport.idleUntil("the pages", () -> tabs.getTabCount() == 3 && !loading(tournament));
        assertEquals("Overview", tabs.getTabAt(0).getText());
        assertEquals("Schedule", tabs.getTabAt(1).getText());
        assertEquals("Rules", tabs.getTabAt(2).getText());
        // Robolectric's WebView fetches nothing; getLastLoadedUrl only records the URL the
        // overview page was given, built from tournament_id 1.
        WebView page = fragment(tournament, PagesTournamentFragment.class).getView().findViewById(R.id.webView);
        assertEquals("https://tournaments.example/tournament/overview.php?tournament_id=1", shadowOf(page).getLastLoadedUrl());
        assertTrue(tournament.findViewById(R.id.registerBtn).isShown());
        assertFalse(tournament.findViewById(R.id.myTeamBtn).isShown());
    }

    @Test
    public void tournamentNotYetOpenCountsDownToRegistration() {
        TestSupport.signIn("tara", "tara@123");
        TournamentBaseActivity tournament = TestSupport.launch(TournamentBaseActivity.class,
                new Intent().putExtra("tournament_id", "3").putExtra("tournament_status", "upcoming"));
        TestSupport.idleUntil("the countdown", () -> tournament.findViewById(R.id.registerCountDown).isShown());
        // The countdown is checked only against a pattern, so the exact time left when it is read
        // does not matter.
        String left = text(tournament.getWindow().getDecorView(), R.id.registrationTimer);
        assertTrue(left, left.matches("[12]d : \\d+h : \\d+m : \\d+s"));
        assertFalse(tournament.findViewById(R.id.registerBtn).isShown());
    }

    @Test
    public void matchTabsShowPrizesVideoRoomTeamsAndRules() {
        // match signs in, opens match 52 as ongoing and returns once the overview title is filled.
        TournamentDetails match = match("52", "ongoing");
        View overview = fragment(match, OverviewTournamentFragment.class).getView();
        RecyclerView prizes = overview.findViewById(R.id.recyclerView);
        assertEquals(3, prizes.getAdapter().getItemCount());
        // visibleTexts covers only shown rows, so the prize name and amount must be on a row that
        // is on screen.
        String prizeTexts = TestSupport.visibleTexts(prizes);
        assertTrue(prizeTexts, prizeTexts.contains("Winning squad") && prizeTexts.contains("1000"));

        View player = overview.findViewById(R.id.youtube_player_view);
        assertTrue(player.isShown());
        // Android answers the player's connectivity listener with its sticky broadcast; then the player page
        // reports the IFrame API ready, and the app loads its video.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleFor(100);
        // find returns the first WebView met depth-first under the player view, which is the page
        // hosting the player.
        WebView playerPage = find(player, WebView.class);
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(playerPage).getJavascriptInterface("YouTubePlayerBridge");
        // The two bridge calls play the player page's side in that order, API ready first, then
        // player ready; after them the app's loadVideo call reaches the WebView as a loaded URL,
        // which is what the wait checks.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        TestSupport.idleUntil("the video", () -> shadowOf(playerPage).getLastLoadedUrl().contains("loadVideo('PrLgQual001'"));

        // An ongoing match shows its room details in a dialog, so the latest dialog is read for
        // title, room id and slot.
        Dialog room = ShadowDialog.getLatestDialog();
        assertTrue(room.isShowing());
        assertEquals("BGMI Tournaments Custom Details", text(room.getWindow().getDecorView(), R.id.title));
        assertEquals("8812345", text(room.getWindow().getDecorView(), R.id.roomIDValue));
        assertEquals("3", text(room.getWindow().getDecorView(), R.id.slotValue));

        View teams = fragment(match, TeamsTournamentFragment.class).getView();
        // The teams list loads on its own, so the wait is for exactly one bound row before it is
        // read.
        TestSupport.idleUntil("the teams", () -> ((RecyclerView) teams.findViewById(R.id.recyclerView)).getChildCount() == 1);
        View team = ((RecyclerView) teams.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("Tara Nair", text(team, R.id.full_name));
        // Four in-game names are joined with single spaces; the last name, "Kabir X", has a space
        // of its own, so the expected string has five words for four names.
        assertEquals("TaraN OmarX ZedFox Kabir X", text(team, R.id.game_name) + " " + text(team, R.id.game_name2) + " "
                + text(team, R.id.game_name3) + " " + text(team, R.id.game_name4));
        // The two texts are joined with no separator, so the " / " must already be inside one of
        // them, giving "4 / 64".
        assertEquals("4 / 64", text(teams, R.id.totalParticipantsText) + text(teams, R.id.totalSpotsText));

        View rules = fragment(match, RulesTournamentFragment.class).getView();
        // The rules arrive after the other tabs, so the wait looks for one known sentence rather
        // than counting views.
        TestSupport.idleUntil("the rules", () -> TestSupport.visibleTexts(rules).contains("Squads are seated by slot number."));
    }

    @Test
    public void matchInTheNewDesignJoinsListsEntriesSpectatesAndPlays() {
        TournamentDetails upcoming = match("51", "upcoming");
        assertEquals("+ Add New Entry", text(upcoming.getWindow().getDecorView(), R.id.JoinButton));
        upcoming.findViewById(R.id.JoinButton).performClick();
        // The idle lets the fragment transaction commit; before it, findFragmentByTag would still
        // return null.
        TestSupport.idleFor(100);
        assertTrue(((SelectRegistrationBottomSheet) upcoming.getSupportFragmentManager()
                .findFragmentByTag("selectRegistrationBottomSheet")).getDialog().isShowing());

        upcoming.findViewById(R.id.myEntriesButton).performClick();
        // The entries sheet is tagged "myBidsBottomSheet", and its list fills later, so the wait
        // is for tara's in-game name.
        TestSupport.idleUntil("tara's entry", () -> TestSupport.visibleTexts(((MyEntriesBottomSheet) upcoming.getSupportFragmentManager()
                .findFragmentByTag("myBidsBottomSheet")).getView()).contains("TaraN"));

        // A second sign-in and screen; shadowOf(live) keeps its own started intents, so nothing
        // from the upcoming screen gets in the way.
        TournamentDetails live = match("52", "ongoing");
        assertFalse(live.findViewById(R.id.JoinButton).isShown());
        live.findViewById(R.id.spectateButton).performClick();
        // Spectating opens the same video id the player loaded, as a link.
        assertEquals("https://youtu.be/PrLgQual001", TestSupport.nextStartedActivity(live).getDataString());
        live.findViewById(R.id.playButton).performClick();
        // No other app is installed under Robolectric, so Play first shows the toast and then
        // opens a store listing ending in the game's package id.
        assertEquals("BGMI Tournaments is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.nextStartedActivity(live).getDataString().endsWith("id=com.pubg.imobile"));
    }

    /** A match's screen in the new design, opened for tara as the match lists open it, once its overview has loaded. */
    private static TournamentDetails match(String id, String status) {
        TestSupport.signIn("tara", "tara@123");
        TournamentDetails match = TestSupport.launch(TournamentDetails.class,
                new Intent().putExtra("match_id", id).putExtra("matchStatus", status));
        // An empty title means the overview has not loaded yet; a null view throws, which
        // idleUntil also counts as not yet.
        TestSupport.idleUntil("the overview", () -> !text(fragment(match, OverviewTournamentFragment.class).getView(), R.id.title).isEmpty());
        return match;
    }

    /** The row of the list whose title is the text, once it is there. */
    private static View row(RecyclerView list, String title) {
        // The lambda cannot assign a local variable, so the found row goes out through a
        // one-element array.
        View[] found = new View[1];
        TestSupport.idleUntil("the row " + title, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView titleView = list.getChildAt(i).findViewById(R.id.title);
                // Rows in a game's list name their title view gameTitle, not title; a row with
                // neither throws, which idleUntil takes as not yet.
                if (titleView == null) titleView = list.getChildAt(i).findViewById(R.id.gameTitle);
                // The loop does not stop at a match, so if two rows share a title the later one is
                // returned.
                if (title.equals(titleView.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View root, int id) {
        // A missing id or a view that is not a TextView throws here, and inside idleUntil that
        // counts as not yet.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        // Returns the first added fragment of the type; the AssertionError is an Error, not an
        // Exception, so idleUntil does not catch it and the test fails at once.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean loading(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.roger.catloadinglibrary.CatLoadingView) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // The root is tested before its children, and null comes back only when no view in the
        // tree has the type.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
