package com.lanrato.riversdk.core.net.chunks.multi.model;

import android.text.TextUtils;

/**
 * One byte range of a download, persisted per (url, index). As built by the multi-chunk split,
 * endPosition is the inclusive last byte.
 */
public class ChunkInfo {

    private int index;            //分块位置
    private String url;           //文件url
    private long startPosition;   //分块开始位置
    private long endPosition;     //分块结束位置
    private long completedSize;   //已完成大小

    public ChunkInfo(int index, String url, long startPosition, long endPosition, long completedSize) {
        this.index = index;
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.completedSize = completedSize;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public boolean isValid() {
        if (url == null || TextUtils.isEmpty(url)) return false;
        // The end is inclusive, so a one-byte chunk has start equal to end, and a chunk is invalid
        // once its completed bytes run past its end. Example: start 0, end 9 holds 10 bytes, so
        // completed 10 is valid and completed 11 is not.
        if (startPosition < 0 || endPosition < 0 || startPosition > endPosition || (startPosition + completedSize) > endPosition + 1)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chunkId=" + index +
                ", url='" + url + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", completedSize=" + completedSize +
                '}';
    }
}
