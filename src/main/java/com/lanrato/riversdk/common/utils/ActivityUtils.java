package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Activity, dialog and session helpers.
 */
public class ActivityUtils {
    private static final String TAG = "ActivityUtils";
    private static final String SDK_CONFIG_CLASS = "com.lanrato.riversdk.core.config.SDKConfig";

    /** True while the activity is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    /** Current time in seconds, as text. */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** A new random session id (32 hex characters); the caller stores it. */
    public static String generateSessionId(Context context) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The device's ANDROID_ID, or "" when it cannot be read. */
    public static String getDeviceId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            LogHelper.w(TAG, "getDeviceId error: " + e);
            return "";
        }
    }

    /** The game's secret key (SDKConfig.SECRETKEY), "" when unset. */
    public static String getSignKey() {
        String key = SdkConfigReader.read(SDK_CONFIG_CLASS, "SECRETKEY");
        return key == null ? "" : key;
    }

    /**
     * Whole days from the install time to now, counting the install day as day 1.
     *
     * @throws IllegalArgumentException when installTime is unset (0 or less) or in the future
     */
    public static int getActiveDays(long installTime) {
        long now = System.currentTimeMillis();
        if (installTime <= 0 || installTime > now) {
            throw new IllegalArgumentException("invalid install time: " + installTime);
        }
        return (int) TimeUnit.MILLISECONDS.toDays(now - installTime) + 1;
    }

    /** A folder under the app's cache dir (external when mounted), created if needed; null on failure. */
    public static File getCacheDir(Context context, String dirName) {
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, dirName);
        return (dir.isDirectory() || dir.mkdirs()) ? dir : null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** Dismisses a showing dialog; ignores null and dialogs whose window is already gone. */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            LogHelper.w(TAG, "dismissDialog error: " + e);
        }
    }
}
