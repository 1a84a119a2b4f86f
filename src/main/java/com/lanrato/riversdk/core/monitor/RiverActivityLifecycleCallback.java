package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports a UI show each time one of the SDK's own screens is resumed; the game's screens are
 * left out, and RiverDataMonitor skips the ignore list.
 */
public class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "RiverActivityLifecycleCallback";

    private static final String SDK_PACKAGE = "com.lanrato.riversdk";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != null && activity.getClass().getName().startsWith(SDK_PACKAGE)) {
            RiverDataMonitor.getInstance().trackUIShow(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
