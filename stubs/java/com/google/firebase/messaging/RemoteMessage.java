// Stand-in for Firebase Cloud Messaging's message (com.google.firebase:firebase-messaging): the data map and
// the optional notification title, built with Builder.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;

        Notification(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private String title;

        /**
         * The address is dropped unchecked; the library rejects a missing one and keeps it for
         * getTo.
         */
        public Builder(String to) {
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        /**
         * The library's builder has no such setter.
         */
        public Builder setNotificationTitle(String title) {
            this.title = title;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data), title == null ? null : new Notification(title));
        }
    }
}
