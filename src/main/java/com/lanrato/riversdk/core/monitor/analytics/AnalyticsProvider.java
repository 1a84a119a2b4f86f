/*
 * Each constant forwards a tracked event to one analytics SDK: AppsFlyer receives the event map as
 * it is, while Firebase receives it converted into a Bundle by toBundle. Both constants implement
 * IRiverDataAnalytics, so either one can be handed over wherever a sink is expected.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

/**
 * The analytics platforms events can be sent to.
 */
public enum AnalyticsProvider implements IRiverDataAnalytics {

    APPSFLYER {
        @Override
        public void trackEvent(Context context, String eventName, Map<String, Object> data) {
            LogHelper.i(TAG, "AppsFlyer trackEvent eventName=" + eventName);
            AppsFlyerLib.getInstance().trackEvent(context, eventName, data);
        }
    },

    FIREBASE {
        @Override
        public void trackEvent(Context context, String eventName, Map<String, Object> data) {
            LogHelper.i(TAG, "Firebase logEvent eventName=" + eventName);
            FirebaseAnalytics.getInstance(context).logEvent(eventName, toBundle(data));
        }
    };

    public static final String TAG = "AnalyticsProvider";

    /**
     * Firebase takes String, long and double values; other values are sent as their text.
     */
    private static Bundle toBundle(Map<String, Object> data) {
        Bundle bundle = new Bundle();
        if (data == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            // Integer, Long and Short become longs; any other Number, such as Float, Double or
            // Byte, becomes a double, so 3 is put as 3L and 2.5f as 2.5.
            if (value instanceof Integer || value instanceof Long || value instanceof Short) {
                bundle.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value != null) {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        return bundle;
    }
}
