/*
 * Shows any layout passed in the "layout" extra under the "activity_title" extra, and fills in the
 * app's version wherever that layout has a txtVersion view.
 */
package com.quamelia.mp3musicplayer.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.quamelia.mp3musicplayer.R;

/**
 * Shows the layout given in the extra "layout" under the title given in "activity_title".
 */
public class BasicLayoutsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "layout" extra, content_about is shown.
        setContentView(getIntent().getIntExtra("layout", R.layout.content_about));
        setTitle(getIntent().getStringExtra("activity_title"));

        TextView txtVersion = findViewById(R.id.txtVersion);
        // Only layouts that contain txtVersion get a version line.
        if (txtVersion != null) {
            try {
                txtVersion.setText(getString(R.string.text_version, getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
