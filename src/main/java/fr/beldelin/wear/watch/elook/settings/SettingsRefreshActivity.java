/*
 * Builds the refresh-rate settings screen with two spinners, HEART_REFRESH and WEATHER_REFRESH,
 * each bound to the fetched config map and passed to setData.
 */
package fr.beldelin.wear.watch.elook.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;
import java.util.List;

public class SettingsRefreshActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap dataMap) {
        List<ConfigData.ConfigItemType> elements = new ArrayList<>();

        // Both spinners pass true where other screens pass the premium check, and -1 where
        // shortcut and widget spinners pass a drawable array.
        elements.add(new ConfigData.SpinnerConfigItem(true, "HEART_REFRESH", dataMap,2, R.string.heartRefresh, R.array.heartRefresh_arrays, -1));
        elements.add(new ConfigData.SpinnerConfigItem(true, "WEATHER_REFRESH", dataMap,1, R.string.weatherRefresh, R.array.weatherRefresh_arrays, -1));

        setData(elements);
    }
}
