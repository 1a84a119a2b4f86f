package com.lanrato.riversdk.core.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification helpers.
 */
public class NotificationUtils {

    /**
     * @return whether the user allows this app's notifications; true below API 24, where this
     * cannot be read
     */
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && manager.areNotificationsEnabled();
    }
}
