// Stand-in for Firebase's push message (firebase-messaging is not served here), under the member
// names the app calls: a() is the data map, b() the notification part or null.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> a() {
        return data;
    }

    public Notification b() {
        return notification;
    }

    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        /**
         * The notification's body.
         */
        public String a() {
            return body;
        }
    }
}
