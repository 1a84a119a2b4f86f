package com.lanrato.riversdk.core.callback;

/**
 * Result of a backend request: the parsed reply or an error message.
 */
public interface TypedCallback<T> {

    void callbackSuccess(T result);

    void callbackError(String msg);
}
