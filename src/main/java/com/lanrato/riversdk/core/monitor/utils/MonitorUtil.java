package com.lanrato.riversdk.core.monitor.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Monitor helpers.
 */
public class MonitorUtil {

    /**
     * Clicks on the same view closer together than this count once.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500L;

    private static final Map<View, Long> sLastClickTimes = new WeakHashMap<View, Long>();

    /**
     * @return true when the view was already clicked within the last 500 ms, so this click is
     * not tracked again
     */
    public static synchronized boolean isDoubleClick(View view) {
        if (view == null) {
            return false;
        }
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClickTimes.get(view);
        sLastClickTimes.put(view, now);
        return last != null && now - last < DOUBLE_CLICK_INTERVAL;
    }
}
