package com.lanrato.riversdk.core.scheduler;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.task.SdkTask;

import java.util.PriorityQueue;

/**
 * Runs start-up tasks: tasks are queued, then {@link TaskQueue#execute()} hands them out in
 * priority order, to the main thread or to the worker pool as each task asks.
 */
public class TaskScheduler {

    private static volatile TaskScheduler instance;

    private final TaskQueue queue = new TaskQueue();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public TaskQueue getQueue() {
        return queue;
    }

    public static class TaskQueue {

        private final PriorityQueue<SdkTask> tasks = new PriorityQueue<>();

        public synchronized TaskQueue enqueue(SdkTask task) {
            if (task != null) {
                tasks.add(task);
            }
            return this;
        }

        /**
         * Empties the queue; each task runs once.
         */
        public void execute() {
            SdkTask task;
            while ((task = poll()) != null) {
                if (task.isRunOnMainThread()) {
                    TaskExecutor.getInstance().runOnUiThread(task);
                } else {
                    TaskExecutor.getInstance().execute(task);
                }
            }
        }

        private synchronized SdkTask poll() {
            return tasks.poll();
        }
    }
}
