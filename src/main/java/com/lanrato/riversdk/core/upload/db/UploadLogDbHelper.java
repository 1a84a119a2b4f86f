/*
 * Opens and creates the upload log database, with one table holding a row for each upload's id,
 * token, part counts, file name, path and size.
 */
package com.lanrato.riversdk.core.upload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadLogDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on devices that already have the database.
     */
    private static int DB_VERSION = 1;
    public static String DB_NAME = "RiverSDK_upload_log.db";
    public static String TABLE_NAME = "upload_log";
    public UploadLogDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(TABLE_NAME);
        // The autoincrement id is the only key; uploadId and filePath are not unique.
        sql.append("(").append("id integer PRIMARY KEY AUTOINCREMENT, ");
        sql.append("uploadId varchar(50), ");
        sql.append("token varchar(100), ");
        sql.append("finishedParts integer, ");
        sql.append("totalParts integer, ");
        sql.append("fileName varchar(100), ");
        sql.append("filePath varchar(200), ");
        sql.append("fileSize integer)");
        db.execSQL(sql.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades drop the table and recreate it empty, so all saved upload progress is lost.
        db.execSQL("drop table if exists " + TABLE_NAME + "");
        onCreate(db);
    }
}
