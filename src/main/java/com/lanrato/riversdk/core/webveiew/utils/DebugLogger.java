/*
 * Logs debug messages through LogHelper under a tag taken from this class's simple name;
 * setEnabled stores a static boolean flag.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class DebugLogger {
    private static final String TAG = DebugLogger.class.getSimpleName();

    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        if (enabled) {
            DebugLogger.enabled = true;
        } else {
            DebugLogger.enabled = false;
        }
    }

    public static void logDebug(String message) {
        LogHelper.d(TAG, message);
    }
}
