/*
 * Runs one chunked transfer per handler. start marks the task ready and gives a TaskRunner to an
 * executor, or runs it inline. The runner validates the task and calls runTask, which prepares,
 * checks the file size and loops downloadChunks over the subclass's readChunk, nextChunkSize and
 * writeChunk hooks. Results reach the TaskListener as onStart, onProgress, onFinished, onStop or
 * onError with a numeric code. A failed run is retried on the same thread after a delay unless the
 * exception type is not retryable, repeats an earlier class and message, or exceeds the retry
 * limit.
 */
package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.net.NetRequestManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 分块传输任务的基类：按块读取、写入数据，支持失败重试与进度回调
 */
public abstract class BaseTaskHandler {

  private static final String TAG = "BaseTaskHandler";

  /**
   * The single runner for this handler; once cancel stops it, its execute returns at once, so a
   * later start on this handler does not download again.
   */
  protected TaskRunner runner;

  protected Context context;

  protected DownloadTask task;

  /**
   * Set by end of data, lost connection, errors, cancel, an interrupt and cleanUp. It is volatile so
   * that a cancel from another thread ends the downloadChunks loop on the worker thread.
   */
  protected volatile boolean finished = false;

  protected TaskListener listener;

  private ExecutorService executor;

  // 默认分块大小: 2M
  protected static final int DEFAULT_CHUNK_SIZE = 2 * 1024 * 1024;

  /**
   * Guards downloadedBytes so that concurrent updateProgress calls add to and report the total one
   * at a time.
   */
  protected final Object progressLock = new Object();
  protected volatile long downloadedBytes = 0L;

  private static final int MAX_RETRIES = 3; // 最多重试次数
  /**
   * Counts new retryable failures across every run of this handler; cleanUp does not reset it.
   */
  private volatile int retryCount = 0; // 当前重试次数
  /**
   * Exceptions already seen in the current run, matched by instance or by class plus message;
   * cleanUp empties it.
   */
  private final ExceptionHistory exceptionHistory;

  /**
   * 2 * 1024 * 1024 = 2,097,152 bytes; subclasses may override it to use another size.
   */
  protected int getChunkSize() {
    return DEFAULT_CHUNK_SIZE;
  }

  /**
   * 300 seconds, used for the connect, write and read timeouts in createHttpClient.
   */
  private static final int DEFAULT_TIMEOUT_SECONDS = 5 * 60;

  public BaseTaskHandler() {
    runner = new TaskRunner();
    executor = TaskExecutor.getInstance().getExecutorService();
    exceptionHistory = new ExceptionHistory();
  }

  /**
   * @param executor the executor to set
   */
  public void setExecutor(ExecutorService executor) {
    this.executor = executor;
  }

  /**
   * @param listener the listener to set
   */
  public void setListener(TaskListener listener) {
    this.listener = listener;
  }

  /**
   * Checked after each written chunk; the base always answers true, so only an override can end
   * the loop with error 100003.
   */
  protected boolean isConnected() {
    return true;
  }

  /**
   * Chooses between finished and error 100000 after the loop; the base always answers true.
   */
  protected boolean isTransferComplete() {
    return true;
  }

  /**
   * 读取一个分块数据
   *
   */
  protected abstract byte[] readChunk(DownloadTask task) throws Exception;

  /**
   * 写入一个分块数据
   */
  protected abstract void writeChunk(byte[] buff, DownloadTask task) throws Exception;

  /**
   * 初始化任务
   */
  protected abstract void prepare(DownloadTask task) throws Exception;

  /**
   * 返回下一次应该读取的数据量: 当返回：-1 或者 0 的时候,数据下载完毕 其余：返回下一次读取数据量
   */
  protected abstract int nextChunkSize();

  /**
   * 获取待下载文件的大小
   */
  protected abstract long getFileSize();

  /**
   * 开始下载任务
   */
  private void runTask(DownloadTask task) throws Exception {
    // prepare task
    task.setStatus(DownloadTask.Status.STATUS_STARTED);
    prepare(task);
    long fileSize = getFileSize();
    // A size of zero or less, as getFileSize reports after prepare, ends the run with error 100007
    // and returns before downloadChunks and cleanUp.
    if (fileSize <= 0) {
      finished = true;
      task.setStatus(DownloadTask.Status.STATUS_ERROR);
      if (listener != null) {
        listener.onError(100007, task, new FileNotExistsException());
      }
      return;
    } else {
      task.setFileSize(getFileSize());
      if (listener != null) {
        listener.onStart(task);
      }
    }

    // Returns once finished is set by end of data, a lost connection or a cancel; exceptions from
    // the hooks propagate to TaskRunner.execute.
    downloadChunks(task);
    // 任务完成
    if (runner.stopped) {
      // Cancelled: cancel has reported onStop, so nothing more is reported.
    } else if (isTransferComplete()) {
      task.setStatus(DownloadTask.Status.STATUS_FINISHED);
      if (listener != null) {
        listener.onFinished(task);
      }
    } else {
      // 任务失败
      task.setStatus(DownloadTask.Status.STATUS_ERROR);
      if (listener != null) {
        listener.onError(100000, this.task, new Exception("network error!!"));
      }
    }

    // Reached only on a normal return, also after a cancel. An exception skips cleanUp and goes to
    // the retry logic in TaskRunner.
    cleanUp();
  }

