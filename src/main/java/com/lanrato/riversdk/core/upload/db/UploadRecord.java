/*
 * Holds one upload log row: the server upload id and token, parts done out of the total, and the
 * file's name, path and size. LogDao both writes and rebuilds these objects, and the two checks
 * tell callers whether the row is usable and whether the upload has finished.
 */
package com.lanrato.riversdk.core.upload.db;

import android.text.TextUtils;

public class UploadRecord {
    /**
     * The empty defaults never survive, because the only constructor sets every field and may pass
     * null.
     */
    private String uploadId = "";
    private String token = "";
    private int finishedParts;
    private int totalParts;
    private String fileName = "";
    private String filePath = "";
    private long fileSize;

    public UploadRecord(String uploadId, String token, int finishedParts, int totalParts, String fileName, String filePath, long fileSize) {
        this.uploadId = uploadId;
        this.token = token;
        this.finishedParts = finishedParts;
        this.totalParts = totalParts;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getFinishedParts() {
        return finishedParts;
    }

    public void setFinishedParts(int finishedParts) {
        this.finishedParts = finishedParts;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 判断该记录下的文件是否已经完整的上传
     * @return
     */
    public boolean isComplete(){
        // A total of 0 never counts as complete, even with 0 parts finished; 5 of 5 is complete, 4
        // of 5 is not.
        return totalParts > 0 && totalParts == finishedParts;
    }

    /**
     * Both the upload id and the file path must be non-empty; the token and part counts are not
     * checked.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(filePath);
    }
}
