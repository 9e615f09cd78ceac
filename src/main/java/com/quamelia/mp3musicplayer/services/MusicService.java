/*
 * Plays a track by streaming it: it loads the item's song page, reads the audio address from the
 * download button's link, and hands that address to a MediaPlayer. Each start request is queued on
 * a single worker thread, so requests are played one after another and a new one replaces the
 * track that is playing. After playback starts it posts "start_play_from_url" on the EventBus.
 * onDestroy stops the worker and releases the player.
 */
package com.quamelia.mp3musicplayer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.quamelia.mp3musicplayer.events.DownloadEvent;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;

/**
 * Streams the track given in the extra "mp3Item": reads the file's address from its song page, as
 * Mp3MultiDownloadService does, plays it, and posts "start_play_from_url".
 */
public class MusicService extends Service {
    public final String logTag = MusicService.class.getName();

    /** Whether the main screen is in front. */
    public static boolean activityVisible = false;

    MediaPlayer mediaPlayer;
    /**
     * A single thread runs the queued requests in order, so the blocking network call and
     * prepare() stay off the main thread.
     */
    private final ExecutorService playExecutor = Executors.newSingleThreadExecutor();

    public static void setActivityVisible(Context context, boolean visible) {
        activityVisible = visible;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Mp3DownloadItem item = intent.getParcelableExtra("mp3Item");
        playExecutor.execute(new Runnable() {
            @Override
            public void run() {
                play(item);
            }
        });
        // START_NOT_STICKY: the system does not restart the service after killing it, and the
        // pending request is lost.
        return START_NOT_STICKY;
    }

    /**
     * The whole method is synchronized, so the lookup and the player swap happen under the
     * service's lock.
     */
    synchronized void play(Mp3DownloadItem item) {
        try {
            // Each call builds its own client with 30-second connect and read timeouts.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(item.pageUrl).build();
            Response response = client.newCall(request).execute();
            // When no element matches, first() returns null and the call throws; the catch below
            // logs it and nothing plays.
            item.downloadUrl = Jsoup.parse(response.body().string()).select(".onesongblock-btns .cplayer-ui-download").first().attr("href");

            // The old player is released before the new one is made, so only one track plays at a
            // time.
            stopPlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(item.downloadUrl);
            // prepare() blocks until the stream can start, which is why play runs on the executor.
            mediaPlayer.prepare();
            mediaPlayer.start();
            EventBus.getDefault().post(new DownloadEvent(item, "start_play_from_url"));
        } catch (Exception e) {
            Log.e(logTag, "Can't play " + item.pageUrl, e);
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running request and drops any queued ones before the player is
        // released.
        playExecutor.shutdownNow();
        stopPlayer();
        super.onDestroy();
    }
}
