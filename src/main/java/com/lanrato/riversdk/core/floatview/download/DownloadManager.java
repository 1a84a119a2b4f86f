/*
 * Downloads the icons named in a FunctionInfo, which are the SDK icon plus one per menu function,
 * and reports when every download has ended. startDownload builds a DownloadInfo list, wraps each
 * entry in a DownloadTask and queues it, sets two counters to the queue size, then executes each
 * dequeued task. A success callback lowers both counters, and a failure lowers only the finish
 * count. When the finish count hits zero the listener fires, and isAllSuccess then tells whether
 * every task succeeded.
 */
package com.lanrato.riversdk.core.floatview.download;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.download.task.DownloadInfo;
import com.lanrato.riversdk.core.floatview.download.task.DownloadTask;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
    public static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Counts tasks still expected to succeed; it starts at the queue size and reaches zero only if
     * every task reports success.
     */
    private AtomicInteger successCount = new AtomicInteger(0);
    /**
     * Counts tasks that have not yet reported either outcome; reaching zero triggers the listener.
     */
    private AtomicInteger finishCount = new AtomicInteger(0);

    private QueueManager queue;
    private DownloadExecutor executor;
    private FinishedListener listener;


    private DownloadManager() {
        this.queue = new QueueManager();
        this.executor = new DownloadExecutor();
    }

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DownloadManager instance = null;

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void startDownload(Context context, FunctionInfo functionInfo, FinishedListener l) {
        // An empty or missing function list ends the call here even when an SDK icon URL is set,
        // so the listener is never called.
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }
        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());

        if (executor == null || queue == null) {
            return;
        }
        // The singleton holds a single listener, so each call replaces the one given by an earlier
        // call.
        this.listener = l;
        List<DownloadInfo> list = buildDownloadList(functionInfo);
        for (DownloadInfo info : list) {
            DownloadTask task = new DownloadTask(info);
            queue.enqueue(task);
        }
        // Example: an SDK icon and two functions queue three tasks, so both counters start at 3.
        if (queue.size() > 0) {
            successCount.set(queue.size());
            finishCount.set(queue.size());
        }
        while (queue.size() > 0) {
            LogHelper.i(TAG, "download queue size = " + queue.size());
            DownloadTask task = queue.dequeue();
            LogHelper.i(TAG, "download task hasCode = " + task.hashCode());
            task.execute(context, executor, queue, new DownloadTask.Callback() {
                @Override
                public void onSuccess() {
                    markSuccess();
                    onTaskFinished();
                }

                @Override
                public void onFailure() {
                    onTaskFinished();
                }
            });
        }
    }

    public void markSuccess() {
        if (successCount != null) {
            LogHelper.i(TAG, "updateSuccessFlag mSuccessFlag = " + successCount.get());
            successCount.getAndDecrement();
        }
    }

    public void onTaskFinished() {
        if (finishCount != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + finishCount.get());
            finishCount.getAndDecrement();

            // With three tasks the listener fires on the third finish, whatever mix of successes
            // and failures came before.
            if (finishCount.get() == 0) {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }
    }

    /**
     * 是否全部下载成功
     */
    public boolean isAllSuccess() {
        // Example: three tasks with two successes leave the count at 1, giving false; the count is
        // also zero before any download has started, which gives true.
        if (successCount == null || successCount.get() == 0) {
            return true;
        } else {
            return false;
        }
    }


    private List<DownloadInfo> buildDownloadList(FunctionInfo functionInfo) {
        List<DownloadInfo> list = new ArrayList<>();
        if (functionInfo == null) {
            return list;
        }
        if (StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            list.add(new DownloadInfo("sdk_icon", functionInfo.getSdk_icon()));
        }
        if (functionInfo.getFunction_lists() != null && functionInfo.getFunction_lists().size() > 0) {
            for (int i = 0; i < functionInfo.getFunction_lists().size(); i++) {
                MenuFunctionInfo function = functionInfo.getFunction_lists().get(i);
                // The function name becomes the file name; if the name or the icon URL is blank,
                // the task reports failure without fetching anything.
                list.add(new DownloadInfo(function.getFUNCTION_NAME(), function.getFUNCTION_ICON()));
            }
        }
        return list;
    }

    public interface FinishedListener {
        /**
         * 下载全部完成
         */
        void onFinished();
    }
}
