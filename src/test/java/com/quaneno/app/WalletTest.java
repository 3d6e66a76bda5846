/*
 * Robolectric tests drive the app's wallet screens through their views: each test signs a user in,
 * launches a screen, clicks or types into views, then polls until the expected text, toast, list
 * row or stored preference appears. Balances are read back from the "tempData" shared preferences
 * through balance(), which keeps only the last run of digits, so every stored format compares as a
 * number. row(), waitForText() and waitForToast() all wrap TestSupport.idleUntil, so asynchronous
 * replies are awaited rather than assumed. page() must run before a My Wallet tab's views are
 * used, because it selects the tab and idles first. Payment answers are switched to paid only
 * inside try blocks and switched back in finally, so later tests get unpaid answers again.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.paytm.pgsdk.PaytmPGService;

import instamojo.library.InstamojoPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The wallet hub, My Wallet (add money, withdraw, transactions), redeeming rewards and their history,
 * and scratch cards. Users zoya and ishan. A tall screen, so that whole lists are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WalletTest {

    @Test
    public void walletHubShowsTheBalanceAndOpensAddMoneyRedeemAndTransactions() {
        // The hub's balance text must equal the stored preference string as it stands, not a
        // parsed number.
        NewWallet hub = open("zoya", NewWallet.class);
        assertEquals(prefs().getString("balance", null), text(hub, R.id.walletBalance));
        // The two arrays are parallel: the button at each index must open the screen at the same
        // index, and getNextStartedActivity takes each click's intent off the queue in turn.
        int[] buttons = {R.id.buyCoins, R.id.redeemCoins, R.id.transactions};
        Class<?>[] screens = {MyWallet.class, RedemptionZone.class, Transactions.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myWalletOpenedFromAMessageShowsItsTransactionsTab() {
        TestSupport.signIn("ishan", "ishan@123");
        // The extra marks a launch from a notification, which must select tab index 2, the
        // transactions list, instead of the first tab.
        MyWallet wallet = TestSupport.launch(MyWallet.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWallet.class).putExtra("intentFromNotification", true));
        assertEquals(prefs().getString("balance", null), text(wallet, R.id.walletBalance));
        assertEquals(2, ((ViewPager) wallet.findViewById(R.id.viewPager)).getCurrentItem());
        // Each expected text ends in a newline, so "+ 1350\n" cannot match inside a longer amount
        // such as "+ 13500".
        row((RecyclerView) page(wallet, 2).findViewById(R.id.txnListRecyclerView), "Added money\n", "+ 1350\n");
    }

    @Test
    public void addMoneyByPaytmCreditsTheAmountOnlyWhenPaid() {
        MyWallet wallet = open("zoya", MyWallet.class);
        long before = balance();
        // The shown text is kept so the unpaid attempt can be checked to leave it unchanged.
        String shown = text(wallet, R.id.walletBalance);
        addMoney(wallet, "100");
        // The latest dialog after the click is taken as the order's progress dialog, and its
        // closing marks the end of the unpaid attempt.
        final Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil("the order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // A further 300 ms idle gives any late balance update time to appear before asserting that
        // none did.
        TestSupport.idleFor(300);
        assertEquals(shown, text(wallet, R.id.walletBalance));

        // With paid answers the second attempt must raise the balance by exactly 100, e.g. a
        // stored 1000 must end as "₹ 1100".
        PaytmPGService.setAnswerPaid(true);
        try {
            addMoney(wallet, "100");
            waitForText((TextView) wallet.findViewById(R.id.walletBalance), "₹ " + (before + 100));
        } finally {
            PaytmPGService.setAnswerPaid(false);
        }
        // In this flow the stored balance keeps the "₹ " prefix, so it is compared as a whole
        // string.
        assertEquals("₹ " + (before + 100), prefs().getString("balance", null));
    }

    @Test
    public void addMoneyByInstamojoSaysWhenUnpaidAndCreditsWhenPaid() {
        MyWallet wallet = open("ishan", MyWallet.class);
        long before = balance();
        String shown = text(wallet, R.id.walletBalance);
        addMoney(wallet, "200");
        // An unpaid attempt here ends in a toast rather than a closing dialog, so the toast is
        // what is awaited.
        waitForToast("Failed: Payment not completed");
        assertEquals(shown, text(wallet, R.id.walletBalance));

        InstamojoPay.setAnswerPaid(true);
        try {
            addMoney(wallet, "200");
            waitForText((TextView) wallet.findViewById(R.id.walletBalance), "₹ " + (before + 200));
        } finally {
            InstamojoPay.setAnswerPaid(false);
        }
        // The credit is checked after a fresh sign-in, from the stored balance, not only from the
        // screen.
        TestSupport.signIn("ishan", "ishan@123");
        assertEquals(before + 200, balance());
    }

    @Test
    public void withdrawalTakesTheAmountAndShowsInTheTransactions() {
        MyWallet wallet = open("zoya", MyWallet.class);
        long before = balance();
        // Tab 1 is the withdraw form; page() selects it before its fields are filled.
        View form = page(wallet, 1);
        ((EditText) form.findViewById(R.id.numberWithdraw)).setText("9876543306");
        ((EditText) form.findViewById(R.id.amountWithdraw)).setText("100");
        form.findViewById(R.id.withdrawButton).performClick();
        TextView message = form.findViewById(R.id.errorMsg);
        // Success is reported in the same message view that shows failures, told apart by colour:
        // green #4BB543 here, red for refusals.
        waitForText(message, "Withdrawal of ₹ 100 to 9876543306 requested. It reaches you within 24 hours.");
        assertEquals(Color.parseColor("#4BB543"), message.getCurrentTextColor());
        assertEquals("₹ " + (before - 100), text(wallet, R.id.walletBalance));
        // The debit must appear on tab 2 of the same screen, not only on the separate Transactions
        // screen.
        row((RecyclerView) page(wallet, 2).findViewById(R.id.txnListRecyclerView), "Withdrawal to Paytm\n", "- 100\n");
    }

    @Test
    public void walletFormsRefuseAnEmptyAmountAShortNumberALowAmountAndMoreThanTheBalance() {
        MyWallet wallet = open("ishan", MyWallet.class);
        String shown = text(wallet, R.id.walletBalance);
        View add = page(wallet, 0);
        add.findViewById(R.id.addMoneyButton).performClick();
        // getError() may be null, so String.valueOf turns a missing error into "null" and the
        // equality fails with readable text.
        assertEquals("Enter Amount", String.valueOf(((EditText) add.findViewById(R.id.amountAdd)).getError()));

        View form = page(wallet, 1);
        EditText number = form.findViewById(R.id.numberWithdraw);
        EditText amount = form.findViewById(R.id.amountWithdraw);
        TextView message = form.findViewById(R.id.errorMsg);
        // With both fields empty the amount check reports first, at once, with no wait.
        form.findViewById(R.id.withdrawButton).performClick();
        assertEquals("Enter Withdrawal Amount", message.getText().toString());
        number.setText("98765");
        amount.setText("100");
        form.findViewById(R.id.withdrawButton).performClick();
        // Five digits break the ten-digit rule, reported as an error on the number field, not in
        // the message view.
        assertEquals("Paytm Number should be of 10 Digits", String.valueOf(number.getError()));
        number.setText("9876543307");
        amount.setText("40");
        form.findViewById(R.id.withdrawButton).performClick();
        // 40 is below the minimum of 50.
        assertEquals("Minimum withdrawal amount is ₹ 50.", message.getText().toString());
        // Eleven nines exceed an int's range (2147483647), and the form answers as it does for an
        // empty amount.
        amount.setText("99999999999");
        form.findViewById(R.id.withdrawButton).performClick();
        assertEquals("Enter Withdrawal Amount", message.getText().toString());
        // 99999 is a valid amount but more than the balance; this refusal comes after a wait, and
        // the message quotes the stored balance as a plain number.
        amount.setText("99999");
        form.findViewById(R.id.withdrawButton).performClick();
        waitForText(message, "Insufficient balance: you have ₹ " + balance() + ".");
        assertEquals(Color.RED, message.getCurrentTextColor());
        // No refusal may change the shown balance.
        assertEquals(shown, text(wallet, R.id.walletBalance));
    }

    @Test
    public void withdrawalThatEndsAfterTheWalletIsClosedStillKeepsTheNumber() {
        TestSupport.signIn("ishan", "ishan@123");
        // start() keeps the controller, so the screen can be left while the request is still
        // running.
        ActivityController<MyWallet> screen = TestSupport.start(MyWallet.class, new Intent(RuntimeEnvironment.getApplication(), MyWallet.class));
        View form = page(screen.get(), 1);
        ((EditText) form.findViewById(R.id.numberWithdraw)).setText("9876543308");
        ((EditText) form.findViewById(R.id.amountWithdraw)).setText("99999");
        // clickAndLeave clicks and then leaves the screen before any reply; the number must still
        // be saved under "paytmnumber".
        TestSupport.clickAndLeave(screen, form.findViewById(R.id.withdrawButton));
        TestSupport.idleUntil("the number kept", () -> "9876543308".equals(prefs().getString("paytmnumber", null)));
        // A new launch must fill the withdraw number field from the saved value.
        MyWallet again = TestSupport.launch(MyWallet.class, new Intent(RuntimeEnvironment.getApplication(), MyWallet.class));
        assertEquals("9876543308", text(page(again, 1).findViewById(R.id.numberWithdraw)));
    }

    @Test
    public void transactionsShowCreditsWithPlusInGreenAndDebitsWithMinusInRed() {
        Transactions screen = open("zoya", Transactions.class);
        RecyclerView list = screen.findViewById(R.id.txnListRecyclerView);
        // Each row is matched by its label, signed amount and type word together.
        View credit = row(list, "Added money\n", "+ 1050\n", "credit\n");
        View debit = row(list, "Withdrawal to Paytm\n", "- 50\n", "debit\n");
        // Credits use dark green #2E7D32; debits colour both the amount and the type word red.
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) credit.findViewById(R.id.txnAmount)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) debit.findViewById(R.id.txnAmount)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) debit.findViewById(R.id.txnType)).getCurrentTextColor());
    }

    @Test
    public void redeemingTakesTheCoinsAndShowsAsProcessingInTheHistory() {
        RedemptionZone zone = open("zoya", RedemptionZone.class);
        long before = balance();
        // The row's own redeem button opens a prompt, which is then taken as the latest dialog.
        row((RecyclerView) zone.findViewById(R.id.recyclerView), "Paytm Cash 10\n").findViewById(R.id.redeemButton).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // This reward costs 100 PlayCoins, so each redeem below lowers the balance by 100.
        assertEquals("Redeeming 100 PlayCoins for Paytm Cash 10!", text(prompt.findViewById(R.id.redeemDesc)));
        ((EditText) prompt.findViewById(R.id.paytmNo)).setText("9876543306");
        ((EditText) prompt.findViewById(R.id.paytmNo2)).setText("9876543306");
        prompt.findViewById(R.id.next).performClick();
        // The zone's balance text has a leading space and no currency sign.
        waitForText((TextView) zone.findViewById(R.id.balanceText), " " + (before - 100));
        assertEquals(before - 100, balance());

        shadowOf(zone).clickMenuItem(R.id.redemptionHistory);
        // The menu click only records the intent, so the history screen is launched from it by
        // hand.
        RedemptionHistory history = TestSupport.launch(RedemptionHistory.class, shadowOf(zone).getNextStartedActivity());
        row((RecyclerView) history.findViewById(R.id.redemptionListRecyclerview), "Paytm Cash 10\n", "Processing\n");

        // Again, and the user leaves before the reply: the coins are still taken.
        ActivityController<RedemptionZone> left = TestSupport.start(RedemptionZone.class, zone.getIntent());
        row((RecyclerView) left.get().findViewById(R.id.recyclerView), "Paytm Cash 10\n").findViewById(R.id.redeemButton).performClick();
        prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.paytmNo)).setText("9876543306");
        ((EditText) prompt.findViewById(R.id.paytmNo2)).setText("9876543306");
        TestSupport.clickAndLeave(left, prompt.findViewById(R.id.next));
        // Two redeems cost 200 in all, e.g. 500 coins must fall to 300 even though the second
        // screen was left before its reply.
        TestSupport.idleUntil("the coins taken", () -> balance() == before - 200);
    }

    @Test
    public void rewardsRefuseTooFewCoinsNoStockAndMismatchedDetails() {
        RedemptionZone zone = open("ishan", RedemptionZone.class);
        RecyclerView list = zone.findViewById(R.id.recyclerView);
        row(list, "Gaming Headset\n").findViewById(R.id.redeemButton).performClick();
        // A reward costing more than the balance gives a toast and no prompt.
        assertEquals("Insufficient PlayCoins. Purchase some!", ShadowToast.getTextOfLatestToast());
        // An out-of-stock row disables its button instead of answering with a toast.
        assertFalse(row(list, "Free Fire 100 Diamonds\n", "Out of stock\n").findViewById(R.id.redeemButton).isEnabled());

        // An affordable row's button keeps the theme's colour.
        View redeem = row(list, "Google Play Code 25\n").findViewById(R.id.redeemButton);
        // The tint is read for the button's current drawable state, with 0 as the fallback when
        // the list holds no colour for it.
        assertEquals(zone.getColor(R.color.colorPrimary), redeem.getBackgroundTintList().getColorForState(redeem.getDrawableState(), 0));
        redeem.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // This reward asks for an email, so the input class must be plain text; masking with
        // TYPE_MASK_CLASS ignores variation flags such as email address.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) prompt.findViewById(R.id.paytmNo)).getInputType() & InputType.TYPE_MASK_CLASS);
        ((EditText) prompt.findViewById(R.id.paytmNo)).setText("ishan@example.com");
        ((EditText) prompt.findViewById(R.id.paytmNo2)).setText("ishan@example.org");
        prompt.findViewById(R.id.next).performClick();
        // Mismatched entries keep the prompt open and put the error in its own view.
        assertEquals("Both Your email address do not match. Check & Retry!", text(prompt.findViewById(R.id.textError)));
        assertTrue(prompt.isShowing());
    }

    @Test
    public void historyExpandsCopiesTheIdAndCancelsAPendingRedemptionWithARefund() {
        RedemptionHistory history = open("ishan", RedemptionHistory.class);
        long before = balance();
        RecyclerView list = history.findViewById(R.id.redemptionListRecyclerview);
        View done = row(list, "Google Play Code 25\n", "Completed\n");
        // Completed rows hide the cancel button; the check accepts both INVISIBLE and GONE.
        assertFalse(done.findViewById(R.id.cancelRedemptionBtn).getVisibility() == View.VISIBLE);
        View pending = row(list, "Paytm Cash 10\n", "Processing\n");
        // Tapping the header expands the row; isShown holds only when every ancestor is visible
        // too.
        pending.findViewById(R.id.headerCard).performClick();
        assertTrue(pending.findViewById(R.id.expandedLL).isShown());
        pending.findViewById(R.id.copyTxnID).performClick();
        ClipboardManager clipboard = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must hold exactly the transaction id the row shows.
        assertEquals(text(pending.findViewById(R.id.txnID)), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        pending.findViewById(R.id.cancelRedemptionBtn).performClick();
        // Cancelling asks for confirmation in an AlertDialog, and its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Request cancelled. 100 PlayCoins refunded.");
        // The same row must turn from Processing to Cancelled.
        row(list, "Paytm Cash 10\n", "Cancelled\n");
        TestSupport.signIn("ishan", "ishan@123");
        // The refund of 100 is checked on the stored balance after signing in again.
        assertEquals(before + 100, balance());
    }

    @Test
    public void scratchingAnUnusedCardRevealsAndCreditsItsAmount() {
        ScratchCards cards = open("zoya", ScratchCards.class);
        long before = balance();
        RecyclerView grid = cards.findViewById(R.id.recyclerView);
        // A card already used shows its amount with no cover image, and a locked card shows its
        // unlock condition instead.
        assertFalse(row(grid, "You've won\n₹10\n").findViewById(R.id.cardImage).isShown());
        row(grid, "Available after Match #1 Ends.\n");
        View card = row(grid, "You've won\n₹20\n");
        assertTrue(card.findViewById(R.id.cardImage).isShown());
        // number() drops the "₹" so earnings can be added, e.g. "₹40" gives 40, and after a ₹20
        // card "₹60" is expected.
        long earned = number(text(cards, R.id.rewardsEarned));

        card.findViewById(R.id.card_view).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The first click on the popup's main layout reveals and credits the card; the second
        // click closes the popup.
        popup.findViewById(R.id.mainRL).performClick();
        waitForToast("Reward Added");
        // On this screen the balance is shown as bare digits.
        assertEquals(String.valueOf(before + 20), text(cards, R.id.balanceText));
        assertEquals("₹" + (earned + 20), text(cards, R.id.rewardsEarned));
        popup.findViewById(R.id.mainRL).performClick();
        assertFalse(popup.isShowing());
        assertFalse(card.findViewById(R.id.cardImage).isShown());
    }

    @Test
    public void scratchCardsSayWhenThereAreNone() {
        ScratchCards cards = open("ishan", ScratchCards.class);
        // An account without cards shows the empty panel and hides the scrolling list.
        waitForText((TextView) cards.findViewById(R.id.noRewardsText), "No rewards yet. Play matches to win scratch cards!");
        assertTrue(cards.findViewById(R.id.noRewardsLL).isShown());
        assertFalse(cards.findViewById(R.id.nestedScroll).isShown());
    }

    private static <T extends Activity> T open(String user, Class<T> screen) {
        TestSupport.signIn(user, user + "@123");
        return TestSupport.launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * All stored state read by these tests lives in the "tempData" preferences file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tempData", Context.MODE_PRIVATE);
    }

    /** The stored balance as a number (it is kept as "1000", "₹ 1000" or " 1000"). */
    private static long balance() {
        return number(prefs().getString("balance", ""));
    }

    /** The last run of digits of the text, as the app reads money. */
    private static long number(String text) {
        // The last match wins, so "₹ 1000" gives 1000 and text with no digits gives 0; a run too
        // long for a long would throw NumberFormatException.
        Matcher digits = Pattern.compile("\\d+").matcher(text);
        long last = 0;
        while (digits.find()) last = Long.parseLong(digits.group());
        return last;
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Shows My Wallet's tab at the position, as a tap on it does, and returns the tab's view. */
    private static View page(MyWallet wallet, int position) {
        ViewPager pager = wallet.findViewById(R.id.viewPager);
        pager.setCurrentItem(position);
        // Idling 100 ms lets the pager settle so the selected tab's view exists before it is
        // returned.
        TestSupport.idleFor(100);
        return ((TabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void addMoney(MyWallet wallet, String amount) {
        View tab = page(wallet, 0);
        ((EditText) tab.findViewById(R.id.amountAdd)).setText(amount);
        // The click is made without waiting; each caller decides what to await afterwards.
        tab.findViewById(R.id.addMoneyButton).performClick();
    }

    /** Waits for the list to show a row holding all the texts, and returns that row. */
    private static View row(final RecyclerView list, final String... texts) {
        // A one-element array lets the anonymous Callable record the match, since captured locals
        // must be effectively final.
        final View[] found = new View[1];
        TestSupport.idleUntil("a row with " + String.join("", texts), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    String shown = TestSupport.visibleTexts(list.getChildAt(i));
                    boolean all = true;
                    for (String t : texts) all &= shown.contains(t);
                    // There is no break, so when several rows match, the last one in child order
                    // is returned.
                    if (all) found[0] = list.getChildAt(i);
                }
                // Only children currently laid out are searched, which is why the class asks for a
                // tall screen.
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void waitForText(final TextView view, final String text) {
        TestSupport.idleUntil("\"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
        // Checking again after the wait gives a plain expected-versus-actual message if the wait
        // ended without a match.
        assertEquals(text, view.getText().toString());
    }

    private static void waitForToast(final String text) {
        TestSupport.idleUntil("the toast \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text passes
                // if no other toast followed it.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
