/*
 * Holds the reply to uploading one part: status code, message, result value and the part number
 * the reply refers to.
 */
package com.lanrato.riversdk.core.upload.result;

public class UploadRequestResult {
    /**
     * A separate code that isSpecialError checks, apart from the 1 and -1 used by isSuccess and
     * isFailure.
     */
    public static final int CODE_SPECIAL_ERROR = -10001;
    private int code;
    private String msg;
    private int result;
    /**
     * Starts at -1, meaning no part number was set, because 0 may be a real part number.
     */
    private int currentPart = -1;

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

    public int getCurrentPart() {
        return currentPart;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public boolean isSuccess(){
        return code == 1;
    }

    public boolean isFailure(){
        return code == -1;
    }

    public boolean isSpecialError(){
        return code == CODE_SPECIAL_ERROR;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }
}
