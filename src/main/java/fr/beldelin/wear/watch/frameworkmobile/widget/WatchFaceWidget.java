/*
 * Drives the home-screen widget by keeping a one-minute alarm chain running and forwarding draw,
 * resize and tick requests to UpdateWidgetService as foreground-service intents. Enabling starts
 * the service, registers a receiver for the tick action and schedules the first alarm. Each
 * received tick starts the service again and schedules the next alarm 60 seconds later. Disabling
 * cancels the alarm, unregisters the receiver and stops the service, but only when no registered
 * provider class still has widgets. The tick action string ties the receiver, the alarm
 * PendingIntent and the check in onReceive together, so all three must keep using
 * getWidgetClockTickAction().
 */
package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Defines the main widget class.
 */
public class WatchFaceWidget extends AppWidgetProvider
{
    private static final String TAG = "WatchFaceWidget";

    /**
     * Every provider class whose widgets should keep the tick and the service alive. Subclasses
     * add themselves through registerWidget. Registering a class twice only repeats the same
     * lookup in isAnyWidgetActive.
     */
    private static final List<Class<? extends AppWidgetProvider>> WIDGET_PROVIDERS = new ArrayList<>();

    static {
        registerWidget(WatchFaceWidget.class);
    }

    protected static void registerWidget(final Class<? extends AppWidgetProvider> clazz) {
        WIDGET_PROVIDERS.add(clazz);
    }

    public static String getWidgetClockTickAction() {
        // Built from the application's short package name, so each app using this framework gets
        // its own action. For example, short name "foo" gives
        // "fr.beldelin.wear.watch.foo.CLOCK_TICK_ACTION".
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".CLOCK_TICK_ACTION";
    }

    /**
     * @param context A Context needed for {@link AppWidgetManager instantiation}.
     * @return <code>true</code> if at least one widget has been added to a workspace - <code>false</code> otherwise.
     */
    public static boolean isAnyWidgetActive(final Context context) {
        final AppWidgetManager awm = AppWidgetManager.getInstance(context);
        for (Class<? extends AppWidgetProvider> clazz : WIDGET_PROVIDERS) {
            // Returns at the first registered provider that has at least one widget id. The loop
            // stops there and does not count the rest.
            if (awm.getAppWidgetIds(new ComponentName(context, clazz)).length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receiver shared by all provider instances, since the system makes a new one per broadcast.
     * Null means none is currently registered, which onUpdate uses to decide whether to register
     * again.
     */
    private static BroadcastReceiver mClockTickReceiver = null;

    /**
     * Called when one or some instances of the Widget are placed on some screen.
     * If there are at least one widget placed already (instances count), it is not called again when ANOTHER
     * instance is.
     */
    @Override
    public void onEnabled(final Context context) {
        Logger.d(TAG, "onEnabled: ");
        super.onEnabled(context);

        // The service is started before the first alarm is scheduled, so the initial draw does not
        // wait for a tick.
        enableUpdateService(context);
        registerReceiverAndStart(context);
    }

    /**
     * Registers the internal broadcast listener to receive tick event and start ticking.
     *
     * @param context A Context.
     */
    private void registerReceiverAndStart(final Context context) {
        mClockTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(TAG, "onReceive: " + intent.getAction());
                // Ignores any other action delivered to this receiver, so only the tick action
                // triggers a refresh.
                if (getWidgetClockTickAction().equals(intent.getAction())) {
                    // Refresh views...
                    final Intent widgetIntent = new Intent(context, UpdateWidgetService.class);
                    widgetIntent.setAction(UpdateWidgetService.getWidgetWakeupAction());
                    ContextCompat.startForegroundService(context, widgetIntent);

                    // The next tick is relative to now.
                    startTicking(context);
                }
            }
        };
        // Registered on the application context rather than the short-lived callback context.
        // onDisabled unregisters from the same application context.
        context.getApplicationContext().registerReceiver(mClockTickReceiver, new IntentFilter(getWidgetClockTickAction()));
        startTicking(context);
    }

    /**
     * Called when {@link AppWidgetManager#ACTION_APPWIDGET_OPTIONS_CHANGED ACTION_APPWIDGET_OPTIONS_CHANGED} is
     * received. Which happens when instances of the widget are placed on a view and the view is laid out (or modified).
     */
    @Override
    public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle newOptions) {
        Logger.d(TAG, "onAppWidgetOptionsChanged: ");
        // The widget's maximum width and height are read, and the smaller one is passed as
        // WIDGET_MAX_SIZE so the square drawing fits. For example, 300 by 200 gives 200. If a key
        // is absent, Bundle.getInt yields 0.
        final int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        final int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        Logger.d(TAG, "onAppWidgetOptionsChanged: >>>>width=" + maxWidth);
        Logger.d(TAG, "onAppWidgetOptionsChanged: >>>>height=" + maxHeight);

        final Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.putExtra("WIDGET_MAX_SIZE", Math.min(maxHeight, maxWidth));
        intent.setAction(UpdateWidgetService.getWidgetResizeAction());
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Called when the last widget instance is deleted (either removed from a view, or deleted from the host config
     * activity).
     */
    @Override
    public void onDisabled(final Context context) {
        Logger.d(TAG, "onDisabled: ");
        super.onDisabled(context);

        // All registered providers are checked, so if another provider class still has widgets,
        // the alarm, receiver and service are left running.
        if (!isAnyWidgetActive(context)) {
            Logger.d(TAG, "onDisabled: No widget active...");
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(createClockTickIntent(context));
            if (mClockTickReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mClockTickReceiver);
                // Cleared so a later onUpdate registers a fresh receiver instead of assuming one
                // exists.
                mClockTickReceiver = null;
            }
            disableUpdateService(context);
        }
    }

