package com.quaneno.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers shared by the screens: connectivity, countdowns, launching the game apps,
 * clipboard, keyboard, click animations and the encodings the server expects.
 */
public class ExtraOperations {

    public ExtraOperations() {
    }

    /**
     * True when the active network (wifi or mobile) is connected.
     */
    public boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Shows an opened push notification as a plain dialog. Title, message and image may each be
     * null; the image is shown only when a URL is given.
     */
    public void showNotificationPrompt(Context context, String title, String message, String image) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        if (image != null && !image.isEmpty()) {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(40, 20, 40, 0);
            Picasso.get().load(image).into(imageView);
            builder.setView(imageView);
        }

        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * millis is an absolute epoch-millisecond target, not a duration: the remaining time is
     * millis minus now. Shows "Xd : Xh : Xm : Xs" every second and "Finished!" at the end, at once
     * when the target has already passed.
     */
    public void countDownwithDays(long millis, final TextView textView) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long timeLeft = millis - currentTime;

        new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
                millisUntilFinished -= TimeUnit.DAYS.toMillis(days);

                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                millisUntilFinished -= TimeUnit.HOURS.toMillis(hours);

                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                millisUntilFinished -= TimeUnit.MINUTES.toMillis(minutes);

                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                textView.setText(days + "d : " + hours + "h : " + minutes + "m : " + seconds + "s");
            }

            @Override
            public void onFinish() {
                textView.setText("Finished!");
            }
        }.start();
    }

    /**
     * The match slider's third content line. timeLeft is the same absolute epoch-millisecond
     * target (0 when the server sent none, which finishes at once).
     */
    public void countDownforMatchSlider(long timeLeft, TextView textView) {
        countDownwithDays(timeLeft, textView);
    }

    /**
     * Opens the game's app by its package. When it is not installed, says so and opens its store
     * page (the Play Store app, else the web page).
     */
    public void launchApp(Context context, String gameName, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context, gameName + " is not installed", Toast.LENGTH_SHORT).show();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }
        }
        // An Application context (the notification handler) needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launchApp; kept under its own name for the match screens.
     */
    public void launchPUBGMobile(Context context, String gameName, String packageName) {
        launchApp(context, gameName, packageName);
    }

    public void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A short fade used as tap feedback.
     */
    public Animation buttonClickEffect() {
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);
        buttonClick.setDuration(150);
        return buttonClick;
    }

    /**
     * Slides a view in from the right edge of its parent.
     */
    public Animation inFromRightAnimation() {
        TranslateAnimation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(300);
        return inFromRight;
    }

    public void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.requestLayout();
    }

    /**
     * Writes the bitmap as a JPEG to reduced_screenshot.jpg in the external storage root. The
     * uploads read the file back from that fixed path.
     */
    public File getBitmapFile(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "reduced_screenshot.jpg");

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        try {
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(stream.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Names travel URL-encoded in UTF-8, so "A B" is sent as "A+B" and "" stays "".
     */
    public String encodeString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }

    public String decodeString(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Lowercase hex MD5 of the text. The login token is this hash of the password.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                hexString.append(String.format("%02x", b & 0xff));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
