/*
 * Builds the units settings screen with WEATHER_UNIT and DISTANCE_UNIT spinners, each bound to the
 * fetched config map and shown through setData.
 */
package fr.beldelin.wear.watch.elook.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;
import java.util.List;

public class SettingsUnitsActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap dataMap) {
        List<ConfigData.ConfigItemType> elements = new ArrayList<>();

        // Unlike the interactivity and shortcut screens, these spinners pass true instead of the
        // premium check, and -1 for the drawable array.
        elements.add(new ConfigData.SpinnerConfigItem(true, "WEATHER_UNIT", dataMap,0, R.string.weatherUnit, R.array.weatherUnit_arrays, -1));
        elements.add(new ConfigData.SpinnerConfigItem(true, "DISTANCE_UNIT", dataMap,0, R.string.distanceUnit, R.array.distanceUnit_arrays, -1));

        setData(elements);
    }
}
