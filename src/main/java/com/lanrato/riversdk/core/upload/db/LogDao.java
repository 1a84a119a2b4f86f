/*
 * Stores resumable upload progress in SQLite, one row per file being uploaded. Callers run init
 * once with a Context, then go through getInstance, which builds the shared UploadLogDbHelper.
 * Rows are added with insertRecord, advanced by updateFinishedParts and updateToken, found by file
 * path and removed by upload id. Insert and both updates take a static lock and run inside a
 * transaction, while reads and the delete do not take the lock.
 */
package com.lanrato.riversdk.core.upload.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LogDao {
    /**
     * Zero-length array used only as a monitor for the insert and update methods.
     */
    private static final byte[] lock = new byte[0];
    private static Context context;
    private static volatile LogDao instance;
    private static UploadLogDbHelper dbHelper;
    public static final String TAG = "LogDao";
    private LogDao(){
    }

    /**
     * Must run before the first getInstance, because the helper is built from this stored context.
     * Keeping the application context means no Activity is held by the static field.
     */
    public static void init(Context context){
        LogDao.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile instance. dbHelper is created in the same locked
     * block before instance is set, so one helper serves every caller and none sees it unset.
     */
    public static LogDao getInstance() {
        if (instance == null) {
            synchronized (LogDao.class) {
                if (instance == null) {
                    dbHelper = new UploadLogDbHelper(context);
                    instance = new LogDao();
                }

            }
        }
        return instance;
    }

    public boolean isFilePathAbsent(String filePath){
        // count(*) always returns exactly one row, so the cursor can be read at position 0 without
        // checking for an empty result.
        String sql = "select count(*) from " + UploadLogDbHelper.TABLE_NAME + " where filePath=?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String []{filePath});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count == 0;
    }

    /**
     * On an SQLException the error is printed and setTransactionSuccessful is skipped, so
     * endTransaction rolls the insert back and the caller is not told.
     */
    public void insertRecord(UploadRecord record){
        synchronized (lock) {
            String sql = "insert into " + UploadLogDbHelper.TABLE_NAME + "(uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize) values (?, ?, ?, ?, ?, ?, ?)";
            Object[] params = new Object[]{record.getUploadId(), record.getToken(), record.getFinishedParts(),
                    record.getTotalParts(), record.getFileName(), record.getFilePath(), record.getFileSize()};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, params);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 根据filePath查找对应的UploadRecord
     * @param filePath
     * @return
     */
    public UploadRecord findByFilePath(String filePath){
        // The schema has no unique constraint on filePath, so when several rows match, only the
        // first one returned is used; no match returns null.
        UploadRecord record = null;
        String sql = "select uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize from " + UploadLogDbHelper.TABLE_NAME + " where filePath = ?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{filePath});
        if (cursor.moveToNext()) {
            String _uploadId = cursor.getString(0);
            String _token = cursor.getString(1);
            int _finishedParts = cursor.getInt(2);
            int _totalParts = cursor.getInt(3);
            String _fileName = cursor.getString(4);
            String _filePath = cursor.getString(5);
            long _fileSize = cursor.getLong(6);

            record = new UploadRecord(_uploadId, _token, _finishedParts, _totalParts, _fileName, _filePath, _fileSize);
        }
        cursor.close();

        return record;
    }

    /**
     * Updates every row with this uploadId, and a missing id changes nothing without an error.
     * Failures roll back as in insertRecord.
     */
    public void updateFinishedParts(String uploadId, int finishedParts){

        synchronized (lock) {
            String sql = "update " + UploadLogDbHelper.TABLE_NAME + " set finishedParts  = ? where uploadId =?";
            Object[] params = new Object[]{finishedParts, uploadId};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, params);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Same pattern as updateFinishedParts, replacing the stored token for the upload.
     */
    public void updateToken(String uploadId, String token){
        synchronized (lock) {
            String sql = "update " + UploadLogDbHelper.TABLE_NAME + " set token  = ? where uploadId =?";
            Object[] params = new Object[]{token, uploadId};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, params);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Any exception is printed and the delete is rolled back.
     */
    public void deleteByUploadId(String uploadId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(UploadLogDbHelper.TABLE_NAME, " uploadId = ?", new String[]{uploadId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an empty list, never null, when the table has no rows.
     */
    public List<UploadRecord> queryAll(){
        List<UploadRecord> recordList = new ArrayList<>();
        String sql = "select uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize from " + UploadLogDbHelper.TABLE_NAME + "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        UploadRecord record;
        while (cursor.moveToNext()) {
            String uploadId = cursor.getString(0);
            String token = cursor.getString(1);
            int finishedParts = cursor.getInt(2);
            int totalParts = cursor.getInt(3);
            String fileName = cursor.getString(4);
            String filePath = cursor.getString(5);
            long fileSize = cursor.getLong(6);

            record = new UploadRecord(uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize);
            recordList.add(record);
        }
        cursor.close();
        return recordList;
    }

    /**
     * Closes the shared helper that every LogDao call uses.
     */
    public void close(){
        dbHelper.close();
    }
}
