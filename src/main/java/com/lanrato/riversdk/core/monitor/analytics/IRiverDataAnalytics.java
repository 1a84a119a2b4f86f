package com.lanrato.riversdk.core.monitor.analytics;

import android.content.Context;

import java.util.Map;

/**
 * An analytics sink that tracked events are delivered to.
 */
public interface IRiverDataAnalytics {

    /**
     * @param eventName 事件名
     * @param data      事件属性
     */
    void trackEvent(Context context, String eventName, Map<String, Object> data);
}
