package com.quaneno.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README, tools/start.sh), not a test: Robolectric plays Android's part. It
 * launches the manifest's launcher activity as Android's launcher would, signs in when given
 * -Dstart.user and -Dstart.password, follows the screen that opens until it has loaded, then writes
 * a picture of it to target/start/screen.png and its visible texts to target/start/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.installProviders();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(FirstScreen.class, launcher).setup().get();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            ((EditText) screen.findViewById(R.id.username)).setText(user);
            ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.signinBtn).performClick();
            TestSupport.idleFor(3000);
            Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = TestSupport.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                TestSupport.idleFor(3000);
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/start/screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        String texts = "== " + screen.getClass().getSimpleName() + " (picture: " + out + ")\n" + TestSupport.visibleTexts(root);
        try (FileOutputStream stream = new FileOutputStream("target/start/screen.txt")) {
            stream.write(texts.getBytes("UTF-8"));
        }
    }
}
