/*
 * Gives the Robolectric UI tests a shared fixture. Before each test it starts a local MP3 site
 * server from stubs/catalog, makes that server the HTTP proxy and resets JVM-wide state left by
 * other tests. After each test it ends the main activity, if one was started, and stops the
 * server. Subclasses call startMain, then drive the screen with search and pressDownload, and sync
 * with the app's background work through waitFor.
 */
package com.quamelia.mp3musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;
import com.quamelia.mp3musicplayer.services.Mp3MultiDownloadService;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import mp3site.Mp3SiteServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Serves the MP3 site replacement through the proxy settings, starts the main screen, and waits for
 * work that the app does on other threads.
 */
public abstract class AppTestBase {
    protected Mp3SiteServer site;
    protected ActivityController<DownloaderMainActivity> controller;

    @Before
    public void startSite() throws Exception {
        site = new Mp3SiteServer(new File("stubs/catalog"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port that start returns becomes the proxy port, so plain HTTP requests the app makes
        // through the JVM proxy settings reach the local server.
        System.setProperty("http.proxyPort", String.valueOf(site.start(0)));
        // System properties and the static download queue outlive a single test in the same JVM,
        // so this drops a database file set by a StartupChecksTest case and any downloads still
        // queued.
        System.clearProperty("firebase.database.file");
        Mp3MultiDownloadService.downloadQueue.clear();
    }

    @After
    public void stopAll() {
        // The controller is null when the test never called startMain.
        if (controller != null) controller.pause().stop().destroy();
        site.stop();
    }

    protected DownloaderMainActivity startMain() {
        controller = Robolectric.buildActivity(DownloaderMainActivity.class).setup();
        return controller.get();
    }

    /** Types query, presses search and waits for the results. */
    public static void search(DownloaderMainActivity activity, String query) throws Exception {
        ((EditText) activity.findViewById(R.id.editTextQ)).setText(query);
        activity.findViewById(R.id.btnSearch).performClick();
        final View loading = activity.findViewById(R.id.linearLayoutLoadingContainer);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Throws NullPointerException when the row at position has no view holder yet, so callers
     * first wait for the row to be laid out.
     */
    public static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Presses the download button of a result and runs the service with what it sent. */
    public static Intent pressDownload(DownloaderMainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewSearchResult);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btnDownload).performClick();
        // Takes the service intent the click queued, then runs onCreate and onStartCommand with
        // start id 1, since Robolectric doesn't run started services by itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(Mp3MultiDownloadService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass moves the looper's clock 50 ms and runs what is due, then sleeps 20 ms of
            // real time so worker threads can post results. The deadline is wall-clock time, and
            // the condition is checked once more before the AssertionError.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
