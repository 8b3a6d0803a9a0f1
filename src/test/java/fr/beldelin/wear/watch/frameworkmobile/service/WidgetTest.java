/*
 * Drives WatchFaceWidget and UpdateWidgetService as a launcher and the system would, with native
 * graphics so the widget's bitmap can be read pixel by pixel. setUp seeds the preferences the
 * drawing reads: a weather result, its time, the watch battery and a config string choosing
 * background 5. Tests bind widget 7 at a maximum size and deliver enable and update broadcasts,
 * either straight to a new provider or through sendBroadcast. They then run the services the
 * widget started and wait for a new bitmap in the clock ImageView. The drawn width follows the
 * smaller of the maximum width and height. Removing the widget must unregister the clock tick
 * receiver, stop the service and cancel its alarm.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import static fr.beldelin.wear.watch.frameworkmobile.service.ServiceHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import java.util.Map;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** The home-screen widget: placed, resized, ticking and removed, as a launcher and the system do it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    /**
     * The only id bound here; place, ids, image and the resize extras all use it.
     */
    private static final int WIDGET_ID = 7;

    private Application mApp;
    private AppWidgetManager mManager;
    /**
     * Built from the first started intent and then reused, so every later start reaches the same
     * service through onStartCommand, as with a running service.
     */
    private ServiceController<UpdateWidgetService> mService;
    private int mStartId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mManager = AppWidgetManager.getInstance(mApp);
        // The raw key names must match the ones the widget code reads. 124801 is 12.4 °C with
        // condition 801, in the encoding the weather tests use.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt("WEATHER_LAST_RESULT", 124801).putLong("WEATHER_LAST_UPDATE", System.currentTimeMillis())
                .putFloat("WATCH_BATTERY", 0.6f).putString("CURRENT_DATA", "BACKGROUND_IDX=5;").apply();
    }

    /** The system runs the services the app started: one UpdateWidgetService, onStartCommand for each. */
    private void runStartedServices() {
        Intent intent;
        // Drains Robolectric's queue of started services; the loop ends when the queue returns
        // null.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            // A start of any other service fails the test here.
            assertEquals(UpdateWidgetService.class.getName(), intent.getComponent().getClassName());
            if (mService == null) {
                mService = Robolectric.buildService(UpdateWidgetService.class, intent).create();
            }
            // Each start gets a new start id, counting up from 1 across the whole test.
            mService.withIntent(intent).startCommand(0, ++mStartId);
        }
    }

    private Bitmap image() {
        // getViewFor is null until the widget has been given views. image then returns null, and
        // also when the clock's drawable is not a BitmapDrawable.
        View view = shadowOf(mManager).getViewFor(WIDGET_ID);
        Drawable drawable = view == null ? null : ((ImageView) view.findViewById(R.id.clock)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The widget's next drawing after the action (the drawing runs on the service's threads). */
    private Bitmap nextImage(Runnable action) {
        // A copy keeps the earlier pixels in case the service reuses or recycles the bitmap, so
        // sameAs compares against what was really shown.
        final Bitmap before = image() == null ? null : image().copy(Bitmap.Config.ARGB_8888, false);
        action.run();
        // Services the widget starts are only queued, so each poll runs them before it looks at
        // the image again.
        idleUntil(() -> {
            runStartedServices();
            // A bitmap the service recycled on a resize is no drawing (a launcher holds its own copy)
            Bitmap now = image();
            // With no earlier image any live bitmap counts. Otherwise the pixels must differ, so
            // each action given to nextImage has to change what is drawn (size, time or data), or
            // the wait does not end.
            return now != null && !now.isRecycled() && (before == null || !now.sameAs(before));
        });
        return image();
    }

    private void broadcast(String action, Bundle extras) {
        // The explicit component sends the broadcast through Robolectric's dispatch to the
        // manifest receiver. receive instead calls onReceive directly.
        mApp.sendBroadcast(new Intent(action).setComponent(new ComponentName(mApp, WatchFaceWidget.class)).putExtras(extras));
    }

    /** The launcher places the widget at that maximum size: its options. */
    private Bundle place(int maxWidth, int maxHeight) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        // Allowing binding on the shadow makes the bind succeed and stores these options as the
        // widget's options.
        shadowOf(mManager).setAllowedToBindAppWidgets(true);
        mManager.bindAppWidgetIdIfAllowed(WIDGET_ID, new ComponentName(mApp, WatchFaceWidget.class), options);
        return options;
    }

    private static Bundle ids() {
        Bundle ids = new Bundle();
        // Update broadcasts carry the single bound id.
        ids.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID});
        return ids;
    }

    /** The system hands each widget broadcast to a new provider. */
    private void receive(String action, Bundle extras) {
        // A new instance for each call keeps provider fields from carrying over between
        // broadcasts.
        new WatchFaceWidget().onReceive(mApp, new Intent(action).putExtras(extras));
    }

    /**
     * Counts the receivers whose filter includes the widget clock tick action. It should be 1
     * while the widget is enabled and 0 after it is disabled.
     */
    private int tickReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(mApp).getRegisteredReceivers()) {
            count += wrapper.getIntentFilter().hasAction(WatchFaceWidget.getWidgetClockTickAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void placedAtTheDefaultSizeUpdatedTwiceAndRemoved() {
        place(200, 200);
        Bundle ids = ids();
        // The second, repeated update must neither fail nor register a second tick receiver; the
        // count of 1 below checks this.
        Bitmap placed = nextImage(() -> {
            receive(AppWidgetManager.ACTION_APPWIDGET_ENABLED, new Bundle());
            receive(AppWidgetManager.ACTION_APPWIDGET_UPDATE, ids);
            receive(AppWidgetManager.ACTION_APPWIDGET_UPDATE, ids);
        });
        assertEquals(200, placed.getWidth());
        assertEquals(1, tickReceivers());

        // Reflection removes the id from the shadow's private map, so the manager reports no
        // widget left before DISABLED arrives, as a launcher would. The field name depends on the
        // Robolectric version in use.
        Map<Integer, ?> widgets = ReflectionHelpers.getField(shadowOf(mManager), "widgetInfos");
        widgets.remove(WIDGET_ID);
        receive(AppWidgetManager.ACTION_APPWIDGET_DISABLED, new Bundle());
        assertEquals(0, tickReceivers());
    }

    @Test
    public void placedResizedTickingAndRemoved() {
        Bundle options = place(250, 180);
        Bundle ids = ids();
        Bitmap placed = nextImage(() -> {
            broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, new Bundle());
            broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, ids);
        });
        // At 250 by 180 the face is drawn square at the smaller side, 180 px.
        assertEquals(180, placed.getWidth());
        // The saved config's background 5 (cyan) shows through the face's ring, not the default red one
        assertTrue(Color.green(placed.getPixel(90, 5)) > Color.red(placed.getPixel(90, 5)));

        // The height drops to 120 while the width stays 250, so the smaller side, and the expected
        // width, becomes 120. The same options bundle also carries the widget id.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 120);
        options.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        Bundle resized = new Bundle();
        resized.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        resized.putBundle(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        assertEquals(120, nextImage(() -> broadcast(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, resized)).getWidth());

        // New weather and watch battery are saved; the widget's alarm and the system's time tick draw them
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putInt("WEATHER_LAST_RESULT", -75600).putFloat("WATCH_BATTERY", 0.2f).apply();
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        nextImage(() -> {
            try {
                // Firing the alarm the widget scheduled sends its PendingIntent as the system
                // would. The checked exception is wrapped because Runnable cannot throw it.
                shadowOf(alarms).getNextScheduledAlarm().operation.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            // The tick reaches the receiver the widget registered when it was enabled.
            mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        });

        // The launcher removes the last widget
        Map<Integer, ?> widgets = ReflectionHelpers.getField(shadowOf(mManager), "widgetInfos");
        widgets.remove(WIDGET_ID);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, new Bundle());
        // Idling lets the DISABLED handling run before the service stop and the alarm are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateWidgetService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        // No alarm may remain scheduled once the last widget is gone.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
