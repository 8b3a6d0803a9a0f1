package fr.beldelin.wear.watch.elook;

import android.graphics.Color;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.frameworkwear.service.AbstractWatchFaceService;

public class WatchFaceService extends AbstractWatchFaceService {

	@Override
	public WatchFaceService.Engine onCreateEngine() {
		return new Engine();
	}

	public class Engine extends AbstractWatchFaceService.AbstractEngine {

		@Override
		public void onCreate(SurfaceHolder holder) {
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
            return new WatchFacePainterWear(WatchFaceService.this.getBaseContext(), this, mPathGiver, mConfig);
        }

        @Override
        protected void initializeComplications() {
            super.initializeComplications();
            if (mIsIphone) {
                setDefaultSystemComplicationProvider(1, 4, 3);
            }
        }

        @Override
        protected void setDefaultValuesForMissingConfigKeys(DataMap config) {
            super.setDefaultValuesForMissingConfigKeys(config);
            addIntKeyIfMissing(config, "WIDGET_LEFT", 0);
            addIntKeyIfMissing(config, "WIDGET_CENTER", mIsIphone ? 8 : 13);
            addIntKeyIfMissing(config, "WIDGET_RIGHT", 11);
            addIntKeyIfMissing(config, "SHORTCUT_BLEFT", 3);
            addIntKeyIfMissing(config, "SHORTCUT_BRIGHT", 8);
            addIntKeyIfMissing(config, "SHORTCUT_TLEFT", 0);
            addIntKeyIfMissing(config, "SHORTCUT_TRIGHT", 4);
            addIntKeyIfMissing(config, "BACKGROUND_SW", 0);
            addIntKeyIfMissing(config, "BACKGROUND_COL", Color.BLACK);
            addIntKeyIfMissing(config, "BACKGROUND_IDX", 1);
            addIntKeyIfMissing(config, "ELEMENTS_COLOR", getResources().getColor(R.color.amber100_color_needle));
            addIntKeyIfMissing(config, "BG_COLOR", getResources().getColor(R.color.red400_color_widgets_border));
            addIntKeyIfMissing(config, "BG_BLEND_COLOR", getResources().getColor(R.color.red400_color_widgets_border));
            addIntKeyIfMissing(config, "DIGIT_TEXT_COLOR", getResources().getColor(R.color.white));
            addIntKeyIfMissing(config, "WIDGETS_COLOR", getResources().getColor(R.color.white));
        }
	}

}
