/*
 * Robolectric tests of the download flow, started from the search screen's download button or by
 * starting Mp3MultiDownloadService directly. They check the saved file, its database row, the
 * Downloading tab and the DownloadEvents posted on the default EventBus. The test instance
 * subscribes before each test and unsubscribes after it, collecting every event into a list that
 * other threads may append to, so all reads go through a locked copy. Completion is judged by
 * counting "end" events. One test runs its own HttpServer so it can answer with a 404 or a stalled
 * song page.
 */
package com.quamelia.mp3musicplayer.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;

import com.quamelia.mp3musicplayer.AppTestBase;
import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;
import com.quamelia.mp3musicplayer.app.AppConfig;
import com.quamelia.mp3musicplayer.datasource.DownloadedItemQuery;
import com.quamelia.mp3musicplayer.events.DownloadEvent;
import com.quamelia.mp3musicplayer.fragments.Mp3DownloadingListFragment;
import com.quamelia.mp3musicplayer.models.DownloadStatus;
import com.quamelia.mp3musicplayer.models.FileItem;
import com.quamelia.mp3musicplayer.models.FileType;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;
import com.quamelia.mp3musicplayer.utils.DatabaseHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestBase {
    /**
     * Guarded by its own lock, because events can be added from whatever thread posts them.
     */
    public final List<DownloadEvent> events = new ArrayList<>();

    /**
     * With EventBus's default thread mode the handler runs on the posting thread, which can be a
     * worker of the service; hence the synchronized add.
     */
    @Subscribe
    public void onEvent(DownloadEvent event) {
        synchronized (events) {
            events.add(event);
        }
    }

    @Before
    public void listen() {
        // Registered per test and unregistered in stopListening, so an instance from an earlier
        // test doesn't stay on the process-wide bus and keep collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Copies the names while holding the lock, so callers can scan the copy while other threads
     * keep appending.
     */
    List<String> eventNames() {
        List<String> names = new ArrayList<>();
        synchronized (events) {
            for (DownloadEvent event : events) names.add(event.event);
        }
        return names;
    }

    void waitForEnds(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Needs at least one "end" and exactly count of them. waitForEnds(0) can never
                // hold, and a run that overshoots count doesn't satisfy it either.
                return eventNames().lastIndexOf("end") >= 0 && countOf("end") == count;
            }
        });
    }

    int countOf(String name) {
        int count = 0;
        for (String each : eventNames()) if (each.equals(name)) count++;
        return count;
    }

    static RecyclerView downloadingList(DownloaderMainActivity activity) {
        // Returns the first Mp3DownloadingListFragment's list, or null when no such fragment is
        // attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Mp3DownloadingListFragment) return fragment.getView().findViewById(R.id.recyclerViewDownloadingList);
        }
        return null;
    }

    @Test
    public void downloadSavesTheFileRecordsItAndFollowsOnTheDownloadingTab() throws Exception {
        DownloaderMainActivity activity = startMain();
        search(activity, "love");
        // downloadRequestCount is a static counter shared across tests, so the check compares
        // before and after rather than an absolute value.
        int requests = AppConfig.downloadRequestCount;
        Intent intent = pressDownload(activity, 0);
        assertEquals(requests + 1, AppConfig.downloadRequestCount);
        assertNotNull(intent.getStringExtra("unique"));
        // The started intent carries a two-element download_button_locations array next to its
        // unique id.
        assertEquals(2, intent.getIntArrayExtra("download_button_locations").length);

        // Advances the paused main looper's clock by 500 ms so delayed UI updates run. Tab 2 then
        // shows the active count in parentheses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Downloading(1)", activity.tabs.getTabAt(2).getText().toString());
        RecyclerView downloading = downloadingList(activity);
        assertEquals(1, downloading.getAdapter().getItemCount());
        assertEquals("Love on the Pier", rowText(downloading, 0, R.id.txtTitle));
        waitForEnds(1);

        // The saved name follows "artist - title.mp3": Harbor Lights and Love on the Pier give
        // "Harbor Lights - Love on the Pier.mp3".
        File file = new File(AppConfig.getAppFolderPath(), "Harbor Lights - Love on the Pier.mp3");
        // Compared byte for byte with the catalog file, found relative to the working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/catalog/01.mp3").toPath()), Files.readAllBytes(file.toPath()));
        FileItem row = new DownloadedItemQuery().findByName(new DatabaseHelper(activity), file.getName());
        assertEquals(file.getPath(), row.path);
        assertEquals(file.length(), row.size);
        // The recorded type must be anything but the video type.
        assertNotEquals(FileType.FileTypeKind.VIDEO.getType().id, (int) row.typeId);
        assertTrue(eventNames().containsAll(java.util.Arrays.asList("start", "progress", "end")));

        // A further second of looper time lets the finished row leave the list, and the tab drops
        // its count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Downloading", activity.tabs.getTabAt(2).getText().toString());
        assertEquals(0, downloading.getAdapter().getItemCount());
        // downloadQueue is static on the service, so it must end empty or later tests would see
        // this item.
        assertTrue(Mp3MultiDownloadService.downloadQueue.isEmpty());
    }

    /**
     * Starts the service without the UI, using the extras pressDownload also checks for. guid and
     * unique are both the title, so calls with different titles count as different downloads. Each
     * call builds a new service instance and delivers one start command, with flags 0 and startId
     * 1.
     */
    static void startDownload(String artist, String title, String pageUrl) {
        Mp3DownloadItem item = new Mp3DownloadItem();
        item.guid = title;
        item.artistName = artist;
        item.musicName = title;
        item.pageUrl = pageUrl;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mp3MultiDownloadService.class);
        intent.putExtra("unique", title);
        intent.putExtra("mp3Item", item);
        intent.putExtra("download_button_locations", new int[]{0, 0});
        Robolectric.buildService(Mp3MultiDownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aSongPageWithoutALinkMarksTheItemFailedAndLeavesNoFile() throws Exception {
        startDownload("Nobody", "Missing", "http://mp3pn.biz/song/999/");
        waitForEnds(1);

        // The last event posted carries the failed status id.
        assertEquals(DownloadStatus.DownloadState.DOWNLOAD_FAILED.getStatus().id, events.get(events.size() - 1).mp3Item.downloadStatus);
        assertFalse(new File(AppConfig.getAppFolderPath(), "Nobody - Missing.mp3").exists());
    }

    @Test
    public void aRejectedOrStalledDownloadFailsAndRecordsNothing() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the stalled request's 35 s sleep run beside the others. HttpServer's
        // default executor would handle exchanges one at a time.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the song page for "stalled" sleeps, since its link points at /good.mp3, which
            // the check doesn't match. The song page for "rejected" links to /missing.mp3, which
            // gets a 404.
            boolean stalled = path.contains("stalled");
            int status = path.equals("/missing.mp3") ? 404 : 200;
            String body = path.endsWith(".mp3") ? "mp3 or error page" : "<div class=\"onesongblock-btns\"><a class=\"cplayer-ui-download\" href=\"http://mp3pn.biz/"
                    + (stalled ? "good" : "missing") + ".mp3\"></a></div>";
            try {
                if (stalled) Thread.sleep(35000); // past the 30 s read timeout
            } catch (InterruptedException e) {
            }
            // The bodies are ASCII, so the string's length equals its byte count.
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        // Only the proxy port is changed here. The app's mp3pn.biz requests reach this server only
        // if http.proxyHost already points at 127.0.0.1.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        startDownload("Test", "rejected", "http://mp3pn.biz/song/rejected/");
        startDownload("Test", "stalled", "http://mp3pn.biz/song/stalled/");
        // the rejected file is asked for 11 times, about 44 s
        long end = System.currentTimeMillis() + 60000;
        while (countOf("end") < 2 && System.currentTimeMillis() < end) Thread.sleep(200);
        // Runs whatever is queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);

        assertEquals(2, countOf("end"));
        // Every collected event, not only the ends, must carry the failed status.
        for (DownloadEvent event : events) assertEquals(DownloadStatus.DownloadState.DOWNLOAD_FAILED.getStatus().id, event.mp3Item.downloadStatus);
        // No database row may be written for either failed download.
        assertEquals(0, new DownloadedItemQuery().findAll(new DatabaseHelper(RuntimeEnvironment.getApplication()), "").size());
        assertFalse(new File(AppConfig.getAppFolderPath(), "Test - rejected.mp3").exists());
    }

    @Test
    public void theSameTrackTwiceKeepsOneFileAndOneRow() throws Exception {
        DownloaderMainActivity activity = startMain();
        search(activity, "love");
        pressDownload(activity, 0);
        waitForEnds(1);
        // fileId of the first download's row, which the second download is expected to replace.
        int firstId = events.get(events.size() - 1).mp3Item.fileId;
        pressDownload(activity, 0);
        waitForEnds(2);

        assertTrue(eventNames().contains("file_delete"));
        for (DownloadEvent event : events) {
            // The delete event names the first file by its id, given as a string.
            if (event.event.equals("file_delete")) assertEquals(String.valueOf(firstId), event.uniqueId);
        }
        // Counts every entry in the app folder, so a file left over from elsewhere would also
        // break this.
        assertEquals(1, new File(AppConfig.getAppFolderPath()).list().length);
        assertEquals(1, new DownloadedItemQuery().findAll(new DatabaseHelper(activity), "").size());
    }

    @Test
    public void leavingTheMainScreenStopsTheDownloadService() {
        startMain();
        // Drives the activity through its teardown. The controller is then cleared, as the
        // activity it drove is destroyed.
        controller.pause().stop().destroy();
        controller = null;
        // Robolectric records stopService calls. The next recorded one must name the download
        // service.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(Mp3MultiDownloadService.class.getName(), stopped.getComponent().getClassName());
    }
}
