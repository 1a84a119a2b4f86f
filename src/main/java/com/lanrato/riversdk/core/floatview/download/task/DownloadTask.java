/*
 * Fetches one icon URL through Glide and tracks its attempts. execute settles a task that has
 * already succeeded, or one that has used MAX_RETRY attempts: it releases the task, removes it
 * from the queue and reports through the callback. Any other task builds a runnable and passes
 * itself to the executor. The runnable marks the task running, counts an attempt and downloads,
 * and the download reports success or failure to the same callback. After release the state fields
 * are null, so the getters fall back to 0 and false.
 */
package com.lanrato.riversdk.core.floatview.download.task;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.download.DownloadExecutor;
import com.lanrato.riversdk.core.floatview.download.QueueManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {
    public static final String TAG = "DownloadTask";
    public static final int MAX_RETRY = 2;
    private Context context;
    private DownloadInfo info;
    private Callback callback;
    /**
     * Counts attempts that have started; the runnable increments it before each download, so the
     * first run makes it 1 and the second makes it 2.
     */
    private AtomicInteger retryTimes = new AtomicInteger(0);
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean success = new AtomicBoolean(false);
    private Runnable retryRunnable = null;
    private DownloadExecutor executor = null;
    private QueueManager queue = null;
    public static final String CACHE_DIR_NAME = "RIVER_SDK_FLOAT_VIEW";

    public DownloadTask(DownloadInfo info) {
        this.info = info;
    }

    /**
     * Overload that passes no callback, so outcomes appear only in the log.
     */
    public void execute(Activity activity, DownloadExecutor executor, QueueManager queue) {
        execute(activity, executor, queue, null);
    }

    public void execute(final Context context, DownloadExecutor executor, QueueManager queue, Callback callback) {
        if (context == null || executor == null || queue == null) {
            return;
        }
        LogHelper.i(TAG, "execute task isSuccess = " + isSuccess() + " retryTimes = " + retryTimes);
        // These fields are overwritten on every call, so a later execute replaces the callback
        // that the next download reports to.
        this.context = context;
        this.callback = callback;
        this.executor = executor;
        this.queue = queue;
        // Example: a task whose earlier download set success is released here and reports
        // onSuccess without downloading again.
        if (isSuccess()) {
            release();
            this.queue.remove(this);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        // Once retryTimes reaches MAX_RETRY (2), the task releases its state, leaves the queue and
        // reports failure, with no further attempt.
        if (getRetryTimes() == MAX_RETRY) {
            release();
            this.queue.remove(this);
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        scheduleRetry();
    }

    private void scheduleRetry() {
        // The runnable is built once and reused for every attempt until release clears it.
        if (retryRunnable == null) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {

                    if (running != null) {
                        running.set(true);
                    }
                    if (retryTimes != null) {
                        retryTimes.getAndIncrement();
                    }
                    doDownload();
                }
            };
        }
        // The executor receives the task itself; the runnable is reachable through
        // getRetryRunnable.
        executor.schedule(this);
    }

    private void doDownload() {
        LogHelper.i(TAG, "download downloadInfo = " + StringUtils.toString(info));
        // A null info returns without calling either callback method.
        if(info == null){
            return;
        }
        // A blank file name or URL reports failure without touching the network.
        if(!StringUtils.isNotEmpty(info.getFileName())){
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if(!StringUtils.isNotEmpty(info.getUrl())){
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        File file = null;
        try {
            // get() blocks the calling thread until Glide has fetched the file or fails, so this
            // belongs on a background thread.
            file = Glide.with(context).
                    load(info.getUrl())
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            LogHelper.e(TAG, "download[url=" + info.getUrl() + " name=" + info.getFileName() + "] error = " + e);
            e.printStackTrace();
        } finally {
            // The outcome depends only on whether a file came back; an exception leaves file null
            // and takes the failure branch.
            if (file != null) {
                LogHelper.i(TAG, "download[url=" + info.getUrl() + " name=" + info.getFileName() + "] success!");
                if (success != null) {
                    success.set(true);
                }
                if (running != null) {
                    running.set(false);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                LogHelper.i(TAG, "download[url=" + info.getUrl() + " name=" + info.getFileName() + "] fail!");
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }

    public Runnable getRetryRunnable() {
        return retryRunnable;
    }

    /**
     * Returns 0 once release has cleared the counter, so a released task reads as having made no
     * attempts.
     */
    public int getRetryTimes() {
        if (retryTimes == null) {
            return 0;
        }
        return retryTimes.get();
    }

    public boolean isRunning() {
        if (running == null) {
            return false;
        }
        return running.get();
    }

    public boolean isSuccess() {
        if (success == null) {
            return false;
        }
        return success.get();
    }

    public DownloadInfo getInfo() {
        return info;
    }

    private String getCacheDir(Context context) {
        File file = ActivityUtils.getCacheDir(this.context, CACHE_DIR_NAME);
        String path;
        if (file != null) {
            path = file.getAbsolutePath();
        } else {
            path = "/sdcard/riversdk/floatview/";
        }
        return path;
    }

    /**
     * After this, isSuccess and isRunning return false and getRetryTimes returns 0, because each
     * getter checks for null.
     */
    public void release() {
        retryRunnable = null;
        retryTimes = null;
        success = null;
        running = null;
    }

    public interface Callback {
        /**
         * 任务下载成功
         */
        void onSuccess();

        /**
         * 任务下载失败
         */
        void onFailure();
    }
}
