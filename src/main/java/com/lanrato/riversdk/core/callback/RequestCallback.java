package com.lanrato.riversdk.core.callback;

/**
 * Result of an asynchronous request: success with its data, a failure the server or platform
 * reported, or an error on the way.
 */
public interface RequestCallback<T> {

    void onSuccess(int code, T data);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
