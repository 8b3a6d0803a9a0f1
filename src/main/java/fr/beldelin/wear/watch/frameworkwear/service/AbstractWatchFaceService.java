/*
 * Runs a canvas watch face whose engine ties a painter, the bridge values it draws and the tap
 * areas to the stored config data item and to messages from the phone. onCreate builds the message
 * paths from the feature path, creates the bridges and then the painter, registers the data,
 * message, capability and preference listeners, and loads the config. Config arrives as data items
 * or as key messages and always passes through applyConfig, where the painter sees each key before
 * the engine or BridgeConfig does. Phone answers fill the bridges and raise the data-ready flag.
 * Visibility, ambient changes and time ticks decide when to ask the phone again and when the
 * one-second redraw runs.
 */
package fr.beldelin.wear.watch.frameworkwear.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.playstore.PlayStoreAvailability;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.bridge.BridgeDistance;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeather;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeekOfYear;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveArea;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaComplication;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

/**
 * The watch face service. Its engine joins the painter to the bridges, the interactive areas, the config data item
 * and the data the phone sends. Concrete watch faces create the painter and hand their areas to the engine.
 */
public abstract class AbstractWatchFaceService extends CanvasWatchFaceService {
    private static final String TAG = "AbstractWatchFaceService";

    /** Redraw period while interactive. */
    private static final long INTERACTIVE_UPDATE_RATE_MS = 1000;

    /** Weather refresh periods, in the order of the WEATHER_REFRESH choices. */
    private static final long[] WEATHER_REFRESH_MS = {15 * 60000L, 30 * 60000L, 60 * 60000L, 120 * 60000L};

    /** Heart rate measure periods, in the order of the HEART_REFRESH choices (0: off). */
    private static final long[] HEART_REFRESH_MS = {0, 5 * 60000L, 10 * 60000L, 30 * 60000L};

    /** How long the screen stays on, in the order of the SCREEN_ON_DURATION choices (0: as the system does). */
    private static final long[] SCREEN_ON_MS = {0, 5000, 10000, 30000};

    /** Length of the hourly and of the phone-lost vibrations. */
    private static final long VIBRATE_MS = 300;

    /** Keys where the day's coffee and water counts are kept. */
    public static final String KEY_COFFEE = "COFFEE";
    public static final String KEY_WATER = "WATER";

