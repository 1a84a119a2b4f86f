package com.lanrato.riversdk.net.okhttp.plus.callback;

import com.lanrato.riversdk.net.okhttp.plus.parser.Parser;

/**
 * Result of an enqueued request, delivered on the main thread. The parser reads the body on the
 * network thread first. A non-2xx answer, an unreadable body or a network error (timeouts as
 * the original SocketTimeoutException) all arrive in onFailure.
 */
public abstract class RequestCallback<T> {

    private final Parser<T> parser;

    public RequestCallback(Parser<T> parser) {
        this.parser = parser;
    }

    public Parser<T> getParser() {
        return parser;
    }

    public abstract void onSuccess(int statusCode, T data);

    public abstract void onFailure(Throwable e);
}
