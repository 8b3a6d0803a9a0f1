/*
 * Maps a tap on a watch-face widget to an action, based on mType. It either launches another app's
 * activity through the inherited executeShortcut or opens one of the framework's own battery,
 * email or liquid screens. Those local screens get their data from the bridge (mBridge) given to
 * the constructor, either as its raw value or as the string form of getData(). isWear2 and
 * isSamsung are recomputed on every tap and select a brand-specific target where one exists.
 */
package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkwear.activity.BatteryActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.EmailsActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.LiquidActivity;

/**
 * Widget for Wear
 */
public class InteractiveAreaWidgetWear extends InteractiveAreaWidget {

    public InteractiveAreaWidgetWear(Context context, IInteractiveAreaUser bridge, String id, int initialType, PathGiver pathGiver) {
        super(context, bridge, id, initialType, pathGiver);
    }

    @Override
    public void executeInteractivity() {

        boolean isWear2=Build.VERSION.SDK_INT>=Build.VERSION_CODES.N;
        boolean isSamsung = Build.BRAND.toLowerCase().contains("samsung");

        switch (mType) {
            case BaseConfig.WIDGET_TYPE_WEATHER:
                if(isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.watch.weather",
                            "com.samsung.android.watch.weather.ui.WeatherActivity");
                }
                else {
                    executeShortcut("com.google.android.wearable.app", "com.google.android.clockwork.home.weather.WeatherActivity",
                            "com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.binaries.clockwork.weather.WeatherActivity2",
                            "com.google.android.wearable.app", "com.google.android.clockwork.home.search.apps.weather.WeatherActivity");
                }
                break;

            case BaseConfig.WIDGET_TYPE_MOBILE:
                // When the phone battery is configured as hidden, the tap does nothing; the watch
                // case below follows the same rule with getHideBattW.
                if(mConfig.getHideBattM())
                    return;
                startBatteryActivity(BatteryActivity.BATTERY_SCREEN_MOBILE);
                break;

            case BaseConfig.WIDGET_TYPE_WATCH:
                if(mConfig.getHideBattW())
                    return;
                startBatteryActivity(BatteryActivity.BATTERY_SCREEN_WATCH);
                break;

            case BaseConfig.WIDGET_TYPE_GMAIL:
                startEmailActivity();
                break;

            // Runner, calories and distance share one target: two package/activity pairs from the
            // fitness app, handed to executeShortcut.
            case BaseConfig.WIDGET_TYPE_RUNNER:
            case BaseConfig.WIDGET_TYPE_CALORIES:
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                executeShortcut("com.google.android.apps.fitness", "com.google.android.wearable.fitness.summary.SummaryActivity",
                        "com.google.android.apps.fitness", "com.google.android.wearable.fitness.passive.ui.PassiveActivity");
                break;

            case BaseConfig.WIDGET_TYPE_HEART:
                //HeartRateActivity
                if(isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.wear.shealth",
                            "com.samsung.android.wear.shealth.app.heartrate.view.HeartRateActivity");
                }
                else {
                    // Without the brand-specific health app, the heart widget falls back to the
                    // same fitness pairs used by the runner widgets.
                    executeShortcut("com.google.android.apps.fitness", "com.google.android.wearable.fitness.summary.SummaryActivity",
                            "com.google.android.apps.fitness", "com.google.android.wearable.fitness.passive.ui.PassiveActivity");
                }
                break;

            case BaseConfig.WIDGET_TYPE_COFFEE:
                startLiquidActivity("COFFEE");
                break;

            case BaseConfig.WIDGET_TYPE_WATER:
                startLiquidActivity("WATER");
                break;

            case BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR:
                if(isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.calendar",
                            "com.samsung.android.app.calendar.view.daily.DailyActivity");
                }
                else {
                    executeShortcut("com.google.android.wearable.app", "com.google.android.clockwork.home.calendar.AgendaActivity");
                }
                break;

            // Any other widget type does nothing on tap.
            default:
                break;

        }
    }

    /**
     * Opens the liquid screen with the liquid name and the bridge's current value. That value must
     * be an Integer, or the cast throws ClassCastException.
     */
    private void startLiquidActivity(String liquid) {
        Intent intent = new Intent(mContext, LiquidActivity.class);
        intent.putExtra("LIQUID_CHANGE_DATA", liquid);
        intent.putExtra("LIQUID_CHANGE_VALUE", (Integer) mBridge.get());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void startEmailActivity() {
        Intent intent = new Intent(mContext, EmailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The detail is the string form of the bridge data, so getData() must not return null
        // here.
        intent.putExtra("screenDetail", mBridge.getData().toString());
        mContext.startActivity(intent);
    }

    /**
     * type is BATTERY_SCREEN_MOBILE or BATTERY_SCREEN_WATCH, as chosen in executeInteractivity.
     * The screenDetail extra carries the bridge data, just as it does for the email screen.
     */
    private void startBatteryActivity(int type) {
        Intent intent = new Intent(mContext, BatteryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screenType", type);
        intent.putExtra("screenDetail", mBridge.getData().toString());
        mContext.startActivity(intent);
    }
}
