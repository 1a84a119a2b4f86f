package com.lanrato.riversdk.core.floatview.download;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.floatview.download.task.DownloadTask;

/**
 * Runs a download task's attempt on the SDK's worker pool (the attempt blocks on the download).
 */
public class DownloadExecutor {

    private static final String TAG = "DownloadExecutor";

    public void schedule(DownloadTask task) {
        if (task == null || task.getRetryRunnable() == null) {
            LogHelper.w(TAG, "schedule without a task to run");
            return;
        }
        TaskExecutor.getInstance().execute(task.getRetryRunnable());
    }
}
