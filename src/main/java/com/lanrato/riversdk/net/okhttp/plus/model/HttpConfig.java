package com.lanrato.riversdk.net.okhttp.plus.model;

/**
 * Settings of an OkHttpPlusClient. With debug on, each request and its answer are logged.
 */
public class HttpConfig {

    private boolean debug;

    public HttpConfig() {
    }

    public HttpConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }
}
