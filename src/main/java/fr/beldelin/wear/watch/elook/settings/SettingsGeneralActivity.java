/*
 * Builds the general settings screen, including a timezone spinner whose choices are prepared once
 * in onCreate. That list starts with a fixed first label and then has one display string per zone
 * id from the timezones resource, in resource order. Timezone and driver name take
 * canAccessPremiumSettings as their first argument; the other switches and the screen-on spinner
 * pass true.
 */
package fr.beldelin.wear.watch.elook.settings;

import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;
import java.util.TimeZone;

public class SettingsGeneralActivity extends AbstractSettingsActivity {
    /**
     * Filled in onCreate and read by onFetched, so onFetched relies on onCreate having run first.
     */
    private ArrayList<String> mTzArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] tzs = getResources().getStringArray(R.array.timezones);
        mTzArray = new ArrayList<>();
        // Position 0 is the timezone1 string, not a zone, so spinner positions are offset by one
        // from the resource array: position 3 shows tzs[2].
        mTzArray.add(getResources().getString(R.string.timezone1));
        for (int i =0; i < tzs.length; i++) {
            // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown
            // entry still yields a label rather than failing.
            TimeZone tz = TimeZone.getTimeZone(tzs[i]);
            mTzArray.add(Utils.displayTimeZone(tz));
        }
    }

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> configData = new ArrayList<>();
        boolean canAccessPremiumSettings = AbstractMainSettingsActivity.canAccessPremiumSettings();
        configData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "TIMEZONE", config, 0, R.string.timezone, mTzArray, -1));
        // The driver name field falls back to the app_name_wf string when no value is set.
        configData.add(new ConfigData.EditConfigItem(canAccessPremiumSettings, "DRIVER_NAME", config, R.string.driverName, getResources().getString(R.string.app_name_wf)));
        configData.add(new ConfigData.SwitchConfigItem(true, "BRAND_NAME", config, 1, R.string.brandName));
        configData.add(new ConfigData.SpinnerConfigItem(true, "SCREEN_ON_DURATION", config, 0, R.string.screenOn, R.array.screenOn_arrays, -1));
        configData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.screenOnDesc));
        configData.add(new ConfigData.SwitchConfigItem(true, "FORCED_US_DATE", config, 0, R.string.dateForcedUS));
        configData.add(new ConfigData.SwitchConfigItem(true, "SMALL_DATE", config, 0, R.string.smalldate));
        configData.add(new ConfigData.SwitchConfigItem(true, "TWELVE_MODE", config, 0, R.string.twelveMode));
        configData.add(new ConfigData.SwitchConfigItem(true, "LEADING_ZERO", config, 0, R.string.leadingZero));
        configData.add(new ConfigData.SwitchConfigItem(true, "VIBRATE_BLUETOOTH", config, 0, R.string.vibrateBlueTooth));
        configData.add(new ConfigData.SwitchConfigItem(true, "VIBRATE", config, 0, R.string.vibrate));
        configData.add(new ConfigData.SwitchConfigItem(true, "LEFTY", config, 0, R.string.lefty));
        setData(configData);
    }

}
