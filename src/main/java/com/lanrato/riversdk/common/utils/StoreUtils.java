package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Opens an app store.
 */
public class StoreUtils {
    private static final String TAG = "StoreUtils";

    /** Opens this app's page in the store app of that package, or the store app itself. */
    public static void openStore(Context context, String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(storePackage);
        // The result is null when the named package has no activity for the market link, including
        // when that package is not installed.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(storePackage);
        }
        if (intent == null) {
            LogHelper.w(TAG, "openStore no store app: " + storePackage);
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "openStore error: " + e);
        }
    }
}
