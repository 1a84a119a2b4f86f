package com.lanrato.riversdk.core.social.callback;

import java.util.Map;

/**
 * Answer of a social platform call: a result, a user cancel, a failure with the platform's code,
 * or an error with extra details.
 */
public interface SocialCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String message);

    void onCancel();

    void onError(int code, String message, Map<String, Object> extras);
}
