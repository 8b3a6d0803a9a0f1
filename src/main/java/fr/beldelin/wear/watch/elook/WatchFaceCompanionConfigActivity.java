/*
 * Builds the companion settings screen for this watch face. setUpAllPickersImpl adds titled cards
 * in a fixed order and fills each one with pickers, each tied to a config key and fed the given
 * DataMap. Pickers that only apply to a real watch are added only when mForWatch is true.
 * onSwitchChange keeps the two background pickers mutually exclusive. The class also supplies the
 * billing key, the preset fragment and the ad and premium flags that the base activity asks for.
 */
package fr.beldelin.wear.watch.elook;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.AbstractWatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.maps.MapsActivity;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;

/**
 * Complete sets of pickers.
 *
 */
public class WatchFaceCompanionConfigActivity extends AbstractWatchFaceCompanionConfigActivity {

    @Override
    protected String getInAppPurchasePublicKey() {
        // The billing public key is stored as three constants in WatchFaceConfig and is returned
        // as their plain concatenation in the order 1, 2, 3. Reordering or dropping a part yields
        // a different key.
        return WatchFaceConfig.base64EncodedPublicKey1 + WatchFaceConfig.base64EncodedPublicKey2 + WatchFaceConfig.base64EncodedPublicKey3;
    }

    @Override
    protected AbstractPresetFragment getPresetFragmentInstance() {
        // A new PresetFragment is created on every call; nothing is cached here.
        return new PresetFragment();
    }

