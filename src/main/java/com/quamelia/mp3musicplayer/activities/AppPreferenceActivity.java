/*
 * Hosts the settings screen: the activity's content area is filled with a SettingsFragment.
 */
package com.quamelia.mp3musicplayer.activities;

import android.os.Bundle;

import com.quamelia.mp3musicplayer.fragments.SettingsFragment;

/**
 * Shows the settings screen.
 */
public class AppPreferenceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation, because after recreation the fragment manager restores
        // the existing fragment and a second replace would be redundant.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
