package com.lanrato.riversdk.core.resupply.model;

import java.util.LinkedList;

/**
 * Plain ordered list of resupply tasks; QueueManager does the locking.
 */
@Deprecated
public class ResupplyQueue {

    private final LinkedList<ResupplyTask> tasks = new LinkedList<ResupplyTask>();

    public void add(ResupplyTask task) {
        tasks.add(task);
    }

    /**
     * A position past the end appends.
     */
    public void insert(ResupplyTask task, int pos) {
        tasks.add(Math.max(0, Math.min(pos, tasks.size())), task);
    }

    /**
     * Removes and returns the head, or null when empty.
     */
    public ResupplyTask pop() {
        return tasks.poll();
    }

    public void remove(ResupplyTask task) {
        tasks.remove(task);
    }

    public void clear() {
        tasks.clear();
    }

    public int size() {
        return tasks.size();
    }
}
