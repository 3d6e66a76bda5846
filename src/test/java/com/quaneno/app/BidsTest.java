/*
 * Robolectric tests that drive the Bid & Win screens through their real views and the server's
 * answers. Each test signs in a user, opens an activity with the same extras the app passes
 * ("game_name", "bid_id"), waits with TestSupport.idleUntil until data-driven text appears, then
 * checks either the joined visible texts or the next started intent. The helpers tab, details,
 * loaded, sheet and myBids hold those waits, so no assertion reads a view before its answer has
 * come. The users differ in their data: leela can pay contest 1's fee, while sunil gets the "Not
 * enough PlayCoins" sheet on that contest.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Bid & Win: the Live and Results tabs, a contest's details, placing a bid and my bids. */
@RunWith(RobolectricTestRunner.class)
public class BidsTest {

    @Test
    public void liveTabCountsDownRunningContestsAndOpensOne() {
        Fragment live = tab("leela", Bid2WinFragment.class);
        String texts = TestSupport.visibleTexts(live.getView());
        // The expected strings treat visibleTexts as texts each followed by a newline, so one
        // match pins a title, the prize and the fee as neighbours in that order.
        assertTrue(texts, texts.contains("Bid for 100 Coins - 100 Coins\nPlay for FREE\n"));
        assertTrue(texts, texts.contains("Bid for Wireless Headphones - Wireless Headphones\nPlay for 5\n"));
        // (?s) lets .* run across newlines; the countdown's digits are left open because the
        // remaining time depends on the clock. The Gaming Mouse contest must stay out of Live,
        // since it is the one Results shows.
        assertTrue(texts, texts.matches("(?s).*Ends in\n\\d+d : \\d+h : \\d+m : \\d+s\n.*") && !texts.contains("Gaming Mouse"));

        firstRow(live).findViewById(R.id.participateButton).performClick();
        // The first row is contest 2; its button passes the contest id as the "bid_id" extra, the
        // same extra details() uses to open BidDetails.
        assertEquals("2", shadowOf(live.getActivity()).getNextStartedActivity().getStringExtra("bid_id"));
    }

