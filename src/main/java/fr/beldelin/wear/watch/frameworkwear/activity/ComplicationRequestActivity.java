/*
 * Opens the system complication provider chooser for one complication slot of the app's watch
 * face, then closes once the chooser returns. The static flags decide which complication types the
 * slot accepts: ranged values are allowed for every slot, or only for the slots whose per-id flag
 * is true.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;

public class ComplicationRequestActivity extends Activity {
	private static final String TAG = "ComplicationRequestActi";
	/**
	 * When true, every slot accepts ranged values and the per-id array is ignored.
	 */
	public static boolean mAcceptRangeComplication = true;
	/**
	 * Indexed by complication id. It has three entries, so it is read safely only for ids 0 to 2
	 * when the global flag is false.
	 */
	public static boolean[] mAcceptRangeComplicationById = {false, false, false};

	private static final int PROVIDER_CHOOSER_REQUEST_CODE = 1;

	/**
	 * Both ranged branches return the same four types. The other branch returns the same list
	 * without TYPE_RANGED_VALUE.
	 */
	public static int[] getComplicationSupportedTypes(int id) {
		if (mAcceptRangeComplication) {
			return new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON};
		} else {
			if (mAcceptRangeComplicationById[id]) {
				return new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON};
			} else {
				return new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE, ComplicationData.TYPE_ICON};
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PROVIDER_CHOOSER_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// The chosen provider is only logged here. Nothing else in this activity stores
				// it.
				ComplicationProviderInfo providerInfo = data.getParcelableExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO");
				Logger.d(TAG, "onActivityResult: Selected Provider: " + providerInfo);
			}
			// finish() is called for any result code, so a cancelled chooser also closes this
			// activity.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to slot 0 when the caller passes no id.
		int id = getIntent().getIntExtra("COMPLICATION_ID", 0);

		// The chooser is tied to the watch face class provided by the application singleton. The
		// request code is what lets onActivityResult recognise the answer.
		startActivityForResult(ComplicationHelperActivity.createProviderChooserHelperIntent(getApplicationContext(),
				new ComponentName(getApplicationContext(), AbstractWearApplication.getInstance().getWatchFaceClass()),
				id, getComplicationSupportedTypes(id)),
				PROVIDER_CHOOSER_REQUEST_CODE);
	}
}
