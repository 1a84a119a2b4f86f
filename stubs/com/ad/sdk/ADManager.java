// Stand-in for the in-house ad SDK (com.ad.sdk.ADManager): keeps the config and the activities it
// was created with; the AppsFlyer id is made once per process when AppsFlyer is enabled.
package com.ad.sdk;

import android.app.Activity;
import android.content.Context;

import com.ad.sdk.config.ADConfig;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class ADManager {

    private static final ADManager INSTANCE = new ADManager();

    public volatile ADConfig config;
    public final List<Activity> createdActivities = new CopyOnWriteArrayList<>();
    private final String appsFlyerId = System.currentTimeMillis() + "-"
            + Math.abs(new Random().nextLong() % 10000000000000000L);

    private ADManager() {
    }

    public static void init(ADConfig config) {
        INSTANCE.config = config;
    }

    public static ADManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity) {
        createdActivities.add(activity);
    }

    /** "" until init with AppsFlyer enabled. */
    public String getAppsFlyerUniqueId(Context context) {
        ADConfig current = config;
        return current != null && current.isAppsFlyerEnabled() ? appsFlyerId : "";
    }

    public static void reset() {
        INSTANCE.config = null;
        INSTANCE.createdActivities.clear();
    }
}
