// Stand-in for the Facebook SDK (com.facebook.appevents.AppEventsLogger): keeps the activated app
// ids and the logged events in memory; sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    /** One logged event. */
    public static class Event {
        public final String name;
        public final double valueToSum;
        public final Bundle params;

        Event(String name, double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params;
        }
    }

    public static final List<String> activatedAppIds = new CopyOnWriteArrayList<>();
    public static final List<Event> events = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        activatedAppIds.add(applicationId);
    }

    /**
     * The context is ignored here, while the Facebook SDK builds the logger around it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(new Event(eventName, valueToSum, parameters == null ? new Bundle() : new Bundle(parameters)));
    }

    public static void reset() {
        activatedAppIds.clear();
        events.clear();
    }
}
