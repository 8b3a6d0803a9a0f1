/*
 * Builds the background settings screen and rebuilds it when the BACKGROUND_SW switch changes, so
 * only one background control is shown at a time. With the switch at 0, or no config, a spinner
 * sets BACKGROUND_IDX from image arrays; otherwise a colour picker sets BACKGROUND_COL.
 */
package fr.beldelin.wear.watch.elook.settings;

import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

public class SettingsBackgroundActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> configData = new ArrayList<>();
        boolean canAccessPremiumSettings = AbstractMainSettingsActivity.canAccessPremiumSettings();
        configData.add(new ConfigData.ColorConfigItem(true, "BG_BLEND_COLOR", config, getResources().getColor(R.color.red400_color_widgets_border), R.array.color_background_blend, R.string.bgBlendColor));
        configData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.blendDesc));
        configData.add(new ConfigData.SwitchConfigItem(canAccessPremiumSettings, "BACKGROUND_SW", config, 0, R.string.backgroundSwitch));
        // A null config counts as switch off, matching the default 0 used by the switch item and
        // by the engine. Example: BACKGROUND_SW 1 shows the BACKGROUND_COL picker, with
        // Color.BLACK as its default.
        if (config == null || config.getInt("BACKGROUND_SW", 0) == 0) {
            configData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "BACKGROUND_IDX", config, 1, R.string.backgroundIdx, R.array.bg_str_arrays, R.array.bg_arrays));
        } else {
            configData.add(new ConfigData.ColorConfigItem(canAccessPremiumSettings, "BACKGROUND_COL", config, Color.BLACK, R.array.color_main_array, R.string.backgroundIdx));
        }
        setData(configData);
    }

    @Override
    protected void onSwitchChange(String key, DataMap config) {
        // Other switch keys leave the list untouched; for BACKGROUND_SW the whole list is rebuilt
        // from the passed config so the swapped control appears.
        if (!key.equals("BACKGROUND_SW")) {
            return;
        }
        onFetched(config);
    }

}
