/*
 * Draws a watch face preview on the phone, as a home-screen widget or as a demo view, by wrapping
 * a subclass-supplied painter and a set of bridge values the painter reads. The constructor seeds
 * the bridges: widget mode starts with zeroed data for refreshData to fill, while demo mode uses
 * fixed sample numbers marked synched. onSurfaceChanged must run before drawing to set the scale,
 * centering offset and icon bitmaps, and it flags the view initialized. Configuration keys flow
 * through updateUiForKey or refreshConfig to the painter first, then unit settings, then the
 * config bridge, and the background is regenerated when something changed.
 */
package fr.beldelin.wear.watch.frameworkmobile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.wearable.DataMap;

import java.lang.reflect.Constructor;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.bridge.BridgeDistance;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeather;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeekOfYear;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

public abstract class AbstractWatchFaceView implements IInteractiveAreaUser {
    private static final String TAG = "AbstractWatchFaceView";

    protected AbstractWatchFacePainter mPainter;

    protected boolean mIsWidget;
    protected Context mContext;
    protected BridgeConfig mConfig;

    protected BridgeValue<Boolean> mAmbientMode;
    protected BridgeValue<Boolean> mDataReady;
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

    // Scale applied to the painter and vertical offset used to center the square watch face
    protected float mScale = 0f;
    private int mTranslateOffset = 0;

    /**
     * Set only at the end of onSurfaceChanged; callers can check isInitialized before drawing.
     */
    private boolean mInitialized = false;

    public AbstractWatchFaceView(Context context, Boolean isWidget) {
        mIsWidget = isWidget;
        mContext = context;
        mConfig = new BridgeConfig();
        mAmbientMode = new BridgeValue<>(false);
        mDataReady = new BridgeValue<>(true);
        mBatteryMobileLevel = new BridgeBattery(50);
        mBatteryWatchLevel = new BridgeBattery(50);

        // Widgets start with empty values that refreshData later fills in, so apart from the two
        // marked below they are left unsynched.
        if (mIsWidget) {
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
        } else {
            mWeather = new BridgeWeather(22f, "220801");
            mFakeComplication = new BridgeData<>(-1, "");
            mGmailUnread = new BridgeData<>(5, "");
            mCoffee = new BridgeData<>(6, "");
            mWater = new BridgeData<>(9, "");
            mStepsTotal = new BridgeData<>(2567, "");
            mCalories = new BridgeData<>(865, "");
            mDistance = new BridgeDistance(2045, "");
            mWeekOfYear = new BridgeWeekOfYear(2045, "");
            mHeartBeat = new BridgeData<>(79, "");

            // Force synched to avoid update
            mBatteryMobileLevel.setSynched();
            mBatteryWatchLevel.setSynched();
            mWeather.setSynched();
            mGmailUnread.setSynched();
            mCoffee.setSynched();
            mWater.setSynched();
            mStepsTotal.setSynched();
            mCalories.setSynched();
            mDistance.setSynched();
            mHeartBeat.setSynched();
        }
        // Marked synched in both modes because refreshData never updates these two.
        mFakeComplication.setSynched();
        mWeekOfYear.setSynched();
        // createPainter runs inside this constructor, so fields declared in a subclass are not yet
        // initialized when it is called.
        mPainter = createPainter();
        mPainter.setBridgeAmbientMode(mAmbientMode);
        mPainter.setBridgeDataReady(mDataReady);
    }