    /**
     * The watch face engine.
     */
    public abstract class AbstractEngine extends CanvasWatchFaceService.Engine
            implements IInteractiveAreaUser, DataClient.OnDataChangedListener, MessageClient.OnMessageReceivedListener,
            SharedPreferences.OnSharedPreferenceChangeListener, CapabilityClient.OnCapabilityChangedListener,
            SensorEventListener {

        /**
         * Set from createPainter in onCreate and used by nearly every later callback, so it is not
         * null once onCreate has run.
         */
        protected AbstractWatchFacePainter mPainter;
        /**
         * Each phone path is the feature path plus an endpoint. They are all set in onCreate,
         * before any message can be compared against them.
         */
        protected PathGiver mPathGiver;
        /**
         * Takes the int and string keys that neither the painter nor the engine's switch handles.
         * Every added area gets this same instance.
         */
        protected BridgeConfig mConfig;
        /**
         * True when the Play Store is reported unavailable on the paired phone.
         */
        protected boolean mIsIphone;

        /**
         * Shared with the painter and set on every ambient change.
         */
        protected BridgeValue<Boolean> mAmbientMode;
        /**
         * Shared with the painter. Any handled phone answer sets it true, and so does
         * requestPhoneData when there is nothing to wait for; no code here sets it back to false.
         */
        protected BridgeValue<Boolean> mDataReady;
        /**
         * Most of these bridges are fed by phone messages, the battery broadcast, the heart sensor
         * or the preferences. getBridgeFromWidgetType maps widget types to them.
         */
        protected BridgeBattery mBatteryMobileLevel;
        protected BridgeBattery mBatteryWatchLevel;
        protected BridgeWeather mWeather;
        protected BridgeData<Integer, String> mFakeComplication;
        protected BridgeData<Integer, String> mGmailUnread;
        protected BridgeData<Integer, String> mCoffee;
        protected BridgeData<Integer, String> mWater;
        protected BridgeData<Integer, String> mStepsTotal;
        protected BridgeData<Integer, String> mCalories;
        protected BridgeDistance mDistance;
        protected BridgeWeekOfYear mWeekOfYear;
        protected BridgeData<Integer, String> mHeartBeat;

        /**
         * Kept in the order the areas were added. onTapCommand gives a tap only to the first area
         * that contains it, so where areas overlap the earlier one wins.
         */
        private final List<InteractiveArea> mInteractiveAreas = new ArrayList<>();
        /**
         * Complication areas keyed by complication id. A second area with the same id replaces the
         * first in this map, but both stay in mInteractiveAreas.
         */
        private final SparseArray<InteractiveAreaComplication> mComplications = new SparseArray<>();
        /**
         * When it is set and its value is true, taps on every other area are ignored.
         */
        private InteractiveAreaLocker mLocker;

        /**
         * Set to the current time at the start of every onDraw and passed to the painter.
         */
        private final Time mTime = new Time();
        /**
         * Runs the one-second redraw and the heart measures on the main looper. Both are removed
         * in onDestroy.
         */
        private final Handler mUpdateTimeHandler = new Handler(Looper.getMainLooper());
        private final Runnable mUpdateTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // Redraws first, then reschedules itself only while visible and not ambient.
                // updateTimer restarts it after a change of state.
                invalidate();
                if (shouldTimerBeRunning()) {
                    long now = System.currentTimeMillis();
                    // Waits for the next whole second. At a time ending in 1234 ms the delay is
                    // 1000 - 234 = 766 ms, so redraws fall on second boundaries and do not drift.
                    mUpdateTimeHandler.postDelayed(this, INTERACTIVE_UPDATE_RATE_MS - (now % INTERACTIVE_UPDATE_RATE_MS));
                }
            }
        };

        /**
         * Shape and bottom inset are kept here because insets can arrive before the surface;
         * onSurfaceChanged passes them to the painter.
         */
        private boolean mIsRound = true;
        private int mChinSize = 0;
        /**
         * False until the first onSurfaceChanged. It keeps onApplyWindowInsets from calling the
         * painter too early, and it makes complications be declared only once.
         */
        private boolean mSurfaceReady = false;
        private boolean mTouchAreas = false;
        /**
         * Index into WEATHER_REFRESH_MS, clamped in requestPhoneData. 1 matches the config default
         * of 30 minutes.
         */
        private int mWeatherRefresh = 1;
        /**
         * 0 makes the first weather request due at once, because now minus 0 is larger than every
         * refresh period.
         */
        private long mLastWeatherRequest = 0;
        /**
         * Path of this face's config data item and of config key messages, and the prefix of every
         * phone path.
         */
        private String mFeaturePath;
        private String mCompanionCapability;
        /**
         * Filled asynchronously. While it is null, onDataChanged applies every config item
         * directly.
         */
        private String mLocalNodeId;
        /**
         * Last known reachability of the phone app, set by requestPhoneData and
         * onCapabilityChanged. Only a change from true to false makes the watch vibrate.
         */
        private boolean mPhoneConnected = false;

        /**
         * Value of INTERACTIV_MODE; 2 matches its config default.
         */
        private int mInteractivMode = 2;
        /**
         * The first tap of a pending double tap in mode 2, with its event time.
         */
        private InteractiveArea mLastTapArea;
        private long mLastTapTime;
        /**
         * LEFTY: the face is drawn turned half a circle, and taps are mirrored to match.
         */
        private boolean mLefty = false;
        private int mWidth;
        private int mHeight;
        /**
         * Burn-in protection asked for by the screen properties; BURNPROTECT is kept apart and
         * either one turns protection on.
         */
        private boolean mBurnInProperty = false;
        private boolean mBurnProtect = false;
        private boolean mAmbientKeep = false;
        /**
         * Wake lock timeout taken from SCREEN_ON_MS; 0 leaves the screen to the system.
         */
        private long mScreenOnMs = 0;
        private PowerManager.WakeLock mScreenOnLock;
        private boolean mVibrate = false;
        /**
         * Start and end of the hourly vibration range, compared with Time.hour in onHour.
         */
        private int mVibrateFrom = 0;
        private int mVibrateTo = 0;
        private boolean mVibrateBluetooth = false;
        /**
         * -1 until the first onDraw, so the first frame only records the hour and does not
         * vibrate.
         */
        private int mLastHour = -1;
        /**
         * Current heart measure period; 0 means no measures are scheduled.
         */
        private long mHeartRefreshMs = 0;
        private final Runnable mHeartMeasure = this::measureHeartRate;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            Logger.d(TAG, "onCreate");
            // Read first, because every path below is this prefix plus an endpoint.
            mFeaturePath = AbstractApplication.getInstance().getFeaturePath();

            mConfig = new BridgeConfig();
            mPathGiver = new PathGiver();
            mPathGiver.PATH_PHONE_END_UPDATE = mFeaturePath + BaseConfig.PATH_ENDPOINT_PHONE_END_UPDATE;
            mPathGiver.PATH_PHONE_GO_PREMIUM = mFeaturePath + BaseConfig.PATH_ENDPOINT_PHONE_GO_PREMIUM;
            mPathGiver.PATH_PHONE_GMAIL = mFeaturePath + BaseConfig.PATH_ENDPOINT_PHONE_GMAIL;
            mPathGiver.PATH_PHONE_BATTERY = mFeaturePath + BaseConfig.PATH_ENDPOINT_PHONE_BATTERY;
            mPathGiver.PATH_PHONE_WATCH_BATTERY = mFeaturePath + BaseConfig.PATH_ENDPOINT_WATCH_BATTERY;
            mPathGiver.PATH_PHONE_WEATHER = mFeaturePath + BaseConfig.PATH_ENDPOINT_PHONE_WEATHER;
            mPathGiver.PATH_PHONE_STEPS_COUNT = mFeaturePath + BaseConfig.PATH_ENDPOINT_PHONE_STEPS;
            mPathGiver.PATH_PHONE_CALORIES = mFeaturePath + BaseConfig.PATH_ENDPOINT_PHONE_CALORIES;
            mPathGiver.PATH_PHONE_DISTANCE = mFeaturePath + BaseConfig.PATH_ENDPOINT_PHONE_DISTANCE;

            // All bridges exist before the painter and the config: the painter is handed two of
            // them, and applyConfig calls into mWeather and mDistance.
            mAmbientMode = new BridgeValue<>(false);
            mDataReady = new BridgeValue<>(false);
            mBatteryMobileLevel = new BridgeBattery(0);
            mBatteryWatchLevel = new BridgeBattery(0);
            mWeather = new BridgeWeather(0f);
            mFakeComplication = new BridgeData<>(-1, "");
            mGmailUnread = new BridgeData<>(0, "");
            mCoffee = new BridgeData<>(0, "");
            mWater = new BridgeData<>(0, "");
            mStepsTotal = new BridgeData<>(0, "");
            mCalories = new BridgeData<>(0, "");
            mDistance = new BridgeDistance(0, "");
            mWeekOfYear = new BridgeWeekOfYear(0, "");
            mHeartBeat = new BridgeData<>(0, "");
            // These two are not filled by phone answers, so they are marked synched from the
            // start. The phone-fed bridges are marked as each answer arrives.
            mFakeComplication.setSynched();
            mWeekOfYear.setSynched();

            // True when the Play Store is reported unavailable on the phone.
            mIsIphone = PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(getApplicationContext())
                    == PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE;

            // The subclass's painter, given the two state bridges it shares with the engine.
            mPainter = createPainter();
            mPainter.setBridgeAmbientMode(mAmbientMode);
            mPainter.setBridgeDataReady(mDataReady);

            computeWatchFaceStyle();

            // Registered here and removed in onDestroy. The capability listener only hears about
            // the companion capability name.
            Wearable.getDataClient(getApplicationContext()).addListener(this);
            Wearable.getMessageClient(getApplicationContext()).addListener(this);
            mCompanionCapability = AbstractWearApplication.getInstance().getCompagnionCapability();
            Wearable.getCapabilityClient(getApplicationContext()).addListener(this, mCompanionCapability);
            // Asynchronous; until it succeeds mLocalNodeId stays null.
            Wearable.getNodeClient(getApplicationContext()).getLocalNode()
                    .addOnSuccessListener(node -> mLocalNodeId = node.getId());
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .registerOnSharedPreferenceChangeListener(this);
            // The counts are read once here, and again each time one of their preference keys
            // changes.
            readLiquids();
            // The config is applied from the fetch callback, not before this method returns.
            loadConfig();
        }

        /**
         * Called once from onCreate. The returned painter is kept for the whole life of the
         * engine.
         */
        protected abstract AbstractWatchFacePainter createPainter();

        /**
         * Declares the complication slots of the areas handed to the engine. Called once they are all there.
         */
        protected void initializeComplications() {
            // Collects the keys of mComplications. With no complication areas the active list is
            // empty.
            int[] ids = new int[mComplications.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = mComplications.keyAt(i);
            }
            setActiveComplications(ids);
        }

        @Override
        public void onDestroy() {
            Logger.d(TAG, "onDestroy");
            // Removes the pending redraw and heart measure, so neither runs on a destroyed engine.
            mUpdateTimeHandler.removeCallbacks(mUpdateTimeRunnable);
            mUpdateTimeHandler.removeCallbacks(mHeartMeasure);
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
            Wearable.getDataClient(getApplicationContext()).removeListener(this);
            Wearable.getMessageClient(getApplicationContext()).removeListener(this);
            Wearable.getCapabilityClient(getApplicationContext()).removeListener(this, mCompanionCapability);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
            // Tells every connected node that the updates end, with an empty payload.
            sendToPhone(mPathGiver.PATH_PHONE_END_UPDATE, new byte[0]);
            super.onDestroy();
        }

        //
        // Interactive areas
        //

        protected void addInteractiveArea(InteractiveArea area) {
            // Every area shares the engine's single mConfig.
            area.setConfig(mConfig);
            mInteractiveAreas.add(area);
        }

        protected void addWidgetInteractiveArea(InteractiveAreaWidget area) {
            addInteractiveArea(area);
            // Only complication widgets get a slot id; other widgets are tap areas only.
            if (area instanceof InteractiveAreaComplication) {
                InteractiveAreaComplication complication = (InteractiveAreaComplication) area;
                mComplications.put(complication.getComplicationId(), complication);
            }
        }

        protected void addShortcutInteractiveArea(InteractiveAreaShortcut area) {
            addInteractiveArea(area);
        }

        protected void addLocker(InteractiveAreaLocker locker) {
            // The locker is also added as an ordinary area, so taps on it still get through while
            // locked.
            mLocker = locker;
            addInteractiveArea(locker);
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // Only a completed tap is handled; touch and cancel events are dropped.
            if (tapType != TAP_TYPE_TAP) {
                return;
            }
            // Any tap, even one outside every area, extends the screen-on time.
            keepScreenOn();
            if (mLefty) {
                // Mirrors the point through the centre to match the half turn in onDraw: on a 400
                // by 400 face, (100, 50) becomes (300, 350).
                x = mWidth - x;
                y = mHeight - y;
            }
            for (InteractiveArea area : mInteractiveAreas) {
                if (area.isIn(x, y)) {
                    // While locked, a tap on any area but the locker stops here.
                    if (mLocker != null && area != mLocker && mLocker.get()) {
                        Logger.d(TAG, "onTapCommand: locked, tap on " + area.mKey + " ignored");
                        return;
                    }
                    // A widget tap that fails isWidgetTap is dropped, and the search still ends,
                    // so an area further down never gets it.
                    if (area instanceof InteractiveAreaWidget && !isWidgetTap(area, eventTime)) {
                        return;
                    }
                    Logger.d(TAG, "onTapCommand: " + area.mKey);
                    area.executeInteractivity();
                    // Redraw right away so the result of the tap shows without waiting for the
                    // next tick.
                    invalidate();
                    return;
                }
            }
        }

        /**
         * Widget taps follow INTERACTIV_MODE: 0 none, 1 a single tap, 2 a second tap on the same widget in time.
         */
        private boolean isWidgetTap(InteractiveArea area, long eventTime) {
            // Modes other than 2: 1 accepts every tap and any other value accepts none.
            if (mInteractivMode != 2) {
                return mInteractivMode == 1;
            }
            // A second tap counts when it is on the same area and within the system double-tap
            // timeout.
            boolean second = area == mLastTapArea && eventTime - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout();
            // After a second tap the pair is cleared, so a third tap starts a new pair and does
            // not fire again. A tap on another area becomes the new first tap.
            mLastTapArea = second ? null : area;
            mLastTapTime = eventTime;
            return second;
        }

        @Override
        public void computeWatchFaceStyle() {
            // Tap events must be accepted for onTapCommand to be called at all.
            setWatchFaceStyle(new WatchFaceStyle.Builder(AbstractWatchFaceService.this)
                    .setAcceptsTapEvents(true)
                    .build());
        }

        @Override
        public BridgeData<?, ?> getBridgeFromWidgetType(int widgetType) {
            // Returns null for a widget type that has no bridge here.
            switch (widgetType) {
                case BaseConfig.WIDGET_TYPE_COMPLICATION:
                    return mFakeComplication;
                case BaseConfig.WIDGET_TYPE_GMAIL:
                    return mGmailUnread;
                case BaseConfig.WIDGET_TYPE_RUNNER:
                    return mStepsTotal;
                case BaseConfig.WIDGET_TYPE_MOBILE:
                    return mBatteryMobileLevel;
                case BaseConfig.WIDGET_TYPE_WATCH:
                    return mBatteryWatchLevel;
                case BaseConfig.WIDGET_TYPE_COFFEE:
                    return mCoffee;
                case BaseConfig.WIDGET_TYPE_WATER:
                    return mWater;
                case BaseConfig.WIDGET_TYPE_CALORIES:
                    return mCalories;
                case BaseConfig.WIDGET_TYPE_DISTANCE:
                    return mDistance;
                case BaseConfig.WIDGET_TYPE_HEART:
                    return mHeartBeat;
                case BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR:
                    return mWeekOfYear;
                case BaseConfig.WIDGET_TYPE_WEATHER:
                    return mWeather;
                default:
                    return null;
            }
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData data) {
            // Ids with no registered area are ignored and cause no redraw.
            InteractiveAreaComplication complication = mComplications.get(complicationId);
            if (complication != null) {
                complication.onComplicationDataUpdate(data);
                invalidate();
            }
        }

        //
        // Host callbacks
        //

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mIsRound = insets.isRound();
            // Any bottom inset above 0 is passed to the painter as a chin.
            mChinSize = insets.getSystemWindowInsetBottom();
            // Before the first surface the values are only stored; onSurfaceChanged applies them.
            if (mSurfaceReady) {
                mPainter.setRound(mIsRound);
                mPainter.setChin(mChinSize > 0);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Logger.d(TAG, "onSurfaceChanged: width=" + width + " height=" + height);
            mWidth = width;
            mHeight = height;
            // The painter returns the scale that the two battery bridges use for their bitmaps.
            float scale = mPainter.onSurfaceChanged(width, height);
            mPainter.setRound(mIsRound);
            mPainter.setChin(mChinSize > 0);

            Resources resources = getResources();
            // Bitmaps are reloaded on every surface change. The cast in drawable assumes each of
            // these resources is a bitmap drawable.
            mBatteryMobileLevel.setBitmapInfo(drawable(resources, R.drawable.phone), scale);
            mBatteryWatchLevel.setBitmapInfo(drawable(resources, R.drawable.watch), scale);
            mFakeComplication.setBitmapInfo(drawable(resources, R.drawable.complication));
            mGmailUnread.setBitmapInfo(drawable(resources, R.drawable.email));
            mWater.setBitmapInfo(drawable(resources, R.drawable.water));
            mCoffee.setBitmapInfo(drawable(resources, R.drawable.caffeine));
            mStepsTotal.setBitmapInfo(drawable(resources, R.drawable.runner));
            mCalories.setBitmapInfo(drawable(resources, R.drawable.calories));
            mDistance.setBitmapInfo(drawable(resources, R.drawable.moveddistance));
            mWeekOfYear.setBitmapInfo(drawable(resources, R.drawable.week));
            mHeartBeat.setBitmapInfo(drawable(resources, R.drawable.heart));
            // The weather icons come as a typed array, which is handed to the bridge.
            mWeather.setBitmapArray(resources.obtainTypedArray(R.array.weather_icons_array));

            // The cached backgrounds depend on the size, so both are marked for rebuilding.
            mPainter.needGenerateBackgroundInteractive();
            mPainter.needGenerateBackgroundAmbient();
            // Complications are declared on the first surface change only; areas added after it
            // are not declared.
            if (!mSurfaceReady) {
                mSurfaceReady = true;
                initializeComplications();
            }
            invalidate();
        }

        private BitmapDrawable drawable(Resources resources, int id) {
            return (BitmapDrawable) ResourcesCompat.getDrawable(resources, id, null);
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Low-bit ambient goes straight to the painter. The burn-in flag goes through
            // applyBurnIn so it is combined with BURNPROTECT.
            mPainter.setLowBitAmbient(properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false));
            mBurnInProperty = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            applyBurnIn();
        }

        /**
         * Burn-in protection is on when the screen asks for it or the BURNPROTECT setting is on.
         */
        private void applyBurnIn() {
            mPainter.setBurnIn(mBurnInProperty || mBurnProtect);
            // When already ambient, the ambient look is rebuilt at once so the change shows
            // without waiting for the next mode switch.
            if (isInAmbientMode()) {
                mPainter.updateForAmbientMode(true);
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            Logger.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            mAmbientMode.set(inAmbientMode);
            mPainter.updateForAmbientMode(inAmbientMode);
            // Leaving ambient extends the screen-on time in the same way as a tap.
            if (!inAmbientMode) {
                keepScreenOn();
            }
            invalidate();
            // Stops the second ticker in ambient, where onTimeTick drives the redraws.
            updateTimer();
        }

        /**
         * Keeps the screen on for the SCREEN_ON_DURATION time, if not left to the system.
         */
        private void keepScreenOn() {
            if (mScreenOnMs == 0) {
                return;
            }
            // Created once. It is not reference counted, so repeated acquires do not add up counts
            // that would each need a release.
            if (mScreenOnLock == null) {
                mScreenOnLock = ((PowerManager) getSystemService(POWER_SERVICE))
                        .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "elook:screenOn");
                mScreenOnLock.setReferenceCounted(false);
            }
            // The system releases it after mScreenOnMs, for example 10000 ms for choice 2.
            mScreenOnLock.acquire(mScreenOnMs);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Logger.d(TAG, "onVisibilityChanged: " + visible);
            if (visible) {
                // Each time the face becomes visible, the watch battery is read and sent and the
                // phone is asked again.
                sendWatchBattery();
                requestPhoneData();
                invalidate();
            }
            updateTimer();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient, phone data is requested on each tick only when AMBIENT_KEEP is on.
            if (mAmbientKeep && isInAmbientMode()) {
                requestPhoneData();
            }
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            mTime.set(System.currentTimeMillis());
            // The hour change is found when drawing, so the vibration comes with the first frame
            // of the new hour: from 9:59 to 10:00 it calls onHour(10).
            if (mLastHour != -1 && mTime.hour != mLastHour) {
                onHour(mTime.hour);
            }
            mLastHour = mTime.hour;
            // save and restore keep the half turn from affecting any later drawing on this canvas.
            canvas.save();
            if (mLefty) {
                // Half a turn: the left and right sides swapped, for the watch worn the other way round
                canvas.rotate(180, mWidth / 2f, mHeight / 2f);
            }
            mPainter.draw(canvas, mTime);
            // With TOUCH_AREAS on, each area is outlined in interactive mode only. They are drawn
            // inside the rotation, so they line up with the face.
            if (mTouchAreas && !isInAmbientMode()) {
                for (InteractiveArea area : mInteractiveAreas) {
                    area.drawArea(canvas);
                }
            }
            canvas.restore();
        }

        /**
         * A new hour: vibrates if VIBRATE is on and the hour is from VIBRATE_FROM to VIBRATE_TO (all day when equal).
         */
        void onHour(int hour) {
            // Length of the range in hours, wrapping past midnight: from 22 to 6 gives (6 - 22 +
            // 24) % 24 = 8.
            int span = (mVibrateTo - mVibrateFrom + 24) % 24;
            // The hour's offset from the start wraps the same way: hour 23 gives 1 and vibrates,
            // hour 7 gives 9 and does not. The end hour is included, and a span of 0, where from
            // equals to, means every hour.
            if (mVibrate && (span == 0 || (hour - mVibrateFrom + 24) % 24 <= span)) {
                vibrate();
            }
        }

        private void vibrate() {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_MS);
        }

        private void updateTimer() {
            // Removing first leaves at most one redraw pending, however often this is called.
            mUpdateTimeHandler.removeCallbacks(mUpdateTimeRunnable);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.post(mUpdateTimeRunnable);
            }
        }

        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        //
        // Config
        //

        /**
         * Reads the config item of this watch, adds the missing keys, writes it back and applies it.
         */
        private void loadConfig() {
            // Fetches the stored config, completes it, writes it back and applies it.
            WatchFaceUtil.fetchConfigDataMap(getApplicationContext(), mFeaturePath, config -> {
                setDefaultValuesForMissingConfigKeys(config);
                // Written back so that the stored item holds every default key.
                WatchFaceUtil.putConfigDataItem(getApplicationContext(), mFeaturePath, config, null);
                applyConfig(config);
            });
        }

        /**
         * The defaults of the keys every watch face has.
         */
        protected void setDefaultValuesForMissingConfigKeys(DataMap config) {
            // Only missing keys are added, so stored values always win. A subclass that overrides
            // this loses these defaults unless it calls this method too.
            addIntKeyIfMissing(config, "TWELVE_MODE", 0);
            addIntKeyIfMissing(config, "LEADING_ZERO", 0);
            addIntKeyIfMissing(config, "SECOND_DOTS", 1);
            addIntKeyIfMissing(config, "BRAND_NAME", 1);
            addIntKeyIfMissing(config, "TIMEZONE", 0);
            addIntKeyIfMissing(config, "SMALL_DATE", 0);
            addIntKeyIfMissing(config, "FORCED_US_DATE", 0);
            addIntKeyIfMissing(config, "AMBIENT_FULL", 0);
            addIntKeyIfMissing(config, "AMBIENT_DECO", 1);
            addIntKeyIfMissing(config, "AMBIENT_KEEP", 0);
            addIntKeyIfMissing(config, "AMBIENT_LUMINOSITY", -1);
            addIntKeyIfMissing(config, "AMBIENT_HIDDEN_CARD", 0);
            addIntKeyIfMissing(config, "BATTERYAMB", 1);
            addIntKeyIfMissing(config, "DATEAMB", 1);
            addIntKeyIfMissing(config, "DIGITALAMB", 1);
            addIntKeyIfMissing(config, "BURNPROTECT", 0);
            addIntKeyIfMissing(config, "WEATHER_UNIT", 0);
            addIntKeyIfMissing(config, "DISTANCE_UNIT", 0);
            addIntKeyIfMissing(config, "WEATHER_REFRESH", 1);
            addIntKeyIfMissing(config, "HEART_REFRESH", 2);
            addIntKeyIfMissing(config, "INTERACTIV_MODE", 2);
            addIntKeyIfMissing(config, "TOUCH_AREAS", 0);
            addIntKeyIfMissing(config, "LOCKER", 0);
            addIntKeyIfMissing(config, "LEFTY", 0);
            addIntKeyIfMissing(config, "SHORTCUT_HIDE", 0);
            addIntKeyIfMissing(config, "WIDGET_HIDE_BATTERY_M", 0);
            addIntKeyIfMissing(config, "WIDGET_HIDE_BATTERY_W", 0);
            addIntKeyIfMissing(config, "WIDGET_COMPLICATION_HIDE", 0);
            addIntKeyIfMissing(config, "WIDGET_COMPLICATION_TINT", 0);
            addIntKeyIfMissing(config, "SCREEN_ON_DURATION", 0);
            addIntKeyIfMissing(config, "VIBRATE", 0);
            addIntKeyIfMissing(config, "VIBRATE_BLUETOOTH", 0);
            addIntKeyIfMissing(config, "VIBRATE_FROM", 0);
            addIntKeyIfMissing(config, "VIBRATE_TO", 0);
            addIntKeyIfMissing(config, "TRANSLUCENT_CARD", 0);
            addIntKeyIfMissing(config, "BIG_CARD", 0);
        }

        protected void addIntKeyIfMissing(DataMap config, String key, int value) {
            if (!config.containsKey(key)) {
                config.putInt(key, value);
            }
        }

        /**
         * Applies every key of the config, then regenerates the cached backgrounds.
         */
        private void applyConfig(DataMap config) {
            // Paths before the change, with the weather counted as due so that refresh timing does
            // not change the comparison.
            List<String> widgetPaths = widgetDataPaths(true);
            for (String key : config.keySet()) {
                Object value = config.get(key);
                // Int values go through updateUiForKey. String values go to the painter first,
                // then to mConfig. Values of other types are ignored.
                if (value instanceof Integer) {
                    updateUiForKey(key, (Integer) value);
                } else if (value instanceof String) {
                    if (!mPainter.updateUiForKey(this, key, (String) value)) {
                        mConfig.updateUiForKey(key, (String) value);
                    }
                }
            }
            // Every config change marks both cached backgrounds for rebuilding, whatever key
            // changed.
            mPainter.needGenerateBackgroundInteractive();
            mPainter.needGenerateBackgroundAmbient();
            // The phone is asked again only when the set of shown widget paths changed and the
            // face is visible.
            if (isVisible() && !widgetPaths.equals(widgetDataPaths(true))) {
                // Other widgets: ask the phone for their data
                requestPhoneData();
            }
            invalidate();
        }

        private void updateUiForKey(String key, int value) {
            // The painter sees each key first; when it returns true the engine skips that key.
            if (mPainter.updateUiForKey(this, key, value)) {
                return;
            }
            switch (key) {
                case "AMBIENT_FULL":
                    mConfig.setAmbientFull(value);
                    // When already ambient, the painter rebuilds its ambient state at once so the
                    // new AMBIENT_FULL takes effect.
                    if (isInAmbientMode()) {
                        mPainter.updateForAmbientMode(true);
                    }
                    break;
                case "WEATHER_UNIT":
                    mWeather.setUnit(value);
                    break;
                case "DISTANCE_UNIT":
                    mDistance.setUnit(value);
                    break;
                case "WEATHER_REFRESH":
                    mWeatherRefresh = value;
                    break;
                case "TOUCH_AREAS":
                    mTouchAreas = value == 1;
                    break;
                case "INTERACTIV_MODE":
                    mInteractivMode = value;
                    break;
                case "LEFTY":
                    mLefty = value == 1;
                    break;
                case "BURNPROTECT":
                    mBurnProtect = value == 1;
                    applyBurnIn();
                    break;
                case "AMBIENT_KEEP":
                    mAmbientKeep = value == 1;
                    break;
                case "SCREEN_ON_DURATION":
                    // The value indexes SCREEN_ON_MS: choices 0 to 3 give the system default, 5,
                    // 10 or 30 seconds.
                    mScreenOnMs = SCREEN_ON_MS[value];
                    break;
                case "VIBRATE":
                    mVibrate = value == 1;
                    break;
                case "VIBRATE_FROM":
                    mVibrateFrom = value;
                    break;
                case "VIBRATE_TO":
                    mVibrateTo = value;
                    break;
                case "VIBRATE_BLUETOOTH":
                    mVibrateBluetooth = value == 1;
                    break;
                case "HEART_REFRESH":
                    // Indexes HEART_REFRESH_MS; the default 2 gives 10 minutes.
                    long heartRefresh = HEART_REFRESH_MS[value];
                    // Only a new period restarts the measures: the pending measure is removed and,
                    // if the new period is above 0, a first one is posted at once.
                    if (heartRefresh != mHeartRefreshMs) {
                        mHeartRefreshMs = heartRefresh;
                        mUpdateTimeHandler.removeCallbacks(mHeartMeasure);
                        if (heartRefresh > 0) {
                            mUpdateTimeHandler.post(mHeartMeasure);
                        }
                    }
                    break;
                default:
                    // Keys the engine does not handle go to the shared mConfig.
                    mConfig.updateUiForKey(key, value);
                    break;
            }
        }

        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            for (DataEvent event : dataEvents) {
                DataItem item = event.getDataItem();
                // Only changed items on this face's config path count; deletions and other paths
                // are skipped.
                if (event.getType() == DataEvent.TYPE_CHANGED && mFeaturePath.equals(item.getUri().getPath())) {
                    Logger.d(TAG, "onDataChanged: config changed");
                    DataMap config = DataMapItem.fromDataItem(item).getDataMap();
                    // The URI host is the node that wrote the item. An item written by another
                    // node is merged rather than applied.
                    if (mLocalNodeId != null && !mLocalNodeId.equals(item.getUri().getHost())) {
                        // The phone's config item: kept in the watch's own, applied when that one changes
                        WatchFaceUtil.overwriteKeysInConfigDataMap(getApplicationContext(), mFeaturePath, config, null);
                    } else {
                        applyConfig(config);
                    }
                }
            }
        }

        //
        // Data from and to the phone
        //

        @Override
        public void onMessageReceived(MessageEvent messageEvent) {
            String path = messageEvent.getPath();
            byte[] data = messageEvent.getData();
            Logger.d(TAG, "onMessageReceived: " + path);

            // A message on the feature path carries a serialized DataMap of config keys. It is
            // applied now and then merged into the stored item.
            if (mFeaturePath.equals(path)) {
                // Config keys sent by the phone
                DataMap keys = DataMap.fromByteArray(data);
                applyConfig(keys);
                WatchFaceUtil.overwriteKeysInConfigDataMap(getApplicationContext(), mFeaturePath, keys, null);
                return;
            }
            if (path.equals(mPathGiver.PATH_PHONE_GO_PREMIUM)) {
                // Stores the premium state and stops there, without touching the data-ready flag.
                InAppPremiumManager.savePremium(getApplicationContext());
                return;
            }

            // A payload whose bytes read as the text noperm means the phone lacks a permission. It
            // is checked once here for every data path.
            boolean noPerm = data != null && "noperm".equals(new String(data));
            if (path.equals(mPathGiver.PATH_PHONE_BATTERY)) {
                // The mobile battery comes as a 4-byte float, the same form sendWatchBattery uses
                // for the watch.
                mBatteryMobileLevel.set(ByteBuffer.wrap(data).getFloat());
                mBatteryMobileLevel.setSynched();
            } else if (path.equals(mPathGiver.PATH_PHONE_WEATHER)) {
                if (noPerm) {
                    mWeather.setData("noperm");
                    mWeather.set(BridgeWeather.NO_PERM_VALUE);
                } else {
                    // Read as a big-endian int, ByteBuffer's default order.
                    int weather = ByteBuffer.wrap(data).getInt();
                    mWeather.setData(Integer.toString(weather));
                    // Integer division, then tenths: 123456 gives 123, then 12.3f.
                    mWeather.set((weather / 1000) / 10f);
                }
                mWeather.setSynched();
            } else if (path.equals(mPathGiver.PATH_PHONE_STEPS_COUNT)) {
                setPhoneData(mStepsTotal, data, noPerm);
            } else if (path.equals(mPathGiver.PATH_PHONE_CALORIES)) {
                setPhoneData(mCalories, data, noPerm);
            } else if (path.equals(mPathGiver.PATH_PHONE_DISTANCE)) {
                setPhoneData(mDistance, data, noPerm);
            } else if (path.equals(mPathGiver.PATH_PHONE_GMAIL)) {
                setPhoneData(mGmailUnread, data, noPerm);
            } else {
                // Unknown paths leave the data-ready flag and the screen as they are.
                return;
            }
            // Any handled answer marks the data as ready and redraws.
            mDataReady.set(true);
            invalidate();
        }

        private void setPhoneData(BridgeData<Integer, String> bridge, byte[] data, boolean noPerm) {
            // Without permission the bridge holds -1, with noperm as its data text.
            if (noPerm) {
                bridge.setData("noperm");
                bridge.set(-1);
            } else {
                // Otherwise the value is a 4-byte big-endian int, stored both as a number and as
                // its decimal text.
                int value = ByteBuffer.wrap(data).getInt();
                bridge.setData(Integer.toString(value));
                bridge.set(value);
            }
            bridge.setSynched();
        }

        /**
         * The phone data paths of the shown widgets.
         */
        private List<String> widgetDataPaths(boolean weatherDue) {
            List<String> paths = new ArrayList<>();
            for (InteractiveArea area : mInteractiveAreas) {
                // Widgets set to none ask for nothing.
                if (area instanceof InteractiveAreaWidget && !((InteractiveAreaWidget) area).isNone()) {
                    // Each widget gives its path, knowing whether the weather is due. Empty paths
                    // and duplicates are dropped, so two widgets sharing a path make one request.
                    String path = ((InteractiveAreaWidget) area).getDataPath(weatherDue);
                    if (!path.isEmpty() && !paths.contains(path)) {
                        paths.add(path);
                    }
                }
            }
            return paths;
        }

        /**
         * Asks the phones that have the app for the data of each shown widget; the weather only once its refresh
         * period is over.
         */
        private void requestPhoneData() {
            long now = System.currentTimeMillis();
            // Clamps the setting to a valid index: 1 gives 30 minutes, -2 gives the first, 15
            // minutes, and 9 gives the last, 120 minutes.
            int refresh = Math.max(0, Math.min(mWeatherRefresh, WEATHER_REFRESH_MS.length - 1));
            List<String> paths = widgetDataPaths(now - mLastWeatherRequest >= WEATHER_REFRESH_MS[refresh]);
            // The request time moves only when the weather is really asked for.
            if (paths.contains(mPathGiver.PATH_PHONE_WEATHER)) {
                mLastWeatherRequest = now;
            }
            // Only reachable nodes with the companion capability are asked, each for every path,
            // with an empty payload. Their answers come back through onMessageReceived.
            Wearable.getCapabilityClient(getApplicationContext())
                    .getCapability(mCompanionCapability, CapabilityClient.FILTER_REACHABLE).addOnSuccessListener(info -> {
                Set<Node> nodes = info.getNodes();
                mPhoneConnected = !nodes.isEmpty();
                // With no path or no phone there is no answer to wait for, so the face is marked
                // ready now.
                if (paths.isEmpty() || nodes.isEmpty()) {
                    // Nothing to wait for
                    mDataReady.set(true);
                    invalidate();
                }
                for (Node node : nodes) {
                    for (String path : paths) {
                        Wearable.getMessageClient(getApplicationContext()).sendMessage(node.getId(), path, new byte[0]);
                    }
                }
            });
        }

        /**
         * Reads the watch battery, shows it and sends it to the phone.
         */
        private void sendWatchBattery() {
            // A null receiver returns the last sticky battery broadcast without registering
            // anything.
            Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return;
            }
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Missing extras come back as -1 and are ignored, and a scale of 0 is never used as a
            // divisor.
            if (level < 0 || scale <= 0) {
                return;
            }
            // 45 of 100 gives 0.45f.
            float pct = level / (float) scale;
            mBatteryWatchLevel.set(pct);
            mBatteryWatchLevel.setSynched();
            // Sent as a 4-byte big-endian float.
            sendToPhone(mPathGiver.PATH_PHONE_WATCH_BATTERY, ByteBuffer.allocate(4).putFloat(pct).array());
        }

        /**
         * The phone app comes or goes: vibrates when it is lost, if VIBRATE_BLUETOOTH is on.
         */
        @Override
        public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
            boolean connected = !capabilityInfo.getNodes().isEmpty();
            // Vibrates only when the phone was reachable before and is not any more.
            if (mPhoneConnected && !connected && mVibrateBluetooth) {
                vibrate();
            }
            mPhoneConnected = connected;
        }

        /**
         * Reads the heart rate sensor once; measureHeartRate runs again each HEART_REFRESH period.
         */
        private void measureHeartRate() {
            SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
            // Without a heart rate sensor nothing is registered, so no reading arrives and no next
            // measure is scheduled.
            Sensor heart = sensors.getDefaultSensor(Sensor.TYPE_HEART_RATE);
            if (heart != null) {
                sensors.registerListener(this, heart, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Rounded to a whole number of beats; the listener stays registered until a positive
            // value comes.
            int rate = Math.round(event.values[0]);
            if (rate <= 0) {
                // No reading yet
                return;
            }
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
            // Unregistered after the first good value, so each period takes one reading.
            mHeartBeat.setData(Integer.toString(rate));
            mHeartBeat.set(rate);
            mHeartBeat.setSynched();
            invalidate();
            // The next measure is posted only after this reading, so a period counts from the
            // reading and not from the request.
            if (mHeartRefreshMs > 0) {
                mUpdateTimeHandler.postDelayed(mHeartMeasure, mHeartRefreshMs);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        private void sendToPhone(String path, byte[] data) {
            // Sends to every connected node, unlike requestPhoneData, which asks only nodes with
            // the companion capability.
            Wearable.getNodeClient(getApplicationContext()).getConnectedNodes().addOnSuccessListener(nodes -> {
                for (Node node : nodes) {
                    Wearable.getMessageClient(getApplicationContext()).sendMessage(node.getId(), path, data);
                }
            });
        }

        /**
         * The day's coffee and water counts, kept in the preferences.
         */
        private void readLiquids() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // LiquidActivity writes these same keys when its count changes.
            mCoffee.set(prefs.getInt(KEY_COFFEE, 0));
            mCoffee.setSynched();
            mWater.set(prefs.getInt(KEY_WATER, 0));
            mWater.setSynched();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Other preference keys are ignored.
            if (KEY_COFFEE.equals(key) || KEY_WATER.equals(key)) {
                readLiquids();
                invalidate();
            }
        }
    }
}
