/*
 * Keeps a home-screen watch-face widget drawn on the phone. A started service, foreground from API
 * 26, handles draw, resize, weather-update and wakeup intents, and a receiver redraws on minute
 * ticks, time or timezone changes and screen-on while the screen is interactive. Drawing runs on
 * worker threads: reDrawThread builds the view and a square bitmap the first time, resizeThread
 * lays them out again, and both end in updateWidgetBitmap, which under mCacheMutex refreshes
 * WidgetFeeder data, draws into the cached bitmap and pushes it to every widget instance. Weather
 * fetches are limited to one attempt per five minutes and skipped while the stored update is at
 * most two hours old.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationCreator;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidgetView;

public class UpdateWidgetService extends Service {
    /**
     * Extra holding the requested widget size in dp; resize intents fall back to 600 when it is
     * absent, while draw intents read -1 as "no resize" and refuse 0.
     */
    public static final String WIDGET_MAX_SIZE_EXTRA = "WIDGET_MAX_SIZE";

    /**
     * Read once in onCreate: when false no WeatherSequence is created, so weatherThread returns at
     * once for the life of the service.
     */
    public static boolean hasWidgetWeather = true;

    /**
     * Minimum age of the stored WEATHER_LAST_UPDATE before a fetch runs; an age exactly equal to
     * it still counts as accurate.
     */
    private static final long THRESHOLD_MILLIS = 7200000; // Every 2h, 1000*60*60*2

    // Logcat tag
    private static final String TAG = "UpdateWidgetService";

    @NonNull
    public static String getWidgetUpdateWeatherAction() {
        // Each action name embeds the application's short package name, so the strings differ
        // between applications built on this framework; onStartCommand compares incoming actions
        // against these same builders.
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_UPDATEWEATHER_ACTION";
    }
    @NonNull
    public static String getWidgetDrawAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_DRAW_ACTION";
    }
    @NonNull
    public static String getWidgetResizeAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_RESIZE_ACTION";
    }
    @NonNull
    public static String getWidgetWakeupAction() {
        return "fr.beldelin.wear.watch." + AbstractMobileApplication.getInstance().getShortPackageName() + ".WIDGET_WAKEUP_ACTION";
    }
    // Private props:
    private Bitmap mCached;
    /**
     * Makes registration in onCreate and unregistration in onDestroy happen at most once each.
     */
    private boolean mIsReceiverRegistered = false;
    /**
     * Built once in the static block below and shared by every instance of the service.
     */
    private static final IntentFilter mIntentFilter;
    /**
     * Created lazily in reDrawThread before mWidgetView, so updateWidgetBitmap can use it once the
     * view exists; also owns the phone battery receiver until disposed.
     */
    private WidgetFeeder mWidgetFeeder;
    /**
     * Null until the first reDrawThread run; onStartCommand uses null to mean nothing has been
     * drawn yet and to skip plain redraws.
     */
    private WatchFaceWidgetView mWidgetView = null;
    /**
     * Widget size in dp; getSize turns it into pixels and caps it at the screen width.
     */
    private int mSizeMax = 200;
    /**
     * Non-null only when hasWidgetWeather was true in onCreate.
     */
    private WeatherSequence mWeatherRetriever = null;
    /**
     * Refreshes weather and redraws the widget on time changes and screen on, while the screen is on.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.d(TAG, "onReceive: " + intent.getAction());
            // Every event is ignored while the screen is off, so the widget is not redrawn each
            // minute in the background; ACTION_SCREEN_ON then catches up on the next wake.
            if (UpdateWidgetService.this.isScreenOn()) {
                UpdateWidgetService.this.weatherThread();
                UpdateWidgetService.this.updateWidgetBitmap(false);
            }
        }

    };

    // Time of the last weather thread start
    private long mLastWeatherThread = -1;
    /**
     * Lock object shared by the drawing threads, the battery receiver and onStartCommand; it
     * guards replacing mCached, re-laying out the view on resize and drawing into the bitmap.
     */
    private final String mCacheMutex = "mutex";
    /**
     * True until a size-carrying intent first starts reDrawThread; afterwards size changes go
     * through resizeThread.
     */
    private boolean mNeedFirstData = true;
    /**
     * Makes the very first start intent run a weather check whatever its action.
     */
    private boolean mFirst = true;

    static {
        // Minute ticks and time or timezone changes keep the clock current; screen-on gives an
        // immediate redraw after a period when the receiver skipped updates.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    /**
     * Two-stage limit: an in-memory five-minute guard here, then a background check of the stored
     * WEATHER_LAST_UPDATE against THRESHOLD_MILLIS. For example, stored 09:00 and now 10:30 gives
     * 90 minutes, so nothing is fetched; at 11:01 it is 121 minutes and the retriever executes.
     */
    private void weatherThread() {

        if (this.mWeatherRetriever == null) {
            return;
        }

        final long now = System.currentTimeMillis();

        // Is it too soon for weather ? (max every 5m)
        if (now - this.mLastWeatherThread < 300000) {
            Logger.d(TAG, "weatherThread: weatherThread performed lately...");
            return;
        }

        Logger.d(TAG, "weatherThread: weatherThread perform now!");
        // Set before the thread runs, so even when the two-hour check skips the fetch, the next
        // attempt still waits five minutes; the initial -1 lets the first call pass.
        this.mLastWeatherThread = now;

        // Preferences are read and the retriever started off the calling thread, which is the main
        // thread for receivers and onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run: mWeatherThread");
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(UpdateWidgetService.this.getApplicationContext());
                long lastUpdateMillis = sharedPref.getLong("WEATHER_LAST_UPDATE", 0);
                Logger.d(TAG, "run: weather lastUpdateMillis = " + lastUpdateMillis);
                Logger.d(TAG, "run: weather now = " + now);
                // 7200000 millis = 2 hours
                if(now - lastUpdateMillis <= THRESHOLD_MILLIS) {
                    Logger.d(TAG, "run: weather still accurate, do not update...");
                } else {
                    Logger.d(TAG, "run: weather exec!!");
                    UpdateWidgetService.this.mWeatherRetriever.execute();
                }
            }
        }).start();
    }

    /**
     * First-draw path: computes the pixel size, creates the feeder and, only if no view exists
     * yet, builds the view and a matching ARGB bitmap before drawing with configuration included.
     */
    private void reDrawThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run: mDrawingThread");
                try {
                    int size = (int) getSize(UpdateWidgetService.this);
                    Logger.d(TAG, "run: Size is " + size);

                    if (UpdateWidgetService.this.mWidgetFeeder == null) {
                        UpdateWidgetService.this.mWidgetFeeder = new WidgetFeeder(getApplicationContext());
                    }

                    // Create view:
                    if (UpdateWidgetService.this.mWidgetView == null) {
                        Logger.d(TAG, "run: Create view");
                        UpdateWidgetService.this.mWidgetView = new WatchFaceWidgetView(UpdateWidgetService.this);
                        // Measured and laid out as a square of the same pixel size as the bitmap
                        // created below, so the whole view fits the cache.
                        UpdateWidgetService.this.mWidgetView.measure(size, size);
                        UpdateWidgetService.this.mWidgetView.layout(0, 0, size, size);

                        synchronized (mCacheMutex) {
                            // The previous bitmap is recycled before being replaced to free its
                            // pixel memory; updateWidgetBitmap checks isRecycled under the same
                            // lock.
                            if (UpdateWidgetService.this.mCached != null && !UpdateWidgetService.this.mCached.isRecycled()) {
                                UpdateWidgetService.this.mCached.recycle();
                            }

                            UpdateWidgetService.this.mCached = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        }
                    }

                    // withConfig true so the first frame also loads the configuration data.
                    updateWidgetBitmap(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resize the existing view and recreate the cache bitmap at the new size.
     */
    private void resizeThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run: resizeThread");
                try {
                    int size = (int) getSize(UpdateWidgetService.this);
                    Logger.d(TAG, "run: New size is " + size);

                    // Layout and bitmap swap share one lock so updateWidgetBitmap never draws a
                    // view laid out for one size into a bitmap of another.
                    synchronized (mCacheMutex) {
                        UpdateWidgetService.this.mWidgetView.measure(size, size);
                        UpdateWidgetService.this.mWidgetView.layout(0, 0, size, size);

                        if (UpdateWidgetService.this.mCached != null && !UpdateWidgetService.this.mCached.isRecycled()) {
                            UpdateWidgetService.this.mCached.recycle();
                        }

                        UpdateWidgetService.this.mCached = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    }

                    // Only data is refreshed here; configuration stays as last loaded.
                    updateWidgetBitmap(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Converts mSizeMax from dp to pixels and caps it at the real screen width, including system
     * bars. For example, 200 dp at density 2.75 gives 550 px on a 1080-px-wide screen, while 600
     * dp gives 1650 and is capped to 1080. Callers cast the result to int.
     */
    protected float getSize(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // Limit the widget size (dp) to the screen width
        int sizeNeeded = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mSizeMax, context.getResources().getDisplayMetrics());
        return Math.min(size.x, sizeNeeded);
    }

    /**
     * Draw the widget view into the cached bitmap and push it to all widget instances.
     */
    private void updateWidgetBitmap(final boolean withConfig) {

        // Update mutex:
        synchronized (this.mCacheMutex) {

            if (this.mCached == null) {
                return;
            }

            if (this.mCached.isRecycled()) {
                return;
            }

            if (this.mWidgetView == null) {
                return;
            }

            try {
                // Data is reread from preferences on every draw so values stored by other
                // components, such as the watch battery, show up on the next frame.
                this.mWidgetFeeder.refresh();
                this.mWidgetView.refreshData(mWidgetFeeder);
                if(withConfig) {
                    this.mWidgetView.refreshConfig(mWidgetFeeder);
                }
                final Canvas canvas = new Canvas(this.mCached);
                this.mWidgetView.draw(canvas);
                // The same bitmap object is sent to every widget instance.
                drawAllWidgetInstances(this.mCached);
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call to Widget manager for drawing.
     */
    private synchronized void drawAllWidgetInstances(Bitmap bmp) {
        Logger.d(TAG, "drawAllWidgetInstances: ");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName name = new ComponentName(this.getApplicationContext(), WatchFaceWidget.class);
        int appWidgetIds[] = appWidgetManager.getAppWidgetIds(name);
        for (int appWidgetId : appWidgetIds) {
            drawWidget(getApplicationContext(), appWidgetManager, appWidgetId, bmp);
        }
    }

    /**
     * Builds fresh RemoteViews each time: the preview icon is set first and the bitmap set
     * afterwards on the same view replaces it. A click opens the application's configuration
     * activity; if building that intent throws, the widget is still updated without a click
     * action.
     */
    private synchronized void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bitmap bmp) {
        Logger.d(TAG, "drawWidget: " + appWidgetId);
        AbstractMobileApplication app = AbstractMobileApplication.getInstance();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setContentDescription(R.id.clock, app.getAppName());
        views.setImageViewResource(R.id.clock, app.getPreviewIcon());
        views.setImageViewBitmap(R.id.clock, bmp);
        // Control the on click action to launch the configuration activity:
        try {
            Intent launcher = new Intent(context, app.getConfigClass());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launcher, 0);
            views.setOnClickPendingIntent(R.id.clock, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate: ");
        // Registration happens in onCreate so the time receiver lives as long as the service,
        // independent of how many start intents arrive.
        if (!this.mIsReceiverRegistered) {
            this.mIsReceiverRegistered = true;
            this.registerReceiver(this.timeChangedReceiver, mIntentFilter);
        }

        if(UpdateWidgetService.hasWidgetWeather) {
            this.mWeatherRetriever = new WeatherSequence(this, true, true);
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy: ");
        if (this.mWeatherRetriever != null) {
            this.mWeatherRetriever.dispose();
        }
        if (this.mWidgetFeeder != null) {
            this.mWidgetFeeder.dispose();
        }

        if (this.mIsReceiverRegistered) {
            this.mIsReceiverRegistered = false;
            this.unregisterReceiver(this.timeChangedReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCreator.createNotificationChannel(this);
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this));
        }

        if (intent != null) {
            Logger.d(TAG, "onStartCommand: " + intent.getAction());

            if(this.mFirst || UpdateWidgetService.getWidgetWakeupAction().equals(intent.getAction())) {
                this.mFirst = false;
                this.weatherThread();
            }

            if(this.mWidgetView == null || this.isScreenOn()) {

                // Now react to entering action:
                if (UpdateWidgetService.getWidgetResizeAction().equals(intent.getAction())) {

                    // Resizing case, if the same is no need once the first drawing is asked.
                    final int maxSize = intent.getIntExtra(WIDGET_MAX_SIZE_EXTRA, 600);
                    // Example: mSizeMax 200 and an extra of 250 differ, so the size becomes 250;
                    // with no view a full redraw is started, otherwise a resize. A second 250
                    // after the first draw only logs.
                    if (maxSize != this.mSizeMax || this.mNeedFirstData) {
                        Logger.d(TAG, "onStartCommand: Resize to " + maxSize + "!");
                        this.mSizeMax = maxSize;
                        // For some reason the first update did not set any size
                        // ... nothing was created... created now.
                        if (this.mWidgetView == null) {
                            Logger.d(TAG, "onStartCommand: For some reason the first update did not " +
                                    "set any size... nothing was created... create now");
                            this.mNeedFirstData = false;
                            this.reDrawThread();
                        }
                        else {
                            this.resizeThread();
                        }
                    }
                    else {
                        Logger.d(TAG, "onStartCommand: No resize to " + maxSize + ", same size...");
                    }

                } else if (UpdateWidgetService.getWidgetDrawAction().equals(intent.getAction())) {
                    Logger.d(TAG, "onStartCommand: Update!");

                    // -1 means the intent carries no size: just redraw with configuration if a
                    // view exists. A new size starts the first draw or a resize, a size of 0 is
                    // refused, and an unchanged size redraws with configuration.
                    final int maxSize = intent.getIntExtra(WIDGET_MAX_SIZE_EXTRA, -1);
                    if (maxSize != -1) {
                        Logger.d(TAG, "onStartCommand: ...but try resize");
                        if (maxSize != this.mSizeMax || this.mNeedFirstData) {
                            if (maxSize != 0) {
                                Logger.d(TAG, "onStartCommand: Resize to " + maxSize + "!");
                                this.mSizeMax = maxSize;
                                if (this.mNeedFirstData) {
                                    this.mNeedFirstData = false;
                                    this.reDrawThread();
                                }
                                else {
                                    this.resizeThread();
                                }
                            }
                            else {
                                Logger.d(TAG, "onStartCommand: Resize to 0 not accepted...");
                            }
                        }
                        else if (this.mWidgetView != null) {
                            Logger.d(TAG, "onStartCommand: No resize to " + maxSize + ", same size...");
                            updateWidgetBitmap(true);
                        }
                    }
                    else if (this.mWidgetView != null) {
                        Logger.d(TAG, "onStartCommand: ...but just update");
                        updateWidgetBitmap(true);
                    }
                } else if (UpdateWidgetService.getWidgetUpdateWeatherAction().equals(intent.getAction())) {
                    // Weather results only need a data redraw, and only once a view exists.
                    if (this.mWidgetView != null) {
                        Logger.d(TAG, "onStartCommand: Update for weather!");
                        updateWidgetBitmap(false);
                    }
                }
            }
        }

        return START_STICKY;
    }

    /**
     * Uses isInteractive from API 20 and the older isScreenOn before it; any exception counts as
     * screen on, so drawing is not suppressed when the state cannot be read.
     */
    private boolean isScreenOn() {
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return pm.isInteractive();
            }
            else {
                return pm.isScreenOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Data source for the widget view: refresh copies weather, watch battery and configuration
     * from default preferences, while the phone battery is tracked by its own receiver registered
     * at construction. dispose must be called to unregister it.
     */
    public class WidgetFeeder {

        private final Context mContext;

        // Props:
        private float mWatchBattery = 0;

        /**
         * Phone battery as a fraction, level divided by scale.
         */
        private float mMobileBattery = 0;
        private int mWeatherData;
        private String mConfigData = "";
        private boolean mRegistered;

        public WidgetFeeder(Context context) {
            this.mContext = context;
            this.registerBatteryReceiver();
        }

        public void dispose() {
            this.unregisterBatteryReceiver();
        }

        public float getWatchBattery() {
            return this.mWatchBattery;
        }

        public float getMobileBattery() {
            return this.mMobileBattery;
        }

        public int getWeatherData() {
            return this.mWeatherData;
        }

        /**
         * @return The current config data
         */
        public String getConfigData() {
            return this.mConfigData;
        }

        /**
         * Absent keys fall back to 0, 0 and the empty string; the phone battery is not read from
         * preferences.
         */
        public void refresh() {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.mContext.getApplicationContext());
            this.mWeatherData = sharedPref.getInt("WEATHER_LAST_RESULT", 0);
            this.mWatchBattery = sharedPref.getFloat("WATCH_BATTERY", 0);
            this.mConfigData = sharedPref.getString("CURRENT_DATA", "");
        }

        /**
         * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
         * at once and fills mMobileBattery without waiting for a change.
         */
        private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Example: level 45 with scale 100 gives 0.45.
                final float newBatteryValue = level / (float) scale;
                // Redraws only when the value changes and a view exists, using the outer service's
                // updateWidgetBitmap without configuration.
                if (WidgetFeeder.this.mMobileBattery != newBatteryValue) {
                    WidgetFeeder.this.mMobileBattery = newBatteryValue;
                    Logger.d(TAG, "onReceive: mMobileBattery = " + WidgetFeeder.this.mMobileBattery);
                    if (mWidgetView != null) {
                        updateWidgetBitmap(false);
                    }
                }
            }

        };

        /**
         * mRegistered keeps register and unregister balanced, so dispose can be called more than
         * once.
         */
        private void registerBatteryReceiver() {
            if (this.mRegistered) {
                return;
            }
            mRegistered = true;
            UpdateWidgetService.this.registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        private void unregisterBatteryReceiver() {
            if (!this.mRegistered) {
                return;
            }
            mRegistered = false;
            UpdateWidgetService.this.unregisterReceiver(this.mBatInfoReceiver);
        }

    }
}
