/*
 * Builds an ongoing notification that opens the app's config screen, and the channel it is posted
 * to. On API 26 and later, createNotificationChannel must have run before the notification is
 * posted, because getNotification targets CHANNEL_ID. getNotificationId supplies the fixed id to
 * post it under.
 */
package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;

public class NotificationCreator {

    private final static String CHANNEL_ID = "my_channel_01";
    private static final int NOTIFICATION_ID = 12345678;
    private static Notification notification;

    public static Notification getNotification(Context context) {
        Intent notificationIntent = new Intent(context, AbstractMobileApplication.getInstance().getConfigClass());
        PendingIntent pendingIntent =
                TaskStackBuilder.create(context).addNextIntent(notificationIntent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


        // On API 26 and later the channel's low importance governs, so the high priority set below
        // takes effect only on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.bg_notif))
                .setContentText(context.getString(R.string.bg_notif_text))
                .setSmallIcon(R.drawable.ic_watch_face)
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(context.getString(R.string.bg_notif_text)))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setTicker(context.getString(R.string.bg_notif_text))
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // VISIBILITY_SECRET hides the notification on a secure lock screen. The version check
            // limits this call to Lollipop and later, where lock-screen visibility exists.
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        }
        return builder
                .build();

    }


    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is left untouched, so repeated calls are harmless, but changes
            // to its name or importance here never reach an installed channel.
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                CharSequence name = context.getString(R.string.bg_notif_channel_title);
                String description = context.getString(R.string.bg_notif_channel_text);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.setShowBadge(false);
                // A null sound makes the channel silent.
                channel.setSound(null, null);

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
