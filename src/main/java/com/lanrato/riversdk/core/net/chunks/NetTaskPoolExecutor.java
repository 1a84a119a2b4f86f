/*
 * Admits download tasks under limits on concurrent runs and queued waits, by default 3 and 6.
 * submit reserves the task's name, then starts the task, queues it, or drops it when both limits
 * are reached. startTask picks the handler and wraps the listener in a ForwardingListener, whose
 * stop, error and finish callbacks free the name and slot and start the next queued task.
 * activeCount, runningTasks and pendingTasks are shared between submit and those callbacks, which
 * may run on worker threads.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.chunks.multi.MultiChunkDownloadHandler;
import com.lanrato.riversdk.core.net.chunks.multi.db.DownloadDao;
import com.lanrato.riversdk.core.upload.db.LogDao;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class NetTaskPoolExecutor {

  private static final String TAG = "NetTaskPoolExecutor";
  private final ExecutorService executor;
  private final BlockingQueue<DownloadTask> pendingTasks;
  /**
   * Names of started and queued tasks, so a name stays reserved while it waits in the queue.
   */
  private final ConcurrentHashMap<String, DownloadTask> runningTasks;

  /**
   * Tasks started and not yet released; queued tasks are not counted.
   */
  private AtomicInteger activeCount = new AtomicInteger(0);
  private volatile int maxConcurrent;
  private volatile int maxQueued;

  private static volatile NetTaskPoolExecutor instance;

  /**
   * Double-checked locking on a volatile field builds one instance on first use.
   */
  public static NetTaskPoolExecutor getInstance() {
    if (instance == null) {
      synchronized (NetTaskPoolExecutor.class) {
        if (instance == null) {
          instance = new NetTaskPoolExecutor();
        }
      }
    }
    return instance;
  }

  private NetTaskPoolExecutor() {
    this(3, 6);
  }

  private NetTaskPoolExecutor(int maxConcurrent, int maxQueued) {
    this(maxConcurrent, maxQueued, TaskExecutor.getInstance().getExecutorService());
  }

  private NetTaskPoolExecutor(int maxConcurrent, int maxQueued, ExecutorService executor) {
    this.maxConcurrent = maxConcurrent;
    this.maxQueued = maxQueued;
    this.executor = executor;
    this.pendingTasks = new LinkedBlockingQueue<>();
    this.runningTasks = new ConcurrentHashMap<>();
  }

  /**
   * Initialises the download and log DAOs with the application context; it does not create the
   * pool instance.
   */
  public static void init(Context context) {
    DownloadDao.init(context.getApplicationContext());
    LogDao.init(context.getApplicationContext());
  }

  public synchronized void submit(DownloadTask task) {
    if (task == null) {
      LogHelper.e(TAG, "Task is null!!");
      return;
    }

    // A duplicate name is reported with code 100001 straight to the task's own listener, not the
    // wrapper, so the running task keeps its name and slot.
    if (runningTasks.containsKey(task.getName())) {
      String msg = "Task[" + task.getName() + "] is running!!";
      LogHelper.e(TAG, msg);
      if (task.getListener() != null) {
        task.getListener().onError(100001, task, new Exception(msg));
      }
      return;
    } else {
      runningTasks.put(task.getName(), task);
    }

    // Example: with 3 active and 6 queued, a tenth submit removes its name again and only logs;
    // its listener hears nothing.
    if (activeCount.get() < maxConcurrent) {
      startTask(task);
      activeCount.getAndIncrement();
    } else if (pendingTasks.size() < maxQueued) {
      pendingTasks.offer(task);
    } else {
      runningTasks.remove(task.getName());
      logBusy();
    }
  }

  private void logBusy() {
    LogHelper.e(TAG, "please wait a minutes!!");
  }

  private void startTask(DownloadTask task) {
    // A handler set on the task wins. Otherwise TYPE_SIMPLE gets a new MultiChunkDownloadHandler,
    // and any other type is refused like a running name, which frees its name and slot.
    if (task.getHandler() != null) {
      BaseTaskHandler handler = task.getHandler();
      handler.setListener(new ForwardingListener(task.getListener()));
      handler.start(task);
    } else if (task.getType() == DownloadTask.TaskType.TYPE_SIMPLE) {
      MultiChunkDownloadHandler handler = new MultiChunkDownloadHandler();
      handler.setListener(new ForwardingListener(task.getListener()));
      handler.start(task);
    } else {
      String msg = "please set a handler in Task[" + task.getName() + "]";
      LogHelper.e(TAG, msg);
      new ForwardingListener(task.getListener()).onError(100001, task, new Exception(msg));
    }
  }

  /**
   * Starts at most one queued task per release, in the queue's first-in, first-out order.
   */
  private synchronized void startNextQueued() {
    if (!pendingTasks.isEmpty() && activeCount.get() < maxConcurrent) {
      DownloadTask task = pendingTasks.poll();
      if (task != null) {
        startTask(task);
        activeCount.getAndIncrement();
      }
    }
  }

  /**
   * Wraps the task's listener. onStop, onError and onFinished each free the name and the active
   * slot and start a queued task.
   */
  private class ForwardingListener implements TaskListener {

    private TaskListener delegate;

    public ForwardingListener(TaskListener delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onReady(DownloadTask task) {
      if (delegate != null) {
        delegate.onReady(task);
      }
    }

    @Override
    public void onStart(DownloadTask task) {
      if (delegate != null) {
        delegate.onStart(task);
      }
    }

    @Override
    public void onStop(DownloadTask task) {
      if (delegate != null) {
        delegate.onStop(task);
      }
      release(task);
    }

    @Override
    public void onError(int errorCode, DownloadTask task, Exception e) {
      if (delegate != null) {
        delegate.onError(errorCode, task, e);
      }
      release(task);
    }

    @Override
    public void onProgress(long downloaded, long total) {
      if (delegate != null) {
        delegate.onProgress(downloaded, total);
      }
    }

    @Override
    public void onFinished(DownloadTask task) {
      if (delegate != null) {
        delegate.onFinished(task);
      }
      release(task);
    }

    private void release(DownloadTask task) {
      // Only the first terminal callback for a name frees a slot; a second finds no entry and
      // changes nothing.
      if (runningTasks.remove(task.getName()) != null) {
        activeCount.getAndDecrement();
        startNextQueued();
      }
    }
  }
}
