package com.google.firebase.messaging;

/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage of the 2016-17 era (that version is not
 * served): a message's data and, when it has one, its notification body.
 */

import java.util.Map;

public class RemoteMessage {

    /** The start-intent extra that FirebaseMessagingService reads as the notification body. */
    public static final String EXTRA_BODY = "notification_body";

    private final Map<String, String> data;
    private final Notification notification;

    /** A null body makes a data-only message. */
    public RemoteMessage(Map<String, String> data, String body) {
        this.data = data;
        notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
