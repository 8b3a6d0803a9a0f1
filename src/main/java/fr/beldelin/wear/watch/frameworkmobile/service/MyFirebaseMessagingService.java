/*
 * Receives Firebase Cloud Messaging events. Each new token subscribes the device to the watchface
 * topic again. Each incoming message logs an analytics event. When its data payload carries a
 * theme namespace, a name and a notification id, the message becomes a local notification through
 * NotificationHelper. A message missing any of these three keys is logged and dropped, and a
 * notification payload is only logged.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG                   = "MyFirebaseMessagingServ";
    /**
     * The field is not final, so other code can change the topic before the next token refresh
     * subscribes to it.
     */
    public static        String TOPIC_SUBSCRIPTION_NAME = "watchface";

    @Override
    public void onNewToken(String token) {
        Logger.d(TAG, "Refreshed token");

        final FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

        firebaseMessaging.subscribeToTopic(TOPIC_SUBSCRIPTION_NAME);
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "onMessageReceived: From: " + remoteMessage.getFrom());

        final Firebase firebase = Firebase.getInstance();
        // The analytics event is logged for every message, including ones later rejected for
        // missing keys.
        firebase.logEvent("notif", "reception");

        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            Logger.d(TAG, "onMessageReceived: Message data payload: " + data);
            final String namespace = data.get("thema_namespace");
            // A null or empty value counts as missing and ends handling without a notification;
            // thema_name and thema_notif_id follow the same rule.
            if (namespace == null || namespace.length() == 0) {
                Logger.d(TAG, "onMessageReceived: thema_namespace invalid...");
                return;
            }

            Logger.d(TAG, "onMessageReceived: thema_namespace= " + namespace);

            final String name = data.get("thema_name");
            if (name == null || name.length() == 0) {
                Logger.d(TAG, "onMessageReceived: thema_name invalid...");
                return;
            }

            Logger.d(TAG, "onMessageReceived: thema_name= " + name);
            final String notifId = data.get("thema_notif_id");
            if (notifId == null || notifId.length() == 0) {
                Logger.d(TAG, "onMessageReceived: thema_notif_id invalid...");
                return;
            }

            Logger.d(TAG, "onMessageReceived: thema_notif_id= " + notifId);

            // image is optional and may be passed on as null.
            String imageUri = data.get("image");
            Logger.d(TAG, "onMessageReceived: imageUri= " + imageUri);

            String isbisData = data.get("thema_notif_isbis");
            // Only the exact string "1" sets the bis flag; "true", "01" or an absent key all give
            // false.
            boolean isBis    = "1".equals(isbisData);

            Logger.d(TAG, "onMessageReceived: thema_notif_isbis= " + isBis);

            NotificationHelper notifier = new NotificationHelper();
            notifier.notify(this, notifId, name, namespace, isBis, imageUri);

        }

        if (remoteMessage.getNotification() != null) {
            Logger.d(TAG, "onMessageReceived: Message Notification Body: " + remoteMessage.getNotification().getBody());

        }

    }

    private void sendRegistrationToServer(String token) {
    }
}
