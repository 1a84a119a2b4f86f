/*
 * Wraps a ResupplyQueue so that adding, inserting at a position, popping, removing, clearing and
 * reading the size all run under this object's lock, so separate threads never touch the queue at
 * the same time. Each change is logged, and a null task is ignored.
 */
package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.resupply.model.ResupplyQueue;
import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

@Deprecated
public class QueueManager {
    public static final String TAG = "QueueManager";

    private ResupplyQueue queue = new ResupplyQueue();

    public synchronized void add(ResupplyTask task){
        LogHelper.i(TAG, "add");
        if (task != null && queue != null) {
            queue.add(task);
        }
    }

    /**
     * pos is passed to ResupplyQueue unchecked; ResupplyManager passes 0 so a new purchase is
     * popped before any restored task.
     */
    public synchronized void insert(ResupplyTask task, int pos){
        LogHelper.i(TAG, "insert pos = " + pos);
        if (task != null && queue != null) {
            queue.insert(task, pos);
        }
    }

    public synchronized ResupplyTask pop(){
        LogHelper.i(TAG, "pop");
        if (queue != null) {
            return queue.pop();
        }
        return null;
    }

    public synchronized void remove(ResupplyTask task){
        LogHelper.i(TAG, "remove");
        if (task != null && queue != null) {
            queue.remove(task);
            task = null;
        }
    }

    public synchronized void clear(){
        LogHelper.i(TAG, "clear");
        if (queue != null) {
            queue.clear();
        }
    }

    public synchronized int size(){
        if (queue != null) {
            return queue.size();
        }
        return 0;
    }
}
