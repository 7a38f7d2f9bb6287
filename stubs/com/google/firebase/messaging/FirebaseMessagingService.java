// Stand-in for Firebase's messaging service (the served firebase-messaging needs AndroidX). It does the
// push service's part: each start Intent is one message, its string extras the data and the extra
// EXTRA_NOTIFICATION_BODY, when present, the body of its notification part; onMessageReceived
// gets it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {

    public static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.equals(EXTRA_NOTIFICATION_BODY)) {
                    body = extras.getString(key);
                } else {
                    // Any extra becomes its String.valueOf text here, and the Intent stands in for
                    // a message that Firebase would receive from its servers.
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
        }
        onMessageReceived(new RemoteMessage(data, body == null ? null : new RemoteMessage.Notification(body)));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
