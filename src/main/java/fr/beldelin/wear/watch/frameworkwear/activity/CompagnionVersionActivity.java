/*
 * Shows the app name and installed version, and turns on debug mode after eleven taps on the
 * button. The version comes from the package manager and the name from the application singleton.
 * The tap counter lives only in this activity instance. On the eleventh tap a "DEBUG" flag is
 * written to the default shared preferences and stack logging is activated.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * 
 * Affiche à l'utilisateur les informations relatives au nom et à la version de l'application.&nbsp;<br>
 * Plusieurs appuis successifs sur le bouton activent le mode debug.<br>
 *
 **/
public class CompagnionVersionActivity extends Activity {

	private static final String TAG = "CompagnionVersionActivi";
	/**
	 * Grows by one per tap up to 11. At 11 neither branch of the click handler matches, so later
	 * taps do nothing.
	 */
	private int mStep = 0; // Count of clicks on the remote open button
	private Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate: ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_version);
		
		PackageManager pm = getBaseContext().getPackageManager();
		PackageInfo info;
		String theVersion;
		try {
			info = pm.getPackageInfo(getPackageName(), 0);
			theVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Placeholder shown when the package cannot be found, so the version field is never
			// left empty.
			theVersion = "?.??";
		}
		
		TextView name = (TextView) findViewById(R.id.information_text_view);
		name.setText(AbstractWearApplication.getInstance().getAppName());
		
		TextView version = (TextView) findViewById(R.id.information_text_version);
		version.setText(theVersion);

		final ImageButton but = (ImageButton) findViewById(R.id.remote_open_button);
		but.setOnClickListener((e) -> {
			Logger.d(TAG, "onClick: mStep = "+mStep);
			// The eleventh tap lands here because ten earlier taps raised mStep from 0 to 10. The
			// increment to 11 makes sure activation runs only once.
			if (mStep == 10) {
				mStep++;
				// Cancelling the previous toast stops fast taps from queueing a backlog of
				// messages.
				if (mToast != null) mToast.cancel();
				mToast = Toast.makeText(this, "Debug mode activated", Toast.LENGTH_SHORT);
				mToast.show();
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor ed = sharedPrefs.edit();
				ed.putBoolean("DEBUG", true);
				// apply() writes the flag to disk asynchronously, so the UI thread is not blocked.
				ed.apply();
				Logger.activateStack(getApplicationContext());
			} else if (mStep < 10) {
				mStep++;
				// Taps 1 to 5 give no feedback. On tap 6 mStep is 6, so the toast reads "5 steps
				// to go". Tap 10 reads "1 steps to go".
				if (mStep > 5) {
					if (mToast != null) mToast.cancel();
					mToast = Toast.makeText(this, (11 - mStep) + " steps to go... for debug", Toast.LENGTH_SHORT);
					mToast.show();
				}
			}
		});
	}

}