    /**
     * Cards appear in the order they are added. Each picker goes into the card most recently
     * returned by addCard, so moving a call moves that picker on screen.
     */
    @Override
    protected void setUpAllPickersImpl(final DataMap dataMap) {
        AbstractWatchFaceCompanionConfigActivity.CardContainer cardContainer = addCard(R.string.titleVisual, false, true);
        addColor(cardContainer, false, R.string.dateSecColor, R.array.color_main_array, "BG_COLOR", dataMap, R.color.red400_color_widgets_border);
        addColor(cardContainer, false, R.string.dayColor, R.array.color_main_array, "ELEMENTS_COLOR", dataMap, R.color.amber100_color_needle);
        addColor(cardContainer, false, R.string.timeColor, R.array.color_main_array, "DIGIT_TEXT_COLOR", dataMap, R.color.white);
        addColor(cardContainer, false, R.string.widgetsColor, R.array.color_main_array, "WIDGETS_COLOR", dataMap, R.color.white);
        // The second-dots switch is skipped when mForWatch is false, so the phone-side screen does
        // not show it.
        if (mForWatch) {
            addSwitch(cardContainer, false, R.string.secondDots, "SECOND_DOTS", dataMap, 1);
        }
        cardContainer = addCard(R.string.titleBackground, false, true);
        addColor(cardContainer, false, R.string.bgBlendColor, R.string.blendDesc, R.array.color_background_blend, "BG_BLEND_COLOR", dataMap, R.color.red400_color_widgets_border);
        // BACKGROUND_SW chooses between BACKGROUND_COL, a colour picker, and BACKGROUND_IDX, a
        // thumbnail picker over bg_arrays. Both pickers are always added, and onSwitchChange hides
        // one of them.
        addSwitch(cardContainer, true, R.string.backgroundSwitch, "BACKGROUND_SW", dataMap, 0);
        addColor(cardContainer, true, R.string.backgroundIdx, R.array.color_main_array, "BACKGROUND_COL", dataMap, R.color.black);
        forceNoSeparator(cardContainer);
        addThumb(cardContainer, true, R.string.backgroundIdx, R.array.bg_arrays, "BACKGROUND_IDX", dataMap, 1);
        // This call must come after the switch and both background pickers are added, because
        // onSwitchChange looks up all three by key. It sets the initial visibility to match the
        // loaded switch state without waiting for the user to toggle it.
        onSwitchChange("BACKGROUND_SW");
        cardContainer = addCard(R.string.titleWidgets, true, true);
        if (mForWatch) {
            addWidgetSpinner(cardContainer, true, R.string.widgetTop, R.array.widget_arrays, true, "WIDGET_LEFT", dataMap, BaseConfig.WIDGET_TYPE_WEATHER);
            addWidgetSpinner(cardContainer, true, R.string.widgetCenter, R.array.widget_arrays, true, "WIDGET_CENTER", dataMap, BaseConfig.WIDGET_TYPE_WATER);
            addWidgetSpinner(cardContainer, true, R.string.widgetBottom, R.array.widget_arrays, true, "WIDGET_RIGHT", dataMap, BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR);
            addInfo(cardContainer, R.string.moreData, R.string.moreDataSmall, R.string.moreDataDesc);
            addFitConnection(cardContainer);
            addSwitch(cardContainer, true, R.string.tintComplication, R.string.tintComplicationDesc, "WIDGET_COMPLICATION_TINT", dataMap, 0);
            addSwitch(cardContainer, true, R.string.hideComplication, R.string.hideComplicationDesc, "WIDGET_COMPLICATION_HIDE", dataMap, 0);
        }
        // These two battery switches sit outside the mForWatch block, so they appear in the
        // widgets card in both modes.
        addSwitch(cardContainer, true, R.string.hideBattW, "WIDGET_HIDE_BATTERY_W", dataMap, 0);
        addSwitch(cardContainer, true, R.string.hideBattM, "WIDGET_HIDE_BATTERY_M", dataMap, 0);
        addBackgroundRestriction(cardContainer);
        cardContainer = addCard(R.string.titleShortcuts, true, true);
        if (mForWatch) {
            addDescriptor(cardContainer, R.string.shortcutsDesc);
            addSpinner(cardContainer, true, R.string.shortcutTLeft, R.array.shortcut_arrays, "SHORTCUT_TLEFT", dataMap, BaseConfig.SHORTCUT_FLASHLIGHT);
            addSpinner(cardContainer, true, R.string.shortcutTRight, R.array.shortcut_arrays, "SHORTCUT_TRIGHT", dataMap, BaseConfig.SHORTCUT_TIMER);
            addSpinner(cardContainer, true, R.string.shortcutBLeft, R.array.shortcut_arrays, "SHORTCUT_BLEFT", dataMap, BaseConfig.SHORTCUT_DESKCLOCK);
            addSpinner(cardContainer, true, R.string.shortcutBRight, R.array.shortcut_arrays, "SHORTCUT_BRIGHT", dataMap, BaseConfig.SHORTCUT_STOPWATCH);
        }
        // SHORTCUT_HIDE is shown in both modes, even though the four shortcut spinners above it
        // are watch-only.
        addSwitch(cardContainer, true, R.string.hideShortcut, R.string.hideShortcutDesc, "SHORTCUT_HIDE", dataMap, 0);

        cardContainer = addCard(R.string.titleRefresh, true);
        addSpinner(cardContainer, false, R.string.weatherRefresh, R.array.weatherRefresh_arrays, "WEATHER_REFRESH", dataMap, 1);
        if (mForWatch) {
            addSpinner(cardContainer, false, R.string.heartRefresh, R.array.heartRefresh_arrays, "HEART_REFRESH", dataMap, 1);
        }

        cardContainer = addCard(R.string.titleUnits, true);
        addSpinner(cardContainer, false, R.string.weatherUnit, R.array.weatherUnit_arrays, "WEATHER_UNIT", dataMap, 0);
        // Everything from the distance unit through the whole ambient card is watch-only, so on
        // the phone side the units card holds only the weather unit.
        if (mForWatch) {
            addSpinner(cardContainer, false, R.string.distanceUnit, R.array.distanceUnit_arrays, "DISTANCE_UNIT", dataMap, 0);



            // Ambient section
            cardContainer = addCard(R.string.titleAmbient, true);
            addSpinner(cardContainer, true, R.string.ambientFull, R.string.ambientFullDesc, R.array.ambientFull_arrays, "AMBIENT_FULL", dataMap, 0);
            addColor(cardContainer, false, R.string.ambientColor, R.string.ambientColorDesc, R.array.color_ambient_array, "AMBIENT_LUMINOSITY", dataMap, R.color.white);
            addSwitch(cardContainer, false, R.string.ambientDeco, "AMBIENT_DECO", dataMap, 1);
            addSwitch(cardContainer, false, R.string.digitalamb, "DIGITALAMB", dataMap, 1);
            addSwitch(cardContainer, false, R.string.batteryamb, "BATTERYAMB", dataMap, 1);
            addSwitch(cardContainer, false, R.string.dateamb, "DATEAMB", dataMap, 1);
            addSwitch(cardContainer, false, R.string.ambientProtect, R.string.ambientProtectDesc, "BURNPROTECT", dataMap, 0);
            addSwitch(cardContainer, true, R.string.ambientKeep, R.string.ambientKeepDesc, "AMBIENT_KEEP", dataMap, 0);
        }
        cardContainer = addCard(R.string.titleWeather, true);
        // Unlike most pickers here, this switch and the provider spinner below take no DataMap.
        // The button starts MapsActivity using the clicked view's context.
        addSwitchForButton(cardContainer, true, R.string.position, R.string.positionDesc, "WEATHER_POSITION_MANUAL", 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MapsActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        addPrefSpinner(cardContainer, false, R.string.weatherProviderTitle, R.string.weatherProviderDesc, R.array.wprovider_arrays, "WEATHER_PROVIDER", 0);
        addUpdateWeatherNowButton(cardContainer);


        cardContainer = addCard(R.string.titleGeneral, true);
        addSyncPremium(cardContainer);
        // The timezone choices come from a TimezonePopulateRunnable rather than from an array
        // resource.
        addSpinner(cardContainer, true, R.string.timezone, new TimezonePopulateRunnable(), "TIMEZONE", dataMap, 0);
        // R.string.app_name_wf is passed in the position where the other pickers pass their
        // initial value.
        addEditText(cardContainer, true, R.string.driverName, "DRIVER_NAME", dataMap, R.string.app_name_wf);
        addSwitch(cardContainer, false, R.string.brandName, "BRAND_NAME", dataMap, 1);
        addSwitch(cardContainer, false, R.string.dateForcedUS, "FORCED_US_DATE", dataMap, 0);
        addSwitch(cardContainer, false, R.string.smalldate, "SMALL_DATE", dataMap, 0);
        addSwitch(cardContainer, false, R.string.twelveMode, "TWELVE_MODE", dataMap, 0);
        addSwitch(cardContainer, false, R.string.leadingZero, "LEADING_ZERO", dataMap, 0);

        if (mForWatch) {
            addSpinner(cardContainer, false, R.string.screenOn, R.string.screenOnDesc, R.array.screenOn_arrays, "SCREEN_ON_DURATION", dataMap, 0);
            addSwitch(cardContainer, false, R.string.vibrateBlueTooth, "VIBRATE_BLUETOOTH", dataMap, 0);
            addSwitch(cardContainer, false, R.string.vibrate, "VIBRATE", dataMap, 0);
            // forceNoSeparator is placed between the vibrate switch and the VIBRATE_FROM to
            // VIBRATE_TO hour selector, as it is between the two background pickers.
            forceNoSeparator(cardContainer);
            // Both ends of the vibration hour range are given 0.
            addHoursSelector(cardContainer, "VIBRATE_FROM", "VIBRATE_TO", dataMap, 0, 0);
            addSwitch(cardContainer, false, R.string.lefty, "LEFTY", dataMap, 0);
            addSwitch(cardContainer, false, R.string.bigCard, "BIG_CARD", dataMap, 0);
            addSwitch(cardContainer, false, R.string.transCard, "TRANSLUCENT_CARD", dataMap, 0);
            addSwitch(cardContainer, false, R.string.hideAmbCard, "AMBIENT_HIDDEN_CARD", dataMap, 0);

            cardContainer = addCard(R.string.titleInteractiv, true, true);
            addDescriptor(cardContainer, R.string.interactivDesc);
            addSpinner(cardContainer, true, R.string.interactivWidget, R.array.interactivity_arrays, "INTERACTIV_MODE", dataMap, 2);
            addSwitch(cardContainer, true, R.string.touchAreas, "TOUCH_AREAS", dataMap, 0);
            addSwitch(cardContainer, true, R.string.locker, R.string.lockerDesc, "LOCKER", dataMap, 0);
        }

        // The base class setup runs last, after every card of this face has been added.
        super.setUpAllPickersImpl(dataMap);
    }

    /**
     * Only BACKGROUND_SW is handled; any other key does nothing. When the switch is checked, the
     * colour picker is shown and the thumbnail picker is set to GONE; otherwise the reverse, so
     * exactly one of them is visible. If mMapSwitchs has no entry for the key, visibility is left
     * as it was.
     */
    @Override
    protected void onSwitchChange(String key) {
        if(key.equals("BACKGROUND_SW")) {
            SwitchCompat switchCompat = mMapSwitchs.get(key);
            if(switchCompat != null) {
                if(switchCompat.isChecked()) {
                    getViewFromConfigKey("BACKGROUND_COL").setVisibility(View.VISIBLE);
                    getViewFromConfigKey("BACKGROUND_IDX").setVisibility(View.GONE);
                } else {
                    getViewFromConfigKey("BACKGROUND_COL").setVisibility(View.GONE);
                    getViewFromConfigKey("BACKGROUND_IDX").setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * This flag and isPremiumBased both return a constant true for this face.
     */
    @Override
    public boolean isAdBased() {
        return true;
    }

    @Override
    public boolean isPremiumBased() {
        return true;
    }

}
