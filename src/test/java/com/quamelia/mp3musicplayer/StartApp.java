/*
 * Runs the app under Robolectric as a one-off launcher rather than a check, wiring it to the local
 * MP3 site and a JSON database file before building the launch intent's activity. After an
 * optional search it lets about five seconds of looper time pass. It then renders whichever
 * activity is on screen into a PNG: the main one, or the one that replaced it when it finished.
 * The qualifiers fix a 360 by 640 dp screen at xhdpi, which is 720 by 1280 pixels.
 */
package com.quamelia.mp3musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import mp3site.Mp3SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host's part of a start (not a test): serves the MP3 site replacement, points the app at it and
 * at the database file, starts the manifest's launcher activity, optionally searches -Dquery, and
 * writes the screen to target/screen.png. -Doverlay=true grants the overlay permission.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Mp3SiteServer site = new Mp3SiteServer(new File("stubs/catalog"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.start(0)));
        // -Ddatabase picks another file; without it, stubs/database.json is used.
        System.setProperty("firebase.database.file", System.getProperty("database", "stubs/database.json"));

        // Boolean.getBoolean is true only when the overlay property is the text "true", ignoring
        // case, so any other value, or none, leaves the permission off.
        ShadowSettings.setCanDrawOverlays(Boolean.getBoolean("overlay"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        DownloaderMainActivity activity = Robolectric.buildActivity(DownloaderMainActivity.class, launch).setup().get();
        String query = System.getProperty("query", "");
        if (!query.isEmpty()) {
            ((EditText) activity.findViewById(R.id.editTextQ)).setText(query);
            activity.findViewById(R.id.btnSearch).performClick();
        }
        // 50 passes of 100 ms of looper time plus 100 ms of real sleep give 5 s of simulated time
        // and at least 5 s of wall time for the app's background work.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }

        // a screen that replaced the main one (the ban screen) is shown instead
        Activity shown = activity;
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View screen = shown.getWindow().getDecorView();
        // Measuring and laying out at the window's current size gives the view tree a layout
        // before it is drawn into the bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist relative to the working directory, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
        site.stop();
    }
}
