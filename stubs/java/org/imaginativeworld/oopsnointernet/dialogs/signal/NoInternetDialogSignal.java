/*
 * Stand-in for the Oops! No Internet library (org.imaginativeworld.oopsnointernet), which no
 * registry serves. Written from the app's calls only. While the given lifecycle is resumed it
 * listens for connectivity broadcasts and checks ConnectivityManager's active network (needs
 * ACCESS_NETWORK_STATE) on resume and on every broadcast: it tells the callback whether a
 * connection is active, shows a plain AlertDialog with the configured texts when there is none
 * (the airplane-mode texts when airplane mode is on; the buttons open the matching system
 * settings) and closes it when the connection is back. It stops on pause and closes the dialog
 * on destroy. No signal animation, no resources.
 */
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class NoInternetDialogSignal {

    private final Activity activity;
    private final DialogPropertiesSignal properties;
    private AlertDialog dialog;
    private boolean listening;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            check();
        }
    };

    NoInternetDialogSignal(Activity activity, Lifecycle lifecycle, DialogPropertiesSignal properties) {
        this.activity = activity;
        this.properties = properties;
        lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    start();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    stop();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    stop();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    private void start() {
        if (!listening) {
            listening = true;
            activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        check();
    }

    private void stop() {
        if (listening) {
            listening = false;
            activity.unregisterReceiver(receiver);
        }
    }

    private void check() {
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();

        if (properties.connectionCallback != null) {
            properties.connectionCallback.hasActiveConnection(connected);
        }
        if (connected) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (dialog == null || !dialog.isShowing()) {
            showDialog();
        }
    }

    private void showDialog() {
        boolean airplaneMode = Settings.Global.getInt(activity.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(properties.cancelable);
        if (airplaneMode) {
            builder.setTitle(properties.onAirplaneModeTitle);
            if (properties.showAirplaneModeOffButtons) {
                builder.setMessage(properties.onAirplaneModeMessage + "\n\n" + properties.pleaseTurnOffText);
                builder.setPositiveButton(properties.airplaneModeOffButtonText,
                        openSettings(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            } else {
                builder.setMessage(properties.onAirplaneModeMessage);
            }
        } else {
            builder.setTitle(properties.noInternetConnectionTitle);
            if (properties.showInternetOnButtons) {
                builder.setMessage(properties.noInternetConnectionMessage + "\n\n" + properties.pleaseTurnOnText);
                builder.setPositiveButton(properties.wifiOnButtonText,
                        openSettings(Settings.ACTION_WIFI_SETTINGS));
                builder.setNegativeButton(properties.mobileDataOnButtonText,
                        openSettings(Settings.ACTION_DATA_ROAMING_SETTINGS));
            } else {
                builder.setMessage(properties.noInternetConnectionMessage);
            }
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(properties.cancelable);
        dialog.show();
    }

    private DialogInterface.OnClickListener openSettings(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                activity.startActivity(new Intent(action));
            }
        };
    }

    public static class Builder {

        private final Activity activity;
        private final Lifecycle lifecycle;
        private final DialogPropertiesSignal dialogProperties = new DialogPropertiesSignal();

        public Builder(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        public DialogPropertiesSignal getDialogProperties() {
            return dialogProperties;
        }

        /** Starts watching the lifecycle; the dialog appears when a check finds no connection. */
        public NoInternetDialogSignal build() {
            return new NoInternetDialogSignal(activity, lifecycle, dialogProperties);
        }
    }
}
