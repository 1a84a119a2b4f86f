/*
 * Process-wide singleton that runs purchase tasks and queues the rest. submit registers a task by
 * name and then runs it, queues it or turns it away. runTask wraps the action's listener in
 * TaskCallback, so any of the four outcomes releases the action, clears the task and dispatches
 * the next queued one. A timeout posted on the main looper can force-finish a task still found in
 * the waiting queue. runningTasks, waitingQueue, runningCount and currentTask are shared by
 * submit, the listener callbacks and the timeout, which may run on different threads.
 */
package com.lanrato.riversdk.core.purchase.task;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseTaskPool {

    private static final String TAG = "PurchaseTaskPool";
    private final ConcurrentLinkedQueue<PurchaseTask> waitingQueue;
    /**
     * Keyed by task name. It holds queued tasks as well as running ones, because submit adds the
     * name before deciding whether to run or queue.
     */
    private final ConcurrentHashMap<String, PurchaseTask> runningTasks;

    private static final int RUN_LIMIT = 1;
    /**
     * Compared against runningCount, not against the queue's size.
     */
    private static final int QUEUE_LIMIT = 3;
    private AtomicInteger runningCount = new AtomicInteger(0);
    /**
     * The task most recently passed to runTask; finishTask releases its action and clears it.
     */
    private PurchaseTask currentTask;
    /**
     * Bound to the main looper, so TimeoutTask always runs on the main thread.
     */
    private final Handler mainHandler;

    private PurchaseTaskPool() {
        waitingQueue = new ConcurrentLinkedQueue<>();
        runningTasks = new ConcurrentHashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static volatile PurchaseTaskPool instance;

    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads, and
     * the lock stops two threads from each creating one.
     */
    public static PurchaseTaskPool getInstance() {
        if (instance == null) {
            synchronized (PurchaseTaskPool.class) {
                if (instance == null) {
                    instance = new PurchaseTaskPool();
                }
            }
        }
        return instance;
    }

    public void submit(PurchaseTask task) {
        if (task == null) {
            LogHelper.e(TAG, "PurchaseTask is null!!");
            return;
        }
        // A duplicate name is queued without any limit check and without changing runningTasks.
        if (runningTasks.containsKey(task.getName())) {
            LogHelper.e(TAG, "PurchaseTask[" + task.getName() + "] is running!!");
            waitingQueue.offer(task);
            return;
        }
        // Registered before the limit check so later same-name submits are caught; it is removed
        // again below if the task is turned away.
        runningTasks.put(task.getName(), task);

        // Example: with nothing running, runningCount 0 < 1, so the task runs and the count
        // becomes 1; a second task with another name then sees 1, which is not below RUN_LIMIT but
        // is below 3, so it is queued.
        if (runningCount.get() < RUN_LIMIT) {
            runningCount.getAndIncrement();
            runTask(task);
        } else if (runningCount.get() < QUEUE_LIMIT) {

            waitingQueue.offer(task);
        } else {
            runningTasks.remove(task.getName());
            logBusy();
        }
    }

    private void logBusy() {
        LogHelper.e(TAG, "please wait a minutes!!");
    }

    private void runTask(final PurchaseTask task) {
        LogHelper.i(TAG, "PurchaseTask[" + task.getName() + "] run!!");
        currentTask = task;
        PurchaseAction action = task.getAction();
        PurchaseListener callback = action.getCallback();
        // wrap the action's callback so the pool is notified when the task ends
        action.setCallback(new TaskCallback(task.getName(), callback));

        // A task without the flag runs on the submitting thread, so its callback, and with it
        // finishTask, can fire before runTask returns.
        if (task.runOnWorkThread()) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                }
            });
        } else {
            task.run();
        }
    }


    /**
     * Runs at most one queued task per call and increments runningCount without checking RUN_LIMIT
     * or runningTasks.
     */
    private void dispatchNext() {
        if (!waitingQueue.isEmpty()) {
            PurchaseTask dispatchTask = waitingQueue.poll();
            if (dispatchTask != null) {
                LogHelper.i(TAG, "dispatchTask[" + dispatchTask.getName() + "] ready to run!!");
                runningCount.getAndIncrement();
                runTask(dispatchTask);
            }
        } else {
            LogHelper.i(TAG, "dispatchTask the queue is empty!!");
        }
    }

    /**
     * It releases currentTask's action with the application context, not a task looked up by
     * taskName. runningCount is decremented before dispatchNext so the next task starts from the
     * lowered count.
     */
    private void finishTask(String taskName) {
        LogHelper.i(TAG, "PurchaseTask[" + taskName + "] finished!!");

        if (currentTask != null) {
            currentTask.getAction().release(RiverSDKApplicationProxy.getApplication());
        }
        currentTask = null;
        runningTasks.remove(taskName);
        runningCount.getAndDecrement();
        dispatchNext();
    }

    /**
     * With a current task, it fails that task through its wrapped listener, and finishTask then
     * dispatches the next task. Without one, it releases the given task's action itself and
     * dispatches.
     */
    private void forceFinish(PurchaseTask task) {
        if (task != null) {
            waitingQueue.remove(task);
            // Removing and then adding moves the task to the tail of the queue.
            waitingQueue.add(task);
        }

        if (currentTask != null) {
            LogHelper.w(TAG, "PurchaseTask[" + currentTask.getName() + "] forceFinished!!");
            // getCallback returns the TaskCallback that runTask installed, so this onFailure also
            // reaches finishTask.
            currentTask.getAction().getCallback().onFailure(0, "timeout!!forceing finish.");
        } else {
            runningCount.getAndDecrement();
            task.getAction().release(RiverSDKApplicationProxy.getApplication());
            dispatchNext();
        }
    }

    /**
     * Forwards each outcome to the original listener first (which may be null) and then finishes
     * the task, so a listener sees its result before the next task starts.
     */
    private class TaskCallback implements PurchaseListener {

        private PurchaseListener delegate;

        private String taskName;

        public TaskCallback(String taskName, PurchaseListener purchaseCallback) {
            this.delegate = purchaseCallback;
            this.taskName = taskName;
        }

        @Override
        public void onFailure(int statusCode, String statusMessage) {
            if (delegate != null) {
                delegate.onFailure(statusCode, statusMessage);
            }
            finishTask(taskName);
        }

        @Override
        public void onCancel() {
            if (delegate != null) {
                delegate.onCancel();
            }
            finishTask(taskName);
        }

        @Override
        public void onError(int errorCode, String errorMsg, Map errorData) {
            if (delegate != null) {
                delegate.onError(errorCode, errorMsg, errorData);
            }
            finishTask(taskName);
        }

        @Override
        public void onSuccess(Object o) {
            if (delegate != null) {
                delegate.onSuccess(o);
            }
            finishTask(taskName);
        }
    }

    public void scheduleTimeout(String taskName) {
        // The timeout is never cancelled; it fires 5000 ms later even after the task has finished,
        // and TimeoutTask.run checks state before acting.
        mainHandler.postDelayed(new TimeoutTask(taskName), TimeoutTask.TIMEOUT_MS);
    }

    private class TimeoutTask implements Runnable {

        public static final int TIMEOUT_MS = 5 * 1000;

        private String taskName;

        public TimeoutTask(String taskName) {
            this.taskName = taskName;
        }

        @Override
        public void run() {
            try {
                // A name no longer in runningTasks has already finished, so the timeout does
                // nothing. Only a task still sitting in the waiting queue is force-finished.
                PurchaseTask task = runningTasks.get(taskName);
                if (task == null) {
                    return;
                }
                if (waitingQueue.contains(task)) {
                    forceFinish(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
