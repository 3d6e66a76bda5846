/*
 * Tests UpdateApp, which FirstScreen opens after sign-in when the backend names a newer version:
 * vikram gets an optional update and sara a forced one. Each test launches the screen from the
 * intent signIn returns, taps its buttons and checks the intents it starts through shadowOf. The
 * last test plays the storage permission refusal, the settings prompt and the grant, then the APK
 * download into internal storage and the installer intent, and a second download the user leaves
 * halfway.
 */
package com.quaneno.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The update screen FirstScreen opens when the stand-in names a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    @Test
    public void newerVersionShowsWhatIsNewAndLaterGoesHome() {
        Intent next = TestSupport.signIn("vikram", "vikram@123");
        // vikram's sign-in ends at UpdateApp, not HomeScreen.
        assertEquals(UpdateApp.class.getName(), next.getComponent().getClassName());
        UpdateApp update = TestSupport.launch(UpdateApp.class, next);
        String texts = TestSupport.visibleTexts(update.getWindow().getDecorView());
        assertTrue(texts, texts.contains("1.1") && texts.contains("01/06/2025") && texts.contains("Ludo rooms and faster wallet."));
        // Checks GONE itself, which says more than isShown, which would also be false for
        // INVISIBLE.
        assertEquals(View.GONE, update.findViewById(R.id.forceUpdateNote).getVisibility());
        update.findViewById(R.id.laterButton).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        // Later both opens HomeScreen and finishes the update screen.
        assertTrue(update.isFinishing());
    }

    @Test
    public void laterBeforeTheDataExistsShowsTheSignInForm() {
        Intent next = TestSupport.signIn("vikram", "vikram@123");
        // Clearing tempData after sign-in drops the stored session, so Later falls back to
        // FirstScreen with showSigninScreen "true", the same extra signIn uses to ask for the
        // form.
        RuntimeEnvironment.getApplication().getSharedPreferences("tempData", Activity.MODE_PRIVATE).edit().clear().commit();
        UpdateApp update = TestSupport.launch(UpdateApp.class, next);
        update.findViewById(R.id.laterButton).performClick();
        Intent first = shadowOf(update).getNextStartedActivity();
        assertEquals("true", first.getStringExtra("showSigninScreen"));
        assertTrue(TestSupport.launch(FirstScreen.class, first).findViewById(R.id.signinLayout).isShown());
    }

    @Test
    public void forcedUpdateHidesLaterAndOpensTheStore() {
        // sara's account gets the forced update: Later hidden, the note shown, and Update opening
        // the app's store listing.
        UpdateApp update = TestSupport.launch(UpdateApp.class, TestSupport.signIn("sara", "sara@123"));
        assertFalse(update.findViewById(R.id.laterButton).isShown());
        assertTrue(update.findViewById(R.id.forceUpdateNote).isShown());
        update.findViewById(R.id.updateButton).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.quaneno.app"), store.getData());
    }

    @Test
    public void updateAsksForStorageThenDownloadsTheApkAndOpensTheInstaller() throws Exception {
        final UpdateApp update = TestSupport.launch(UpdateApp.class, TestSupport.signIn("vikram", "vikram@123"));
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // First tap: the system asks; the user refuses.
        update.findViewById(R.id.updateButton).performClick();
        assertEquals(storage[0], shadowOf(update).getLastRequestedPermission().requestedPermissions[0]);
        // Calling the callback directly plays the system's refusal.
        update.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // Second tap: the app explains and offers the settings, where the user allows it.
        update.findViewById(R.id.updateButton).performClick();
        assertTrue(TestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Storage Permission Needed"));
        // The permission is granted while the settings prompt is up, so the next tap finds it
        // granted and starts the download.
        shadowOf(update.getApplication()).grantPermissions(storage);
        ShadowDialog.getLatestDialog().dismiss();

        update.findViewById(R.id.updateButton).performClick();
        TestSupport.idleUntil("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Update Done".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // By the end the progress dialog's last message is "Finishing... ", trailing space
        // included, and it is already dismissed.
        assertEquals("Finishing... ", shadowOf(update.progressDialog).getMessage().toString());
        assertFalse(update.progressDialog.isShowing());
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a FileProvider content URI with read permission.
        assertEquals("content://com.quaneno.app.provider/download/QuaneNo_Latest_Version.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The APK lands in internal files/Download, and in neither external location.
        assertTrue(new File(update.getFilesDir(), "Download/QuaneNo_Latest_Version.apk").length() > 0);
        assertFalse(new File(update.getExternalFilesDir(null), "Download/QuaneNo_Latest_Version.apk").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/QuaneNo_Latest_Version.apk").exists());

        // Again, and the user leaves while it downloads: it still ends and says so.
        ActivityController<UpdateApp> left = TestSupport.start(UpdateApp.class, update.getIntent());
        // The latest toast already reads "Update Done" from the first download, so the count taken
        // here tells the second one apart.
        int toasts = ShadowToast.shownToastCount();
        // clickAndLeave holds the AsyncTasks, taps, destroys the screen, then runs them, so the
        // download finishes with the screen gone.
        TestSupport.clickAndLeave(left, left.get().findViewById(R.id.updateButton));
        TestSupport.idleUntil("the second download", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Update Done", ShadowToast.getTextOfLatestToast());
    }
}
