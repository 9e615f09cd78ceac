/*
 * Carries one track from the search side through the download service and back. It is Parcelable
 * so it can travel in an Intent extra, and it builds the on-disk file name from artist, title and
 * download URL. The service fills downloadUrl, progress, totalSize, downloadStatus and fileId
 * while it works on the same instance.
 */
package com.quamelia.mp3musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quamelia.mp3musicplayer.utils.FileUtils;

public class Mp3DownloadItem implements Parcelable {

    public String guid;

    public String pageUrl = null;

    public String downloadUrl = null;

    public String musicName;

    public String artistName;

    /**
     * Empty by default rather than null, so the duration written into the extra-data JSON is a
     * string.
     */
    public String duration = "";

    /**
     * A percentage from 0 to 100, written by the download task as bytes arrive.
     */
    public float progress = 0f;

    /**
     * Holds a DownloadStatus id, not the enum.
     */
    public int downloadStatus;

    public boolean isSelected = false;

    public long totalSize = 0;

    public int fileId;

    /**
     * Not parcelled, so it is null on any copy rebuilt from a Parcel.
     */
    public FileItem fileItem;

    /**
     * Gives "artist - title", sanitized, plus an extension taken from downloadUrl, falling back to
     * "mp3" when that extension is empty. For example, artist "A", title "B" and an empty
     * extension give "A - B.mp3". Any '#' is then removed. downloadUrl must already be set, which
     * the service does before calling this.
     */
    public String buildFileName() {
        String filename = FileUtils.sanitizeFileName(artistName + " - " + musicName) + "." + (FileUtils.getFileExtension(downloadUrl).isEmpty() ? "mp3" : FileUtils.getFileExtension(downloadUrl));
        try {
            filename = filename.replace("#", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    public Mp3DownloadItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later value. totalSize and fileItem are not read here, so they come back
     * at their defaults.
     */
    protected Mp3DownloadItem(Parcel in) {
        guid = in.readString();
        pageUrl = in.readString();
        downloadUrl = in.readString();
        musicName = in.readString();
        artistName = in.readString();
        duration = in.readString();
        progress = in.readFloat();
        downloadStatus = in.readInt();
        fileId = in.readInt();
        // The boolean travels as a single byte: 1 for true, 0 for false.
        isSelected = (in.readByte() !=0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(pageUrl);
        dest.writeString(downloadUrl);
        dest.writeString(musicName);
        dest.writeString(artistName);
        dest.writeString(duration);
        dest.writeFloat(progress);
        dest.writeInt(downloadStatus);
        dest.writeInt(fileId);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    /**
     * Standard factory that Android uses to rebuild items from a Parcel, for example when the
     * service reads the "mp3Item" extra.
     */
    public static final Creator<Mp3DownloadItem> CREATOR = new Creator<Mp3DownloadItem>() {
        @Override
        public Mp3DownloadItem createFromParcel(Parcel in) {
            return new Mp3DownloadItem(in);
        }

        @Override
        public Mp3DownloadItem[] newArray(int size) {
            return new Mp3DownloadItem[size];
        }
    };
}
