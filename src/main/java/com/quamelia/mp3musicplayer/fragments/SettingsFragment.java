/*
 * Shows the app's preference screen from R.xml.preferences and reacts to changes.
 * onCreatePreferences makes the about entry open an about screen when tapped and fills the
 * summaries of the download-folder and language entries. While the fragment is resumed,
 * onSharedPreferenceChanged applies a new language through AppUtils.setLocale, updates the
 * summary, shows a toast and records an event. It then reloads the locale config for every
 * preference change.
 */
package com.quamelia.mp3musicplayer.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.activities.BasicLayoutsActivity;
import com.quamelia.mp3musicplayer.app.AppConfig;
import com.quamelia.mp3musicplayer.app.MyApplication;
import com.quamelia.mp3musicplayer.utils.AppUtils;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.preferences);

        // findPreference returns null when the XML has no such key, and the following call would
        // then throw, so "about", "download_folder" and "locale" must be defined.
        Preference aboutButton = findPreference("about");
        aboutButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), BasicLayoutsActivity.class);
                // The started activity receives the layout resource to show and its title as
                // extras.
                intent.putExtra("layout", R.layout.content_about);
                intent.putExtra("activity_title", getActivity().getString(R.string.preference_text_about));
                startActivity(intent);
                return true;
            }
        });


        Preference downloadFolderButton = findPreference("download_folder");
        downloadFolderButton.setSummary(AppConfig.getAppFolderPath());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Preference p = (ListPreference) findPreference("locale");

        prefs.getString("locale", Locale.getDefault().getDisplayLanguage());
        // The summary shows the locale the resources use now, not the stored preference value.
        Locale locale = getResources().getConfiguration().locale;
        p.setSummary(locale.getDisplayName());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "locale" key changes the language. When no value is stored, the default is the
        // display name of the device's language.
        if (key.equals("locale")) {
            Preference p = (ListPreference) findPreference("locale");
            String localeValue = sharedPreferences.getString(key, Locale.getDefault().getDisplayLanguage());
            // change locale settings in the app.
            AppUtils.setLocale(MyApplication.getInstance().getApplicationContext(), localeValue);
            Locale locale = getResources().getConfiguration().locale;
            p.setSummary(locale.getDisplayName());
            Toast.makeText(getContext(), "Language changed. It will affect after reopen the app", Toast.LENGTH_LONG).show();

            // track the language change
            MyApplication.getInstance().trackEvent("Settings", "SettingLanguage", locale.getDisplayName());
        }

        // This runs for every changed key, not just "locale".
        AppConfig.loadLocale(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause() before the superclass call, so changes are heard only
        // between the two.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
}
