/*
 * Collects constants shared across the app: preference key names, shortcut and widget type codes,
 * message path suffixes, a store URI prefix and in-app product ids. The only logic is a private
 * SparseIntArray, filled once in a static block, that maps sparse widget type codes to a
 * contiguous 0-to-12 position index. The three static methods read that map in both directions and
 * report its size. Path constants are suffixes: InAppPremiumManager appends
 * PATH_ENDPOINT_PHONE_GO_PREMIUM to the application's feature path before sending a message.
 */
package fr.beldelin.wear.watch.framework;

import android.util.SparseIntArray;

public class BaseConfig {

    public static final String BASE_PATH_WITH_FEATURE = "/watch_face_config/thema";

    /**
     * Each value equals the constant name without the KEY_ prefix. Changing a value changes the
     * exact string that every reader and writer of that setting uses as its key.
     */
    public static final String KEY_TWELVE_MODE = "TWELVE_MODE";
    public static final String KEY_SECOND_DOTS = "SECOND_DOTS";
    public static final String KEY_DATEAMB = "DATEAMB";
    public static final String KEY_DIGITALAMB = "DIGITALAMB";
    public static final String KEY_NEEDLES = "NEEDLES";
    public static final String KEY_NEEDLESAMB = "NEEDLESAMB";
    public static final String KEY_BATTERYAMB = "BATTERYAMB";
    public static final String KEY_BRAND_NAME = "BRAND_NAME";
    public static final String KEY_DRIVER_NAME = "DRIVER_NAME";
    public static final String KEY_LEFTY = "LEFTY";
    public static final String KEY_VIBRATE = "VIBRATE";
    public static final String KEY_VIBRATE_BLUETOOTH = "VIBRATE_BLUETOOTH";
    public static final String KEY_BURNPROTECT = "BURNPROTECT";
    public static final String KEY_BATT_WATCH = "BATT_WATCH";
    public static final String KEY_BATT_MOBILE = "BATT_MOBILE";
    public static final String KEY_SHORTCUT_HIDE = "SHORTCUT_HIDE";
    public static final String KEY_WEATHER_UNIT = "WEATHER_UNIT";
    public static final String KEY_AMBIENT_LUMINOSITY = "AMBIENT_LUMINOSITY";
    public static final String KEY_LEADING_ZERO = "LEADING_ZERO";
    public static final String KEY_VIBRATE_FROM = "VIBRATE_FROM";
    public static final String KEY_VIBRATE_TO = "VIBRATE_TO";
    public static final String KEY_TRANSLUCENT_CARD = "TRANSLUCENT_CARD";
    public static final String KEY_EUROPEAN_DATE = "EUROPEAN_DATE";
    public static final String KEY_WIDGET_COMPLICATION_HIDE = "WIDGET_COMPLICATION_HIDE";
    public static final String KEY_WIDGET_COMPLICATION_TINT = "WIDGET_COMPLICATION_TINT";
    public static final String KEY_TIMEZONE = "TIMEZONE";
    public static final String KEY_WEATHER_REFRESH = "WEATHER_REFRESH";
    public static final String KEY_HIDE_SECONDS = "HIDE_SECONDS";
    public static final String KEY_INTERACTIV_MODE = "INTERACTIV_MODE";
    public static final String KEY_AMBIENT_HIDDEN_CARD = "AMBIENT_HIDDEN_CARD";
    public static final String KEY_SMOOTH_ANIM = "SMOOTH_ANIM";
    public static final String KEY_AMBIENT_FULL = "AMBIENT_FULL";
    public static final String KEY_LOCKER = "LOCKER";
    public static final String KEY_BIG_CARD = "BIG_CARD";
    public static final String KEY_TOUCH_AREAS = "TOUCH_AREAS";
    public static final String KEY_CHECK_WATCH_SDK = "CHECK_WATCH_SDK";
    public static final String KEY_WIDGET_HIDE_BATTERY_W = "WIDGET_HIDE_BATTERY_W";
    public static final String KEY_WIDGET_HIDE_BATTERY_M = "WIDGET_HIDE_BATTERY_M";
    public static final String KEY_SCREEN_ON_DURATION = "SCREEN_ON_DURATION";
    public static final String KEY_AMBIENT_KEEP = "AMBIENT_KEEP";
    public static final String KEY_AMBIENT_DECO = "AMBIENT_DECO";
    public static final String KEY_DISTANCE_UNIT = "DISTANCE_UNIT";
    public static final String KEY_FORCED_US_DATE = "FORCED_US_DATE";
    public static final String KEY_SMALL_DATE = "SMALL_DATE";
    public static final String KEY_HEART_REFRESH = "HEART_REFRESH";

    // SHORTCUTS
    public static final int SHORTCUT_FLASHLIGHT = 0;
    public static final int SHORTCUT_SETTINGS = 1;
    public static final int SHORTCUT_TRANSLATE = 2;
    public static final int SHORTCUT_DESKCLOCK = 3;
    public static final int SHORTCUT_TIMER = 4;
    public static final int SHORTCUT_MAPS = 5;
    public static final int SHORTCUT_AGENDA = 6;
    public static final int SHORTCUT_GPLAY = 7;
    public static final int SHORTCUT_STOPWATCH = 8;
    public static final int SHORTCUT_FINDMYPHONE = 9;
    public static final int SHORTCUT_CUSTOM = 10;
    /**
     * Shortcut codes run from 0 to 11 with no gaps, and NONE takes the value right after the last
     * real shortcut.
     */
    public static final int SHORTCUT_NONE = 11;

