/*
 * Exercises Ludo challenges between two accounts, each with its own screens in one Robolectric
 * process, and checks lobbies, rooms, balances and results. Screens are opened through open, which
 * records every controller so the @After method can tear each one down after the test. Changes the
 * other player makes away from these screens go straight to the API through server, while live
 * updates reach open lobbies and rooms over WebSocket frames, so tests wait with idleUntil until a
 * row or text appears. Signing in changes which account the stored balance and later requests
 * belong to, so each balance reading is taken after the matching signIn. Several tests cancel or
 * settle the challenges they create before they end.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;



import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Ludo challenges between meera and arun, each on their own screens in one process; the
 * stand-in relays the screens' WebSocket frames. A tall screen, so that a lobby shows all its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class LudoTest {

    /**
     * Every controller that open built, so that each screen can be closed once the test ends.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Controllers from setup() are resumed, so each one is taken down in lifecycle order:
        // pause, then stop, then destroy.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    @Test
    public void lobbyShowsEachStatusAndPullRefreshes() throws Exception {
        signIn("meera");
        LudoChallengeFragment lobby = lobby();
        String shown = TestSupport.visibleTexts(lobby.getView());
        // Every status label must appear somewhere in the lobby; the failure message carries the
        // whole visible text.
        for (String text : new String[]{"Priya LK", "Join", "Waiting", "PLAYING FOR 10", "CHALLENGE ONGOING", "CHALLENGE IN PROCESS", "WON BY Meera LK"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }

        // Arun's app creates a challenge (no frame reaches this lobby); a pull shows it.
        String id = server("challenge-create.php", "arun", "amount", "10", "challengebyname", "Arun+Fresh", "challengeroomid", "07700031")
                .getString("challengeid");
        TestSupport.pull(lobby.swipeRefreshLayout);
        // Both conditions are needed: the row shows the new challenge, and the refresh indicator
        // going off shows the pull has ended.
        TestSupport.idleUntil("the refreshed lobby", () -> row(lobby.recyclerView, "Arun Fresh") != null && !lobby.swipeRefreshLayout.isRefreshing());
        // Removes the challenge again so it is not left open.
        server("challenge-cancel.php", "arun", "challengeid", id);
    }

    @Test
    public void challengeCreatedOnOneScreenShowsLiveInAnotherLobbyUntilCancelled() {
        signIn("meera");
        LudoChallengeFragment meeraLobby = lobby();
        signIn("arun");
        LudoChallengeFragment arunLobby = lobby();
        // Read after the second sign-in, so it is the creator's balance.
        long before = balance();

        arunLobby.getView().findViewById(R.id.createChallengeBtn).performClick();
        idle();
        CreateLudoChallengeBottomSheet sheet = (CreateLudoChallengeBottomSheet) arunLobby.getParentFragmentManager()
                .findFragmentByTag("createLudoChallengeBottomSheet");
        AutoCompleteTextView amounts = sheet.getView().findViewById(R.id.selectAmountACTV);
        // The drop-down has to be showing before a list position can be chosen; position 1 is the
        // amount whose prize reads ₹45.
        amounts.showDropDown();
        idle();
        amounts.setListSelection(1);
        amounts.performCompletion();
        assertTrue(TestSupport.visibleTexts(sheet.getView()).contains("₹45"));
        sheet.getView().findViewById(R.id.nextBtn).performClick();
        // The amount sheet starts the room screen; create then enters the name and room code.
        JoinLudoChallenge room = create(TestSupport.nextStartedActivity(arunLobby.getActivity()), "Arun Live", "07700001");
        assertEquals("Challenge created. Waiting for an opponent.", ShadowToast.getTextOfLatestToast());
        // The chosen amount charges a 25 stake.
        assertEquals(before - 25, balance());

        // No pull here: the row reaches the other lobby only through the live frame.
        TestSupport.idleUntil("arun's challenge in meera's lobby", () -> row(meeraLobby.recyclerView, "Arun Live") != null);
        String row = TestSupport.visibleTexts(row(meeraLobby.recyclerView, "Arun Live"));
        assertTrue(row, row.contains("PLAY FOR 25") && row.contains("WIN ₹45") && row.contains("Join"));

        room.findViewById(R.id.editRoomID).performClick();
        ((EditText) room.findViewById(R.id.enterRoomID)).setText("07700002");
        room.findViewById(R.id.submitRoomID).performClick();
        // The room code change is confirmed by its toast before the shown code is checked.
        TestSupport.idleUntil("the new room code", () -> "Room code updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("07700002", ((TextView) room.findViewById(R.id.roomID)).getText().toString());

        room.findViewById(R.id.cancelORReportBtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The room screen closes, and the cancellation reaches the other lobby live and removes
        // the row.
        TestSupport.idleUntil("the cancelled challenge gone from meera's lobby",
                () -> room.isFinishing() && row(meeraLobby.recyclerView, "Arun Live") == null);
        assertEquals("Challenge cancelled. ₹25 refunded.", ShadowToast.getTextOfLatestToast());
        // The refund brings the balance back to exactly its starting value.
        assertEquals(before, balance());
    }

    @Test
    public void acceptingJoinsTheRoomAndTellsTheCreatorLive() throws Exception {
        signIn("arun");
        // Opened with the amount already chosen, so only the name and the room code are entered.
        JoinLudoChallenge host = create(new Intent(app(), JoinLudoChallenge.class).putExtra("challengeCreateOrAccept", "CreateChallenge")
                .putExtra("challengeAmount", "10"), "Arun Host", "07700011");
        // Read while the creator's room is showing, before the other account signs in.
        String id = challengeId(host);
        signIn("meera");
        LudoChallengeFragment lobby = lobby();
        long before = balance();

        row(lobby.recyclerView, "Arun Host").findViewById(R.id.joinButton).performClick();
        JoinLudoChallenge join = open(JoinLudoChallenge.class, TestSupport.nextStartedActivity(lobby.getActivity()));
        ((EditText) join.findViewById(R.id.name)).setText("Meera Guest");
        join.findViewById(R.id.submitName).performClick();
        // The copy-room view exists only once the room details are shown, so it being found means
        // the accept went through.
        TestSupport.idleUntil("meera's room", () -> join.findViewById(R.id.copyRoomID) != null);
        assertEquals("Challenge accepted. Join the room now.", ShadowToast.getTextOfLatestToast());
        String room = TestSupport.visibleTexts(join.findViewById(R.id.main_container));
        assertTrue(room, room.contains("07700011") && room.contains("Arun Host") && room.contains("Meera Guest"));
        // Accepting charges the challenge's 10 stake.
        assertEquals(before - 10, balance());
        join.findViewById(R.id.howJoinBtn).performClick();
        idle();
        Fragment howTo = join.getSupportFragmentManager().findFragmentByTag("joinLudoRoomBottomSheet");
        assertTrue(TestSupport.visibleTexts(howTo.getView()).contains("Step 3: Enter the room code shown on the challenge screen."));
        // The rules sheet shows the rules the lobby got from the server; its close control dismisses it.
        join.findViewById(R.id.rulesBtn).performClick();
        idle();
        RulesBottomSheet rules = (RulesBottomSheet) join.getSupportFragmentManager().findFragmentByTag("rulesBottomSheet");
        assertTrue(TestSupport.visibleTexts(rules.getView()).contains("Wrong claims lose the stake."));
        rules.getView().findViewById(R.id.closeBtn).performClick();
        idle();
        assertFalse(rules.isAdded());
        // The acceptance reaches the creator's screen live.
        TestSupport.idleUntil("meera on arun's room screen",
                () -> TestSupport.visibleTexts(host.findViewById(R.id.main_container)).contains("Meera Guest accepted your challenge."));
        TestSupport.idleUntil("the row taken in meera's lobby",
                () -> TestSupport.visibleTexts(row(lobby.recyclerView, "Arun Host")).contains("CHALLENGE ONGOING"));

        // Until she sends its result, meera may not create another challenge.
        LudoChallengeFragment later = lobby();
        later.getView().findViewById(R.id.createChallengeBtn).performClick();
        idle();
        // The pending-challenge notice is shown in the sheet that uses the insufficient-balance
        // tag.
        Fragment pending = later.getParentFragmentManager().findFragmentByTag("insufficientBalanceBottomSheet");
        assertTrue(TestSupport.visibleTexts(pending.getView()).contains("Old Challenge Pending"));

        // Both players report results so the challenge ends; no screenshot path is sent.
        server("challenge-result.php", "meera", "challengeid", id, "result", "lost", "resultss", "");
        server("challenge-result.php", "arun", "challengeid", id, "result", "won", "resultss", "");
    }

    @Test
    public void resultWithScreenshotUploadsAndFinishesTheChallenge() throws Exception {
        // The challenge is created and accepted through the API, so both rooms open straight into
        // an accepted challenge.
        String id = server("challenge-create.php", "arun", "amount", "25", "challengebyname", "Arun+Rival", "challengeroomid", "07700021")
                .getString("challengeid");
        server("challenge-accept.php", "meera", "challengeid", id, "opponentname", "Meera+Ace");
        signIn("arun");
        JoinLudoChallenge arunRoom = room("ChallengeCreator", id, "07700021");
        signIn("meera");
        JoinLudoChallenge meeraRoom = room("ChallengeAcceptor", id, "07700021");

        // The acceptor claims the win, which needs a screenshot.
        LudoResultBottomSheet won = resultSheet(meeraRoom);
        won.getView().findViewById(R.id.iWonRadioBtn).performClick();
        TestSupport.pickImage(meeraRoom, won.getView().findViewById(R.id.uploadImagesLL));
        assertTrue(TestSupport.visibleTexts(won.getView()).contains("1 image picked"));
        // The screenshot is gone by the time the upload runs: the upload fails, its loader closes, the sheet stays.
        won.getView().findViewById(R.id.submitBtn).performClick();
        // Deleted after submit and before the uploads run, so the upload finds no file; the
        // assertion also proves the file was there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "reduced_screenshot.jpg").delete());
        // Uploads wait until this runs them, so the deletion above happens first.
        TestSupport.runUploads();
        TestSupport.idleUntil("the loader closed after the failed upload", () -> !TestSupport.loaderShowing(meeraRoom));
        // A failed upload leaves the result sheet open for another try.
        assertTrue(won.isAdded());

        // Picking the image again writes the file anew, so this upload succeeds.
        TestSupport.pickImage(meeraRoom, won.getView().findViewById(R.id.uploadImagesLL));
        won.getView().findViewById(R.id.submitBtn).performClick();
        TestSupport.runUploads();
        TestSupport.idleUntil("the uploaded result", () -> !won.isAdded());
        assertEquals("Result submitted.", ShadowToast.getTextOfLatestToast());

        LudoResultBottomSheet lost = resultSheet(arunRoom);
        lost.getView().findViewById(R.id.iLostRadioBtn).performClick();
        // A loss is sent without a screenshot.
        lost.getView().findViewById(R.id.submitBtn).performClick();
        TestSupport.idleUntil("arun's result", () -> !lost.isAdded());

        // A fresh room screen, so the finished state comes from reloaded details; the 25 stake
        // wins ₹45.
        JoinLudoChallenge finished = room("ChallengeAcceptor", id, "07700021");
        assertTrue(TestSupport.visibleTexts(finished.findViewById(R.id.main_container)).contains("You Won ₹45!"));
    }

    @Test
    public void myChallengesShowsEachStatusAndOpensOne() {
        signIn("meera");
        MyChallenges mine = open(MyChallenges.class, new Intent(app(), MyChallenges.class));
        // The adapter is set once the challenge list has loaded.
        TestSupport.idleUntil("meera's challenges", () -> mine.adapter != null);
        String shown = TestSupport.visibleTexts(mine.recyclerView);
        for (String text : new String[]{"Waiting", "PLAYING FOR 10", "YOU WON", "YOU LOST", "CANCELLED", "CHALLENGE IN PROCESS"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }

        // Opening the won challenge starts the room screen in the acceptor role.
        row(mine.recyclerView, "YOU WON").performClick();
        Intent opened = TestSupport.nextStartedActivity(mine);
        assertEquals("ChallengeAcceptor", opened.getStringExtra("challengeCreateOrAccept"));
        JoinLudoChallenge room = open(JoinLudoChallenge.class, opened);
        TestSupport.idleUntil("the won challenge", () -> TestSupport.visibleTexts(room.findViewById(R.id.main_container)).contains("You Won ₹45!"));
    }

    @Test
    public void tooLittleBalanceAndAnEmptyNameAreRefused() {
        signIn("meera");
        LudoChallengeFragment lobby = lobby();
        // A challenge whose stake is more than this account's balance.
        row(lobby.recyclerView, "Arun Big").findViewById(R.id.joinButton).performClick();
        idle();
        Fragment sheet = lobby.getParentFragmentManager().findFragmentByTag("insufficientBalanceBottomSheet");
        assertTrue(TestSupport.visibleTexts(sheet.getView()).contains(app().getString(R.string.noBalanceAcceptChallengeText)));
        // The buy button opens the wallet.
        sheet.getView().findViewById(R.id.buyPlaycoinsBtn).performClick();
        assertEquals(MyWallet.class.getName(), TestSupport.nextStartedActivity(lobby.getActivity()).getComponent().getClassName());

        // Opened directly in the accept role, so the name field is still empty when submitted.
        JoinLudoChallenge join = open(JoinLudoChallenge.class, new Intent(app(), JoinLudoChallenge.class)
                .putExtra("challengeCreateOrAccept", "AcceptChallenge").putExtra("challenge_id", "1").putExtra("challengeAmount", "10"));
        join.findViewById(R.id.submitName).performClick();
        TestSupport.idleFor(300);
        // String.valueOf turns a missing error into "null", so that case fails the comparison.
        assertEquals("Please enter your Ludo King Name", String.valueOf(((EditText) join.findViewById(R.id.name)).getError()));
        // The name step is still shown, so the empty name did not go forward.
        assertNotNull(join.findViewById(R.id.submitName));
    }

    @Test
    public void lobbyTheServerRefusesShowsItsEmptyStateUntilAChallengeArrivesLive() throws Exception {
        // With no sign-in the lobby's load is refused and its empty-state text shows.
        LudoChallengeFragment lobby = lobby(); // no one signed in
        assertTrue(TestSupport.visibleTexts(lobby.getView()).contains("No challenges right now. Create one!"));

        signIn("arun");
        JoinLudoChallenge host = create(new Intent(app(), JoinLudoChallenge.class).putExtra("challengeCreateOrAccept", "CreateChallenge")
                .putExtra("challengeAmount", "10"), "Arun Arrives", "07700041");
        TestSupport.idleUntil("arun's challenge in the lobby", () -> row(lobby.recyclerView, "Arun Arrives") != null);
        // Lets the adapter's change reach the empty-state view before checking that it is hidden.
        idle();
        assertFalse(TestSupport.visibleTexts(lobby.getView()).contains("No challenges right now. Create one!"));
        server("challenge-cancel.php", "arun", "challengeid", challengeId(host));
    }

    @Test
    public void challengeThatArrivesBeforeTheLobbyHasLoadedShowsWithTheLoad() throws Exception {
        signIn("meera");
        // Holds background tasks, so the lobby's first load stays unfinished while the socket
        // connects.
        PausedExecutorService loads = TestSupport.holdTasks();
        IndividualGameMatches game = open(IndividualGameMatches.class, new Intent(app(), IndividualGameMatches.class)
                .putExtra("game_name", "ludoking").putExtra("game_title", "Ludo King"));
        TestSupport.idleUntil("the lobby's socket", () -> logged("WSOutput", "Websocket Established Successfully"));

        // Arun's app creates a challenge and tells every lobby, while this lobby's first load still runs.
        String id = server("challenge-create.php", "arun", "amount", "10", "challengebyname", "Arun+Early", "challengeroomid", "07700051")
                .getString("challengeid");
        // A separate socket plays the other player's app and announces the new challenge the way a
        // creating app does; its listener ignores every event.
        WebSocket arun = new OkHttpClient().newWebSocket(new Request.Builder().url("wss://games.example:8443").build(), new WebSocketListener() {
        });
        arun.send(new JSONObject().put("type", "newChallenge").put("challengeID", id).put("challengeStatus", "open")
                .put("challengeByUsername", "arun").put("challengeByIGN", "Arun Early").put("amount", "10").put("winPrize", "18")
                .put("opponentName", "").put("opponentUsername", "").put("challengeRoomID", "").toString());
        // The lobby logs each frame it gets, so finding the id there shows the frame arrived while
        // the load was still held.
        TestSupport.idleUntil("the frame in the lobby", () -> logged("WSOutputMsg", id));
        // Code 1000 is a normal closure.
        arun.close(1000, null);

        // Releases the held load; the row must still show afterwards, so a challenge announced
        // before the load finished is not lost.
        TestSupport.runHeld(loads);
        LudoChallengeFragment lobby = (LudoChallengeFragment) game.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LudoChallengeFragment).findFirst().get();
        TestSupport.idleUntil("the challenge in the loaded lobby", () -> row(lobby.recyclerView, "Arun Early") != null);
        server("challenge-cancel.php", "arun", "challengeid", id);
    }

    /* ---------- helpers ---------- */

    private static boolean logged(String tag, String text) {
        // True when any log line under that tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(String user) {
        // Every account's password is its username followed by "@123".
        TestSupport.signIn(user, user + "@123");
    }

    /** The wallet the app last stored. */
    private static long balance() {
        // A missing value reads as 0.
        return Long.parseLong(app().getSharedPreferences("tempData", Activity.MODE_PRIVATE).getString("balance", "0"));
    }

    /** Another player's app calling the stand-in, for what happens off this test's screens. */
    private static JSONObject server(String file, String user, String... pairs) throws Exception {
        // Requests are made as that user, with an MD5 token of the user's password.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("token", ExtraOperations.md5(user + "@123"));
        // Arguments are key and value in turn; an odd count indexes past the end.
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        JSONObject answer = new JSONObject(new ServiceHandler().getData("https://api.example/api/" + file, params));
        // Any answer without status "1" fails the test, with the whole answer as the message.
        assertEquals(answer.toString(), "1", answer.getString("status"));
        return answer;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The ludoking game's screen as the home screen opens it, once its lobby has loaded. */
    private LudoChallengeFragment lobby() {
        IndividualGameMatches game = open(IndividualGameMatches.class, new Intent(app(), IndividualGameMatches.class)
                .putExtra("game_name", "ludoking").putExtra("game_title", "Ludo King"));
        LudoChallengeFragment lobby = null;
        // The last lobby fragment found is used; without one the wait below throws on null.
        for (Fragment f : game.getSupportFragmentManager().getFragments()) {
            if (f instanceof LudoChallengeFragment) lobby = (LudoChallengeFragment) f;
        }
        // A final copy, so the lambda below can read it.
        LudoChallengeFragment loaded = lobby;
        // Loaded means the adapter exists and the game screen's loader has closed.
        TestSupport.idleUntil("the lobby", () -> loaded.adapter != null && !TestSupport.loaderShowing(game));
        return loaded;
    }

    /** The creator's steps after the amount: the Ludo King name, then the room code, up to the created challenge. */
    private JoinLudoChallenge create(Intent intent, String name, String roomCode) {
        JoinLudoChallenge room = open(JoinLudoChallenge.class, intent);
        ((EditText) room.findViewById(R.id.name)).setText(name);
        room.findViewById(R.id.submitName).performClick();
        // Runs the name step so the room-code field is ready.
        idle();
        ((EditText) room.findViewById(R.id.enterRoomID)).setText(roomCode);
        room.findViewById(R.id.submitRoomID).performClick();
        // The waiting-for-opponent view shows once the challenge has been created.
        TestSupport.idleUntil("the created challenge", () -> room.findViewById(R.id.waitingForOpponentLL).isShown());
        return room;
    }

    /** The id a creator's room screen shows. */
    private static String challengeId(JoinLudoChallenge room) {
        // Drops the prefix, so "Challenge #42" gives "42".
        return ((TextView) room.findViewById(R.id.challengeID)).getText().toString().replace("Challenge #", "");
    }

    /** A player's room screen, opened as the lists open it, once its details have loaded. */
    private JoinLudoChallenge room(String role, String id, String roomCode) {
        JoinLudoChallenge room = open(JoinLudoChallenge.class, new Intent(app(), JoinLudoChallenge.class)
                .putExtra("challengeCreateOrAccept", role).putExtra("challenge_id", id));
        // Done once the shown room code matches and the loader has closed.
        TestSupport.idleUntil("the room's details", () -> ((TextView) room.findViewById(R.id.roomID)).getText().toString().equals(roomCode)
                && !TestSupport.loaderShowing(room));
        return room;
    }

    private static LudoResultBottomSheet resultSheet(JoinLudoChallenge room) {
        // The update button shows the result sheet, which is fetched by its tag after the looper
        // runs.
        room.findViewById(R.id.updateResultBtn).performClick();
        idle();
        return (LudoResultBottomSheet) room.getSupportFragmentManager().findFragmentByTag("ludoResultBottomSheet");
    }


    /** The row of the list that shows the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only rows currently laid out are searched, so a row outside the screen's height is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
