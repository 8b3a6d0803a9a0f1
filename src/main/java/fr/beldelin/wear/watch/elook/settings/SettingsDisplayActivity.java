/*
 * Builds the colour and display settings screen: four colour pickers for BG_COLOR, ELEMENTS_COLOR,
 * DIGIT_TEXT_COLOR and WIDGETS_COLOR plus the SECOND_DOTS switch, all passing true as their first
 * argument. Each fallback colour is the same resource the engine writes as that key's default, so
 * the screen and the face show the same colour when a key is absent.
 */
package fr.beldelin.wear.watch.elook.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

public class SettingsDisplayActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> configData = new ArrayList<>();
        AbstractMainSettingsActivity.canAccessPremiumSettings();
        configData.add(new ConfigData.ColorConfigItem(true, "BG_COLOR", config, getResources().getColor(R.color.red400_color_widgets_border), R.array.color_main_array, R.string.dateSecColor));
        configData.add(new ConfigData.ColorConfigItem(true, "ELEMENTS_COLOR", config, getResources().getColor(R.color.amber100_color_needle), R.array.color_main_array, R.string.dayColor));
        configData.add(new ConfigData.ColorConfigItem(true, "DIGIT_TEXT_COLOR", config, getResources().getColor(R.color.white), R.array.color_main_array, R.string.timeColor));
        configData.add(new ConfigData.ColorConfigItem(true, "WIDGETS_COLOR", config, getResources().getColor(R.color.white), R.array.color_main_array, R.string.widgetsColor));
        configData.add(new ConfigData.SwitchConfigItem(true, "SECOND_DOTS", config, 1, R.string.secondDots));
        setData(configData);
    }

}
