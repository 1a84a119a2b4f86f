/*
 * Reports the active connection's type as upper-case text, read from the platform's
 * ConnectivityManager.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current connection type.
 */
public class NetworkUtils {

    /** "WIFI", "MOBILE", another transport's name, or "NONE" when not connected. */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        // When the permission is refused, the method returns an empty string rather than "NONE",
        // so callers can tell it from having no connection.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // String.valueOf keeps a null type name from throwing; it comes back as "NULL".
            return String.valueOf(info.getTypeName()).toUpperCase();
        } catch (SecurityException e) {
            // needs ACCESS_NETWORK_STATE
            return "";
        }
    }
}
