// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): a
// test puts the server's values in remoteValues; fetchAndActivate copies them to the active set
// that getBoolean and getString read.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public final Map<String, String> remoteValues = new ConcurrentHashMap<>();
    public final Map<String, String> activeValues = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The fetch settings have no effect here. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Completes with true when the activated values changed. */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !activeValues.equals(remoteValues);
        activeValues.clear();
        activeValues.putAll(remoteValues);
        return Task.forResult(changed);
    }

    /** As Firebase: "1", "true", "t", "yes", "y" and "on" are true; anything else is false. */
    public boolean getBoolean(String key) {
        String value = activeValues.get(key);
        if (value == null) {
            return false;
        }
        switch (value.toLowerCase()) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }

    /** As Firebase: the active value, or "" when there is none. */
    public String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    public static void reset() {
        INSTANCE.remoteValues.clear();
        INSTANCE.activeValues.clear();
    }
}
