package com.quamelia.mp3musicplayer.app;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.quamelia.mp3musicplayer.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * App-wide settings and the counters that DownloaderMainActivity.showInterstitialAd reads.
 */
public class AppConfig {
    /** Key of this app's node under banned_status/mp3musicplayer in the realtime database. */
    public static String appId = "com_quamelia_mp3musicplayer";
    /** Test device id added to every ad request. */
    public static String testDeviceId = "";

    /** Interstitials are attempted only while this is true. */
    public static boolean adsEnabled = true;
    /** When the last interstitial was attempted. */
    public static Date lastInterstitialTime = new Date();
    /** Interstitial checks so far, and their number at the last attempt. */
    public static int interstitialCheckCount = 0;
    public static int checksAtLastInterstitial = 0;
    /** Checks needed between two interstitials. */
    public static int checksBetweenInterstitials = 3;
    /** Download requests so far, and their number at the last attempt. */
    public static int downloadRequestCount = 0;
    public static int downloadRequestsAtLastInterstitial = 0;
    /** Download requests that allow an interstitial before its time. */
    public static int downloadRequestsPerInterstitial = 3;
    /** Milliseconds between the loading overlay and the interstitial request. */
    public static int interstitialDelayMillis = 1000;
    /** Facebook interstitials clicked, and their limit. */
    public static int interstitialClickCount = 0;
    public static int maxInterstitialClicks = 10;
    /** AdMob interstitials opened. */
    public static int adMobInterstitialOpenCount = 0;
    /** Keys of the custom advertisements already shown in this run. */
    public static List<String> shownCustomAdvertisementKeys = new ArrayList<>();

    public static String getAppFolderPath() {
        return new File(Environment.getExternalStorageDirectory(), "Mp3MusicPlayer").getPath();
    }

    /**
     * Applies the language stored under "locale" by the settings screen; nothing when none is stored.
     */
    public static void loadLocale(Context context) {
        String locale = PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "");
        if (!locale.isEmpty()) {
            AppUtils.setLocale(context, locale);
        }
    }
}