    @Test
    public void resultsTabShowsWinnerAndWinningBid() {
        Fragment results = tab("leela", BidResultList.class);
        String texts = TestSupport.visibleTexts(results.getView());
        // A finished contest shows its title, then prize, winner and winning bid (4.50) as
        // adjacent texts; the running Headphones contest must not appear here.
        assertTrue(texts, texts.contains("Bid for a Gaming Mouse\n") && texts.contains("Gaming Mouse\nPriya Sharma\n4.50\n"));
        assertFalse(texts, texts.contains("Headphones"));

        firstRow(results).findViewById(R.id.mainCard).performClick();
        // The intent the card started is launched as it stands, so the finished state and the
        // winner are read from whatever extras the results list really sends.
        BidDetails details = loaded(TestSupport.launch(BidDetails.class, shadowOf(results.getActivity()).getNextStartedActivity()));
        texts = TestSupport.visibleTexts(details.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Finished!\nWon by:\nPriya Sharma\n"));
    }

    @Test
    public void detailsShowPrizeFeeRulesAndSupport() {
        BidDetails details = details("leela", "1");
        String texts = TestSupport.visibleTexts(details.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Contest Details\n"));
        // The bidder count after "Total Bidders: " is left open; only the prize and the 5-coin fee
        // are pinned.
        assertTrue(texts, texts.contains("Bid for Wireless Headphones\nWireless Headphones\n5 PlayCoins\nTotal Bidders: "));
        assertTrue(texts, texts.contains("Led by:\n") && texts.contains("The lowest bid that nobody else placed wins."));

        details.findViewById(R.id.fab).performClick();
        // The support button opens the support page by URL, so the check reads the started
        // intent's data string.
        assertEquals("https://gameportal.example/support.php", shadowOf(details).getNextStartedActivity().getDataString());
    }

    @Test
    public void bidTakesTheFeeAndIsRecorded() {
        BidDetails details = details("leela", "1");
        // The stored balance is text, so it is parsed to compute the expected value after the
        // 5-coin fee: a stored 1000 must read "995" once the bid is placed.
        long before = Long.parseLong(TestSupport.storedBalance());
        Fragment sheet = sheet(details, R.id.bidButton, "bidNowBottomSheet");
        ((EditText) sheet.getView().findViewById(R.id.bidValue)).setText("2.75");
        sheet.getView().findViewById(R.id.submitBid).performClick();
        TextView status = sheet.getView().findViewById(R.id.bidStatus);
        // The bid's answer comes asynchronously; bidStatus is only shown once it arrives, so the
        // status text is read after that.
        TestSupport.idleUntil("the bid's answer", () -> status.isShown());
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("Your bid of 2.75 is placed."));
        assertEquals(String.valueOf(before - 5), TestSupport.storedBalance());
        // My Bids rows read "<n>. <value> (", so ". 2.75 (" matches the new bid whatever its
        // position.
        assertTrue(myBids(details).contains(". 2.75 ("));
    }

    @Test
    public void emptyBidIsRefused() {
        BidDetails details = details("leela", "1");
        String before = TestSupport.storedBalance();
        Fragment sheet = sheet(details, R.id.bidButton, "bidNowBottomSheet");
        sheet.getView().findViewById(R.id.submitBid).performClick();
        // A fixed wait is used because the refusal is checked without waiting for a reply; the
        // unchanged balance shows that no fee was taken.
        TestSupport.idleFor(300);
        assertEquals("Enter Bid Value and Try Again.", ((TextView) sheet.getView().findViewById(R.id.bidStatus)).getText().toString());
        assertEquals(before, TestSupport.storedBalance());
    }

    @Test
    public void tooLittleBalanceOffersAddingMoney() {
        BidDetails details = details("sunil", "1");
        Fragment sheet = sheet(details, R.id.bidButton, "bidNowBottomSheet");
        // With too little balance the bid entry row is hidden and the sheet offers to buy coins,
        // which starts MyWallet.
        assertFalse(sheet.getView().findViewById(R.id.bidLL).isShown());
        assertTrue(TestSupport.visibleTexts(sheet.getView()).contains("Not enough PlayCoins"));
        sheet.getView().findViewById(R.id.buyCoinsButton).performClick();
        assertEquals(MyWallet.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myBidsShowsOnlyThisUsersBids() {
        String mine = myBids(details("sunil", "1"));
        // sunil has exactly one bid, 7.25; 12.34 must be absent, which is how the test detects
        // bids beyond this user's own.
        assertTrue(mine, mine.contains("My Total Bids: 1\n1. 7.25 (") && !mine.contains("12.34"));
    }

    @Test
    public void myBidsSheetKeepsItsBidWhenTheScreenIsMadeAgain() {
        TestSupport.signIn("sunil", "sunil@123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidDetails.class).putExtra("bid_id", "1");
        // Robolectric.buildActivity is used instead of TestSupport.launch so the controller is
        // kept and recreate() can be called on it.
        ActivityController<BidDetails> screen = Robolectric.buildActivity(BidDetails.class, intent).setup();
        String mine = myBids(loaded(screen.get()));
        // recreate() destroys and rebuilds the activity; the sheet is then looked up by its tag in
        // the new activity's fragment manager.
        screen.recreate();
        Fragment sheet = screen.get().getSupportFragmentManager().findFragmentByTag("myBidsBottomSheet");
        // The restored sheet must end up with exactly the texts it showed before, so it has to
        // reload or keep the same contest's bids.
        TestSupport.idleUntil("my bids again", () -> TestSupport.visibleTexts(sheet.getView()).equals(mine));
    }

    /** Signs in and opens the Bid & Win game as its tile does; returns the tab once its list has rows. */
    private static Fragment tab(String user, Class<? extends Fragment> type) {
        TestSupport.signIn(user, user + "@123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndividualGameMatches.class)
                .putExtra("game_title", "Bid & Win").putExtra("game_name", "bid2win");
        IndividualGameMatches game = TestSupport.launch(IndividualGameMatches.class, intent);
        // A one-element array lets the lambda store the fragment, because a lambda can only
        // capture effectively final locals.
        Fragment[] tab = new Fragment[1];
        TestSupport.idleUntil("the tab's rows", () -> {
            // The fragment list is scanned again on each poll; the last fragment of the wanted
            // type wins.
            for (Fragment f : game.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) tab[0] = f;
            return firstRow(tab[0]) != null;
        });
        return tab[0];
    }

    private static android.view.View firstRow(Fragment tab) {
        // getChildAt(0) returns null until the adapter has laid out a row, which is what tab()
        // waits on.
        return ((RecyclerView) tab.getView().findViewById(R.id.recyclerView)).getChildAt(0);
    }

    /** Signs in and opens a contest's details as the lists do; returns it once they have loaded. */
    private static BidDetails details(String user, String bidId) {
        TestSupport.signIn(user, user + "@123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BidDetails.class).putExtra("bid_id", bidId);
        return loaded(TestSupport.launch(BidDetails.class, intent));
    }

    private static BidDetails loaded(BidDetails details) {
        TextView total = details.findViewById(R.id.totalBidsText);
        // The "Total Bidders: " prefix only appears once the contest's details have arrived, so it
        // marks the end of loading.
        TestSupport.idleUntil("the contest's details", () -> total.getText().toString().startsWith("Total Bidders: "));
        return details;
    }

    /** Clicks the button and returns the bottom sheet it shows. */
    private static Fragment sheet(BidDetails details, int button, String tag) {
        details.findViewById(button).performClick();
        // A freshly shown sheet has no view until its fragment transaction runs, so the wait is on
        // the view, not just on the tag.
        TestSupport.idleUntil(tag, () -> details.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return details.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of the My Bids sheet once its answer has come. */
    private static String myBids(BidDetails details) {
        Fragment sheet = sheet(details, R.id.myBidsButton, "myBidsBottomSheet");
        TextView total = sheet.getView().findViewById(R.id.myTotalBidsText);
        // The "My Total Bids: " line marks the arrival of this user's bids; reading earlier would
        // return the sheet's placeholder texts.
        TestSupport.idleUntil("my bids", () -> total.getText().toString().startsWith("My Total Bids: "));
        return TestSupport.visibleTexts(sheet.getView());
    }
}
