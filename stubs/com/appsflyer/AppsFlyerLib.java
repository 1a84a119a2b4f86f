// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): keeps the dev key, the conversion
// listener (a test calls it to play conversion data) and the tracked events; sends nothing.
package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {

    /** One tracked event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public volatile String devKey;
    public volatile AppsFlyerConversionListener conversionListener;
    public final List<Event> events = new CopyOnWriteArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    /** Log settings have no effect here. */
    public void setDebugLog(boolean enabled) {
    }

    public void setLogLevel(AFLogger.LogLevel level) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues == null
                ? new HashMap<String, Object>() : new HashMap<>(eventValues)));
    }

    public static void reset() {
        INSTANCE.devKey = null;
        INSTANCE.conversionListener = null;
        INSTANCE.events.clear();
    }
}
