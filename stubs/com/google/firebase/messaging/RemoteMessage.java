// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a pushed
// message with its data map and optional notification part, built by a test.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;
        private final String clickAction;

        /** clickAction: the Intent action a tap on the notification starts (click_action). */
        public Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data == null ? new HashMap<String, String>() : data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
