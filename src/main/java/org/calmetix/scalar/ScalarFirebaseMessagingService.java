/*
 * Turns each incoming Firebase message that carries a notification payload into a system
 * notification; messages without one are ignored. Tapping the notification opens
 * NotificationActivity. It receives the message's data pairs plus the title, body and click action
 * as extras, and a preference flag when a stored notification time is not negative. From Android O
 * on, the target channel is created before posting. The request code and notification id are
 * fixed, so each new message replaces the previous notification and its pending intent.
 */
package org.calmetix.scalar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import logging.AppLogger;

import org.calmetix.scalar.lite.R;


public class ScalarFirebaseMessagingService extends FirebaseMessagingService {

    private static final String tag = AppLogger.tagFor(ScalarFirebaseMessagingService.class.getSimpleName());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        showNotification(remoteMessage);

    }




    private void showNotification(RemoteMessage message) {

        if (message == null) return;

        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages stop here and show nothing.
        if (notification == null) return;

        String title = notification.getTitle();
        String body = notification.getBody();
        String action = notification.getClickAction();


        Intent intent = new Intent(this, NotificationActivity.class);

        // CLEAR_TOP clears any activities above an existing NotificationActivity in the task
        // instead of stacking another copy on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Map data = message.getData();

        // Data pairs are copied first, so the title, body and action extras put below overwrite
        // any data key with the same name.
        if (data.size() > 0) {

            Iterator it = data.keySet().iterator();

            while (it.hasNext()) {

                String key = (String) it.next();
                // Firebase data payloads map strings to strings, so both casts match what the map
                // holds.
                String value = (String) data.get(key);

                intent.putExtra(key, value);

            }


        }


        intent.putExtra(IntentExtras.title, title);
        intent.putExtra(IntentExtras.body, body);
        intent.putExtra(IntentExtras.action, action);

        // A stored value of 0 counts as set; any negative value leaves the extra out.
        if (UiHelper.getStoredLong(this, PrefKeys.notificationTime) >= 0) {

            intent.putExtra(IntentExtras.preferenceSet, true);
        }


        int requestCode = 123;
        // FLAG_ONE_SHOT lets the pending intent fire once. FLAG_IMMUTABLE is required for pending
        // intents from Android 12 on. FLAG_UPDATE_CURRENT puts this message's extras into a
        // pending intent of an earlier, untapped message, whose notification this one replaces.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, flags);

        String channelId = notification.getChannelId();

        // A missing or empty channel id falls back to the app's default channel id from resources.
        if (channelId == null || channelId.length() == 0) {

            channelId = getString(R.string.default_notification_channel_id);
        }


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);


        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        builder.setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel name is its id. Creating a channel that already exists keeps the
            // importance it already has.
            NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);

            if (notificationManager != null) {

                notificationManager.createNotificationChannel(channel);
            }

        }

        if (notificationManager != null) {

            // A constant id means each message replaces the notification still shown from the
            // previous one instead of adding another.
            int id = 0;

            notificationManager.notify(id, builder.build());
        }

    }


}
