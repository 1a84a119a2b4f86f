// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): events and
// the user id are kept in memory, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    /** One logged event. */
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public final List<Event> events = new CopyOnWriteArrayList<>();
    public volatile String userId;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Any name is kept here, whereas Firebase Analytics drops events with invalid names, such as
     * reserved or over-long ones.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public void setUserId(String id) {
        userId = id;
    }

    public static void reset() {
        INSTANCE.events.clear();
        INSTANCE.userId = null;
    }
}
