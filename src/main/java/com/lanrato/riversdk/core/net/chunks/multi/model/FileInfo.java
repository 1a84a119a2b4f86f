/*
 * Holds one row of the file table: name, path, url, completed bytes, total size and status, in the
 * same order as the constructor arguments that DownloadDao fills from its query columns. The url
 * is the key DownloadDao uses for every lookup, update and delete of a file row.
 */
package com.lanrato.riversdk.core.net.chunks.multi.model;

public class FileInfo {
    private String name;            //文件名
    private String filePath;        //文件路径
    private String url;             //文件url，唯一标识
    /**
     * Written by updateFileProgress with the handler's running byte count, so on resume it
     * reflects the last buffer written.
     */
    private long completedSize;     //已经完成大小
    private long fileSize;          //文件大小
    /**
     * The handler stores 0 when it inserts the row and on every progress update; updateFileStatus
     * accepts any int.
     */
    private int status;             //当前状态

    public FileInfo(String name, String filePath, String url, long completedSize, long fileSize, int status) {
        this.name = name;
        this.filePath = filePath;
        this.url = url;
        this.completedSize = completedSize;
        this.fileSize = fileSize;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "FileStatus{" +
                "name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", completedSize=" + completedSize +
                ", fileSize=" + fileSize +
                ", status=" + status +
                '}';
    }
}
