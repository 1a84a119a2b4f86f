package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared worker pool and main-thread handler.
 */
public class TaskExecutor {
    private static volatile TaskExecutor instance;
    private final ExecutorService executorService;

    private TaskExecutor() {
        final AtomicInteger count = new AtomicInteger();
        executorService = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "RiverSDK-task-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /** Runs the task on a worker thread. */
    public void execute(Runnable task) {
        executorService.execute(task);
    }

    /** Runs the task on the main thread: at once when already there, else posted. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /** The pool handed to the router. */
    public ExecutorService getRouterExecutor() {
        return executorService;
    }
}
