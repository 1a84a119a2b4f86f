// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): keeps
// the subscribed topics in memory; a test may set failure to make the tasks fail.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public final Set<String> topics = new CopyOnWriteArraySet<>();
    public volatile Exception failure;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (failure != null) {
            return Task.forException(failure);
        }
        // Any topic string is stored as given here, while Firebase Messaging rejects topic names
        // outside its allowed pattern.
        topics.add(topic);
        return Task.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (failure != null) {
            return Task.forException(failure);
        }
        topics.remove(topic);
        return Task.forResult(null);
    }

    public static void reset() {
        INSTANCE.topics.clear();
        INSTANCE.failure = null;
    }
}