    /**
     * Called when the host requests an update for the widget instances. Registers the tick receiver again if it
     * was disposed and asks for a redraw at the current widget size.
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        Logger.d(TAG, "onUpdate: ");
        if (mClockTickReceiver == null) {
            Logger.d(TAG, "onUpdate: ClockReceiver was disposed... register again!");
            registerReceiverAndStart(context);
        }
        // The size is taken from the first widget id only, even when several ids are updated
        // together.
        final Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetIds[0]);
        final int maxWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        final int maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        Logger.d(TAG, "onUpdate: >>>>width=" + maxWidth);
        Logger.d(TAG, "onUpdate: >>>>height=" + maxHeight);

        final Intent widgetIntent = new Intent(context, UpdateWidgetService.class);
        widgetIntent.setAction(UpdateWidgetService.getWidgetDrawAction());
        widgetIntent.putExtra("WIDGET_MAX_SIZE", Math.min(maxHeight, maxWidth));
        ContextCompat.startForegroundService(context, widgetIntent);
    }

    /**
     * Starts the {@link UpdateWidgetService} in foreground mode to draw the widget.
     *
     * @param context A Context.
     */
    private void enableUpdateService(final Context context) {
        Logger.d(TAG, "enableUpdateService: ");
        final Intent widgetIntent = new Intent(context, UpdateWidgetService.class);
        widgetIntent.setAction(UpdateWidgetService.getWidgetDrawAction());
        ContextCompat.startForegroundService(context, widgetIntent);
    }

    /**
     * Stops the {@link UpdateWidgetService}.
     *
     * @param context A Context.
     */
    private void disableUpdateService(final Context context) {
        Logger.d(TAG, "disableUpdateService: ");
        final Intent widgetIntent = new Intent(context, UpdateWidgetService.class);
        // Stops the service through its explicit component, whichever action it was last started
        // with.
        context.stopService(widgetIntent);
    }

    /**
     * Creates a pending intent to start an async call at the exact time we want to refresh the clock.
     *
     * @param context A Context.
     * @return A PendingIntent.
     */
    private PendingIntent createClockTickIntent(final Context context) {
        // Every call yields a PendingIntent equal to the earlier ones, because it has the same
        // action and request code 0. Scheduling it again replaces the pending alarm instead of
        // adding another.
        return PendingIntent.getBroadcast(context, 0, new Intent(getWidgetClockTickAction()), 0);
    }

    /**
     * Set the {@link AlarmManager alarm} to get a callback 60 seconds from now.
     * Ticking means refreshing the drawn graphics and then setting the next tick.
     */
    private void startTicking(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Calendar calendar = Calendar.getInstance();

        // The tick is 60 seconds after now, not aligned to the minute. For example, a tick handled
        // at 12:00:15 schedules the next one for 12:01:15.
        final long currentTime = System.currentTimeMillis();
        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.SECOND, 60);

        // From Android M on, setExactAndAllowWhileIdle lets the alarm fire while the device is
        // idle in Doze. Earlier versions have only setExact. RTC alarms do not wake the device, so
        // ticks are held back while it sleeps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), createClockTickIntent(context));
        }
        else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, calendar.getTimeInMillis(), createClockTickIntent(context));
        }
    }
}