  protected void downloadChunks(DownloadTask task) throws Exception {
    // Each pass reads a chunk, then asks for the next size; on -1 or 0 the chunk just read is not
    // written. Example: startOffset 0 and a size of 2097152 set downloadedBytes to 2097152, and
    // after the write startOffset and checkpointBytes move to 2097152; a following size of 1000
    // gives 2098152.
    while (!finished) {
      byte[] chunk = readChunk(task);
      long chunkSize = nextChunkSize();
      LogHelper.e(TAG, "=================== chunkSize = " + chunkSize);
      if (chunkSize == -1 || chunkSize == 0) {
        finished = true;
        break;
      } else {
        task.setDownloadedBytes(task.getStartOffset() + chunkSize);
      }
      writeChunk(chunk, task);
      if (isConnected()) {
        task.setStartOffset(task.getDownloadedBytes());
        task.setCheckpointBytes(task.getDownloadedBytes());
        task.setStatus(DownloadTask.Status.STATUS_STARTED);
      } else {
        // A lost connection leaves startOffset at the last checkpoint, since the offset was not
        // advanced for this chunk.
        task.setStatus(DownloadTask.Status.STATUS_ERROR);
        if (listener != null) {
          listener.onError(100003, task,
              new Exception("network error!!"));
        }
        finished = true;
        break;
      }
    }
  }

  public void start(DownloadTask task) {
    // Holding the lock for the whole call keeps two concurrent start calls from both passing the
    // status check.
    synchronized (this) {
      this.task = task;
      // Only READY and STARTED are refused; a fresh task's status 0, and STOPPED, FINISHED, ERROR
      // or RETRYING, pass.
      if (DownloadTask.Status.STATUS_READY == this.task.getStatus()
          || this.task.getStatus() == DownloadTask.Status.STATUS_STARTED) {
        throw new IllegalStateException("current handler already started ...");
      }

      finished = false;
      task.setStatus(DownloadTask.Status.STATUS_READY);
      // Reports whatever size the subclass knows before prepare; runTask sets it again after
      // prepare.
      task.setFileSize(getFileSize());
      if (listener != null) {
        listener.onReady(task);
      }
      if (executor != null) {
        // With no executor the download runs to its end here, after the status became READY and
        // after onReady.
        executor.execute(runner);
      } else {
        runner.run();
      }
    }
  }

  public void cancel() {
    // Does nothing once the task is stopped, finished or failed, or after cleanUp has cleared it.
    if (task == null || DownloadTask.Status.STATUS_STOPPED == task.getStatus()
        || DownloadTask.Status.STATUS_FINISHED == task.getStatus()
        || DownloadTask.Status.STATUS_ERROR == task.getStatus()) {
      return;
    }
    finished = true;
    task.setStatus(DownloadTask.Status.STATUS_STOPPED);
    // This only blocks a later execute call. A download in progress stops through the finished
    // flag, and its run cleans up once its workers have stopped.
    runner.stop();
    if (listener != null) {
      listener.onStop(task);
    }
  }

  /**
   * Adds bytes to the shared total and reports it against getFileSize; for example two calls of
   * 2097152 report 4194304.
   */
  protected void updateProgress(long bytes) {
    synchronized (progressLock) {
      downloadedBytes += bytes;
      if (listener != null) {
        listener.onProgress(downloadedBytes, getFileSize());
      }
    }
  }

  protected int getTimeoutSeconds() {
    return DEFAULT_TIMEOUT_SECONDS;
  }

  /**
   * Derives from the shared client through newBuilder, so its settings carry over, then sets all
   * three timeouts to getTimeoutSeconds, 300 by default.
   */
  protected OkHttpClient createHttpClient() {
    OkHttpClient.Builder builder = NetRequestManager.getInstance().getOkHttpClient().newBuilder();
    builder.connectTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
    builder.writeTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
    builder.readTimeout(getTimeoutSeconds(), TimeUnit.SECONDS);
    return builder.build();
  }

  /**
   * Clears the task and the exception history and sets finished; retryCount and runner.stopped
   * stay as they are.
   */
  protected void cleanUp() {
    task = null;
    // Afterwards getTaskType has no task to work on, and cancel does nothing.
    finished = true;
    exceptionHistory.clear();
  }

  class TaskRunner implements Runnable {

