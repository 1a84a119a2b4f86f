/*
 * Holds one transfer's request description (name, target URL, params, headers, destination) and
 * its live state, which a handler advances: status, file size, start offset, downloaded bytes and
 * checkpoint. Instances come only from the Builder, which writes straight into one task and
 * returns that same task from build. The pool keys tasks by name, and validateTask requires name
 * and target URL to be non-empty.
 */
package com.lanrato.riversdk.core.net.chunks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务封装
 */
public class DownloadTask {

  /**
   * Key for duplicate detection in NetTaskPoolExecutor; it must be non-empty before a run.
   */
  private String name;
  private String filePath;
  private String targetUrl;
  /**
   * targetUrl with the request params appended, as the HEAD request used it.
   */
  private String requestUrl;
  private String fileName;

  /**
   * One of TaskType; without a handler the pool starts only TYPE_SIMPLE tasks.
   */
  private int type;

  /**
   * 请求参数
   */
  private Map<String, String> requestParams;

  /**
   * HTTP请求Header
   */
  private Map<String, String> requestHeaders;

  /**
   * 同名文件是否覆盖, 默认:true
   */
  private boolean coverFile = true;

  private TaskListener listener;

  /**
   * Where the next chunk starts; downloadChunks advances it only after a chunk is written while
   * connected.
   */
  private long startOffset;
  /**
   * Set before each write to startOffset plus the next chunk size.
   */
  private long downloadedBytes;
  private long fileSize;
  /**
   * One of Status, or 0 for a new task, which matches none of them and so passes start's check.
   * start refuses READY and STARTED, cancel ignores STOPPED, FINISHED and ERROR, and TaskRunner
   * sets RETRYING before each retry.
   */
  private int status;

  // 断点
  private long checkpointBytes;

  /**
   * When set, the pool starts the task on this handler instead of choosing one by type.
   */
  private BaseTaskHandler handler;

  private Object ext;

  /**
   * Private, so tasks are made only through Builder.
   */
  private DownloadTask() {

  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getTargetUrl() {
    return targetUrl;
  }

  public void setTargetUrl(String targetUrl) {
    this.targetUrl = targetUrl;
  }

  public String getRequestUrl() {
    return requestUrl;
  }

  public void setRequestUrl(String requestUrl) {
    this.requestUrl = requestUrl;
  }

  public long getStartOffset() {
    return startOffset;
  }

  public void setStartOffset(long startOffset) {
    this.startOffset = startOffset;
  }

  public long getDownloadedBytes() {
    return downloadedBytes;
  }

  public void setDownloadedBytes(long downloadedBytes) {
    this.downloadedBytes = downloadedBytes;
  }

  public long getFileSize() {
    return fileSize;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public TaskListener getListener() {
    return listener;
  }

  public void setListener(TaskListener listener) {
    this.listener = listener;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public boolean isCoverFile() {
    return coverFile;
  }

  public void setCoverFile(boolean coverFile) {
    this.coverFile = coverFile;
  }

  public Map<String, String> getRequestHeaders() {
    return requestHeaders;
  }

  public Map<String, String> getRequestParams() {
    return requestParams;
  }

  public void setRequestHeaders(Map<String, String> requestHeaders) {
    this.requestHeaders = requestHeaders;
  }

  public void setRequestParams(Map<String, String> requestParams) {
    this.requestParams = requestParams;
  }

  public long getCheckpointBytes() {
    return checkpointBytes;
  }

  public void setCheckpointBytes(long checkpointBytes) {
    this.checkpointBytes = checkpointBytes;
  }

  public BaseTaskHandler getHandler() {
    return handler;
  }

  public void setHandler(BaseTaskHandler handler) {
    this.handler = handler;
  }

  public Object getExt() {
    return ext;
  }

  public void setExt(Object ext) {
    this.ext = ext;
  }

  /**
   * Task构建者
   */
  public static final class Builder {
    private DownloadTask task;

    public Builder() {
      task = new DownloadTask();
    }

    public Builder setName(String name) {
      task.name = name;
      return this;
    }

    public Builder setFilePath(String filePath) {
      task.filePath = filePath;
      return this;
    }

    public Builder setTargetUrl(String targetUrl) {
      task.targetUrl = targetUrl;
      return this;
    }

    public Builder setFileName(String fileName) {
      task.fileName = fileName;
      return this;
    }

    public Builder setType(int type) {
      task.type = type;
      return this;
    }

    public Builder setRequestParams(Map<String, String> params) {
      task.requestParams = params;
      return this;
    }

    /**
     * Stores the given map itself, so a later addRequestHeader puts into the caller's map.
     */
    public Builder setRequestHeaders(Map<String, String> headers) {
      task.requestHeaders = headers;
      return this;
    }

    /**
     * URL-encodes the value as UTF-8 before storing it, so "a b" becomes "a+b"; if the encoding is
     * refused, the raw value is kept. The header map is created on first use.
     */
    public Builder addRequestHeader(String key, String value) {

      try {
        value = URLEncoder.encode(value, "utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      if (task.requestHeaders == null) {
        task.requestHeaders = new HashMap<>();
      }
      task.requestHeaders.put(key, value);

      return this;
    }

    /**
     * Same encoding and first-use map creation as addRequestHeader, applied to request params.
     */
    public Builder addRequestParam(String key, String value) {
      try {
        value = URLEncoder.encode(value, "utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      if (task.requestParams == null) {
        task.requestParams = new HashMap<>();
      }
      task.requestParams.put(key, value);
      return this;
    }

    /**
     * 同名文件覆盖操作设置
     */
    public Builder setCoverFile(boolean coverFile) {
      task.coverFile = coverFile;
      return this;
    }

    public Builder setTaskHandlerListener(TaskListener l) {
      task.listener = l;
      return this;
    }

    public Builder setHandler(BaseTaskHandler handler) {
      task.handler = handler;
      return this;
    }

    public Builder setExt(Object obj) {
      task.ext = obj;
      return this;
    }

    /**
     * 创建任务
     */
    public DownloadTask build() {
      // Returns the builder's own instance rather than a copy, so setters called after build
      // change the built task and a second build returns the same object.
      return task;
    }
  }

  public static final class TaskType {
    public static final int TYPE_DEFAULT = 0x01;

    public static final int TYPE_SIMPLE = 2;
  }

  /**
   * Task 状态
   */
  public static final class Status {

    /**
     * 错误
     */
    public static final int STATUS_ERROR = -1;

    /**
     * 开始
     */
    public static final int STATUS_STARTED = 1;

    /**
     * 停止
     */
    public static final int STATUS_STOPPED = 2;

    /**
     * 任务完成
     */
    public static final int STATUS_FINISHED = 3;

    /**
     * 任务准备就绪
     */
    public static final int STATUS_READY = 4;

    /**
     * 准备重试
     */
    public static final int STATUS_RETRYING = 5;
  }
}
