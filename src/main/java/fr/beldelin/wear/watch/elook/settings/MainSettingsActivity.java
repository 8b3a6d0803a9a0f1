/*
 * Builds the main settings menu as a list of entries, each pairing a target activity with an icon
 * and a label. initializeElements clears mElements and refills it for one of three cases: a Wear 2
 * watch with mIsIphone set, a Wear 2 watch without it, and older watches. On Wear 2, premium
 * access is read once and only swaps the labels of the widget, shortcut and interactivity entries,
 * not which activities appear. isPremiumBased returns true, and the purchase key is assembled from
 * three constant parts.
 */
package fr.beldelin.wear.watch.elook.settings;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionCheckActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionRateActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionVersionActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionWFActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsOldColorActivity;

public class MainSettingsActivity extends AbstractMainSettingsActivity {

    @Override
    protected String getInAppPurchasePublicKey() {
        // The three parts are joined in the order 1, 2, 3 with no separator; reordering them would
        // produce a different string.
        return WatchFaceConfig.base64EncodedPublicKey1 + WatchFaceConfig.base64EncodedPublicKey2 + WatchFaceConfig.base64EncodedPublicKey3;
    }

    @Override
    protected void initializeElements() {
        // Initialisation des éléments en fonction de la version de montre
        mElements.clear();
        if (mIsWear2) {
            // Read once so that all three premium-dependent labels in one pass agree.
            boolean canAccessPremiumSettings = canAccessPremiumSettings();
            // The mIsIphone list has ten entries: it omits the refresh, units and companion check
            // entries that the other Wear 2 list has, and keeps the rest in the same order.
            if (mIsIphone) {
                mElements.add(new MainSettingsElement(SettingsDisplayActivity.class, R.drawable.config_colors, R.string.config_colors));
                // The background entry uses the premium label in both Wear 2 lists, unlike the
                // widget, shortcut and interactivity entries whose labels follow
                // canAccessPremiumSettings.
                mElements.add(new MainSettingsElement(SettingsBackgroundActivity.class, R.drawable.config_bg, R.string.config_background_prem));
                // Example: with premium access this entry is labelled config_widgets_prem, without
                // it config_widgets; either way it opens SettingsWidgetActivity.
                mElements.add(new MainSettingsElement(SettingsWidgetActivity.class, R.drawable.config_widgets, canAccessPremiumSettings ? R.string.config_widgets_prem : R.string.config_widgets));
                mElements.add(new MainSettingsElement(SettingsShortcutActivity.class, R.drawable.config_shortcuts, canAccessPremiumSettings ? R.string.config_shortcuts_prem : R.string.config_shortcuts));
                mElements.add(new MainSettingsElement(SettingsAmbientActivity.class, R.drawable.config_ambient, R.string.config_ambient));
                mElements.add(new MainSettingsElement(SettingsGeneralActivity.class, R.drawable.config_settings, R.string.config_general));
                mElements.add(new MainSettingsElement(SettingsInteractivityActivity.class, R.drawable.config_interactivity, canAccessPremiumSettings ? R.string.config_interactivity_prem : R.string.config_interactivity));
                mElements.add(new MainSettingsElement(CompagnionWFActivity.class, R.drawable.config_wf, R.string.config_wf));
                mElements.add(new MainSettingsElement(CompagnionRateActivity.class, R.drawable.config_rate, R.string.config_rate));
                mElements.add(new MainSettingsElement(CompagnionVersionActivity.class, R.drawable.config_version, R.string.config_version));
            } else {
                mElements.add(new MainSettingsElement(SettingsDisplayActivity.class, R.drawable.config_colors, R.string.config_colors));
                mElements.add(new MainSettingsElement(SettingsBackgroundActivity.class, R.drawable.config_bg, R.string.config_background_prem));
                mElements.add(new MainSettingsElement(SettingsWidgetActivity.class, R.drawable.config_widgets, canAccessPremiumSettings ? R.string.config_widgets_prem : R.string.config_widgets));
                mElements.add(new MainSettingsElement(SettingsShortcutActivity.class, R.drawable.config_shortcuts, canAccessPremiumSettings ? R.string.config_shortcuts_prem : R.string.config_shortcuts));
                mElements.add(new MainSettingsElement(SettingsRefreshActivity.class, R.drawable.config_refresh, R.string.config_refresh));
                mElements.add(new MainSettingsElement(SettingsUnitsActivity.class, R.drawable.config_units, R.string.config_units));
                mElements.add(new MainSettingsElement(SettingsAmbientActivity.class, R.drawable.config_ambient, R.string.config_ambient));
                mElements.add(new MainSettingsElement(SettingsGeneralActivity.class, R.drawable.config_settings, R.string.config_general));
                mElements.add(new MainSettingsElement(SettingsInteractivityActivity.class, R.drawable.config_interactivity, canAccessPremiumSettings ? R.string.config_interactivity_prem : R.string.config_interactivity));
                mElements.add(new MainSettingsElement(CompagnionCheckActivity.class, R.drawable.config_more, R.string.config_settings));
                mElements.add(new MainSettingsElement(CompagnionWFActivity.class, R.drawable.config_wf, R.string.config_wf));
                mElements.add(new MainSettingsElement(CompagnionRateActivity.class, R.drawable.config_rate, R.string.config_rate));
                mElements.add(new MainSettingsElement(CompagnionVersionActivity.class, R.drawable.config_version, R.string.config_version));
            }
        } else {
            // Older watches get three entries: the framework's older colour screen, the companion
            // check and the version screen, with no premium check at all.
            mElements.add(new MainSettingsElement(SettingsOldColorActivity.class, R.drawable.config_colors, R.string.config_colors));
            mElements.add(new MainSettingsElement(CompagnionCheckActivity.class, R.drawable.config_more, R.string.config_settings));
            mElements.add(new MainSettingsElement(CompagnionVersionActivity.class, R.drawable.config_version, R.string.config_version));
        }
    }

    @Override
    public boolean isPremiumBased() {
        // Returning true reports to the base settings activity that this face is premium based.
        return true;
    }
}