    /**
     * Set by cancel and never cleared; execute checks it before each attempt, retries included.
     */
    private volatile boolean stopped = false;
    /**
     * Fixed wait of 2 s before each retry.
     */
    private long retryDelayMs = 2000;

    @Override
    public void run() {
      execute();
    }

    public void stop() {
      stopped = true;
    }

    /**
     * Ends the run without cleanUp: it reports error 100004 unless the task was cancelled, and
     * sets finished.
     */
    private void handleError(Exception e) {
      e.printStackTrace();
      if (task.getStatus() != DownloadTask.Status.STATUS_STOPPED) {
        task.setStatus(DownloadTask.Status.STATUS_ERROR);
        if (listener != null) {
          listener.onError(100004, task, e);
        }
      }
      finished = true;
    }

    /**
     * Sleeps on the worker thread, where an interrupt only prints its trace and the retry still
     * happens, then marks the task RETRYING and calls execute again, so each retry nests one call
     * deeper on the same thread.
     */
    private void retryAfterDelay() {
      try {
        Thread.sleep(retryDelayMs);
      } catch (InterruptedException exc) {
        exc.printStackTrace();
      }

      task.setStatus(DownloadTask.Status.STATUS_RETRYING);
      execute();
    }

    private void execute() {
      if (stopped) {
        return;
      }

      try {
        validateTask();
        BaseTaskHandler.this.runTask(task);
      } catch (Exception e) {
        // The checks run in order: type not retryable, a repeat of an earlier class and message,
        // the retry limit, then a cancel. Example: four distinct failures give counts 1, 2 and 3,
        // each retried, and the fourth, 4 > 3, ends with error 100004; an IllegalArgumentException
        // from validateTask is retried once, and its repeat matches the history and ends the run.
        if (!isRetryable(e)) {
          handleError(e);
          return;
        }
        if (exceptionHistory.contains(e)) {
          handleError(e);
          return;
        }
        exceptionHistory.put(e);
        retryCount++;
        if (retryCount > MAX_RETRIES) {
          handleError(e);
          return;
        }
        if (task.getStatus() == DownloadTask.Status.STATUS_STOPPED) {
          handleError(e);
          return;
        }

        retryAfterDelay();
      }
    }
  }

  /**
   * Only these four types end a run at once; NetException, IllegalArgumentException and every
   * other exception are retried.
   */
  protected boolean isRetryable(Exception e) {
    return !((e instanceof FileAlreadyExistsException) || (e instanceof FileNotExistsException)
        || (e instanceof ServerReturnException) || (e instanceof FileNotFoundException));
  }

  protected int getRetryCount() {
    return retryCount;
  }

  protected long getStartOffset() {
    return 0L;
  }

  public DownloadTask getTask() {
    return task;
  }

  public void setTask(DownloadTask task) {
    this.task = task;
  }

  public int getTaskType() {
    return task.getType();
  }

  /**
   * Matches by instance or else by the same class and message, where two null messages count as
   * equal through TextUtils.equals.
   */
  private static class ExceptionHistory {
    private ArrayList<Exception> exceptions;

    public ExceptionHistory() {
      exceptions = new ArrayList<>();
    }

    public boolean contains(Exception e) {
      if (e == null) {
        return false;
      }

      if (exceptions == null || exceptions.size() == 0) {
        return false;
      }

      if (exceptions.contains(e)) {
        return true;
      }

      for (Exception el : exceptions) {
        if (el.getClass() == e.getClass() && TextUtils.equals(el.getMessage(), e.getMessage())) {
          return true;
        }
      }

      return false;
    }

    public void put(Exception e) {
      if (!exceptions.contains(e)) {
        exceptions.add(e);
      }
    }

    public void remove(Exception e) {
      if (exceptions.contains(e)) {
        exceptions.remove(e);
      }
    }

    public void clear() {
      if (exceptions != null && exceptions.size() > 0) {
        exceptions.clear();
      }
    }
  }

  private void validateTask() {
    if (TextUtils.isEmpty(getTask().getTargetUrl())) {
      throw new IllegalArgumentException("TargetUrl can not be a null value!!");
    }
    if (TextUtils.isEmpty(getTask().getName())) {
      throw new IllegalArgumentException("name can not be a null value!");
    }
  }

  public static class FileAlreadyExistsException extends Exception {
    public FileAlreadyExistsException() {
      super("file is already exists!!");
    }
  }

  public static class FileNotExistsException extends Exception {

    public FileNotExistsException() {
      super("file does not exist!!");
    }

    public FileNotExistsException(String message) {
      super(message);
    }
  }

  /**
   * Not listed in isRetryable, so it is retried like any generic exception.
   */
  public static class NetException extends Exception {

    public NetException() {
      super("network error!");
    }

    public NetException(String message) {
      super(message);
    }
  }

  public static class ServerReturnException extends Exception {
    public ServerReturnException(String message) {
      super(message);
    }
  }
}
