/*
 * Drives the match-joining screens under Robolectric and checks fees, stored balances and the
 * entries a signed-in user sees. Each test signs in, opens a match's details or the game's play
 * list, then clicks views and waits on the main looper until a visible result appears. The helpers
 * open the confirmation screen, the solo join form and the bottom sheets by fragment tag, and fill
 * the duo or squad registration sheet. Balances come either from the confirmation screen's text or
 * from the "balance" string kept in the "tempData" preferences, so each check compares a value
 * read before an action with one read after it.
 */
package com.quaneno.app;

import static com.quaneno.app.MatchesTest.details;
import static com.quaneno.app.MatchesTest.idle;
import static com.quaneno.app.MatchesTest.row;
import static com.quaneno.app.MatchesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining matches (solo form, duo and squad registration) and a user's entries in a match. */
@RunWith(RobolectricTestRunner.class)
public class JoinMatchTest {

    @Test
    public void joiningASoloMatchTakesTheFeeAndShowsTheEntry() {
        TestSupport.signIn("dev", "dev@123");
        final JoinMatchConfirmation confirm = confirmation("11");
        // Read before the join so the fee can be checked as a difference: a shown balance of 100
        // must read 75 afterwards.
        long before = number(text(confirm, R.id.balance));
        // The expected text keeps the leading space the screen puts before the amount.
        assertEquals(" 25", text(confirm, R.id.entryFee));
        Dialog form = joinForm(confirm);
        ((TextView) form.findViewById(R.id.gameID)).setText("Dev_Solo");
        ((TextView) form.findViewById(R.id.characterID)).setText("5123400310");
        form.findViewById(R.id.next).performClick();
        // The confirmation's button changes its label once the join has gone through, so that
        // label is the signal to wait for.
        idle("the join", () -> text(confirm, R.id.next).equals("+ Add New Entry"));
        assertEquals(before - 25, number(text(confirm, R.id.balance)));
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Joined"));

        // Reopened from scratch, so the button label and the entry come from freshly loaded data
        // rather than the screen that made the join.
        MatchDetails again = details("11", "upcoming");
        assertEquals("+ Add New Entry", text(again, R.id.JoinButton));
        assertTrue(TestSupport.visibleTexts(entries(again)).contains("•  Dev_Solo"));
    }

    @Test
    public void theJoinFormRefusesAnEmptyGameUsername() {
        TestSupport.signIn("dev", "dev@123");
        JoinMatchConfirmation confirm = confirmation("11");
        String balance = text(confirm, R.id.balance);
        Dialog form = joinForm(confirm);
        // Submitting with the username field left empty must show the error, keep the form open
        // and leave the balance and the button label unchanged, so nothing was charged.
        form.findViewById(R.id.next).performClick();
        TestSupport.idleFor(300);
        assertEquals("Invalid Game Username. Retry.", text(form.getWindow().getDecorView(), R.id.textError));
        assertTrue(form.isShowing());
        assertEquals(balance, text(confirm, R.id.balance));
        assertEquals("NEXT", text(confirm, R.id.next));
    }

