/*
 * A plain id/name pair and an enum with the four download states, each wrapping one fixed pair.
 * The numeric ids are what get stored: the download service writes them into
 * Mp3DownloadItem.downloadStatus and into the file_download_status_id column.
 */
package com.quamelia.mp3musicplayer.models;

public class DownloadStatus {
    public int id;
    public String name;

    public DownloadStatus(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public enum DownloadState {
        /**
         * Ids run 1 to 4 in declaration order. Callers compare against getStatus().id rather than
         * the enum itself, so these numbers must stay stable.
         */
        DOWNLOADING(new DownloadStatus(1, "Downloading")), DOWNLOADED(new DownloadStatus(2, "Downloaded")), DOWNLOAD_PAUSED(new DownloadStatus(3, "Download Paused")), DOWNLOAD_FAILED(new DownloadStatus(4, "Download Failed"));
        private DownloadStatus status;

        DownloadState(DownloadStatus downloadStatus) {
            this.status = downloadStatus;
        }

        public DownloadStatus getStatus() {
            return status;
        }
    }
}
