/*
 * Opens and creates the SQLite file that ResupplyDao uses, which holds an order table and a store
 * purchase table. onCreate builds both tables when the file is first created, and onUpgrade
 * rebuilds them from scratch when DB_VERSION rises.
 */
package com.lanrato.riversdk.core.resupply.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResupplyDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older file is opened,
     * which drops both tables and every pending row in them.
     */
    private static final int DB_VERSION = 1;
    public static String DB_NAME = "RiverSDK_resupply.db";
    public static String STORE_PURCHASE_TABLE = "resupply_store_purchase_data";
    public static String ORDER_INFO_TABLE = "resupply_order_info";

    public ResupplyDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTBSql;
        // ORDER_ID is unique, so each order id is stored once. TIMESTAMP is text, which is why
        // ResupplyDao compares it as strings. The autoincrement id is not read by any query in
        // ResupplyDao.
        createTBSql =
                "create table " + ORDER_INFO_TABLE +
                        "(id integer PRIMARY KEY AUTOINCREMENT," +
                        " UID varchar(50)," +
                        " LOGIN_ACCOUNT varchar(50)," +
                        " ROLE_ID varchar(50)," +
                        " ROLE_NAME varchar(50)," +
                        " ROLE_LEVEL varchar(32)," +
                        " SERVER_ID varchar(15)," +
                        " CP_ORDER_ID varchar(100)," +
                        " REMARK text," +
                        " PURCHASE_TYPE integer," +
                        " PRODUCT_ID varchar(64)," +
                        " ORDER_ID varchar(100) unique," +
                        " EXT varchar(100)," +
                        " TIMESTAMP varchar(50)" +
                        ")";
        db.execSQL(createTBSql);

        // ORDER_ID and DEVELOPER_PAYLOAD are each unique, so ResupplyDao's update by the first and
        // delete by the second touch at most one row. Under SQLite unique constraints, several
        // rows may still hold NULL in either column.
        createTBSql =
                "create table " + STORE_PURCHASE_TABLE +
                        "(id integer PRIMARY KEY AUTOINCREMENT," +
                        " PLATFORM varchar(10)," +
                        " ORDER_ID varchar(100) unique," +
                        " PACKAGE_NAME varchar(50)," +
                        " PRODUCT_ID varchar(64)," +
                        " PURCHASE_TIME integer," +
                        " DEVELOPER_PAYLOAD varchar(100) unique," +
                        " PURCHASE_ID varchar(50)," +
                        " PURCHASE_STATE integer," +
                        " SIGNATURE text," +
                        " ORIGIN_PURCHASE_DATA text," +
                        " PURCHASE_TYPE integer," +
                        " PURCHASE_TOKEN text," +
                        " EXT varchar(100)," +
                        " TIMESTAMP varchar(50)" +
                        ")";
        db.execSQL(createTBSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop table if exists keeps the upgrade from failing when a table is already missing;
        // onCreate then recreates both tables empty.
        String dropTBSql = "drop table if exists " + ORDER_INFO_TABLE;
        db.execSQL(dropTBSql);
        dropTBSql = "drop table if exists " + STORE_PURCHASE_TABLE;
        db.execSQL(dropTBSql);
        onCreate(db);
    }

}
