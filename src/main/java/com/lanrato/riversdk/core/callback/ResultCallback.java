package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Base of every callback kept in {@link SDKCallbackInstance}: a result, and the show/dismiss of an
 * SDK screen. Each hook does nothing unless a subclass overrides it.
 */
public abstract class ResultCallback {

    public void onResult(int code, Map<String, String> result) {
    }

    public void onViewShow() {
    }

    public void onViewDismiss() {
    }
}
