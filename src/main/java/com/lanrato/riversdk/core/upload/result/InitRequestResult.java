/*
 * Holds the reply to an upload initialisation request: status code, message, result value, the
 * upload id and token assigned, and whether the upload is allowed.
 */
package com.lanrato.riversdk.core.upload.result;

public class InitRequestResult {
    private int code;
    private String msg;
    private int result;
    private String uploadId;
    private int allowed;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getAllowed() {
        return allowed;
    }

    public void setAllowed(int allowed) {
        this.allowed = allowed;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Code 1 is success and -1 is failure, so any other code makes both isSuccess and isFailure
     * false.
     */
    public boolean isSuccess(){
        return code == 1;
    }

    /**
     * Only an allowed value of exactly 1 counts as allowed; 0, the default when never set, does
     * not.
     */
    public boolean isAllowed(){
        return allowed == 1;
    }

    public boolean isFailure(){
        return code == -1;
    }

    @Override
    public String toString() {
        return "InitRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", uploadId='" + uploadId + '\'' +
                ", isAllowded=" + allowed +
                ", token='" + token + '\'' +
                '}';
    }
}