    /**
     * Instantiates the application's watch face view class by reflection; the class needs a public
     * (Context, Boolean) constructor, since getConstructor only finds public ones. Any failure is
     * logged and null is returned, so callers must check the result.
     */
    public static AbstractWatchFaceView create(Context context, boolean isWidget) {
        AbstractWatchFaceView watchFaceView = null;
        try {
            Constructor<?> cons = AbstractMobileApplication.getInstance().getWatchFaceViewClass().getConstructor(Context.class, Boolean.class);
            watchFaceView = (AbstractWatchFaceView) cons.newInstance(context, isWidget);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "create: Unable to create WatchFaceView", e);
        }
        return watchFaceView;
    }

    protected abstract AbstractWatchFacePainter createPainter();

    public void drawStuff(Canvas canvas) {
        // Shifts the square face so it sits in the middle of a taller surface; a negative offset
        // shifts it up on a wider one.
        if (mTranslateOffset != 0) {
            canvas.translate(0, mTranslateOffset);
        }
        mPainter.draw(canvas);
    }

    public void onSurfaceChanged(int width, int height) {
        Logger.d(TAG, "onSurfaceChanged: width=" + width + "height=" + height);
        // Guess translate offset
        mTranslateOffset = (height - width) / 2;

        // Guess scale and refresh image background
        mScale = mPainter.onForcedSurfaceChanged(width, width);
        // The painter is sized to a width by width square, so its background must be rebuilt for
        // the new size.
        mPainter.needGenerateBackgroundInteractive();
        // The preview is always drawn as a round face.
        mPainter.setRound(true);

        // Fill bitmap info for bridge
        Resources resources = mContext.getResources();

        // Weather draws from the icon array set at the end instead of a single bitmap.
        mWeather.setBitmapInfo(null);
        // Only the two battery icons receive the scale. Each drawable must be a bitmap resource,
        // or the cast throws ClassCastException.
        mBatteryMobileLevel.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.phone, null), mScale);
        mBatteryWatchLevel.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.watch, null), mScale);
        mFakeComplication.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.complication, null));
        mGmailUnread.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.email, null));
        mWater.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.water, null));
        mCoffee.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.caffeine, null));
        mStepsTotal.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.runner, null));
        mCalories.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.calories, null));
        mDistance.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.moveddistance, null));
        mWeekOfYear.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.week, null));
        mHeartBeat.setBitmapInfo((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.heart, null));
        mWeather.setBitmapArray(resources.obtainTypedArray(R.array.weather_icons_array));

        // Set last, so a resource failure above leaves the view reported as not initialized.
        mInitialized = true;
    }

    public void refreshData(UpdateWidgetService.WidgetFeeder feeder) {
        // Any exception stops the remaining updates; bridges already set keep their new values.
        try {
            mBatteryMobileLevel.set(Float.valueOf(feeder.getMobileBattery()));
            mBatteryMobileLevel.setSynched();
            mBatteryWatchLevel.set(Float.valueOf(feeder.getWatchBattery()));
            mBatteryWatchLevel.setSynched();
            // The weather integer is kept whole as the data string, and its temperature is the
            // value divided by 1000 with integer division, then by 10: 225123 gives 225 / 10 =
            // 22.5.
            int weather = feeder.getWeatherData();
            mWeather.setData(Integer.toString(weather));
            mWeather.set((float) (weather / 1000) / 10f);
            mWeather.setSynched();
        } catch (Exception e) {
            Logger.e(TAG, "refreshData: Something goes wrong...", e);
        }
    }

    public void refreshConfig(UpdateWidgetService.WidgetFeeder feeder) {
        String configData = feeder.getConfigData();

        boolean dataChanged = false;
        // The config string is parsed into a Preset named preview, and each entry of its DataMap
        // is replayed through the same key handlers used for single updates.
        Preset preset = new Preset();
        preset.loadFromData("preview", configData);
        DataMap dataMap = preset.getDataMap();
        for (String key : dataMap.keySet()) {
            if (!dataMap.containsKey(key))
                continue;
            Object value = dataMap.get(key);
            // Only String and Integer values are applied; null and other types are skipped. The
            // background is regenerated once after the loop rather than per key.
            if (value != null && ((value instanceof String && updateUiForKeyImpl(key, (String) value)) || (value instanceof Integer && updateUiForKeyImpl(key, (Integer) value))))
                dataChanged = true;
        }
        if (dataChanged)
            mPainter.needGenerateBackgroundInteractive();
    }

    public boolean updateUiForKey(String key, String value) {
        // The background is regenerated only when some handler actually accepted the key.
        if (updateUiForKeyImpl(key, value)) {
            mPainter.needGenerateBackgroundInteractive();
            return true;
        }
        return false;
    }

    private boolean updateUiForKeyImpl(String key, String value) {
        // The painter gets first chance at the key; the config bridge sees it only if the painter
        // declines.
        if (mPainter.updateUiForKey(this, key, value))
            return true;

        return mConfig.updateUiForKey(key, value);
    }

    public boolean updateUiForKey(String key, int value) {
        if (updateUiForKeyImpl(key, value)) {
            mPainter.needGenerateBackgroundInteractive();
            return true;
        }
        return false;
    }

    protected boolean updateUiForKeyImpl(String key, int value) {
        // Painter first, then the two unit keys, then the config bridge.
        if (mPainter.updateUiForKey(this, key, value))
            return true;

        switch (key) {
            case "DISTANCE_UNIT":
                // Unit keys count as handled even when the unit value is unchanged, which triggers
                // a background rebuild in the public wrapper.
                mDistance.setUnit(value);
                break;
            case "WEATHER_UNIT":
                mWeather.setUnit(value);
                break;
            default:
                return mConfig.updateUiForKey(key, value);
        }
        return true;
    }

    @Override
    public void computeWatchFaceStyle() {
        // Nothing to do if smartwatch view
    }

    @Override
    public BridgeData<?, ?> getBridgeFromWidgetType(int widgetType) {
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

    public boolean isInitialized() {
        return mInitialized;
    }
}
