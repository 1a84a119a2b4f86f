/*
 * Carries a status code and message fixed at construction, plus a JSON reply that can be set
 * afterwards; isSuccess tests only for code 1, so any other code, 0 included, is a failure.
 */
package com.lanrato.riversdk.core.resupply.model;

import org.json.JSONObject;

/**
 * Outcome of one resupply request. Code 1 is success; data is the server's JSON reply.
 */
public class ResupplyResult {

    private final int code;
    private final String message;
    /**
     * Null until setData is called; toString does not include it.
     */
    private JSONObject data;

    public ResupplyResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResupplyResult{code=" + code + ", message=" + message + "}";
    }
}
