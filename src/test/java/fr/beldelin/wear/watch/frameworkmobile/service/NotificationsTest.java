/*
 * Tests how the phone handles push messages about other watch faces and runs the data foreground
 * service. push builds a messaging intent on the watchface topic, carrying a face namespace, a
 * name and a notification id, and delivers it to a new messaging service. The tests then read
 * posted notifications from the shadow NotificationManager, follow their content intents into
 * NotifActivity, and check the store intent it starts. The last test drives the foreground service
 * through its start and stop intents.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.notif.NotifActivity;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Push messages about other faces, and the data foreground service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class NotificationsTest {

    /**
     * Namespace every push carries; the store details link must start with it.
     */
    private static final String FACE = "fr.thema.wear.watch.racing";

    private Application mApp;
    private NotificationManager mNotifications;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Source of the posted notifications the tests read through its shadow.
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Firebase delivers a push about a face, as its stand-in does. */
    private static void push(String notifId, String name) {
        // Push fields travel as extras: sender topic, face namespace, display name and
        // notification id.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/watchface")
                .putExtra("thema_namespace", FACE).putExtra("thema_name", name).putExtra("thema_notif_id", notifId);
        // Each push builds and creates a new service and delivers the message with start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushPostsOnceAndOpensTheStore() throws Exception {
        // The same id pushed twice must leave a single notification.
        push("12", "Racing");
        push("12", "Racing");
        assertEquals(1, shadowOf(mNotifications).getAllNotifications().size());

        Notification notification = shadowOf(mNotifications).getAllNotifications().get(0);
        // Opens NotifActivity with the intent saved in the notification's PendingIntent, as a tap
        // on it would.
        NotifActivity screen = Robolectric.buildActivity(NotifActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.desc)).getText().toString().contains("Racing"));
        screen.findViewById(R.id.btn_discover).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The discover button opens the store details for FACE and closes the screen.
        assertTrue(store.getData().toString().startsWith("market://details?id=" + FACE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void twoPendingPushesEachOpenTheirOwnFace() throws Exception {
        // Distinct ids 14 and 15 give two notifications; each must carry its own name to
        // NotifActivity.
        push("14", "Racing");
        push("15", "Rally");
        Set<String> opened = new HashSet<>();
        for (Notification notification : shadowOf(mNotifications).getAllNotifications()) {
            notification.contentIntent.send();
            Intent started = shadowOf(mApp).getNextStartedActivity();
            assertEquals(NotifActivity.class.getName(), started.getComponent().getClassName());
            // Names are collected in a set because the posting order of the notifications is not
            // relied on.
            opened.add(started.getStringExtra("name"));
        }
        assertEquals(new HashSet<>(Arrays.asList("Racing", "Rally")), opened);
    }

    @Test
    public void notificationsOffPostNothing() {
        // With notifications switched off, a push posts nothing.
        new NotificationHelper().activate(false);
        push("13", "Racing");
        assertEquals(0, shadowOf(mNotifications).getAllNotifications().size());
    }

    @Test
    public void foregroundServiceStartsAndStops() {
        DataForegroundService.startForegroundService(mApp);
        // startForegroundService only queues an intent; the service is then built with that same
        // intent.
        Intent start = shadowOf(mApp).getNextStartedService();
        ServiceController<DataForegroundService> service =
                Robolectric.buildService(DataForegroundService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification's title is the bg_notif string.
        assertEquals(mApp.getString(R.string.bg_notif), shadowOf(notification).getContentTitle().toString());

        DataForegroundService.stopForegroundService(mApp);
        // The stop intent reaches the same service instance with start id 2, and it must leave the
        // foreground and stop itself.
        service.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
