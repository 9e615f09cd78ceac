package com.quamelia.mp3musicplayer.events;

import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;

/**
 * Posted on the EventBus: "start", "progress", "end" and "file_delete" by Mp3MultiDownloadService,
 * "start_play_from_url" by MusicService.
 */
public class DownloadEvent {
    public Mp3DownloadItem mp3Item;
    public String event;
    /** The download request's id; for "file_delete", the id of the app_file row deleted. */
    public String uniqueId;
    /** Window x and y of the download button that was pressed. */
    public int[] downloadButtonLocations;

    public DownloadEvent(Mp3DownloadItem mp3Item, String event) {
        this.mp3Item = mp3Item;
        this.event = event;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setDownloadButtonLocations(int[] downloadButtonLocations) {
        this.downloadButtonLocations = downloadButtonLocations;
    }
}
