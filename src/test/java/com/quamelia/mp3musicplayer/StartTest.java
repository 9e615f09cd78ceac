/*
 * Checks that the manifest's launcher intent names DownloaderMainActivity. Built from that intent,
 * the activity must show three tabs titled Search, Downloaded and Downloading, in that order, and
 * have a support action bar.
 */
package com.quamelia.mp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;
import com.quamelia.mp3musicplayer.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityStartsWithThreeTabs() {
        // The cast holds only if the manifest names MyApplication as the application class that
        // Robolectric creates.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DownloaderMainActivity.class.getName(), launch.getComponent().getClassName());

        DownloaderMainActivity activity = Robolectric.buildActivity(DownloaderMainActivity.class, launch).setup().get();
        TabLayout tabs = activity.tabs;
        assertEquals(3, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("Downloaded", tabs.getTabAt(1).getText().toString());
        assertEquals("Downloading", tabs.getTabAt(2).getText().toString());
        assertTrue(activity.getSupportActionBar() != null);
    }
}
