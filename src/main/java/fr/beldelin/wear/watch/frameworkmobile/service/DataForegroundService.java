/*
 * Keeps the app in the foreground with a notification, and is started and stopped through intents
 * sent to startForegroundService. On Android O and later, both onCreate and onStartCommand post
 * the foreground notification. A stop request removes that notification and stops the service. A
 * background HandlerThread lives from onCreate until onDestroy.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationCreator;

public class DataForegroundService extends Service {

    private final static String TAG = "DataForegroundService";

    public final static String ACTION_FOREGROUND_START = "ACTION_FOREGROUND_START";
    public final static String ACTION_FOREGROUND_STOP = "ACTION_FOREGROUND_STOP";

    private Handler mServiceHandler;
    private HandlerThread mHandlerThread;

    public static void startForegroundService(Context context) {
        Intent serviceIntent = new Intent(context, DataForegroundService.class);
        serviceIntent.setAction(ACTION_FOREGROUND_START);
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    public static void stopForegroundService(Context context) {
        Intent serviceIntent = new Intent(context, DataForegroundService.class);
        serviceIntent.setAction(ACTION_FOREGROUND_STOP);
        // Stopping also goes through startForegroundService, so on Android O and later the service
        // must still call startForeground for this intent, which onStartCommand does before it
        // handles the stop action.
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(this);
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mServiceHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "Service started");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(this);
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        // A null intent means the system restarted the service under START_STICKY; it is treated
        // as a start.
        if (intent != null && ACTION_FOREGROUND_STOP.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Queued callbacks are dropped and the looper quits, which ends the thread created in
        // onCreate.
        mServiceHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