    @Test
    public void tooLittleBalanceOffersAddingMoney() {
        TestSupport.signIn("dev", "dev@123");
        JoinMatchConfirmation confirm = confirmation("17");
        // For this match the fee is more than the balance, so the status text replaces the row
        // holding the next button.
        assertEquals(confirm.getString(R.string.insufficientBalanceText), text(confirm, R.id.statusTextView));
        assertFalse(confirm.findViewById(R.id.nextButtonLL).isShown());
        confirm.findViewById(R.id.addMoneyButton).performClick();
        assertEquals(MyWallet.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // The add-money button both starts the wallet and closes the confirmation screen.
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void joiningADuoMatchChargesTheFeeForEachPlayerAndSharesTheJoin() throws Exception {
        TestSupport.launch(HomeScreen.class, TestSupport.signIn("dev", "dev@123"));
        IndividualGameMatches screen = MatchesTest.gameScreen();
        final PlayFragment play = MatchesTest.fragment(screen, PlayFragment.class);
        View row = row(play.getView(), "Livik Duo Dash");
        // Taken before the join so the reloaded list can be compared with it.
        final int joined = joined(row);
        final long before = balance();
        row.findViewById(R.id.joinButton).performClick();
        View select = sheet(screen, "selectRegistrationBottomSheetPlayScreen");
        assertFalse(select.findViewById(R.id.squadRB).isShown());
        select.findViewById(R.id.duoRB).performClick();
        // Count and fee are separate views; together they read "20 x 2 = 40" for two players at 20
        // each.
        assertEquals("20 x 2 = 40", text(select, R.id.entryFeeCount) + " " + text(select, R.id.entryFee));
        select.findViewById(R.id.continueBtn).performClick();
        View form = sheet(screen, "squadRegistrationBottomSheet");
        assertEquals("Duo Registration", text(form, R.id.title));
        register(form, "Dev_Duo1", "Dev_Duo2");
        // Waits on the stored balance, which drops by the fee for both players.
        idle("the registration", () -> balance() == before - 40);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.okayBtn).isShown());
        Intent joinedShare = TestSupport.share(screen);
        // The shared text is the game's share string followed by the signed-in username.
        assertEquals(screen.getString(R.string.bgmiShareContent) + " dev", joinedShare.getStringExtra(Intent.EXTRA_TEXT));
        TestSupport.assertSharedBanner(joinedShare, R.drawable.bgmi_share_banner, "bgmi_pz.jpg");
        // The row is looked up again in the reloaded list, and its joined count must have grown by
        // the two registered players.
        idle("the reloaded list", () -> joined(row(play.getView(), "Livik Duo Dash")) == joined + 2);
    }

    @Test
    public void joiningASquadFromItsDetailsChargesFourPlayers() {
        TestSupport.signIn("dev", "dev@123");
        JoinMatchConfirmation confirm = confirmation("12");
        final long before = number(text(confirm, R.id.balance));
        assertEquals(" 15 x 4 =  60", text(confirm, R.id.squadEntryFee) + text(confirm, R.id.squadEntryFeeRight));
        // On a squad match the next button opens the registration sheet instead of the solo join
        // form.
        confirm.findViewById(R.id.next).performClick();
        register(sheet(confirm, "squadRegistrationBottomSheet"), "Dev_Sq1", "Dev_Sq2", "Dev_Sq3", "Dev_Sq4");
        idle("the registration", () -> balance() == before - 60);
        assertEquals("JOINED", text(details("12", "upcoming"), R.id.JoinButton));
    }

