/*
 * Stand-in for the Oops! No Internet library (org.imaginativeworld.oopsnointernet), which no
 * registry serves. Written from the app's calls only: the settings NoInternetDialogSignal reads
 * when it shows its dialog (texts, buttons, whether it can be cancelled, the callback).
 */
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import org.imaginativeworld.oopsnointernet.callbacks.ConnectionCallback;

public class DialogPropertiesSignal {

    ConnectionCallback connectionCallback;
    boolean cancelable;
    String noInternetConnectionTitle = "No Internet";
    String noInternetConnectionMessage = "";
    boolean showInternetOnButtons;
    String pleaseTurnOnText = "";
    String wifiOnButtonText = "Wifi";
    String mobileDataOnButtonText = "Mobile data";
    String onAirplaneModeTitle = "No Internet";
    String onAirplaneModeMessage = "";
    String pleaseTurnOffText = "";
    String airplaneModeOffButtonText = "Airplane mode";
    boolean showAirplaneModeOffButtons;

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setNoInternetConnectionTitle(String title) {
        noInternetConnectionTitle = title;
    }

    public void setNoInternetConnectionMessage(String message) {
        noInternetConnectionMessage = message;
    }

    public void setShowInternetOnButtons(boolean show) {
        showInternetOnButtons = show;
    }

    public void setPleaseTurnOnText(String text) {
        pleaseTurnOnText = text;
    }

    public void setWifiOnButtonText(String text) {
        wifiOnButtonText = text;
    }

    public void setMobileDataOnButtonText(String text) {
        mobileDataOnButtonText = text;
    }

    public void setOnAirplaneModeTitle(String title) {
        onAirplaneModeTitle = title;
    }

    public void setOnAirplaneModeMessage(String message) {
        onAirplaneModeMessage = message;
    }

    public void setPleaseTurnOffText(String text) {
        pleaseTurnOffText = text;
    }

    public void setAirplaneModeOffButtonText(String text) {
        airplaneModeOffButtonText = text;
    }

    public void setShowAirplaneModeOffButtons(boolean show) {
        showAirplaneModeOffButtons = show;
    }
}
