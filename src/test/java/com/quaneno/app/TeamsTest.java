/*
 * Exercises team registration on a tournament screen and the team's own screen end to end under
 * Robolectric, with TestSupport signing in, launching activities, idling and running queued
 * uploads. Every test signs a user in, opens TournamentBaseActivity or MyTeamMatches for a
 * tournament id, and waits in loaded until the data shows and the loader is gone. registerAs and
 * fillSquad reach the bottom sheets by fragment tag, and type fills their fields. Outcomes are
 * read from toasts, the latest dialog, the clipboard, started intents and the visible texts of
 * lists. Two tests hold background tasks with TestSupport.holdTasks to make a response arrive
 * after the screen was recreated or stopped.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Registering a team for a tournament, and the team's own screen. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {


    @Test
    public void teamLogoAsksForStorageAndOpensThePickerOnceAllowed() {
        TournamentBaseActivity cup = tournament("tara", "5");
        View form = registerAs(cup, R.id.createTeam, "createTeamBottomSheet").getView();
        form.findViewById(R.id.avatarRL).performClick();
        // Clicking the logo area asks for storage access before anything is picked.
        ShadowActivity.PermissionsRequest asked = shadowOf(cup).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(cup.getApplication()).grantPermissions(asked.requestedPermissions);
        // Granting only changes the permission state, so the result callback is called by hand to
        // let the activity go on to the picker.
        cup.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        List<String> started = new ArrayList<>();
        // Drains every intent started for a result, since the chooser need not be the only or
        // first one; the list is the failure message.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(cup).getNextStartedActivityForResult()) != null; ) started.add(next.intent.getAction());
        assertTrue(started.toString(), started.contains(Intent.ACTION_CHOOSER));
    }

    @Test
    public void leaderCreatesATeamWithTheAccessCodeAndGetsItsCode() throws Exception {
        TournamentBaseActivity cup = tournament("tara", "5");
        View form = registerAs(cup, R.id.createTeam, "createTeamBottomSheet").getView();
        // Tournament 5 needs an access code, so the sheet shows its field.
        assertTrue(form.findViewById(R.id.accessCodeRL).isShown());
        submitTeam(cup, form, "Red Wolves", "TaraN", "CUP555");
        Dialog prompt = prompt();
        String code = text(prompt.findViewById(R.id.teamCode));
        prompt.findViewById(R.id.copyTeamCode).performClick();
        // The copy button puts exactly the code shown in the prompt on the clipboard.
        assertEquals(code, clipboard());
        // Registering swaps in the my-team button without reloading the tournament screen.
        assertTrue(cup.findViewById(R.id.myTeamBtn).isShown());

        cup.findViewById(R.id.myTeamBtn).performClick();
        MyTeamMatches team = myTeam(TestSupport.nextStartedActivity(cup));
        assertEquals("Red Wolves", text(team.findViewById(R.id.teamName)));
        // The team screen shows the same code the prompt gave, which ties the new team to the
        // created one.
        assertEquals(code, text(team.findViewById(R.id.teamCodeTV)));
    }

    @Test
    public void teamSheetsRefuseAnEmptyNameAWrongAccessCodeAndAnUnknownTeamCode() throws Exception {
        TournamentBaseActivity cup = tournament("omar", "5");
        DialogFragment create = registerAs(cup, R.id.createTeam, "createTeamBottomSheet");
        View form = create.getView();
        form.findViewById(R.id.submitBtn).performClick();
        // An empty name is refused in the field itself, and the next line shows no service was
        // started, so nothing was uploaded.
        assertEquals("Enter Valid Team Name.", String.valueOf(((EditText) form.findViewById(R.id.teamName)).getError()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        submitTeam(cup, form, "Night Owls", "OmarX", "WRONG1");
        // Waits for both the refusal toast and the loader to go, so the sheet check below runs
        // after the whole round trip.
        TestSupport.idleUntil("the refusal", () -> "Wrong access code.".equals(ShadowToast.getTextOfLatestToast()) && !TestSupport.loaderShowing(cup));
        // The sheet stays open after a refusal so the user can correct and resend.
        assertTrue(create.getDialog().isShowing());

        form.findViewById(R.id.closeBtn).performClick();
        DialogFragment join = registerAs(cup, R.id.joinTeam, "joinTeamBottomSheet");
        type(join.getView(), R.id.teamCode, "NOPE99");
        type(join.getView(), R.id.ign, "OmarX");
        type(join.getView(), R.id.characterID, "5123400102");
        join.getView().findViewById(R.id.submitBtn).performClick();
        TestSupport.idleUntil("the refusal", () -> "No team of this tournament has this code.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(join.getDialog().isShowing());
        // After both refusals the register button still shows, so neither sheet registered the
        // user.
        assertTrue(cup.findViewById(R.id.registerBtn).isShown());
    }

    @Test
    public void squadRegistersAllFourPlayersInSteps() throws Exception {
        // Tournament 2 takes a whole squad, so Register opens the full-team sheet that fillSquad
        // fills.
        TournamentBaseActivity invitational = tournament("omar", "2");
        View form = fillSquad(invitational);
        form.findViewById(R.id.submitBtn).performClick();
        // The squad submission queues an upload, and runUploads executes it before the prompt can
        // appear.
        TestSupport.runUploads();
        Dialog prompt = prompt();
        // A squad registration's prompt hides the team-code block that a created team's prompt
        // shows.
        assertFalse(prompt.findViewById(R.id.teamCodeRL).isShown());
        assertTrue(text(prompt.findViewById(R.id.statusMessage)).startsWith("You've successfully joined this tournament with your team."));
        assertTrue(invitational.findViewById(R.id.myTeamBtn).isShown());

        invitational.findViewById(R.id.myTeamBtn).performClick();
        MyTeamMatches team = myTeam(TestSupport.nextStartedActivity(invitational));
        assertEquals("Fire Hawks", text(team.findViewById(R.id.teamName)));
        // Four filled player blocks give the four players counted here.
        assertEquals("4 Players", text(team.findViewById(R.id.teamPlayerCount)));
    }

    @Test
    public void squadUploadErrorTakesTheLoaderDownAndSaysSo() throws Exception {
        TournamentBaseActivity invitational = tournament("tara", "2");
        View form = fillSquad(invitational);
        form.findViewById(R.id.submitBtn).performClick();
        // Lets the submission start so the loader is already up before the file is removed under
        // it.
        TestSupport.idleFor(100);
        assertTrue(TestSupport.loaderShowing(invitational));
        // The picked logo is gone by the time the upload runs, so the upload fails, after its retries.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "reduced_screenshot.jpg").delete());
        TestSupport.runUploads();
        TestSupport.idleUntil("the loader to go", () -> !TestSupport.loaderShowing(invitational));
        assertEquals("Something went wrong...", ShadowToast.getTextOfLatestToast());
        // The form is still shown after the failure, so the user can send again.
        assertTrue(form.isShown());
    }

    @Test
    public void joinThatEndsAfterTheScreenIsMadeAgainLeavesTheNewScreenItsSheet() {
        TestSupport.signIn("omar", "omar@123");
        // Started through a controller rather than launch, so that recreate can be called on it
        // below.
        ActivityController<TournamentBaseActivity> screen = TestSupport.start(TournamentBaseActivity.class,
                new Intent().putExtra("tournament_id", "5").putExtra("tournament_status", "open"));
        View form = registerAs(loaded(screen.get()), R.id.joinTeam, "joinTeamBottomSheet").getView();
        type(form, R.id.teamCode, "NOPE99");
        type(form, R.id.ign, "OmarX");
        type(form, R.id.characterID, "5123400102");
        // Holds background tasks from here, so the join request's response can only arrive after
        // the recreate.
        PausedExecutorService requests = TestSupport.holdTasks();
        form.findViewById(R.id.submitBtn).performClick();
        screen.recreate();
        // Releases the held request, whose response now reaches a screen instance that no longer
        // exists.
        TestSupport.runHeld(requests);
        TestSupport.idleFor(300);
        // The recreated activity restored the sheet under the same tag, and the late response must
        // not take it or its view away.
        assertNotNull(sheet(screen.get(), "joinTeamBottomSheet").getView());
    }

    @Test
    public void playerJoinsATeamByItsCode() {
        TournamentBaseActivity brawl = tournament("tara", "6");
        View form = registerAs(brawl, R.id.joinTeam, "joinTeamBottomSheet").getView();
        type(form, R.id.teamCode, "WOLF55");
        type(form, R.id.ign, "TaraN");
        type(form, R.id.characterID, "5123400101");
        form.findViewById(R.id.submitBtn).performClick();
        Dialog prompt = prompt();
        // The success toast names the joined team, and the prompt title confirms the join.
        assertEquals("You joined Weekend Wolves.", ShadowToast.getTextOfLatestToast());
        assertEquals("Team Joined Successfully", text(prompt.findViewById(R.id.statusTitle)));
        assertTrue(brawl.findViewById(R.id.myTeamBtn).isShown());

        // This prompt button opens the team screen, which then lists the joining player's game
        // name.
        prompt.findViewById(R.id.shareEarnBtn).performClick();
        MyTeamMatches team = myTeam(TestSupport.nextStartedActivity(brawl));
        assertEquals("Weekend Wolves", text(team.findViewById(R.id.teamName)));
        assertTrue(TestSupport.visibleTexts(team.findViewById(R.id.recyclerView)).contains("TaraN"));
    }

    @Test
    public void myTeamShowsTheTeamItsPlayersAndMatchesAndSharesItsCode() {
        TournamentBaseActivity finals = tournament("tara", "4");
        finals.findViewById(R.id.myTeamBtn).performClick();
        MyTeamMatches team = myTeam(TestSupport.nextStartedActivity(finals));
        assertEquals("TITAN3", text(team.findViewById(R.id.teamCodeTV)));
        // Tournament 4's team has three players, and this user leads it, so the edit and delete
        // buttons show.
        assertEquals("3 Players", text(team.findViewById(R.id.teamPlayerCount)));
        assertTrue(team.findViewById(R.id.teamEditButton).isShown() && team.findViewById(R.id.teamDeleteButton).isShown());
        String players = TestSupport.visibleTexts(team.findViewById(R.id.recyclerView));
        // A game name with a non-ASCII character is expected to show exactly as stored.
        assertTrue(players, players.contains("TaraN") && players.contains("Omar★X"));
        String matches = TestSupport.visibleTexts(team.findViewById(R.id.matchesRecyclerView));
        // Each title is matched with the newline after it in visibleTexts' output, so a title
        // cannot match inside a longer text; each match's status marker is checked as well.
        assertTrue(matches, matches.contains("Final Day 1\n") && matches.contains("• Live") && matches.contains("5550001")
                && matches.contains("Final Day 2\n") && matches.contains("• Upcoming"));

        team.findViewById(R.id.copyBtnLL).performClick();
        assertEquals("TITAN3", clipboard());
        team.findViewById(R.id.shareBtnLL).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the send intent carrying the share text.
        Intent share = TestSupport.nextStartedActivity(team).getParcelableExtra(Intent.EXTRA_INTENT);
        // The team's name as shown: another test of this class renames the team.
        assertEquals("Join my team " + text(team.findViewById(R.id.teamName)) + " in Winter Clash Finals with team code TITAN3.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leaderRenamesTheTeamWithAndWithoutANewLogo() throws Exception {
        MyTeamMatches team = myTeam("tara", "4");
        // Without a new logo the rename needs no upload, so only idling is needed before the name
        // changes.
        editTeam(team, "Titans United").findViewById(R.id.submitBtn).performClick();
        TestSupport.idleUntil("the new name", () -> text(team.findViewById(R.id.teamName)).equals("Titans United"));
        assertEquals("Team updated.", ShadowToast.getTextOfLatestToast());

        View form = editTeam(team, "Titans Reborn");
        TestSupport.pickImage(team, form.findViewById(R.id.avatarRL));
        form.findViewById(R.id.submitBtn).performClick();
        // With a logo the edit goes through an upload, and the new name is sent along with it.
        TestSupport.runUploads();
        TestSupport.idleUntil("the name sent with the logo", () -> text(team.findViewById(R.id.teamName)).equals("Titans Reborn"));
    }

    @Test
    public void leaderEditsAPlayersGameNameAndCharacterId() {
        TestSupport.signIn("tara", "tara@123");
        // Kept as a controller so the screen can be paused and stopped while the refused request
        // is held.
        ActivityController<MyTeamMatches> screen = TestSupport.start(MyTeamMatches.class, new Intent().putExtra("tournament_id", "4"));
        MyTeamMatches team = loaded(screen.get());
        // row only finds players whose rows are currently laid out in the list.
        row(team, "ZedFox").findViewById(R.id.editButton).performClick();
        TestSupport.idleFor(100);
        View form = sheet(team, "editPlayerDetailsBottomSheet").getView();
        type(form, R.id.ign, "ZedNova");
        type(form, R.id.characterID, "5123400199");
        form.findViewById(R.id.submitBtn).performClick();
        TestSupport.idleUntil("the edited player", () -> TestSupport.visibleTexts(team.findViewById(R.id.recyclerView)).contains("ZedNova"));
        assertEquals("Player details updated.", ShadowToast.getTextOfLatestToast());
        // The edited row shows the new character ID next to the new game name.
        assertTrue(TestSupport.visibleTexts(row(team, "ZedNova")).contains("5123400199"));

        // Again once the session has run out, and the user leaves the app before the refusal comes: it still shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("tempData", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        row(team, "ZedNova").findViewById(R.id.editButton).performClick();
        TestSupport.idleFor(100);
        form = sheet(team, "editPlayerDetailsBottomSheet").getView();
        PausedExecutorService requests = TestSupport.holdTasks();
        form.findViewById(R.id.submitBtn).performClick();
        // The screen is stopped while the request is held, so the refusal arrives with the app in
        // the background.
        screen.pause().stop();
        TestSupport.runHeld(requests);
        TestSupport.idleUntil("the refusal", () -> "You cannot edit this player.".equals(ShadowToast.getTextOfLatestToast()));
        screen.start().resume();
        // Once the screen is back, the edit sheet is gone: the refusal removed it even though it
        // came while the screen was stopped.
        assertNull(sheet(team, "editPlayerDetailsBottomSheet"));
    }

    @Test
    public void leaderRemovesAPlayerThenDeletesTheTeam() {
        MyTeamMatches team = myTeam("omar", "1");
        assertEquals("2 Players", text(team.findViewById(R.id.teamPlayerCount)));
        // The leader's own row has no remove button, so a leader cannot remove themself.
        assertFalse(row(team, "OmarX").findViewById(R.id.removeButton).isShown());
        row(team, "SamK").findViewById(R.id.removeButton).performClick();
        // Removal waits for the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count switches to the singular form at one player.
        TestSupport.idleUntil("one player left", () -> text(team.findViewById(R.id.teamPlayerCount)).equals("1 Player"));
        assertEquals("SamK was removed from the team.", ShadowToast.getTextOfLatestToast());

        team.findViewById(R.id.teamDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the team starts the tournament screen again, carrying the tournament id back.
        Intent back = TestSupport.nextStartedActivity(team);
        assertEquals("Team deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", back.getStringExtra("tournament_id"));
        TournamentBaseActivity tournament = loaded(TestSupport.launch(TournamentBaseActivity.class, back));
        // With the team gone, the tournament offers registration again.
        assertTrue(tournament.findViewById(R.id.registerBtn).isShown());
    }

    /** The tournament's screen for the user, opened as the lists open it, once its details have loaded. */
    private static TournamentBaseActivity tournament(String user, String id) {
        // Every test user's password is the user name followed by @123.
        TestSupport.signIn(user, user + "@123");
        return loaded(TestSupport.launch(TournamentBaseActivity.class,
                new Intent().putExtra("tournament_id", id).putExtra("tournament_status", "open")));
    }

    private static TournamentBaseActivity loaded(TournamentBaseActivity tournament) {
        // The ViewPager gets its adapter only once the tournament details have arrived, and the
        // loader must be down as well, before the screen can be clicked.
        TestSupport.idleUntil("the tournament", () -> ((ViewPager) tournament.findViewById(R.id.viewPager)).getAdapter() != null
                && !TestSupport.loaderShowing(tournament));
        return tournament;
    }

    /** Register, then the option of the registration sheet; returns the sheet that opens. */
    private static DialogFragment registerAs(TournamentBaseActivity tournament, int option, String tag) {
        // Register opens a registration-type sheet first, and the wanted option opens the real
        // one; the short idles let each sheet's fragment commit before it is looked up by tag.
        tournament.findViewById(R.id.registerBtn).performClick();
        TestSupport.idleFor(100);
        sheet(tournament, "SelectTeamRegistrationTypeBottomSheet").getView().findViewById(option).performClick();
        TestSupport.idleFor(100);
        return sheet(tournament, tag);
    }

    /** The team sheet filled in, the logo picked, and sent: the upload it starts is run. */
    private void submitTeam(FragmentActivity screen, View form, String name, String ign, String accessCode) throws Exception {
        type(form, R.id.teamName, name);
        type(form, R.id.ign, ign);
        // Every team created through this helper uses the same character ID; only the name, game
        // name and access code vary.
        type(form, R.id.characterID, "5123400100");
        type(form, R.id.accessCode, accessCode);
        TestSupport.pickImage(screen, form.findViewById(R.id.avatarRL));
        form.findViewById(R.id.submitBtn).performClick();
        // The logo makes the submission an upload, which runs only when runUploads executes it.
        TestSupport.runUploads();
    }

    /** Register on a whole-squad tournament: the sheet, filled step by step, its button now reading SUBMIT. */
    private static View fillSquad(TournamentBaseActivity tournament) {
        tournament.findViewById(R.id.registerBtn).performClick();
        TestSupport.idleFor(100);
        View form = sheet(tournament, "createFullTeamBottomSheet").getView();
        type(form, R.id.teamName, "Fire Hawks");
        type(form, R.id.accessCode, "FFINV");
        TestSupport.pickImage(tournament, form.findViewById(R.id.avatarRL));
        assertEquals("NEXT", text(form.findViewById(R.id.submitBtnText)));
        // Each row lists a player's block, then its game-name field, then its character-ID field.
        int[][] players = {{R.id.playerDetailsRL, R.id.ign, R.id.characterID}, {R.id.playerDetailsRL2, R.id.ign2, R.id.characterID2},
                {R.id.playerDetailsRL3, R.id.ign3, R.id.characterID3}, {R.id.playerDetailsRL4, R.id.ign4, R.id.characterID4}};
        // Each NEXT click moves the form on one step: the first one from the team details to
        // player 1, the fourth to player 4.
        for (int i = 0; i < players.length; i++) {
            form.findViewById(R.id.submitBtn).performClick();
            assertTrue(form.findViewById(players[i][0]).isShown());
            type(form, players[i][1], "Hawk" + (i + 1));
            // Character IDs come out as 512340031 for player 1 up to 512340034 for player 4.
            type(form, players[i][2], "51234003" + (i + 1));
        }
        // After the fourth player the button turns into SUBMIT, and the caller's click then sends
        // the squad.
        assertEquals("SUBMIT", text(form.findViewById(R.id.submitBtnText)));
        return form;
    }

    /** The team's screen, opened for the user as the tournament screen opens it, once it has loaded. */
    private static MyTeamMatches myTeam(String user, String tournamentId) {
        TestSupport.signIn(user, user + "@123");
        return myTeam(new Intent().putExtra("tournament_id", tournamentId));
    }

    private static MyTeamMatches myTeam(Intent intent) {
        return loaded(TestSupport.launch(MyTeamMatches.class, intent));
    }

    private static MyTeamMatches loaded(MyTeamMatches team) {
        // The team screen counts as loaded once its main layout shows and the loader is gone.
        TestSupport.idleUntil("the team", () -> team.findViewById(R.id.mainLayout).isShown() && !TestSupport.loaderShowing(team));
        return team;
    }

    /** The team edit sheet, with the name typed in. */
    private static View editTeam(MyTeamMatches team, String name) {
        team.findViewById(R.id.teamEditButton).performClick();
        TestSupport.idleFor(100);
        View form = sheet(team, "editTeamBottomSheet").getView();
        type(form, R.id.teamName, name);
        return form;
    }

    /** The team prompt, once it shows. */
    private static Dialog prompt() {
        // Waits for a showing dialog that holds statusTitle, so a different dialog that happens to
        // be the latest does not count as the prompt.
        TestSupport.idleUntil("the team prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.statusTitle) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static DialogFragment sheet(FragmentActivity screen, String tag) {
        // Returns null when no fragment has that tag, which the edit-player test relies on.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The player row of the team screen that shows the game name. */
    private static View row(MyTeamMatches team, String ign) {
        RecyclerView players = team.findViewById(R.id.recyclerView);
        for (int i = 0; i < players.getChildCount(); i++) {
            if (text(players.getChildAt(i).findViewById(R.id.ign)).equals(ign)) return players.getChildAt(i);
        }
        // Fails the test when no row shows the game name, including when the row is scrolled out
        // of the list.
        throw new AssertionError("no player " + ign);
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(View view) {
        // Throws ClassCastException when the view is not a TextView, which makes a wrong id fail
        // fast.
        return ((TextView) view).getText().toString();
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Fails with a NullPointerException when nothing has been copied yet.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
