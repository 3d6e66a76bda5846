package com.quaneno.app;

import android.app.Application;

import com.onesignal.OneSignal;

import net.gotev.uploadservice.UploadService;

/**
 * Application class named in the manifest. It sets the upload service's namespace and registers
 * the OneSignal handlers for opened notifications and in-app message clicks.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        UploadService.NAMESPACE = BuildConfig.APPLICATION_ID;

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationHandler(this))
                .setInAppMessageClickHandler(new InAppMessageHandler(this))
                .init();
    }
}
