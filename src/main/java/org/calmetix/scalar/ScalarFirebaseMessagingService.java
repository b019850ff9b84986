package org.calmetix.scalar;

import android.app.Notification;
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
import java.util.Set;

import logging.AppLogger;

import org.calmetix.scalar.lite.R;


public class ScalarFirebaseMessagingService extends FirebaseMessagingService {

    private static final String tag = AppLogger.tagFor(ScalarFirebaseMessagingService.class.getSimpleName());

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        int size = remoteMessage.getData().size();

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        showNotification(remoteMessage);

    }




    private void showNotification(RemoteMessage m) {

        if (m == null) return;

        RemoteMessage.Notification n = m.getNotification();
        if (n == null) return;

        String title = n.getTitle();
        String body = n.getBody();
        String action = n.getClickAction();


        Intent intent = new Intent(this, NotificationActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Map data = m.getData();

        int size = data.size();

        if (size > 0) {

            Set set = data.keySet();

            Iterator it = set.iterator();

            while (it.hasNext()) {

                String k = (String) it.next();
                String value = (String) data.get(k);

                // Data keys are copied first, so title, body and action written below replace any
                // data entry with the same key. Each key and value is cast to String; any other
                // type would throw ClassCastException.
                intent.putExtra(k, value);

            }


        }


        intent.putExtra(IntentExtras.title, title);
        intent.putExtra(IntentExtras.body, body);
        intent.putExtra(IntentExtras.action, action);

        // The extra is added only when the stored value is 0 or more; a negative value leaves it
        // absent.
        boolean valid = UiHelper.getStoredLong(this, PrefKeys.notificationTime) >= 0;

        if (valid) {

            intent.putExtra(IntentExtras.preferenceSet, true);
        }


        int requestCode = 123;
        // FLAG_ONE_SHOT lets the pending intent fire once. FLAG_IMMUTABLE is required for pending
        // intents from Android 12 on. FLAG_UPDATE_CURRENT puts this message's extras into a
        // pending intent of an earlier, untapped message, whose notification this one replaces.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, flags);

        String channelId = n.getChannelId();

        // A null or empty channel id falls back to the default channel id from resources.
        if (channelId == null || channelId.length() == 0) {

            channelId = getString(R.string.default_notification_channel_id);
        }


        int type = RingtoneManager.TYPE_NOTIFICATION;

        Uri soundUri = RingtoneManager.getDefaultUri(type);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);


        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        builder.setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        int sdk = Build.VERSION.SDK_INT;

        // From Android 8.0 on, a notification whose channel does not exist is not shown, so the
        // channel is created first. Creating an existing id again keeps the user's settings for
        // it.
        if (sdk >= Build.VERSION_CODES.O) {

            CharSequence name = channelId;

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(channelId, name, importance);

            if (notificationManager != null) {

                notificationManager.createNotificationChannel(channel);
            }

        }

        if (notificationManager != null) {

            Notification notification = builder.build();
            // A fixed id means each new message replaces the one this service posted earlier
            // instead of adding another.
            int id = 0;

            notificationManager.notify(id, notification);
        }

    }


}
