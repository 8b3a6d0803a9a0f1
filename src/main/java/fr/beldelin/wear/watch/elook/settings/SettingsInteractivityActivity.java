/*
 * Builds the interactivity settings screen from the fetched config map: a description, a spinner
 * for INTERACTIV_MODE, switches for TOUCH_AREAS and LOCKER, and a helper text after the locker
 * switch. The ordered list then goes to setData.
 */
package fr.beldelin.wear.watch.elook.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;
import java.util.List;

public class SettingsInteractivityActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap dataMap) {
        List<ConfigData.ConfigItemType> elements = new ArrayList<>();

        elements.add(new ConfigData.HelperConfigItem("", dataMap, R.string.interactivDesc));
        // Read once and passed to all three editable items, so they all follow the same premium
        // check.
        final boolean canAccessPremium = AbstractMainSettingsActivity.canAccessPremiumSettings();
        elements.add(new ConfigData.SpinnerConfigItem(canAccessPremium,"INTERACTIV_MODE", dataMap,2, R.string.interactivWidget, R.array.interactivity_arrays, -1));
        elements.add(new ConfigData.SwitchConfigItem(canAccessPremium,"TOUCH_AREAS", dataMap,0,R.string.touchAreas));
        elements.add(new ConfigData.SwitchConfigItem(canAccessPremium,"LOCKER", dataMap,0,R.string.locker));
        // Placed right after the LOCKER switch in list order, since its text describes that
        // switch.
        elements.add(new ConfigData.InnerHelperConfigItem("", dataMap, R.string.lockerDesc));

        setData(elements);
    }
}
