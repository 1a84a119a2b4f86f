/*
 * Receives a task's lifecycle events; the pool wraps it so that stop, error and finish free the
 * task's slot.
 */
package com.lanrato.riversdk.core.net.chunks;

public interface TaskListener {

  void onReady(DownloadTask task);

  void onStart(DownloadTask task);

  void onStop(DownloadTask task);

  void onError(int errorCode, DownloadTask task, Exception e);

  void onProgress(long downloadedBytes, long fileSize);

  void onFinished(DownloadTask task);
}
