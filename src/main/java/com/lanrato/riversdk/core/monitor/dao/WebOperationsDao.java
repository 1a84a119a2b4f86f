/*
 * Caches web operation records in a SQLite table, one row per WebOperationNode holding its type,
 * operation, extra parameter and creation time. init must run before any other instance method,
 * because it creates the database helper that the insert, query and delete methods use. Records
 * can be read or removed by a cutoff time, removed by type, or removed by creation time.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.db.WebOperationsDbHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Web 操作记录缓存
 */
public class WebOperationsDao {

    private static final int VERSION = 1;
    public static final String DB_NAME = "WebOperations.db";
    public static final String TABLE = "WebOperations";
    // 操作的类型,type
    public static final String TYPE = "type";
    public static final String OPERATION = "operation";
    public static final String EXTENTPARAM = "extentParam";
    public static final String CREATETIME = "createTime"; // 操作时间

    /**
     * Null until init runs; created on the first init and reused by later init calls.
     */
    private WebOperationsDbHelper dbHelper;
    private Context mContext;

    private volatile static WebOperationsDao instance;

    private WebOperationsDao() {
    }

    public static WebOperationsDao getInstance() {
        if (instance == null) {
            synchronized (WebOperationsDao.class) {
                if (instance == null) {
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context so the long-lived singleton holds the process-wide context
        // rather than the caller's, such as an Activity.
        mContext = context.getApplicationContext();
        if (dbHelper == null) {
            dbHelper = new WebOperationsDbHelper(mContext, DB_NAME, null, VERSION);
        }
    }

    public void insert(WebOperationNode webOperationNode) {
        // A null node is ignored and nothing is written.
        if (webOperationNode != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(TYPE, webOperationNode.getType());
            contentValues.put(OPERATION, webOperationNode.getOperation());
            contentValues.put(EXTENTPARAM, webOperationNode.getExtentParam());
            contentValues.put(CREATETIME, webOperationNode.getOperationTime());
            dbHelper.getWritableDatabase().insert(TABLE, null, contentValues);
        }
    }

    public void delete(WebOperationNode webOperationNode) {
        // Matches on creation time alone, so every row sharing that time string is removed, not
        // only the given node's row.
        dbHelper.getWritableDatabase().delete(TABLE, CREATETIME + "=?",
                new String[] { webOperationNode.getOperationTime() });
    }

    /**
     * 查询早于指定时间的记录
     *
     * @param lastOptsTime
     *            时间
     */
    public List<WebOperationNode> queryListBefore(long lastOptsTime) {
        // The cutoff is turned into text by TimeUtils.format and compared with the stored
        // createTime, so stored times must use that same format for the comparison to follow time
        // order.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "select * from " + TABLE + " where " + CREATETIME + "<?",
                new String[] { TimeUtils.format(lastOptsTime) });
        List<WebOperationNode> list = new ArrayList<WebOperationNode>();
        // Each row becomes a new node; no matching rows gives an empty list, not null.
        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex(TYPE));
            String operation = cursor.getString(cursor.getColumnIndex(OPERATION));
            String extentParam = cursor.getString(cursor.getColumnIndex(EXTENTPARAM));
            String createTime = cursor.getString(cursor.getColumnIndex(CREATETIME));
            WebOperationNode webOperationNode = new WebOperationNode(type, operation, extentParam, createTime);
            list.add(webOperationNode);
        }
        cursor.close();
        return list;
    }

    public void deleteBefore(long lastOptsTime) {
        // Uses the same formatted cutoff as queryListBefore, so calling both with one value
        // deletes the rows just read, along with any matching rows inserted in between.
        dbHelper.getWritableDatabase().delete(TABLE, CREATETIME + " < ?", new String[] {TimeUtils.format(lastOptsTime)});
    }

    public void deleteBy(String type) {
        dbHelper.getWritableDatabase().delete(TABLE, TYPE + " = ?", new String[] {type});
    }
}
