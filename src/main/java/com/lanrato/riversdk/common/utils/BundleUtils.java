package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data.
 */
public class BundleUtils {

    /** A copy of the meta-data; empty when the context is null or there is none. */
    public static Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        if (context == null) {
            return bundle;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                bundle.putAll(info.metaData);
            }
        } catch (Exception ignored) {
            // package not found: no meta-data
        }
        return bundle;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBundle(context).getBoolean(key, defValue);
    }

    /** The raw meta-data value, or null when absent. */
    @SuppressWarnings("deprecation")
    public static Object getValue(Context context, String key) {
        return getBundle(context).get(key);
    }
}
