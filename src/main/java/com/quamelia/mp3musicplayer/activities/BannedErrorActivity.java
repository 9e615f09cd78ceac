package com.quamelia.mp3musicplayer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.utils.AppUtils;

/**
 * Says that this app is no longer served and opens the store page of the new one given in the
 * extra "new_app_package_name".
 */
public class BannedErrorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_error);

        final String newPackageName = getIntent().getStringExtra("new_app_package_name");
        ((TextView) findViewById(R.id.txtBannedMessage)).setText(getString(R.string.text_banned_message, newPackageName));
        findViewById(R.id.btnOpenNewApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStorePage(BannedErrorActivity.this, newPackageName);
            }
        });
    }
}
