// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a real Service that hands each
// message it is started with to onMessageReceived. The intent's extras are the message, as FCM sends
// them: "gcm.notification.title", "gcm.notification.body", "gcm.notification.click_action" and
// "gcm.notification.android_channel_id" form the notification, the other string extras the data.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Other gcm. and google. keys stay in the data here; the real RemoteMessage leaves
                // them out.
                if (value instanceof String && !key.startsWith(NOTIFICATION_PREFIX)) data.put(key, (String) value);
            }
            RemoteMessage.Notification notification = null;
            if (extras.containsKey(NOTIFICATION_PREFIX + "title") || extras.containsKey(NOTIFICATION_PREFIX + "body")) {
                notification = new RemoteMessage.Notification(extras.getString(NOTIFICATION_PREFIX + "title"),
                        extras.getString(NOTIFICATION_PREFIX + "body"),
                        extras.getString(NOTIFICATION_PREFIX + "click_action"),
                        extras.getString(NOTIFICATION_PREFIX + "android_channel_id"));
            }
            // Main thread here; the real service calls this off it.
            onMessageReceived(new RemoteMessage(data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
