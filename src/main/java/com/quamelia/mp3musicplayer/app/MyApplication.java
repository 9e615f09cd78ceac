package com.quamelia.mp3musicplayer.app;

import android.app.Application;
import android.util.Log;

/**
 * The application: applies the stored language at start and records screens and events in the log.
 */
public class MyApplication extends Application {
    public static final String TAG = MyApplication.class.getName();

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.loadLocale(this);
    }

    public void trackScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }
}
