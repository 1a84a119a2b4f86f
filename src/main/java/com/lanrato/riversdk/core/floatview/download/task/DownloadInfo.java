/*
 * Holds the file name and URL of one download; DownloadManager sets the name to "sdk_icon" or to a
 * function name and the URL to the matching icon address.
 */
package com.lanrato.riversdk.core.floatview.download.task;

/**
 * 下载实体
 */
public class DownloadInfo {
    private String fileName;
    private String url;

    public DownloadInfo(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Printed by the task's log line before each download attempt.
        return "DownloadInfo{" +
                "filename='" + fileName + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