    @Test
    public void aWrongAccessCodeKeepsTheRegistrationOpen() {
        IndividualGameMatches screen = MatchesTest.gameScreen("dev");
        row(MatchesTest.fragment(screen, PlayFragment.class).getView(), "Squad Sunday").findViewById(R.id.joinButton).performClick();
        View select = sheet(screen, "selectRegistrationBottomSheetPlayScreen");
        // This match takes squads only, so the single-entry choice is hidden and continue goes
        // straight to the squad form.
        assertFalse(select.findViewById(R.id.singleEntryRB).isShown());
        select.findViewById(R.id.continueBtn).performClick();
        View form = sheet(screen, "squadRegistrationBottomSheet");
        ((TextView) form.findViewById(R.id.accessCode)).setText("WRONG1");
        register(form, "Dev_Pv1", "Dev_Pv2", "Dev_Pv3", "Dev_Pv4");
        // String.valueOf keeps the comparison working while no toast has been shown yet.
        idle("the refusal", () -> "Invalid access code.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("squadRegistrationBottomSheet");
        // After the refused code the registration sheet is still showing, so the user can correct
        // it.
        assertTrue(sheet.getDialog().isShowing());
    }

    @Test
    public void editingAnEntryRenamesIt() {
        TestSupport.signIn("kiran", "kiran@123");
        final MatchDetails open = details("11", "upcoming");
        row(entries(open), "•  KiranRao", R.id.ingamename).findViewById(R.id.editButton).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("KiranRao", text(form.getWindow().getDecorView(), R.id.gameID));
        ((TextView) form.findViewById(R.id.gameID)).setText("KiranPro");
        form.findViewById(R.id.next).performClick();
        // The edit is complete once the My Entries sheet has been dismissed; the entries are then
        // reopened to see the new name.
        idle("the edit", () -> open.getSupportFragmentManager().findFragmentByTag("myBidsBottomSheet") == null);
        assertTrue(TestSupport.visibleTexts(entries(open)).contains("•  KiranPro"));
    }

    @Test
    public void cancellingAnEntryRefundsItsFee() {
        TestSupport.signIn("kiran", "kiran@123");
        final long before = balance();
        MatchDetails open = details("11", "upcoming");
        row(entries(open), "•  Kiran Alt", R.id.ingamename).findViewById(R.id.cancelButton).performClick();
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refund is the match's 25 fee, read back from the stored balance.
        idle("the refund", () -> balance() == before + 25);
        assertEquals("Entry cancelled. 25 refunded.", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.visibleTexts(entries(open)).contains("Kiran Alt"));
    }

    /* ---------- helpers ---------- */

    /** Opens the match's details and its join button's confirmation screen. */
    private static JoinMatchConfirmation confirmation(String matchId) {
        MatchDetails open = details(matchId, "upcoming");
        // The join button starts the confirmation screen; that started intent is taken from the
        // shadow and launched as a real activity.
        open.findViewById(R.id.JoinButton).performClick();
        return TestSupport.launch(JoinMatchConfirmation.class, shadowOf(open).getNextStartedActivity());
    }

    private static Dialog joinForm(JoinMatchConfirmation confirm) {
        confirm.findViewById(R.id.next).performClick();
        // Gives the join form's dialog time to appear before it is fetched as the latest dialog.
        TestSupport.idleFor(50);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the My Entries sheet and returns its view once the entries have loaded. */
    private static View entries(final MatchDetails open) {
        open.findViewById(R.id.myEntriesButton).performClick();
        final View sheet = sheet(open, "myBidsBottomSheet");
        final RecyclerView list = sheet.findViewById(R.id.recyclerView);
        // Also returns when the match has no entries, by accepting the shown empty-state text
        // instead of rows.
        idle("the entries", () -> list.getChildCount() > 0 || sheet.findViewById(R.id.noEntriesText).isShown());
        return sheet;
    }

    /** Fills and submits the registration sheet, one player row a step, as it reveals them. */
    private static void register(View form, String... names) {
        // Four rows at most; a fifth name would index past these arrays.
        int[] ign = {R.id.ign1, R.id.ign2, R.id.ign3, R.id.ign4};
        int[] cid = {R.id.characterID1, R.id.characterID2, R.id.characterID3, R.id.characterID4};
        for (int i = 0; i < names.length; i++) {
            ((TextView) form.findViewById(ign[i])).setText(names[i]);
            ((TextView) form.findViewById(cid[i])).setText("51234003" + (20 + i));
            // Each submit reveals the next player's row; the submit after the last name sends the
            // registration.
            form.findViewById(R.id.submitBtn).performClick();
        }
    }

    /** The view of the bottom sheet shown under that tag. */
    private static View sheet(AppCompatActivity activity, String tag) {
        // Lets the fragment transaction that shows the sheet commit; if no sheet has that tag the
        // cast value is null and getView throws.
        TestSupport.idleFor(100);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static int joined(View row) {
        // The size view reads like "12/100"; the part before the slash is the number joined, here
        // 12.
        return Integer.parseInt(text(row, R.id.size).split("/")[0]);
    }

    /** The balance the app keeps, as it reads it. */
    private static long balance() {
        // A missing value reads as an empty string, which makes number throw instead of returning
        // a balance.
        return number(RuntimeEnvironment.getApplication().getSharedPreferences("tempData", Activity.MODE_PRIVATE).getString("balance", ""));
    }

    private static long number(String text) {
        // Trimming lets values shown with a leading space, such as " 25", parse.
        return Long.parseLong(text.trim());
    }
}
