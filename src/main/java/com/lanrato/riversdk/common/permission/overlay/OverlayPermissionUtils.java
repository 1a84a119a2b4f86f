/*
 * Answers whether the app may draw over other apps, and opens the settings screen where that can
 * be granted. From Android M the check uses the public API. On KitKat through Lollipop it makes a
 * reflective AppOpsManager.checkOp call. Otherwise it reports the permission as held.
 */
package com.lanrato.riversdk.common.permission.overlay;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Checks and requests the "draw over other apps" permission.
 */
public class OverlayPermissionUtils {
    private static final String TAG = "OverlayPermissionUtils";
    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden in the SDK. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean checkOverlayPermission(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Outside an incoming binder call, Binder.getCallingUid returns this process's own
                // uid.
                Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                        .invoke(appOps, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), packageName);
                // Any mode other than MODE_ALLOWED, such as ignored or errored, means not granted.
                return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
            } catch (Exception e) {
                LogHelper.w(TAG, "checkOverlayPermission error: " + e);
            }
        }
        // Reached below KitKat and when the reflective call throws, so both cases count as
        // granted.
        return true;
    }

    /** Opens the system screen where the user grants the permission to the package. */
    public static void requestOverlayPermission(Context context, String packageName) {
        Intent intent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) {
            // A non-Activity context needs a new task to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Caught so that a device with no screen for this intent does not crash the caller.
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "requestOverlayPermission error: " + e);
        }
    }
}
