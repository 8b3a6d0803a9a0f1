package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;

/**
 * Stored settings of the phone app: the weather position mode (default preferences) and the
 * state of the rate dialog (its own preferences file).
 */
public class PreferenceHelper {
    private static final String RATE_PREF_FILE = "APP_RATE";
    private static final String KEY_INSTALL_DATE = "INSTALL_DATE";
    private static final String KEY_LAUNCH_TIMES = "LAUNCH_TIMES";
    private static final String KEY_AGREE_SHOW_DIALOG = "AGREE_SHOW_DIALOG";
    private static final String KEY_REMIND_INTERVAL = "REMIND_INTERVAL";

    /**
     * @return true when the weather uses the position chosen on the map, not the device's
     */
    public static boolean isWeatherManual(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getInt(WatchFaceDataService.WEATHER_POSITION_MANUAL_KEY, 0) == 1;
    }

    private static SharedPreferences getRatePrefs(Context context) {
        return context.getSharedPreferences(RATE_PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * false stops the rate dialog for good (rated or refused).
     */
    public static void setAgreeShowDialog(Context context, boolean isAgree) {
        getRatePrefs(context).edit().putBoolean(KEY_AGREE_SHOW_DIALOG, isAgree).apply();
    }

    public static boolean getIsAgreeShowDialog(Context context) {
        return getRatePrefs(context).getBoolean(KEY_AGREE_SHOW_DIALOG, true);
    }

    /**
     * "Later": the reminder interval starts now.
     */
    public static void setRemindInterval(Context context) {
        getRatePrefs(context).edit().putLong(KEY_REMIND_INTERVAL, System.currentTimeMillis()).apply();
    }

    public static long getRemindInterval(Context context) {
        return getRatePrefs(context).getLong(KEY_REMIND_INTERVAL, 0);
    }

    public static boolean isFirstLaunch(Context context) {
        return getRatePrefs(context).getLong(KEY_INSTALL_DATE, 0) == 0;
    }

    public static void setInstallDate(Context context) {
        getRatePrefs(context).edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis()).apply();
    }

    public static long getInstallDate(Context context) {
        return getRatePrefs(context).getLong(KEY_INSTALL_DATE, 0);
    }

    public static void setLaunchTimes(Context context, int launchTimes) {
        getRatePrefs(context).edit().putInt(KEY_LAUNCH_TIMES, launchTimes).apply();
    }

    public static int getLaunchTimes(Context context) {
        return getRatePrefs(context).getInt(KEY_LAUNCH_TIMES, 0);
    }
}
