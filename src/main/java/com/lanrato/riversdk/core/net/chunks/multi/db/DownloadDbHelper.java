/*
 * Opens the SQLite database that records chunked download progress and creates the chunk and file
 * tables on first open. Chunk rows hold a start and end position and the size completed so far;
 * file rows hold name, path, completed and total size and a status, and a file is matched to its
 * chunks through url.
 */
package com.lanrato.riversdk.core.net.chunks.multi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chunked-download store: one row per chunk (keyed by url and chunk_id) and one per file
 * (keyed by url). Raising the version drops and recreates both tables.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when this one is higher.
     */
    private static int DB_VERSION = 1;
    public static String DB_NAME = "RiverSDK_download.db";
    public static String CHUNK_TABLE = "download_chunk";
    public static String FILE_TABLE = "download_file";

    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + CHUNK_TABLE + "(id integer PRIMARY KEY AUTOINCREMENT, "
                + "chunk_id integer, start_position integer, end_position integer, "
                + "completed_size integer, url text)");
        db.execSQL("create table " + FILE_TABLE + "(id integer PRIMARY KEY AUTOINCREMENT, "
                + "name text, filePath text, url text, completedSize integer, fileSize integer, "
                + "status integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped, so all download progress recorded here is lost on an upgrade.
        db.execSQL("drop table if exists " + CHUNK_TABLE);
        db.execSQL("drop table if exists " + FILE_TABLE);
        onCreate(db);
    }
}
