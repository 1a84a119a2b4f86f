package com.lanrato.riversdk.net.okhttp.plus.builder;

import com.lanrato.riversdk.net.okhttp.plus.OkHttpPlusClient;
import com.lanrato.riversdk.net.okhttp.plus.callback.RequestCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Common part of the request builders: url, tag (used by OkHttpPlusClient.cancel) and params,
 * sent synchronously with execute or in the background with enqueue.
 */
public abstract class RequestBuilder<B extends RequestBuilder<B>> {

    protected final OkHttpPlusClient client;
    protected String url;
    protected Object tag;
    protected Map<String, String> params;

    protected RequestBuilder(OkHttpPlusClient client) {
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B url(String url) {
        this.url = url;
        return self();
    }

    public B tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /**
     * May be null; a null value is sent as "".
     */
    public B params(Map<String, String> params) {
        this.params = params;
        return self();
    }

    /**
     * Builds the request; throws IllegalArgumentException for a missing or malformed url.
     */
    protected abstract Request buildRequest(RequestCallback<?> callback);

    protected Request.Builder newRequestBuilder() {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("url is empty");
        }
        return new Request.Builder().tag(tag);
    }

    protected static String valueOf(String value) {
        return value == null ? "" : value;
    }

    public Response execute() throws IOException {
        return client.getOkHttpClient().newCall(buildRequest(null)).execute();
    }

    public void enqueue(RequestCallback<?> callback) {
        Request request;
        try {
            request = buildRequest(callback);
        } catch (IllegalArgumentException e) {
            client.deliverFailure(callback, e);
            return;
        }
        client.enqueue(request, callback);
    }
}
