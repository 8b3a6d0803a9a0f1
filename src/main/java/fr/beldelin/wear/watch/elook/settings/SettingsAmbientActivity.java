/*
 * Builds the ambient-mode settings screen each time config is fetched: it lists ambient items with
 * their config keys and defaults, places helper text after several of them, and hands the list to
 * setData. The full-ambient spinner and the AMBIENT_KEEP switch take canAccessPremiumSettings as
 * their first argument, while every other item passes true.
 */
package fr.beldelin.wear.watch.elook.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

public class SettingsAmbientActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> configData = new ArrayList<>();
        boolean canAccessPremiumSettings = AbstractMainSettingsActivity.canAccessPremiumSettings();
        configData.add(new ConfigData.SpinnerConfigItem(canAccessPremiumSettings, "AMBIENT_FULL", config, 0, R.string.ambientFull, R.array.ambientFull_arrays, -1));
        configData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientFullDesc));
        // AMBIENT_LUMINOSITY's default argument is -1, rather than a resource colour as in the
        // other screens' colour items.
        configData.add(new ConfigData.ColorConfigItem(true
                , "AMBIENT_LUMINOSITY", config, -1, R.array.color_ambient_array, R.string.ambientColor));
        configData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientColorDesc));
        // The four per-element ambient switches default to 1, while BURNPROTECT and AMBIENT_KEEP
        // default to 0; each helper item sits right after the control whose description it shows,
        // so list order matters.
        configData.add(new ConfigData.SwitchConfigItem(true, "AMBIENT_DECO", config, 1, R.string.ambientDeco));
        configData.add(new ConfigData.SwitchConfigItem(true, "DIGITALAMB", config, 1, R.string.digitalamb));
        configData.add(new ConfigData.SwitchConfigItem(true, "BATTERYAMB", config, 1, R.string.batteryamb));
        configData.add(new ConfigData.SwitchConfigItem(true, "DATEAMB", config, 1, R.string.dateamb));
        configData.add(new ConfigData.SwitchConfigItem(true, "BURNPROTECT", config, 0, R.string.ambientProtect));
        configData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientProtectDesc));
        configData.add(new ConfigData.SwitchConfigItem(canAccessPremiumSettings, "AMBIENT_KEEP", config, 0, R.string.ambientKeep));
        configData.add(new ConfigData.InnerHelperConfigItem("", config, R.string.ambientKeepDesc));
        setData(configData);
    }

}
