/*
 * Stores resumable download state in SQLite through a single DownloadDbHelper: one table of chunk
 * rows keyed by url and chunk_id, and one table of file rows keyed by url. init must run before
 * the first getInstance, because the helper is built once, inside getInstance, from whatever
 * context init stored. Inserts and updates take chunkLock or fileLock depending on the table they
 * touch, while reads and deletes take no lock. Each write runs in its own transaction, and an SQL
 * failure is only printed, so callers are never told it happened. MultiChunkDownloadHandler
 * inserts chunk rows, updates each chunk's completed size after every buffer it writes, deletes a
 * chunk's row when that chunk finishes, and calls deleteAll once the whole file is done.
 */
package com.lanrato.riversdk.core.net.chunks.multi.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.core.net.chunks.multi.model.ChunkInfo;
import com.lanrato.riversdk.core.net.chunks.multi.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <P>数据操作类</P>
 * 此类主要中插入chunks和files，更新chunk的完成大小，查找文件状态，删除指定的chunks等
 */
public class DownloadDao {
    /**
     * Zero-length arrays used only as monitors. Writes to the chunk table are serialized against
     * each other, and so are writes to the file table, but the two tables can be written at the
     * same time.
     */
    private static final byte[] chunkLock = new byte[0];
    private static final byte[] fileLock = new byte[0];

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static DownloadDao instance;

    /**
     * Holds the application context rather than the one passed in, so init can be given any
     * Context.
     */
    private static Context appContext;

    /**
     * Created once, together with the instance, and never replaced; calling init again after the
     * first getInstance does not rebuild it.
     */
    private static DownloadDbHelper dbHelper;

