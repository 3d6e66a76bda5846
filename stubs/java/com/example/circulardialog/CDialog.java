/*
 * Stand-in for the CircularDialogs library (com.example.circulardialog), which no registry serves.
 * Written from the app's calls only: a short status dialog, built in code, with a round coloured
 * badge (a tick, "!" or a cross) above the message, that closes itself after the set duration.
 * The int arguments are the library's constants, which the app's compiler inlined: 11/12/13 for
 * success/warning/error, 19 for the large size, 20 for the scale-from-bottom animation and 49 for
 * the normal text size. Other values fall back to the plain look. No buttons, no resources.
 */
package com.example.circulardialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CDialog {

    static final int SUCCESS = 11;
    static final int WARNING = 12;
    static final int ERROR = 13;
    static final int LARGE = 19;
    static final int SCALE_FROM_BOTTOM_TO_BOTTOM = 20;

    private final Context context;
    private String message;
    private int type;
    private int size;
    private int animation;
    private int duration = 2000;

    public CDialog(Context context) {
        this.context = context;
    }

    public CDialog createAlert(String message, int type, int size) {
        this.message = message;
        this.type = type;
        this.size = size;
        return this;
    }

    public CDialog setAnimation(int animation) {
        this.animation = animation;
        return this;
    }

    /** Milliseconds the dialog stays on screen. */
    public CDialog setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /** The app asks only for NORMAL_TEXT_SIZE (49), which is drawn at 16sp; so is any other value. */
    public CDialog setTextSize(int textSize) {
        return this;
    }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;

        int colour;
        String mark;
        if (type == SUCCESS) {
            colour = Color.rgb(46, 125, 50);
            mark = "\u2713";
        } else if (type == WARNING) {
            colour = Color.rgb(239, 108, 0);
            mark = "!";
        } else if (type == ERROR) {
            colour = Color.rgb(198, 40, 40);
            mark = "\u2715";
        } else {
            colour = Color.DKGRAY;
            mark = "i";
        }

        int badgeSize = (int) ((size == LARGE ? 72 : 56) * density);
        TextView badge = new TextView(context);
        badge.setText(mark);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, size == LARGE ? 36 : 28);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colour);
        badge.setBackground(circle);

        TextView messageText = new TextView(context);
        messageText.setText(message);
        messageText.setTextColor(Color.BLACK);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageText.setGravity(Gravity.CENTER);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (20 * density);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth((int) ((size == LARGE ? 240 : 180) * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        box.setBackground(background);
        box.addView(badge, new LinearLayout.LayoutParams(badgeSize, badgeSize));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (12 * density);
        box.addView(messageText, textParams);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

        if (animation == SCALE_FROM_BOTTOM_TO_BOTTOM) {
            // Grows out of its bottom edge.
            ScaleAnimation grow = new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
            grow.setDuration(300);
            box.startAnimation(grow);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A dialog whose activity has gone has no window left to remove.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, duration);
    }
}
