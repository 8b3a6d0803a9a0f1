/*
 * Receives Wearable message events from the watch face and dispatches on the path, each one being
 * the application's feature path plus a fixed suffix. Paths cover premium unlock, end of display,
 * permission or Fit requests by widget id, watch battery reports, and requests for phone battery,
 * weather, steps, calories, distance and Gmail data. Data requests create one sequence object per
 * kind on first use and reuse it by calling execute. Watch battery reports are stored in default
 * preferences for the widget, and also drive a monthly usage analytics event and a daily topic
 * subscription.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.data.AbstractDataSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.BatterySequence;
import fr.beldelin.wear.watch.frameworkmobile.data.CaloriesSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.DistanceSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.FitSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.GmailSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class WatchFaceDataService extends WearableListenerService {

    // Logcat filter:
    private static final String TAG = "WatchFaceDataService";

    /**
     * Keys of values stored in preferences.
     */
    public static final String WEATHER_LAST_RESULT_KEY = "WEATHER_LAST_RESULT";
    /**
     * Same literal that UpdateWidgetService's feeder reads from default preferences when it
     * refreshes.
     */
    public static final String WATCH_BATTERY_KEY = "WATCH_BATTERY";
    public static final String WEATHER_POSITION_MANUAL_KEY = "WEATHER_POSITION_MANUAL";
    public static final String WEATHER_POSITION_LAT_KEY = "WEATHER_POSITION_LAT";
    public static final String WEATHER_POSITION_LON_KEY = "WEATHER_POSITION_LON";
    public static final String WEATHER_PROVIDER_KEY = "WEATHER_PROVIDER";
    /**
     * Read by UpdateWidgetService to skip weather fetches while the stored time is at most two
     * hours old.
     */
    public static final String WEATHER_LAST_UPDATE_KEY = "WEATHER_LAST_UPDATE";

    /**
     * Key of the widget type inside the DataMap payload of a permission message.
     */
    private static final String EXTRA_WIDGET_ID = "widget_id";

    public static final String LAST_TOPIC_SUBSCRIPTION_KEY = "LAST_TOPIC_SUBSCRIPTION";
    /**
     * Usage and topic timestamps are stored in the separate USAGE_PREF file, not in default
     * preferences.
     */
    public static final String LAST_USAGE_KEY = "LAST_USAGE";

    /**
     * Stores a manual weather position through the application's preferences; apply writes
     * asynchronously.
     */
    public static void saveLocation(float lat, float lon) {
        SharedPreferences.Editor editor = AbstractMobileApplication.getInstance().getPrefs().edit();
        editor.putFloat(WEATHER_POSITION_LAT_KEY, lat);
        editor.putFloat(WEATHER_POSITION_LON_KEY, lon);
        editor.apply();
    }

    /**
     * Created on the first matching message and kept for the life of this service instance, so
     * later requests of the same kind reuse them.
     */
    private AbstractDataSequence mBatteryClient, mWeatherClient, mFitClient, mCaloriesClient, mDistanceClient, mGmailClient;

    @Override
    public void onMessageReceived(MessageEvent event) {
        final String uri = event.getPath();
        Logger.d(TAG, "onMessageReceived: " + uri);

        AbstractMobileApplication app = AbstractMobileApplication.getInstance();
        String feature = app.getFeaturePath();

        // Paths are matched by exact equality, so a message from another feature path or with
        // extra segments matches no branch and is ignored.
        if (uri.equals(feature + "/watchfacepremium")) {
            // The watch face just unlock in premium state...
            InAppPremiumManager.savePremium(getApplicationContext());
        }
        else if (uri.equals(feature + "/watchfaceend")) {
            // The watch face is no longer displayed.
            Logger.d(TAG, "onMessageReceived: Watch face no longer displayed");

        }
        else if (uri.equals(feature + "/permission")) {
            // A payload without the key yields WIDGET_TYPE_NONE, which only logs below.
            int widgetId = DataMap.fromByteArray(event.getData()).getInt(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);

            // The three Fit-based widget types ask for a Fit connection, NONE asks for nothing,
            // and every other type goes to the permission request activity.
            switch(widgetId) {
                case BaseConfig.WIDGET_TYPE_RUNNER:
                case BaseConfig.WIDGET_TYPE_CALORIES:
                case BaseConfig.WIDGET_TYPE_DISTANCE:
                    // Fit required
                    FitRequestActivity.askForConnection(this, widgetId);
                    break;
                case BaseConfig.WIDGET_TYPE_NONE: // No request
                    Logger.d(TAG, "Requesting for none...");
                    break;
                default:
                    PermissionRequestActivity.askForPermission(this, widgetId);
            }
        }
        else if (uri.equals(feature + "/watchbattery")) {
            // The watch face just transmit the battery level to synchronize:
            final byte[] data = event.getData();
            // Empty payloads are ignored; otherwise the float is read from the first four bytes in
            // ByteBuffer's default big-endian order.
            if (data.length != 0) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Watch battery
                editor.putFloat(WATCH_BATTERY_KEY, ByteBuffer.wrap(event.getData()).getFloat());
                editor.apply(); // works like commit but asynchronously.

                // Save data about usage
                SharedPreferences usagePrefs = this.getSharedPreferences("USAGE_PREF", MODE_PRIVATE);
                editor = usagePrefs.edit();
                Calendar newInstance = Calendar.getInstance();
                int newMonth;

                long now =  System.currentTimeMillis();
                newInstance.setTimeInMillis(now);
                newMonth = newInstance.get(Calendar.MONTH);
                Calendar lastInstance = Calendar.getInstance();

                // If none, set to default value:
                long last = usagePrefs.getLong(LAST_USAGE_KEY, 0);
                Logger.d(TAG, "onMessageReceived: lastUsage = " + last);
                Logger.d(TAG, "onMessageReceived: now = " + now);

                // Stays -1 when no usage was saved, so the first report always logs an event.
                int lastMonth = -1;
                if (last != 0) {
                    lastInstance.setTimeInMillis(last);
                    lastMonth = lastInstance.get(Calendar.MONTH);
                }

                Logger.d(TAG, "onMessageReceived: newMonth = " + newMonth);
                Logger.d(TAG, "onMessageReceived: lastMonth = " + lastMonth);

                // Only the month field is compared. Example: last usage in May (4) and now June
                // (5) logs "month6", since Calendar months start at 0.
                if(newMonth != lastMonth) {
                    Logger.d(TAG, "onMessageReceived: Usage logged!");

                    // Log the event.
                    Firebase.getInstance().logEvent("usage", "month" + (newMonth + 1));
                }

                // The usage time is updated on every report, while the analytics event fires only
                // on a month change.
                editor.putLong(LAST_USAGE_KEY, now);

                // Now for the message subscription, is it longer to one day?
                last = usagePrefs.getLong(LAST_TOPIC_SUBSCRIPTION_KEY, 0);
                Logger.d(TAG, "onMessageReceived: lastSubscription = " + last);
                Logger.d(TAG, "onMessageReceived: now = " + now);

                // A stored 0 makes the first report subscribe; afterwards the subscription repeats
                // only after more than one day.
                if(now - last > DateUtils.DAY_IN_MILLIS) {
                    Logger.d(TAG, "onMessageReceived: Topic subscription!");
                    FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.TOPIC_SUBSCRIPTION_NAME);
                    editor.putLong(LAST_TOPIC_SUBSCRIPTION_KEY, now);
                }

                // One apply stores both the usage time and, when set, the subscription time.
                editor.apply();
            }
        }
        else if (uri.equals(feature + "/phonebattery")) {
            // Each data request follows the same pattern: create the sequence once, then execute
            // it for every message.
            if (this.mBatteryClient == null) {
                this.mBatteryClient = new BatterySequence(this);
            }
            this.mBatteryClient.execute();
        }
        else if (uri.equals(feature + "/phoneweather")) {
            if (this.mWeatherClient == null) {
                this.mWeatherClient = new WeatherSequence(this, false);
            }
            this.mWeatherClient.execute();
        }
        else if (uri.equals(feature + "/phonestepscount")) {
            if (this.mFitClient == null) {
                this.mFitClient = new FitSequence(this);
            }
            this.mFitClient.execute();
        }
        else if (uri.equals(feature + "/phonecalories")) {
            if (this.mCaloriesClient == null) {
                this.mCaloriesClient = new CaloriesSequence(this);
            }
            this.mCaloriesClient.execute();
        }
        else if (uri.equals(feature + "/phonedistance")) {
            if (this.mDistanceClient == null) {
                this.mDistanceClient = new DistanceSequence(this);
            }
            this.mDistanceClient.execute();
        }
        else if (uri.equals(feature + "/phonegmail")) {
            if (this.mGmailClient == null) {
                this.mGmailClient = new GmailSequence(this);
            }
            this.mGmailClient.execute();
        }
    }

}