    private DownloadDao() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DownloadDao getInstance() {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                // Second check under the class lock, so two threads racing past the first check
                // create only one instance and one helper.
                if (instance == null) {
                    instance = new DownloadDao();
                    dbHelper = new DownloadDbHelper(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * <P>判断数据库中是否没有此url的chunk信息</P>
     */
    public boolean isUrlAbsent(String url) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) always returns exactly one row, so moveToFirst and getInt(0) always have a
        // value to read; no rows for the url gives 0 and so true.
        Cursor cursor = db.rawQuery("select count(*) from " + DownloadDbHelper.CHUNK_TABLE + " where url=?", new String[]{url});
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n == 0;
    }

    /**
     * <P>数据库插入多个chunk</P>
     */
    public void insertChunks(List<ChunkInfo> items) {
        synchronized (chunkLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // One transaction covers the whole list. If, for example, the third of five inserts
            // throws, the transaction ends unmarked and none of the five rows is kept.
            db.beginTransaction();
            try {
                for (ChunkInfo item : items) {
                    db.execSQL("insert into " + DownloadDbHelper.CHUNK_TABLE +
                                    "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)",
                            new Object[]{item.getIndex(), item.getStartPosition(), item.getEndPosition(), item.getCompletedSize(), item.getUrl()});
                }
                // Only a transaction marked here is committed by endTransaction in the finally
                // block; otherwise it is rolled back.
                db.setTransactionSuccessful();

            } catch (SQLException e) {
                // The failure is only printed, and the caller goes on as if the rows were saved.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * <P>数据库插入一个chunk</P>
     */
    public void insertChunk(ChunkInfo item) {
        synchronized (chunkLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("insert into " + DownloadDbHelper.CHUNK_TABLE +
                                "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)",
                        new Object[]{item.getIndex(), item.getStartPosition(), item.getEndPosition(), item.getCompletedSize(), item.getUrl()});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * <P>数据库根据url查找chunk信息</P>
     */
    public List<ChunkInfo> queryChunks(String url) {
        List<ChunkInfo> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // The selected column order matches the ChunkInfo constructor: index, url, start, end,
        // completed. With no rows the result is an empty list, not null.
        Cursor rawQuery = sqLiteDatabase.rawQuery("select chunk_id, url, start_position, end_position, completed_size from " + DownloadDbHelper.CHUNK_TABLE + " where url=?", new String[]{url});
        while (rawQuery.moveToNext()) {
            list.add(new ChunkInfo(rawQuery.getInt(0), rawQuery.getString(1), rawQuery.getLong(2), rawQuery.getLong(3), rawQuery.getLong(4)));
        }
        rawQuery.close();
        return list;
    }

    /**
     * <P>数据库插入文件信息</P>
     */
    public void insertFile(FileInfo info) {
        synchronized (fileLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Nothing here stops two rows for the same url; the handler inserts only after
                // queryFile has returned null.
                db.execSQL("insert into " + DownloadDbHelper.FILE_TABLE + " (name, filePath, url, completedSize, fileSize, status) values(?, ?, ?, ?, ?, ?)",
                        new Object[]{info.getName(), info.getFilePath(), info.getUrl(), info.getCompletedSize(), info.getFileSize(), info.getStatus()});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * <P>数据库更新chunk下载进度</P>
     */
    public void updateChunkCompleted(String url, int chunkId, long completedSize) {
        synchronized (chunkLock) {
            // Matches on both chunk_id and url, because the handler numbers chunks from 1 for each
            // url, so an id alone is not unique. If no row matches, nothing is updated and no
            // error is raised.
            String sql = "update " + DownloadDbHelper.CHUNK_TABLE + " set completed_size  = ? where chunk_id =? and url=?";
            Object[] bindArgs = {completedSize, chunkId, url};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * <P>数据库更新文件下载状态</P>
     */
    public void updateFileStatus(String url, int status) {
        synchronized (fileLock) {
            String sql = "update " + DownloadDbHelper.FILE_TABLE + " set status = ? where url = ?";
            Object[] bindArgs = {status, url};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * <P>查找所有的文件信息</P>
     */
    public List<FileInfo> queryFiles() {
        List<FileInfo> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Returns every file row without a filter; status is read back as an int.
        Cursor rawQuery = sqLiteDatabase.rawQuery("select name, filePath, url, completedSize, fileSize, status from " + DownloadDbHelper.FILE_TABLE + "", null);

        while (rawQuery.moveToNext()) {
            list.add(new FileInfo(rawQuery.getString(0), rawQuery.getString(1), rawQuery.getString(2), rawQuery.getLong(3), rawQuery.getLong(4), rawQuery.getInt(5)));
        }
        rawQuery.close();
        return list;
    }

    /**
     * <P>更新文件的整体下载进度（无论chunks多少都更新整体进度）</P>
     */
    public void updateFileProgress(String url, long completedSize, int status) {
        synchronized (fileLock) {
            // Overwrites both completedSize and status on every call; the handler passes its
            // running byte count with status 0 after each buffer it writes.
            String sql = "update " + DownloadDbHelper.FILE_TABLE + " set completedSize = ?, status = ? where url = ?";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, new Object[]{completedSize, status, url});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * <P>根据url查找文件信息</P>
     */
    public FileInfo queryFile(String url) {
        FileInfo fileInfo = null;
        String sql = "select name, filePath, url, completedSize, fileSize, status from " + DownloadDbHelper.FILE_TABLE + " where url = ?";
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor rawQuery = sqLiteDatabase.rawQuery(sql, new String[]{url});
        // Only the first matching row is used; with no match the result is null.
        if (rawQuery.moveToNext()) {
            fileInfo = new FileInfo(rawQuery.getString(0), rawQuery.getString(1), rawQuery.getString(2), rawQuery.getLong(3), rawQuery.getLong(4), rawQuery.getInt(5));
        }
        rawQuery.close();
        return fileInfo;
    }

    /**
     * <P>根据chunk_id删除一个Chunk</P>
     */
    public void deleteChunk(String url, int chunkId) {
        // No lock is taken here, so this delete can run alongside chunk inserts and updates from
        // other threads.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE from " + DownloadDbHelper.CHUNK_TABLE + " where url = ? and chunk_id=?", new Object[]{url, chunkId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * <P>根据url删除多个chunk</P>
     */
    public void deleteChunks(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes every chunk row for the url in one call; the handler uses this to drop rows
            // that fail validation before it splits the file again.
            db.delete(DownloadDbHelper.CHUNK_TABLE, " url = ?", new String[]{url});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Chunk rows and the file row for the url are removed in one transaction, so either both go or
     * neither does.
     */
    public void deleteAll(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(DownloadDbHelper.CHUNK_TABLE, " url = ?", new String[]{url});
            db.delete(DownloadDbHelper.FILE_TABLE, " url = ?", new String[]{url});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        // The singleton and its helper remain in place after this call; later calls go through the
        // same helper.
        dbHelper.close();
    }

}
