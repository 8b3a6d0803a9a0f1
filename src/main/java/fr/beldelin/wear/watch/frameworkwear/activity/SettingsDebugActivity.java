package fr.beldelin.wear.watch.frameworkwear.activity;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug entry of the main settings menu: the log lines that {@link Logger} keeps, newest last.
 */
public class SettingsDebugActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap config) {
        List<ConfigData.ConfigItemType> elements = new ArrayList<>();
        if (Logger.logStack != null) {
            for (String line : Logger.logStack) {
                elements.add(new ConfigData.LogConfigItem(line));
            }
        }
        setData(elements);
    }
}
