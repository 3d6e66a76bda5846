/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry serves.
 * Written from the app's calls only: success(...) and error(...) make an ordinary Toast with the
 * given text and length, tinted green or red where the platform still lets a Toast be styled
 * (withIcon adds a small platform icon there). The caller shows it. No other kinds, no resources.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.rgb(56, 142, 60),
                withIcon ? android.R.drawable.checkbox_on_background : 0);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, Color.rgb(211, 47, 47),
                withIcon ? android.R.drawable.ic_delete : 0);
    }

    private static Toast make(Context context, CharSequence message, int duration, int colour, int icon) {
        Toast toast = Toast.makeText(context, message, duration);
        // Text toasts have no view to style on newer platforms: then it stays a plain toast.
        View view = toast.getView();
        if (view != null) {
            view.setBackgroundColor(colour);
            TextView text = view.findViewById(android.R.id.message);
            if (text != null) {
                text.setTextColor(Color.WHITE);
                text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            }
        }
        return toast;
    }
}
