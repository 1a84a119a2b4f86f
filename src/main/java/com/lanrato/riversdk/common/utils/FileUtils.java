/*
 * Handles whole-file copies, reads and writes of UTF-8 text, and folder creation. Each public
 * method catches IOException, logs it through LogHelper and returns false or an empty string
 * instead of throwing. copyFile and readFromFile share the private copy loop. Every stream they
 * open is closed in a finally block through close, which swallows errors from closing so the
 * method's own result stands.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Plain file reads, writes and copies; failures are logged and reported by the return value.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    /**
     * A fixed charset makes reads and writes give the same text whatever the device's default
     * charset is.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                createDirectory(dest.getParent());
            }
            in = new FileInputStream(srcPath);
            // Opening the destination replaces any earlier content, so copying onto an existing
            // file overwrites it.
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "copyFile " + srcPath + " -> " + destPath + " failed: " + e);
            return false;
        } finally {
            // Closing happens whatever the outcome. close skips a null, which is what it gets when
            // opening failed before the stream was assigned.
            close(in);
            close(out);
        }
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists. A regular file at the path makes both false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A missing path counts as deleted, so the method returns true whether it removed a file
        // or found nothing. A folder that is not empty gives false.
        return !file.exists() || file.delete();
    }

    /** A folder under the app's files dir, created if needed. */
    public static File getFileDir(Context context, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        createDirectory(dir.getAbsolutePath());
        return dir;
    }

    /** The file's text, or "" when it is missing or unreadable. */
    public static String readFromFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded only once all of them are in, so a UTF-8 character split
            // across two 8 KB reads still decodes correctly.
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            LogHelper.e(TAG, "readFromFile " + file + " failed: " + e);
            return "";
        } finally {
            close(in);
        }
    }

    public static String readFromPath(String path) {
        return path == null ? "" : readFromFile(new File(path));
    }

    /** Replaces the file's content with the text, creating its folder if needed. */
    public static boolean writeFile(String path, String data) {
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                createDirectory(file.getParent());
            }
            out = new FileOutputStream(file);
            // The file was truncated when it was opened, so an empty string leaves an empty file.
            out.write(data.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            LogHelper.e(TAG, "writeFile " + path + " failed: " + e);
            return false;
        } finally {
            close(out);
        }
    }

    /** Logs and returns the file's path, existence and size, e.g. before an upload. */
    public static String getFileInfo(String path) {
        File file = path == null ? null : new File(path);
        String info = (file == null || !file.exists()) ? "file not found: " + path
                : "file " + path + " size=" + file.length() + " lastModified=" + file.lastModified();
        LogHelper.i(TAG, info);
        return info;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Fewer bytes than the buffer can arrive, so only the first len are written. A read of -1
        // marks the end of the stream.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
