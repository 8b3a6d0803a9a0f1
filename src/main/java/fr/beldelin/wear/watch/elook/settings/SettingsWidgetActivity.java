/*
 * Builds the widget settings screen, whose layout depends on whether the paired phone is flagged
 * as an iPhone. In that case, three row buttons each write the complication widget type into one
 * slot key (WIDGET_LEFT, WIDGET_CENTER or WIDGET_RIGHT) through WatchFaceUtil, then open the
 * system complication provider chooser for slot 0, 1 or 2. Otherwise the screen shows a help text,
 * a button that opens CompagnionCheckActivity, and three widget spinners on the same keys. Both
 * layouts end with the same tint, hide and battery switches before the list goes to setData.
 */
package fr.beldelin.wear.watch.elook.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceService;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.activity.CompagnionCheckActivity;
import fr.beldelin.wear.watch.frameworkwear.activity.ComplicationRequestActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsWidgetActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap dataMap) {
        List<ConfigData.ConfigItemType> elements = new ArrayList<>();

        // Held in final locals so the click listeners below write to the same config path and use
        // the same premium flag computed here.
        final String featurePath = AbstractWearApplication.getInstance().getFeaturePath();
        final boolean canAccessPremium = AbstractMainSettingsActivity.canAccessPremiumSettings();
        // Static flag on the main settings activity. When it is set, slot types are picked through
        // system complications instead of spinners.
        if (AbstractMainSettingsActivity.mIsIphone) {
            // The key written and the chooser id must stay paired: WIDGET_LEFT, labelled
            // widgetTop, goes with id 0. The write is issued before the chooser opens, and nothing
            // here reverts it if the chooser is cancelled.
            elements.add(new ConfigData.RowButtonConfigItem(canAccessPremium, "", dataMap, R.string.widgetTop, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final DataMap config = new DataMap();
                    config.putInt("WIDGET_LEFT", BaseConfig.WIDGET_TYPE_COMPLICATION);
                    WatchFaceUtil.overwriteKeysInConfigDataMap(SettingsWidgetActivity.this, featurePath, config, null);
                    startComplicationChooser(0);
                }
            }));
            // WIDGET_CENTER pairs with complication id 1.
            elements.add(new ConfigData.RowButtonConfigItem(canAccessPremium, "", dataMap, R.string.widgetCenter, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final DataMap config = new DataMap();
                    config.putInt("WIDGET_CENTER", BaseConfig.WIDGET_TYPE_COMPLICATION);
                    WatchFaceUtil.overwriteKeysInConfigDataMap(SettingsWidgetActivity.this, featurePath, config, null);
                    startComplicationChooser(1);
                }
            }));
            // WIDGET_RIGHT, labelled widgetBottom, pairs with complication id 2.
            elements.add(new ConfigData.RowButtonConfigItem(canAccessPremium, "", dataMap, R.string.widgetBottom, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final DataMap config = new DataMap();
                    config.putInt("WIDGET_RIGHT", BaseConfig.WIDGET_TYPE_COMPLICATION);
                    WatchFaceUtil.overwriteKeysInConfigDataMap(SettingsWidgetActivity.this, featurePath, config, null);
                    startComplicationChooser(2);
                }
            }));
        } else {
            elements.add(new ConfigData.HelperConfigItem("", dataMap, R.string.widgetsDesc2));
            // Takes no premium flag, unlike the other controls. It opens CompagnionCheckActivity,
            // which reports whether the phone app is installed.
            elements.add(new ConfigData.ButtonConfigItem("", dataMap, R.string.checkWidget, new View.OnClickListener() {
               @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(SettingsWidgetActivity.this, CompagnionCheckActivity.class);
                    startActivity(intent);
                }
            }));

            // The spinners use the same keys the iPhone branch writes, each with a different
            // BaseConfig widget constant (weather, water, week of year) and shared label and
            // drawable arrays.
            elements.add(new ConfigData.SpinnerConfigItem(canAccessPremium, "WIDGET_LEFT", dataMap, BaseConfig.WIDGET_TYPE_WEATHER, R.string.widgetTop, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
            elements.add(new ConfigData.SpinnerConfigItem(canAccessPremium, "WIDGET_CENTER", dataMap, BaseConfig.WIDGET_TYPE_WATER, R.string.widgetCenter, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
            elements.add(new ConfigData.SpinnerConfigItem(canAccessPremium, "WIDGET_RIGHT", dataMap, BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR, R.string.widgetBottom, R.array.widget_arrays, R.array.widget_drawable_arrays).asWidgetConfig());
            elements.add(new ConfigData.InnerHelperConfigItem("", dataMap, R.string.widgetComplicationDesc));
        }
        // These switches follow the branch-specific items in both layouts.
        elements.add(new ConfigData.SwitchConfigItem(canAccessPremium, "WIDGET_COMPLICATION_TINT", dataMap, 0, R.string.tintComplication));
        elements.add(new ConfigData.InnerHelperConfigItem("", dataMap, R.string.tintComplicationDesc));
        elements.add(new ConfigData.SwitchConfigItem(canAccessPremium, "WIDGET_COMPLICATION_HIDE", dataMap, 0, R.string.hideComplication));
        elements.add(new ConfigData.InnerHelperConfigItem("", dataMap, R.string.hideComplicationDesc));
        elements.add(new ConfigData.SwitchConfigItem(canAccessPremium, "WIDGET_HIDE_BATTERY_M", dataMap, 0, R.string.hideBattM));
        elements.add(new ConfigData.SwitchConfigItem(canAccessPremium, "WIDGET_HIDE_BATTERY_W", dataMap, 0, R.string.hideBattW));

        setData(elements);
    }

    /**
     * Opens the system provider chooser for this id on WatchFaceService with request code 1. The
     * same id selects the supported types from ComplicationRequestActivity, so slot and type list
     * stay paired.
     */
    private void startComplicationChooser(int complicationId) {
        startActivityForResult(
                ComplicationHelperActivity.createProviderChooserHelperIntent(
                        getApplicationContext(),
                        new ComponentName(getApplicationContext(), WatchFaceService.class),
                        complicationId,
                        ComplicationRequestActivity.getComplicationSupportedTypes(complicationId)),
                1);
    }
}