    // WIDGETS
    public static final int WIDGET_TYPE_WEATHER = 0;
    /**
     * Widget type codes are sparse and out of order: 3, 5 and 14 to 17 are unused and WATCH is 18.
     * They can't serve directly as list positions, so WIDGET_WRAPPER supplies that mapping.
     */
    public static final int WIDGET_TYPE_MOBILE = 1;
    public static final int WIDGET_TYPE_RUNNER = 2;
    public static final int WIDGET_TYPE_COMPLICATION = 8;
    public static final int WIDGET_TYPE_GMAIL = 4;
    public static final int WIDGET_TYPE_WATER = 13;
    public static final int WIDGET_TYPE_HEART = 6;
    public static final int WIDGET_TYPE_NONE = 7;
    public static final int WIDGET_TYPE_CALORIES = 9;
    public static final int WIDGET_TYPE_DISTANCE = 10;
    public static final int WIDGET_TYPE_WEEK_OF_YEAR = 11;
    public static final int WIDGET_TYPE_COFFEE = 12;
    public static final int WIDGET_TYPE_WATCH = 18;

    /**
     * Maps widget type code (key) to a position from 0 to 12 (value). SparseIntArray keeps its
     * keys sorted, so its internal index order differs from the order of the put calls. Positions
     * come from the stored values, not from insertion order.
     */
    private static final SparseIntArray WIDGET_WRAPPER = new SparseIntArray();

    static {
        // NONE deliberately gets position 0, because getWidgetIndex returns 0 for any type code
        // that isn't in the map.
        WIDGET_WRAPPER.put(WIDGET_TYPE_NONE, 0);
        WIDGET_WRAPPER.put(WIDGET_TYPE_COMPLICATION, 1);
        WIDGET_WRAPPER.put(WIDGET_TYPE_WEATHER, 2);
        WIDGET_WRAPPER.put(WIDGET_TYPE_MOBILE, 3);
        WIDGET_WRAPPER.put(WIDGET_TYPE_WATCH, 4);
        WIDGET_WRAPPER.put(WIDGET_TYPE_RUNNER, 5);
        WIDGET_WRAPPER.put(WIDGET_TYPE_CALORIES, 6);
        WIDGET_WRAPPER.put(WIDGET_TYPE_DISTANCE, 7);
        WIDGET_WRAPPER.put(WIDGET_TYPE_GMAIL, 8);
        WIDGET_WRAPPER.put(WIDGET_TYPE_HEART, 9);
        WIDGET_WRAPPER.put(WIDGET_TYPE_WEEK_OF_YEAR, 10);
        WIDGET_WRAPPER.put(WIDGET_TYPE_COFFEE, 11);
        WIDGET_WRAPPER.put(WIDGET_TYPE_WATER, 12);
    }

    /**
     * Reverse lookup from position to type code. indexOfValue scans for the position, and keyAt at
     * that same internal index yields its type code. Positions are unique, so at most one entry
     * matches. For example, 4 returns WIDGET_TYPE_WATCH (18). A position outside 0 to 12, such as
     * 13 or -1, finds nothing and returns WIDGET_TYPE_NONE (7).
     */
    public static int getWrappedWidget(int widgetIndex) {
        int position = WIDGET_WRAPPER.indexOfValue(widgetIndex);
        if (position == -1) {
            return WIDGET_TYPE_NONE;
        }
        return WIDGET_WRAPPER.keyAt(position);
    }

    /**
     * SparseIntArray.get returns 0 for an absent key, so an unknown type code such as 3 lands on
     * position 0, the same as NONE. For example, COFFEE (12) returns 11.
     */
    public static int getWidgetIndex(int widget) {
        return WIDGET_WRAPPER.get(widget);
    }

    /**
     * Returns 13, one per put in the static block, so valid positions are 0 to getWidgetsCount() -
     * 1.
     */
    public static int getWidgetsCount() {
        return WIDGET_WRAPPER.size();
    }

    // PATHS
    public static final String PATH_ENDPOINT_WATCH_BATTERY = "/watchbattery";
    /**
     * Suffixes rather than full paths. For example, the premium message goes to the feature path
     * followed by "/watchfacepremium".
     */
    public static final String PATH_ENDPOINT_PHONE_BATTERY = "/phonebattery";
    public static final String PATH_ENDPOINT_PHONE_END_UPDATE = "/watchfaceend";
    public static final String PATH_ENDPOINT_PHONE_WEATHER = "/phoneweather";
    public static final String PATH_ENDPOINT_PHONE_GO_PREMIUM = "/watchfacepremium";
    public static final String PATH_ENDPOINT_PHONE_GMAIL = "/phonegmail";
    public static final String PATH_ENDPOINT_PHONE_STEPS = "/phonestepscount";
    public static final String PATH_ENDPOINT_PHONE_CALORIES = "/phonecalories";
    public static final String PATH_ENDPOINT_PHONE_DISTANCE = "/phonedistance";
    public static final String PATH_ENDPOINT_PERMISSION = "/permission";

    // PLAY STORE
    public static final String PLAY_STORE_APP_URI = "market://details?id=fr.beldelin.wear.watch.";

    // INAPP
    public static final String SKU_BEER = "sku_beer";
    /**
     * In-app product ids. Each is passed as-is to BillingManager, so it has to match a product id
     * known to the billing service.
     */
    public static final String SKU_CANDY = "sku_candy";
    public static final String SKU_WINE = "sku_wine";
    public static final String SKU_CHEESE = "sku_cheese";

    public static final String SKU_WBEER = "sku_wbeer";
    public static final String SKU_WCANDY = "sku_wcandy";
    public static final String SKU_WWINE = "sku_wwine";
    public static final String SKU_WCHEESE = "sku_wcheese";

}
