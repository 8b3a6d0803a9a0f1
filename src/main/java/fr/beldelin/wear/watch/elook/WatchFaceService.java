/*
 * Runs the watch face: the service hands out an Engine whose creation builds a
 * WatchFacePainterWear and then registers that painter's battery, widget, shortcut and locker
 * areas with the engine. The engine also adds its own config defaults on top of the base ones and,
 * when mIsIphone is set, gives the centre dial a default system complication. Both of those branch
 * on mIsIphone, so the centre widget defaults to the complication type exactly when the
 * centre-dial provider is set.
 */
package fr.beldelin.wear.watch.elook;

import android.graphics.Color;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkwear.service.AbstractWatchFaceService;

public class WatchFaceService extends AbstractWatchFaceService {

	@Override
	public WatchFaceService.Engine onCreateEngine() {
		return new Engine();
	}

	public class Engine extends AbstractWatchFaceService.AbstractEngine {

		@Override
		public void onCreate(SurfaceHolder holder) {
			// The registrations below read mPainter, so they follow the base setup; the cast holds
			// because createPainter returns a WatchFacePainterWear, which is a WatchFacePainter
			// subclass.
			super.onCreate(holder);
            WatchFacePainter painter = (WatchFacePainter) mPainter;
            addInteractiveArea(painter.mWBatteryWatch);
            addInteractiveArea(painter.mWBatteryMobile);
            addWidgetInteractiveArea(painter.mWidgetLeft);
            addWidgetInteractiveArea(painter.mWidgetCenter);
            addWidgetInteractiveArea(painter.mWidgetRight);
            addShortcutInteractiveArea(painter.mShortcutBLeft);
            addShortcutInteractiveArea(painter.mShortcutBRight);
            addShortcutInteractiveArea(painter.mShortcutTRight);
            addShortcutInteractiveArea(painter.mShortcutTLeft);
            addLocker(painter.mLocker);
		}

        @Override
        protected AbstractWatchFacePainter createPainter() {
            // The engine itself is passed as the interactive-area user, together with its path
            // giver and config, so the painter's areas are created with this engine as their user.
            return new WatchFacePainterWear(WatchFaceService.this.getBaseContext(), this, mPathGiver, mConfig);
        }

        @Override
        protected void initializeComplications() {
            super.initializeComplications();
            // Only when mIsIphone is set does the centre dial get a default system provider, here
            // with provider argument 4 and the short-text data type.
            if (mIsIphone) {
                setDefaultSystemComplicationProvider(WatchFacePainter.CENTER_DIAL_COMPLICATION, 4, ComplicationData.TYPE_SHORT_TEXT);
            }
        }

        @Override
        protected void setDefaultValuesForMissingConfigKeys(DataMap config) {
            // Base defaults are applied first, then this face's own keys with their defaults.
            super.setDefaultValuesForMissingConfigKeys(config);
            addIntKeyIfMissing(config, "WIDGET_LEFT", BaseConfig.WIDGET_TYPE_WEATHER);
            // The centre widget default depends on mIsIphone: the complication widget type when
            // set, matching the centre-dial provider chosen in initializeComplications, otherwise
            // the water type.
            addIntKeyIfMissing(config, "WIDGET_CENTER", mIsIphone ? BaseConfig.WIDGET_TYPE_COMPLICATION : BaseConfig.WIDGET_TYPE_WATER);
            addIntKeyIfMissing(config, "WIDGET_RIGHT", BaseConfig.WIDGET_TYPE_WEEK_OF_YEAR);
            addIntKeyIfMissing(config, "SHORTCUT_BLEFT", BaseConfig.SHORTCUT_DESKCLOCK);
            addIntKeyIfMissing(config, "SHORTCUT_BRIGHT", BaseConfig.SHORTCUT_STOPWATCH);
            addIntKeyIfMissing(config, "SHORTCUT_TLEFT", BaseConfig.SHORTCUT_FLASHLIGHT);
            addIntKeyIfMissing(config, "SHORTCUT_TRIGHT", BaseConfig.SHORTCUT_TIMER);
            addIntKeyIfMissing(config, "BACKGROUND_SW", 0);
            addIntKeyIfMissing(config, "BACKGROUND_COL", Color.BLACK);
            addIntKeyIfMissing(config, "BACKGROUND_IDX", 1);
            // Colour defaults come from app resources and match the fallbacks the settings screens
            // pass for the same keys; for example BG_COLOR and BG_BLEND_COLOR both use
            // red400_color_widgets_border here and in SettingsDisplayActivity and
            // SettingsBackgroundActivity.
            addIntKeyIfMissing(config, "ELEMENTS_COLOR", getResources().getColor(R.color.amber100_color_needle));
            addIntKeyIfMissing(config, "BG_COLOR", getResources().getColor(R.color.red400_color_widgets_border));
            addIntKeyIfMissing(config, "BG_BLEND_COLOR", getResources().getColor(R.color.red400_color_widgets_border));
            addIntKeyIfMissing(config, "DIGIT_TEXT_COLOR", getResources().getColor(R.color.white));
            addIntKeyIfMissing(config, "WIDGETS_COLOR", getResources().getColor(R.color.white));
        }
	}

}
