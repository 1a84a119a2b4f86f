package com.lanrato.riversdk.core.floatview.download.task;

import java.util.LinkedList;

/**
 * First-in first-out list of download tasks; QueueManager does the locking.
 */
public class TaskQueue {

    private final LinkedList<DownloadTask> tasks = new LinkedList<>();

    public void add(DownloadTask task) {
        tasks.add(task);
    }

    /** Inserts at index, kept within the queue's bounds. */
    public void add(DownloadTask task, int index) {
        tasks.add(Math.max(0, Math.min(index, tasks.size())), task);
    }

    /** The first task, removed; null when empty. */
    public DownloadTask poll() {
        return tasks.poll();
    }

    public void remove(DownloadTask task) {
        tasks.remove(task);
    }

    public void clear() {
        tasks.clear();
    }

    public int size() {
        return tasks.size();
    }
}
