/*
 * Robolectric tests of playback through MusicService, reached either by tapping a search result or
 * by an intent built in the test. ShadowMediaPlayer is given media info for the download URLs of
 * ids 1 to 14, so the player can take those data sources. tap() clicks a row, takes the service
 * intent that Robolectric recorded instead of starting, runs it on a built MusicService, then
 * waits until that row's background is the selected colour. The 1000dp screen height gives more
 * rows a laid-out holder, which tap() and selected() need.
 */
package com.quamelia.mp3musicplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.quamelia.mp3musicplayer.AppTestBase;
import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PlayTest extends AppTestBase {

    @Before
    public void knowTheTracks() {
        for (int id = 1; id <= 14; id++) {
            // Without registered media info, ShadowMediaPlayer rejects the data source. Each track
            // gets a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mp3pn.biz/download/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    static MusicService play(Intent intent) throws Exception {
        // create() runs only onCreate, so the start command is delivered by hand on the next line.
        // The instance is returned so tests can read its mediaPlayer field.
        final MusicService service = Robolectric.buildService(MusicService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    static boolean selected(RecyclerView list, int position) {
        // Throws when the row at position has no laid-out holder, since
        // findViewHolderForAdapterPosition then gives null.
        Drawable background = list.findViewHolderForAdapterPosition(position).itemView.getBackground();
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == ContextCompat.getColor(list.getContext(), R.color.colorSelectedRow);
    }

    MusicService tap(DownloaderMainActivity activity, final int position) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recyclerViewSearchResult);
        // startService is only recorded by Robolectric, so the next line takes that intent and
        // runs it.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        final MusicService service = play(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return selected(list, position);
            }
        });
        return service;
    }

    @Test
    public void tappingAResultPlaysItAndMarksOnlyThatRow() throws Exception {
        DownloaderMainActivity activity = startMain();
        search(activity, "love");
        RecyclerView list = activity.findViewById(R.id.recyclerViewSearchResult);

        MusicService service = tap(activity, 0);
        // Tapping row 0 sets the player's source to track 1's download URL.
        assertEquals(DataSource.toDataSource("http://mp3pn.biz/download/1.mp3"), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.mediaPlayer.isPlaying());

        // position 5 is a placeholder, so the row at 6 is the sixth track
        service = tap(activity, 6);
        assertEquals(DataSource.toDataSource("http://mp3pn.biz/download/6.mp3"), shadowOf(service.mediaPlayer).getDataSource());
        // After row 6 is marked, row 0 has lost its highlight, so only one row is marked at a
        // time.
        assertTrue(!selected(list, 0));
    }

    @Test
    public void aSongPageWithoutALinkPlaysNothing() throws Exception {
        Mp3DownloadItem item = new Mp3DownloadItem();
        item.pageUrl = "http://mp3pn.biz/song/999/";
        // The item carries only a page URL, leaving the service to find the MP3 link on that page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicService.class).putExtra("mp3Item", item);
        MusicService service = play(intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return site.getRequestedPaths().contains("/song/999/");
            }
        });
        // The wait ends once the page is requested, not once it is handled. The sleep gives the
        // service time to act before mediaPlayer is checked to still be null.
        Thread.sleep(200);
        assertNull(service.mediaPlayer);
    }
}
