package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one callback per slot, so a screen started by an Intent can reach the callback its caller
 * registered before starting it.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        WEBVIEW, PURCHASE, FB_SOCIAL
    }

    private static volatile SDKCallbackInstance instance;

    private final Map<SDKCallbackType, ResultCallback> callbacks = new EnumMap<>(SDKCallbackType.class);

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any callback already in the slot.
     */
    public synchronized void registerCallback(SDKCallbackType type, ResultCallback callback) {
        callbacks.put(type, callback);
    }

    public synchronized ResultCallback getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }

    public synchronized ResultCallback getCallbackOrDefault(SDKCallbackType type, ResultCallback defaultCallback) {
        ResultCallback callback = callbacks.get(type);
        return callback != null ? callback : defaultCallback;
    }

    /**
     * Empties the slot and returns what it held, or null.
     */
    public synchronized ResultCallback removeCallback(SDKCallbackType type) {
        return callbacks.remove(type);
    }
}
