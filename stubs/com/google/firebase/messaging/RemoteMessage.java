// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message's data and its notification.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    /** The data payload. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification, or null. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String clickAction;
        private final String channelId;

        public Notification(String title, String body, String clickAction, String channelId) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
            this.channelId = channelId;
        }

        /** The title. */
        public String getTitle() {
            return title;
        }

        /** The body. */
        public String getBody() {
            return body;
        }

        /** The click action. */
        public String getClickAction() {
            return clickAction;
        }

        /** The channel id. */
        public String getChannelId() {
            return channelId;
        }
    }
}
