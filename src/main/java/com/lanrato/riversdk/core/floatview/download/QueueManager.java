/*
 * Wraps a TaskQueue so that every add, insert, poll, remove, clear and size call is synchronized
 * on this manager, letting the download loop and task callbacks share it across threads.
 */
package com.lanrato.riversdk.core.floatview.download;

import com.lanrato.riversdk.core.floatview.download.task.DownloadTask;
import com.lanrato.riversdk.core.floatview.download.task.TaskQueue;

/**
 * 下载队列管理类
 */
public class QueueManager {
    public static final String TAG = "QueueManager";
    private TaskQueue queue;

    public QueueManager() {
        queue = new TaskQueue();
    }

    public synchronized void enqueue(DownloadTask task) {
        // Null tasks are ignored rather than queued.
        if (task == null || queue == null) {
            return;
        }
        queue.add(task);
    }

    public synchronized void insert(DownloadTask task, int index) {
        if (task == null || queue == null) {
            return;
        }
        queue.add(task, index);
    }

    /**
     * Returns whatever TaskQueue.poll gives, or null if there is no queue; DownloadManager checks
     * size before each call.
     */
    public synchronized DownloadTask dequeue() {
        if (queue != null) {
            return queue.poll();
        }
        return null;
    }

    public synchronized void remove(DownloadTask task) {
        if (task == null || queue == null) {
            return;
        }
        queue.remove(task);
        task = null;
    }

    public synchronized void clear() {
        if (queue != null) {
            queue.clear();
        }
    }

    public synchronized int size() {
        if (queue != null) {
            return queue.size();
        }
        return 0;
    }
}
