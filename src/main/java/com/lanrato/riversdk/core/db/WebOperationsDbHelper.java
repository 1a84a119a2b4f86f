/*
 * Creates the SQLite table of web page operations: an autoincrement id plus type, operation,
 * extra-parameter and creation-time columns, all stored as text. Any version change drops the
 * table and builds it again, so stored rows do not survive an upgrade.
 */
package com.lanrato.riversdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;

/**
 * Holds the web page operations WebOperationsDao stores until they are reported.
 */
public class WebOperationsDbHelper extends SQLiteOpenHelper {

    public WebOperationsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names come from WebOperationsDao's constants, so renaming one there changes the
        // schema here.
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append(WebOperationsDao.TABLE);
        sql.append("(").append("id integer PRIMARY KEY AUTOINCREMENT, ");
        sql.append(WebOperationsDao.TYPE).append(" text, ");
        sql.append(WebOperationsDao.OPERATION).append(" text, ");
        sql.append(WebOperationsDao.EXTENTPARAM).append(" text, ");
        sql.append(WebOperationsDao.CREATETIME).append(" text)");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first because onCreate uses a plain create table, which fails if the
        // table still exists; unreported rows are discarded.
        db.execSQL("drop table if exists " + WebOperationsDao.TABLE);
        onCreate(db);
    }
}
