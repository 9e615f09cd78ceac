/*
 * Reads the rows of the app_file table into FileItem objects and deletes rows by id. Every read
 * goes through query, which returns rows newest first by file_id. Callers pass in the
 * DatabaseHelper and stay in charge of closing it.
 */
package com.quamelia.mp3musicplayer.datasource;

import android.database.Cursor;

import com.quamelia.mp3musicplayer.models.FileItem;
import com.quamelia.mp3musicplayer.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and deletes rows of app_file.
 */
public class DownloadedItemQuery {

    /**
     * Returns null when there is no match; when several rows share the name, the one with the
     * highest file_id wins because of the DESC order.
     */
    public FileItem findByName(DatabaseHelper db, String fileName) {
        List<FileItem> items = query(db, "file_name = ?", fileName);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The files whose name holds nameFilter, newest first.
     */
    public List<FileItem> findAll(DatabaseHelper db, String nameFilter) {
        // The filter is wrapped in % wildcards, so an empty filter becomes "%%" and matches every
        // non-null name; any % or _ inside nameFilter also acts as a wildcard.
        return query(db, "file_name LIKE ?", "%" + nameFilter + "%");
    }

    public void deleteById(DatabaseHelper db, int id) {
        // Deleting an id that has no row changes nothing and does not fail.
        db.getWritableDatabase().delete("app_file", "file_id = ?", new String[]{String.valueOf(id)});
    }

    private List<FileItem> query(DatabaseHelper db, String where, String arg) {
        List<FileItem> items = new ArrayList<>();
        // Passing null for the columns reads them all, and file_id DESC puts the newest rows
        // first.
        Cursor cursor = db.getReadableDatabase().query("app_file", null, where, new String[]{arg}, null, null, "file_id DESC");
        try {
            while (cursor.moveToNext()) {
                FileItem item = new FileItem();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so a changed schema fails here instead of yielding default values.
                item.id = cursor.getInt(cursor.getColumnIndexOrThrow("file_id"));
                item.guid = cursor.getString(cursor.getColumnIndexOrThrow("file_guid"));
                item.typeId = cursor.getInt(cursor.getColumnIndexOrThrow("file_type_id"));
                item.path = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
                item.name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
                item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("file_mime_type"));
                item.size = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
                // This column is read as an int, while file_size is read as a long.
                item.downloadedSize = cursor.getInt(cursor.getColumnIndexOrThrow("file_downloaded_size"));
                item.downloadStatusId = cursor.getInt(cursor.getColumnIndexOrThrow("file_download_status_id"));
                item.insertDate = cursor.getLong(cursor.getColumnIndexOrThrow("insert_date"));
                item.extraData = cursor.getString(cursor.getColumnIndexOrThrow("file_extra_data"));
                items.add(item);
            }
        } finally {
            // The cursor is closed in finally, so it is released even when reading a row throws.
            cursor.close();
        }
        return items;
    }
}
