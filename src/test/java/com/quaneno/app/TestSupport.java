package com.quaneno.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.roger.catloadinglibrary.CatLoadingView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the host does for the app under Robolectric: idles the main looper while the app's background
 * work (AsyncTask, Volley, Picasso, WebSocket) answers, follows started activities, and runs started
 * services. The backend stand-in (stubs/server) must be running: tools/test.sh starts it.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Idles the main looper until the condition holds; fails after 30 s (a failing upload retries for
     * several seconds). The looper's clock moves
     * with real time, so delayed work (Picasso's batches, timers) runs as it would on a device.
     */
    static void idleUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles the main looper for a while, for what must NOT happen. */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    static Intent nextStartedActivity(final Activity from) {
        final Intent[] next = new Intent[1];
        idleUntil("an activity started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Android creates the manifest's content providers when the app starts; Robolectric does not.
     * Picasso.get() needs its PicassoProvider. launch() and signIn() call this.
     */
    static void installProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.quaneno.app.com.squareup.picasso");
        // FileProvider keeps the folders it resolved in a static map, but each test has its own storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Launches the intent's activity as Android would, and waits until it has drawn its first frame. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** As launch, and returns the screen's controller, for a test that takes it through more of its life. */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        installProviders();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Signs in through the launcher screen, as a user does: FirstScreen's form (asked for as UpdateApp
     * does, so a user already signed in can sign in as another), then the stand-in's sign-in.php.
     * Returns the intent FirstScreen starts (HomeScreen, or UpdateApp).
     */
    static Intent signIn(String username, String password) {
        installProviders();
        Intent form = new Intent(RuntimeEnvironment.getApplication(), FirstScreen.class).putExtra("showSigninScreen", "true");
        FirstScreen first = Robolectric.buildActivity(FirstScreen.class, form).setup().get();
        ((EditText) first.findViewById(R.id.username)).setText(username);
        ((EditText) first.findViewById(R.id.password)).setText(password);
        // Robolectric keeps one queue of started activities for the whole app: drop what other screens
        // started before, then wait for the screen that FirstScreen opens.
        while (shadowOf(first).getNextStartedActivity() != null) {
            // dropped
        }
        first.findViewById(R.id.signinBtn).performClick();
        Intent next;
        do {
            next = nextStartedActivity(first);
        } while (!next.getComponent().getClassName().equals(HomeScreen.class.getName())
                && !next.getComponent().getClassName().equals(UpdateApp.class.getName()));
        assertEquals("signed in as " + username, username,
                first.getSharedPreferences("tempData", Activity.MODE_PRIVATE).getString("username", null));
        return next;
    }

    /** Every text a user can see under the view, one per line. */
    static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Runs the services the app started (Robolectric only records them), as Android would. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
                    .create().startCommand(0, 1);
        }
    }

    /** Holds the app's AsyncTasks from here on, so that the test decides when their work runs (runHeld). */
    static PausedExecutorService holdTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    /** Runs the held tasks' work, and lets later tasks run as they come. */
    static void runHeld(PausedExecutorService tasks) {
        tasks.runAll();
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * The user leaves the screen for good: Android destroys it, then removes the windows it showed
     * (its dialogs), which Robolectric leaves in place.
     */
    static void destroy(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
        WindowManagerGlobal.getInstance().closeAll(screen.get().getActivityToken(), screen.get().getClass().getName(), "Activity");
        idleFor(100);
    }

    /** Clicks the view, and the user leaves the screen for good before the work the click started has run. */
    static void clickAndLeave(ActivityController<? extends Activity> screen, View view) {
        PausedExecutorService tasks = holdTasks();
        view.performClick();
        destroy(screen);
        runHeld(tasks);
    }

    /**
     * Runs the uploads the app started (UploadService), as Android would. A device collects garbage
     * while an upload runs, so one is collected first: the upload's delegate must still be reached.
     */
    static void runUploads() throws Exception {
        System.gc();
        runStartedServices();
    }

    /**
     * Clicks the view that opens the image chooser and picks a small PNG there, as a user would. Like
     * the system's document picker, the result names the image both as its data and as one ClipData item.
     */
    static void pickImage(Activity screen, View opener) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        opener.performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        Intent result = new Intent().setData(picked);
        result.setClipData(ClipData.newRawUri("", picked));
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        idleFor(50);
    }

    /** Whether the screen shows the app's loading dialog. */
    static boolean loaderShowing(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CatLoadingView) return true;
        }
        return false;
    }

    /** The balance the app last stored. */
    static String storedBalance() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tempData", Activity.MODE_PRIVATE).getString("balance", null);
    }

    /** Taps "share" and then "share now" on the prompt showing over the screen, and returns the share it sends to WhatsApp. */
    static Intent share(Activity screen) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.shareEarnBtn).performClick();
        assertTrue(prompt.findViewById(R.id.shareLL).isShown());
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // dropped: what the screens started before
        }
        prompt.findViewById(R.id.shareNowBtn).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        return sent;
    }

    /**
     * The shared stream is the game's banner file, made by HomeScreen's first launch from its picture,
     * handed on through the app's FileProvider with leave to read it.
     */
    static void assertSharedBanner(Intent sent, int banner, String file) throws Exception {
        ByteArrayOutputStream made = new ByteArrayOutputStream();
        BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), banner).compress(Bitmap.CompressFormat.JPEG, 50, made);
        assertEquals("content://com.quaneno.app.provider/banners/" + file, String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(made.toByteArray(), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), file).toPath()));
    }

    /** What a pull on the list ends in: the refresh listener the screen set (Robolectric plays no spinner). */
    static void pull(SwipeRefreshLayout list) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }
}
