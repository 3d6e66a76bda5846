/*
 * Opens a web page in a Custom Tab styled from app resources: toolbar colours, a custom close
 * icon, the page title shown, and a URL bar that hides on scroll. openTab creates one
 * CustomTabsIntent.Builder, passes it through the private helpers that each add one setting, then
 * builds and launches it. The tab gets an action button that shares the given URL as plain text,
 * the browser's default share menu item, and a Copy menu item sent to CopyBroadcastReceiver, which
 * puts a URL on the clipboard and shows a toast.
 */
package com.quaneno.app;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

public class CustomTabs {

    private static void hideUrlBar(CustomTabsIntent.Builder builder) {
        builder.enableUrlBarHiding();
    }

    private static void setToolbarColor(Context context, CustomTabsIntent.Builder builder) {
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.darkBlue));
    }

    private static void setSecondaryColor(Context context, CustomTabsIntent.Builder builder) {
        builder.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    private static void setCloseIcon(Context context, CustomTabsIntent.Builder builder) {
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_back_black));
    }

    private static void showTitle(CustomTabsIntent.Builder builder) {
        builder.setShowTitle(true);
    }

    private static void doNothing(Context context, CustomTabsIntent.Builder builder) {
    }

    /**
     * The share intent is built here, so it carries the URL passed to openTab; FLAG_UPDATE_CURRENT
     * replaces the extras of an existing PendingIntent with the same request code 0, so each newly
     * opened tab shares its own URL.
     */
    private static void addShareAction(Context context, CustomTabsIntent.Builder builder, String url) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                android.R.drawable.ic_menu_share);
        String description = "Share via";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setActionButton(icon, description, pendingIntent);
    }


    /**
     * The intent names the receiver class explicitly and sets no data itself; the URL that
     * onReceive reads comes from data filled in by whoever sends this PendingIntent when the item
     * is tapped.
     */
    private static void addCopyMenuItem(Context context, CustomTabsIntent.Builder builder) {
        Intent intent = new Intent(context, CopyBroadcastReceiver.class);
        builder.addMenuItem("Copy", PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static class CopyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The URL arrives as the delivered intent's data string, not as an extra.
            String url = intent.getDataString();

            // Code to save the URL to the clipboard
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clip = ClipData.newPlainText("Link", url);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(context, "Copied " + url, Toast.LENGTH_SHORT).show();
        }
    }

    private static void addShareMenuItem(CustomTabsIntent.Builder builder) {
        builder.addDefaultShareMenuItem();
    }

    public static void openTab(Context context, String url) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        hideUrlBar(builder);
        setToolbarColor(context, builder);
        setSecondaryColor(context, builder);

        setCloseIcon(context, builder);
        showTitle(builder);
        doNothing(context, builder);

        // Binds a menu image + title to our custom action click
        addShareAction(context, builder, url);

        // Adds the built-in share action to the menu
        addShareMenuItem(builder);

        // Binds a menu action named "Copy" to our broadcast receiver
        addCopyMenuItem(context, builder);

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
