/*
 * Small static helpers used across the app: the storage permission, network state, the keyboard,
 * preferences stored as JSON, opening store pages and links, and the app's language. None of them
 * keep state of their own; each works on the context or activity passed in.
 */
package com.quamelia.mp3musicplayer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

import java.util.Locale;

public class AppUtils {

    public static boolean hasWriteStoragePermission(Context context) {
        // Only a PERMISSION_GRANTED answer counts as granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestWriteStoragePermission(Activity activity, int requestCode) {
        // The answer arrives in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideKeyboard(Activity activity, View view) {
        // A null view makes this do nothing, since its window token is needed to hide the
        // keyboard.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    /**
     * The JSON object stored as text under key; an empty object when there is none or it is not JSON.
     */
    public static JSONObject getJsonPreference(Context context, String key) {
        try {
            return new JSONObject(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static void putJsonPreference(Context context, String key, JSONObject value) {
        // commit() writes synchronously and waits for the disk.
        getPreferencesEditor(context).putString(key, value.toString()).commit();
    }

    /**
     * Opens the store page of packageName: the market app when one is there, else the https page.
     */
    public static void openPlayStorePage(Context context, String packageName) {
        // When no app handles the market scheme, startActivity throws ActivityNotFoundException,
        // and the https page is opened instead.
        try {
            openUrl(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a context that is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Makes language the locale of the app's resources and the default locale.
     */
    public static void setLocale(Context context, String language) {
        // The language is a code such as "fr", with no country part.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // Only the configuration of these resources is updated, so screens already showing keep
        // their text until they are recreated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
