/*
 * Robolectric tests of the Me tab and the EditProfile screen. Each test signs in, launches the
 * screen, fills fields and clicks, then waits with TestSupport.idleUntil for the server's reply to
 * show as a message, toast or label. Whether the server kept a change is checked by signing in
 * again and reading the "tempData" preferences that sign-in refills. The OTP test reads the code
 * the server sent from its log file. The click helper empties the started-intent queue first, so
 * the intent it returns belongs to that click alone.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Me tab, the profile form, the password and the mobile number's OTP. Users anita and rahul. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void meTabShowsTheSummaryAndOpensItsScreensAndLinks() {
        // signIn returns the intent that HomeScreen is launched with.
        final HomeScreen home = TestSupport.launch(HomeScreen.class, TestSupport.signIn("anita", "anita@123"));
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.me_id);
        // The Me tab inflates later; its user name view existing means the tab is in place.
        TestSupport.idleUntil("the Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.myusername) != null;
            }
        });
        String texts = TestSupport.visibleTexts(home.getWindow().getDecorView());
        for (String shown : new String[]{"Anita Paul", "anita", "1000", "7", "19", "₹350", "App Version: v1.0"}) {
            // Each value must end a visible text, so a digit inside a longer text does not count.
            assertTrue(shown + " in " + texts, texts.contains(shown + "\n"));
        }
        // Cards and screens are paired by index; the stats card and matches-played row both open
        // MyStats.
        int[] cards = {R.id.profileCard, R.id.myWalletCard, R.id.statsCard, R.id.matchesPlayedLL, R.id.rewardCard,
                R.id.referCard, R.id.impUpdates, R.id.importantGuidesCard};
        Class<?>[] screens = {EditProfile.class, NewWallet.class, MyStats.class, MyStats.class, ScratchCards.class,
                MyReferrals.class, Notifications.class, ImportantGuides.class};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(screens[i].getName(), click(home, cards[i]).getComponent().getClassName());
        }

        // The legal links unfold, and they and the support card open in a custom tab.
        assertFalse(home.findViewById(R.id.collapsedLL).isShown());
        // Tapping the legal row unfolds the hidden links beneath it.
        home.findViewById(R.id.legalityRL).performClick();
        assertTrue(home.findViewById(R.id.collapsedLL).isShown());
        assertEquals("https://gameportal.example/terms-and-conditions.php", click(home, R.id.termsNConditions).getDataString());
        assertEquals("https://gameportal.example/support.php", click(home, R.id.customerSupportCard).getDataString());

        // Sharing the app offers the server's share text, with the user's referral code.
        TestSupport.idleUntil("the summary's share text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The share click starts a chooser that wraps the send intent. It is clicked again
                // on each poll because the share text arrives from the server.
                Intent share = click(home, R.id.shareCard).getParcelableExtra(Intent.EXTRA_INTENT);
                return share.getStringExtra(Intent.EXTRA_TEXT).contains("ANITA01");
            }
        });
    }

    @Test
    public void profileSavesThePickedBirthDateAndGender() {
        TestSupport.signIn("anita", "anita@123");
        final EditProfile profile = TestSupport.launch(EditProfile.class, new Intent(RuntimeEnvironment.getApplication(), EditProfile.class));
        assertEquals("Anita", text(profile, R.id.firstname));
        assertEquals("Paul", text(profile, R.id.lastname));
        assertEquals("anita@example.com", text(profile, R.id.email));

        profile.findViewById(R.id.dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 4 appears as 5 in the day/month/year text.
        picker.updateDate(1999, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        assertEquals("12/5/1999", text(profile, R.id.dob));
        // The stored gender comes back checked on open; switching it is what the save must keep.
        assertTrue(((RadioButton) profile.findViewById(R.id.male)).isChecked());
        ((RadioButton) profile.findViewById(R.id.female)).setChecked(true);

        profile.findViewById(R.id.saveBtn).performClick();
        waitForText(profile, R.id.messageView, "Profile updated successfully.");
        assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast());

        // The server kept them: the next sign-in brings them back.
        TestSupport.signIn("anita", "anita@123");
        assertEquals("12/5/1999", prefs(profile).getString("dob", null));
        // Gender is stored as a single letter, so female becomes "f".
        assertEquals("f", prefs(profile).getString("gender", null));
    }

    @Test
    public void profileFormRefusesEmptyOrNonLetterNamesAndShortNumbers() {
        TestSupport.signIn("anita", "anita@123");
        EditProfile profile = TestSupport.launch(EditProfile.class, new Intent(RuntimeEnvironment.getApplication(), EditProfile.class));
        // first name, last name, mobile number, the field refused (0-2), its error
        String[][] cases = {{"", "Paul", "9876543308", "0", "Enter First Name"}, {"Anita2", "Paul", "9876543308", "0", "Enter valid first name"},
                {"Anita", "", "9876543308", "1", "Enter Last Name"}, {"Anita", "Pa ul", "9876543308", "1", "Enter valid last name"},
                {"Anita", "Paul", "98765", "2", "Mobile Number should be of 10 Digits"}};
        int[] fields = {R.id.firstname, R.id.lastname, R.id.mobileNumber};
        for (String[] c : cases) {
            for (int f = 0; f < 3; f++) ((EditText) profile.findViewById(fields[f])).setText(c[f]);
            profile.findViewById(R.id.saveBtn).performClick();
            // Column 3 picks the field, of the three, that should carry the error.
            EditText refused = profile.findViewById(fields[Integer.parseInt(c[3])]);
            assertEquals(c[4], String.valueOf(refused.getError()));
            // Clearing the error keeps it from being read again in the next case's check.
            refused.setError(null);
        }
        TestSupport.idleFor(300);
        // None of the refused forms reached the server, so the reply message never appears.
        assertFalse(profile.findViewById(R.id.messageView).isShown());
    }

    @Test
    public void passwordChangeStoresTheNewTokenAndSignInTakesIt() {
        TestSupport.signIn("rahul", "rahul@123");
        EditProfile profile = TestSupport.launch(EditProfile.class, new Intent(RuntimeEnvironment.getApplication(), EditProfile.class));
        typePasswords(profile, "rahul@123", "rahul@456", "rahul@456");
        waitForText(profile, R.id.passwordMessageView, "Password changed successfully.");
        // The stored token becomes the MD5 of the new password, and the sign-in that follows must
        // accept it.
        assertEquals(ExtraOperations.md5("rahul@456"), prefs(profile).getString("token", null));
        TestSupport.signIn("rahul", "rahul@456");
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndMismatchedNewOnes() {
        TestSupport.signIn("anita", "anita@123");
        EditProfile profile = TestSupport.launch(EditProfile.class, new Intent(RuntimeEnvironment.getApplication(), EditProfile.class));
        typePasswords(profile, "", "x", "x");
        // An empty old password is refused on the field itself, before any request is sent.
        assertEquals("Enter Password", String.valueOf(((EditText) profile.findViewById(R.id.oldpass)).getError()));
        typePasswords(profile, "anita@999", "anita@456", "anita@456");
        assertEquals("Old Password is Incorrect.", text(profile, R.id.passwordMessageView));
        typePasswords(profile, "anita@123", "anita@456", "anita@457");
        assertEquals("New Passwords don't match. Retry!", text(profile, R.id.passwordMessageView));
        TestSupport.idleFor(300);
        // After both refusals, the stored token is still the MD5 of the old password.
        assertEquals(ExtraOperations.md5("anita@123"), prefs(profile).getString("token", null));
    }

    @Test
    public void otpSentByTheServerVerifiesTheMobileNumber() throws Exception {
        TestSupport.signIn("anita", "anita@123");
        final EditProfile profile = TestSupport.launch(EditProfile.class, new Intent(RuntimeEnvironment.getApplication(), EditProfile.class));
        assertEquals("VERIFY", text(profile, R.id.verifyNo));
        ((EditText) profile.findViewById(R.id.mobileNumber)).setText("9876500011");
        profile.findViewById(R.id.verifyNo).performClick();
        TestSupport.idleUntil("the OTP prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the OTP prompt is both created and showing.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        final Dialog prompt = ShadowDialog.getLatestDialog();
        EditText otp = prompt.findViewById(R.id.otpEditText);

        prompt.findViewById(R.id.next).performClick();
        // An empty code is refused inside the prompt with no server call.
        assertEquals("Enter Valid OTP", ((TextView) prompt.findViewById(R.id.textError)).getText().toString());

        // After 30 s the OTP can be had again, by call.
        TextView resend = prompt.findViewById(R.id.resendOTP);
        assertTrue(resend.getText().toString(), resend.getText().toString().startsWith("Get OTP on Call ("));
        // Advancing 31 s passes the 30 s countdown, after which the label drops its remaining-time
        // suffix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Get OTP on Call", resend.getText().toString());
        resend.performClick();
        waitForToast("You will get a call with your OTP shortly.");

        otp.setText("000000");
        prompt.findViewById(R.id.next).performClick();
        waitForToast("Incorrect OTP. Please try again.");
        // A wrong code leaves the prompt open for another try.
        assertTrue(prompt.isShowing());

        otp.setText(lastOtp("anita"));
        prompt.findViewById(R.id.next).performClick();
        waitForText(profile, R.id.verifyNo, "VERIFIED");
        assertFalse(prompt.isShowing());
        // Once verified, the number can no longer be edited.
        assertFalse(profile.findViewById(R.id.mobileNumber).isEnabled());
        TestSupport.signIn("anita", "anita@123");
        assertEquals("9876500011", prefs(profile).getString("mnumber", null));
        // The sign-in that follows brings back the verified number and the "yes" flag from the
        // server.
        assertEquals("yes", prefs(profile).getString("isVerified", null));
    }

    /** Clicks the view and returns the intent it started (after dropping any started before). */
    private static Intent click(Activity host, int id) {
        while (shadowOf(host).getNextStartedActivity() != null) ;
        // The while loop above empties the queue, so this click's intent is the only one left.
        host.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static void typePasswords(EditProfile profile, String old, String fresh, String again) {
        ((EditText) profile.findViewById(R.id.oldpass)).setText(old);
        ((EditText) profile.findViewById(R.id.newpass)).setText(fresh);
        ((EditText) profile.findViewById(R.id.retypeNewPass)).setText(again);
        // One click sends all three fields; the screen checks them before any request.
        profile.findViewById(R.id.changePassBtn).performClick();
    }

    /** The OTP the stand-in last sent the user, as its log (the SMS gateway's stand-in) shows it. */
    private static String lastOtp(String username) throws Exception {
        // Reads the whole log and keeps the last code sent to that user, since a resend adds more
        // lines; returns null if there is none.
        Matcher m = Pattern.compile("OTP for " + username + ": (\\d+)")
                .matcher(new String(Files.readAllBytes(Paths.get("target/standin/server.log")), "UTF-8"));
        String otp = null;
        while (m.find()) otp = m.group(1);
        return otp;
    }

    private static void waitForText(final Activity activity, final int id, final String expected) {
        TestSupport.idleUntil(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view must be shown as well as hold the text, since a hidden message can keep
                // an old value.
                return activity.findViewById(id).isShown() && expected.equals(text(activity, id));
            }
        });
    }

    private static void waitForToast(final String expected) {
        TestSupport.idleUntil(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the latest toast only, so earlier toasts with the same text do
                // not count.
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs(Activity activity) {
        // "tempData" is the private preferences file that the app fills at sign-in.
        return activity.getSharedPreferences("tempData", Activity.MODE_PRIVATE);
    }
}
