package com.quamelia.mp3musicplayer.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: app_file holds one row per downloaded file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "mp3musicplayer.db";
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_file(file_id INTEGER PRIMARY KEY AUTOINCREMENT, file_guid TEXT, file_type_id INTEGER, file_path TEXT, file_name TEXT, file_mime_type TEXT, file_size INTEGER, file_downloaded_size INTEGER, file_download_status_id INTEGER, insert_date INTEGER, file_extra_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs an INSERT statement and returns the id of the row it added.
     */
    public int insertAndGetId(String insertSql) {
        return (int) getWritableDatabase().compileStatement(insertSql).executeInsert();
    }
}
