package com.lanrato.riversdk.net.okhttp.plus.model;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Settings of an OkHttpPlusClient. With debug on, each request and its answer are logged; added
 * interceptors see every request.
 */
public class HttpConfig {

    private boolean debug;
    private final List<Interceptor> interceptors = new ArrayList<Interceptor>();

    public HttpConfig() {
    }

    public HttpConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public HttpConfig addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
