package com.lanrato.riversdk.core.auth.callback;

import java.util.Map;

/**
 * Result of a platform sign-in started by AuthClient.
 */
public interface AuthCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onCancel();

    void onError(int code, String msg, Map<String, String> results);
}
