package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports a UI show each time one of the SDK's own screens is resumed; the game's screens are
 * left out, and RiverDataMonitor skips the ignore list.
 */
public class RiverActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /** Packages of the SDK's own screens (core and the platform classes). */
    private static final String[] SDK_PACKAGES = {"com.lanrato.riversdk.core.", "com.lanrato.riversdk.global."};

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }
        String name = activity.getClass().getName();
        for (String sdkPackage : SDK_PACKAGES) {
            if (name.startsWith(sdkPackage)) {
                RiverDataMonitor.getInstance().trackUIShow(activity);
                return;
            }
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
