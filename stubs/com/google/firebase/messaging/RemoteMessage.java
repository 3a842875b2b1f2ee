// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase can't be had here):
// a push message read from a Bundle: "gcm.notification.title"/"gcm.notification.body" make its
// notification, every other string entry is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        String title = bundle.getString(TITLE);
        String body = bundle.getString(BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only the title and body keys stay out of data here; Firebase also drops its other
            // reserved keys, such as google.-prefixed ones.
            if (value instanceof String && !key.equals(TITLE) && !key.equals(BODY)) {
                data.put(key, (String) value);
            }
        }
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
