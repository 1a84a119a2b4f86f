package com.lanrato.riversdk.core.task;

import android.os.Process;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * A named unit of start-up work run by {@link com.lanrato.riversdk.core.scheduler.TaskScheduler}.
 * A higher priority runs earlier; a task on the main thread runs there, any other on a worker
 * thread at the thread priority set here.
 */
public abstract class SdkTask implements Runnable, Comparable<SdkTask> {

    private static final String TAG = "SdkTask";

    private final String name;
    private final int priority;
    private final boolean runOnMainThread;
    private int threadPriority = Process.THREAD_PRIORITY_DEFAULT;

    public SdkTask(String name, int priority, boolean runOnMainThread) {
        this.name = name;
        this.priority = priority;
        this.runOnMainThread = runOnMainThread;
    }

    public abstract void execute();

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    public boolean isRunOnMainThread() {
        return runOnMainThread;
    }

    @Override
    public void run() {
        if (!runOnMainThread) {
            Process.setThreadPriority(threadPriority);
        }
        long start = System.currentTimeMillis();
        try {
            execute();
        } catch (Exception e) {
            LogHelper.e(TAG, "task " + name + " failed: " + e);
        }
        LogHelper.i(TAG, "task " + name + " took " + (System.currentTimeMillis() - start) + "ms");
    }

    @Override
    public int compareTo(SdkTask other) {
        return other.priority - priority;
    }
}
