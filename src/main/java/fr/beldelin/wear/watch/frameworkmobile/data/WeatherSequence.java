package fr.beldelin.wear.watch.frameworkmobile.data;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;
import fr.beldelin.wear.watch.frameworkmobile.utils.PreferenceHelper;
import fr.beldelin.wear.watch.frameworkmobile.weather.yr.YrWeather;
import fr.beldelin.wear.watch.frameworkmobile.weather.yr.YrWeatherData;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

import java.nio.ByteBuffer;

/**
 * Fetches the weather at the position chosen on the map (WEATHER_POSITION_MANUAL) or at the
 * device's last known location, stores it (WEATHER_LAST_RESULT, WEATHER_LAST_UPDATE) and sends it
 * to the watch on /phoneweather as one int: round(temperature in °C x 10) x 1000, plus the
 * condition id (minus it below zero, so that value / 1000 and |value % 1000| read both back).
 * Without the location permission the watch gets "noperm". The home-screen widget, when placed, is
 * told to redraw.
 */
public class WeatherSequence extends AbstractDataSequence {
    private static final String TAG = "WeatherSequence";

    private final boolean mForWidget;
    private final boolean mSendToWatch;
    private volatile boolean mDisposed = false;

    /**
     * Fetches the weather now on a new thread and sends it to the watch.
     */
    public static void updateNow() {
        AbstractDataSequence sequence = new WeatherSequence(AbstractApplication.getInstance().getApplicationContext(), false);
        new UpdateNowThread(sequence).start();
    }

    /**
     * @param forWidget true for the home-screen widget's service (then the result is not sent to the watch)
     */
    public WeatherSequence(Context ctx, boolean forWidget) {
        this(ctx, forWidget, !forWidget);
    }

    /**
     * @param forWidget   true for the home-screen widget's service, which is told of each result
     * @param sendToWatch true to send the result to the watch too
     */
    public WeatherSequence(Context ctx, boolean forWidget, boolean sendToWatch) {
        super(ctx, TAG);
        mForWidget = forWidget;
        mSendToWatch = sendToWatch;
    }

    /**
     * Stops handing results to the widget (its service is going away).
     */
    public void dispose() {
        mDisposed = true;
    }

    /**
     * Runs the request on the calling thread: call it off the main thread.
     */
    @Override
    public void execute() {
        String path = AbstractApplication.getInstance().getFeaturePath() + "/phoneweather";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        float lat;
        float lon;
        if (PreferenceHelper.isWeatherManual(mContext)) {
            lat = prefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LAT_KEY, 0);
            lon = prefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LON_KEY, 0);
        } else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG, "execute: no location permission");
                if (mSendToWatch) {
                    send(path, "noperm".getBytes());
                }
                return;
            }
            Location location = getLastKnownLocation();
            if (location == null) {
                Logger.w(TAG, "execute: no device location yet");
                return;
            }
            lat = (float) location.getLatitude();
            lon = (float) location.getLongitude();
            WatchFaceDataService.saveLocation(lat, lon);
        }

        YrWeatherData data = YrWeather.getWeatherDataForLocation(String.valueOf(lat), String.valueOf(lon));
        if (!data.isValid()) {
            Logger.w(TAG, "execute: no weather for " + lat + ", " + lon);
            return;
        }
        float celsius = data.celsius ? data.temperature : (data.temperature - 32f) * 5f / 9f;
        int tenths = Math.round(celsius * 10f);
        int conditionId = data.getConditionId();
        int result = tenths * 1000 + (tenths < 0 ? -conditionId : conditionId);
        Logger.d(TAG, "execute: " + celsius + "°C, condition " + conditionId + " -> " + result);

        prefs.edit()
                .putInt(WatchFaceDataService.WEATHER_LAST_RESULT_KEY, result)
                .putLong(WatchFaceDataService.WEATHER_LAST_UPDATE_KEY, System.currentTimeMillis())
                .apply();
        if (mSendToWatch) {
            send(path, ByteBuffer.allocate(4).putInt(result).array());
        }
        if (!mDisposed && (mForWidget || WatchFaceWidget.isAnyWidgetActive(mContext))) {
            Intent intent = new Intent(mContext, UpdateWidgetService.class);
            intent.setAction(UpdateWidgetService.getWidgetUpdateWeatherAction());
            mContext.startService(intent);
        }
    }

    /**
     * The newest last known fix among the enabled providers (needs the location permission).
     */
    @SuppressWarnings("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
