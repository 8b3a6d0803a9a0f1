/*
 * Builds the shortcut settings screen with one spinner for each corner key (SHORTCUT_TLEFT,
 * SHORTCUT_TRIGHT, SHORTCUT_BLEFT, SHORTCUT_BRIGHT), a SHORTCUT_HIDE switch and its helper text.
 * All four spinners share the same label and drawable arrays. Every editable item takes the same
 * premium flag, read once, and the ordered list goes to setData.
 */
package fr.beldelin.wear.watch.elook.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;
import java.util.List;

public class SettingsShortcutActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(DataMap dataMap) {
        List<ConfigData.ConfigItemType> elements = new ArrayList<>();

        elements.add(new ConfigData.HelperConfigItem("", dataMap, R.string.shortcutsDesc));
        final boolean canAccessPremium = AbstractMainSettingsActivity.canAccessPremiumSettings();
        // Each corner passes a different BaseConfig shortcut constant in the same argument slot:
        // flashlight, timer, desk clock and stopwatch. This gives the four corners distinct values
        // where the other spinners pass plain integers.
        elements.add(new ConfigData.SpinnerConfigItem(canAccessPremium, "SHORTCUT_TLEFT", dataMap, BaseConfig.SHORTCUT_FLASHLIGHT, R.string.shortcutTLeft,
                R.array.shortcut_arrays, R.array.shortcut_drawable_arrays));
        elements.add(new ConfigData.SpinnerConfigItem(canAccessPremium, "SHORTCUT_TRIGHT", dataMap, BaseConfig.SHORTCUT_TIMER, R.string.shortcutTRight,
                R.array.shortcut_arrays, R.array.shortcut_drawable_arrays));
        elements.add(new ConfigData.SpinnerConfigItem(canAccessPremium, "SHORTCUT_BLEFT", dataMap, BaseConfig.SHORTCUT_DESKCLOCK, R.string.shortcutBLeft,
                R.array.shortcut_arrays, R.array.shortcut_drawable_arrays));
        elements.add(new ConfigData.SpinnerConfigItem(canAccessPremium, "SHORTCUT_BRIGHT", dataMap, BaseConfig.SHORTCUT_STOPWATCH, R.string.shortcutBRight,
                R.array.shortcut_arrays, R.array.shortcut_drawable_arrays));

        elements.add(new ConfigData.SwitchConfigItem(canAccessPremium, "SHORTCUT_HIDE", dataMap, 0, R.string.hideShortcut));
        elements.add(new ConfigData.InnerHelperConfigItem("", dataMap, R.string.hideShortcutDesc));

        setData(elements);
    }
}
