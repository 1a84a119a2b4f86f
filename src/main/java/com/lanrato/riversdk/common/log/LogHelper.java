/*
 * Sends every message to android.util.Log under the tag LOG_TAG-tag. Once init has turned file
 * output on, a timestamped copy goes to a single background thread, which appends it to a per-day
 * file in the folder LogConfig holds. init sets the tag prefix, the folder and the flag; d, i, w
 * and e all funnel into log.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.config.LogConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs to android.util.Log and, when init enables it, appends each line to a daily file in
 * LogConfig.getLogPath().
 */
public class LogHelper {
    public static String LOG_TAG = "RiverSDK";
    private static final String LOG_DIR_NAME = "riversdk_log";
    /**
     * Volatile because log reads it on whichever thread logs, while init writes it.
     */
    private static volatile boolean writeToFile = false;
    private static ExecutorService fileWriter;

    public static void init(Context context, String tag, boolean writeToFile) {
        if (tag != null) {
            LOG_TAG = tag;
        }
        if (context != null) {
            // The folder is recorded only when it exists or could be made. Otherwise the path is
            // left as it was.
            File dir = new File(context.getApplicationContext().getFilesDir(), LOG_DIR_NAME);
            if (dir.exists() || dir.mkdirs()) {
                LogConfig.setLogPath(dir.getAbsolutePath());
            }
        }
        // Guarded so that concurrent init calls create at most one executor. Its single thread
        // keeps lines in submission order.
        synchronized (LogHelper.class) {
            if (writeToFile && fileWriter == null) {
                fileWriter = Executors.newSingleThreadExecutor();
            }
        }
        LogHelper.writeToFile = writeToFile;
    }

    /** Logs the calling method's class and name. */
    public static void d() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        d(className.substring(className.lastIndexOf('.') + 1), caller.getMethodName() + ":" + caller.getLineNumber());
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(arg);
            }
        }
        log(Log.INFO, tag, sb.toString());
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        final String fullTag = LOG_TAG + "-" + tag;
        final String text = String.valueOf(msg);
        Log.println(priority, fullTag, text);
        if (writeToFile && fileWriter != null) {
            // The timestamp is taken on the calling thread, so it records when the line was
            // logged, not when it was written. The level letter indexes "VDIWEA" by priority minus
            // VERBOSE: WARN (5) minus VERBOSE (2) is 3, which gives 'W'.
            final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + "VDIWEA".charAt(Math.max(0, priority - Log.VERBOSE)) + "/" + fullTag + ": " + text + "\n";
            fileWriter.execute(new Runnable() {
                @Override
                public void run() {
                    appendToFile(line);
                }
            });
        }
    }

    private static void appendToFile(String line) {
        String logPath = LogConfig.getLogPath();
        // The path is empty when init never got a context or could not make the folder, and then
        // the line is discarded.
        if (logPath == null || logPath.isEmpty()) {
            return;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            // The true flag appends. The name uses the day the line is written, so a new file
            // begins each day.
            writer = new FileWriter(new File(logPath, "riversdk_" + day + ".log"), true);
            writer.write(line);
        } catch (IOException e) {
            Log.w(LOG_TAG, "write log file failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
