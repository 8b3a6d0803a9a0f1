/*
 * Promotes the other watch faces, with a button that opens a Play Store search. onCreate builds
 * the text from two string resources and sets up a rounded blue icon. onClickOpen fires a view
 * intent for the market URI.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.wear.widget.RoundedDrawable;

import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * 
 * Présente à l'utilisateur les autres cadrans et propose de les découvrir sur le Play Store.<br>
 *
 **/
public class CompagnionWFActivity extends Activity {
	private static final String TAG = "CompagnionWFActivity";

	// Uri to launch the GooglePlay Store on a search page.
	private static final String PLAY_STORE_APP_URI = "market://search?q=\"fr.thema\"";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate: ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_button);

		// The two strings are joined with no separator added, so any spacing must already be in
		// the resources.
		String information = getResources().getString(R.string.config_wf_more);
		information += getResources().getString(R.string.config_wf_desc);
		Logger.d(TAG, "onCreate: "+information);

		TextView texte = (TextView) findViewById(R.id.information_text_view);
		texte.setText(information);
		
		
	    // The icon is wrapped in a rounded drawable. Its radius of 16 dp is converted to pixels
	    // for this screen, and the colour is opaque ARGB.
	    RoundedDrawable background = new RoundedDrawable();
	    background.setClipEnabled(false);
	    background.setRadius(DrawingUtils.dpToPx(this, 16));
	    background.setBackgroundColor(0xFF0086D4);
	    background.setDrawable(getDrawable(R.drawable.ic_list));

		ImageView butcircle = (ImageView) findViewById(R.id.remote_open_button_circle);
		// The circle view is made visible explicitly, so it shows only when this screen has set
		// its image.
		butcircle.setVisibility(View.VISIBLE);
		butcircle.setImageDrawable(background);
		
		TextView but = (TextView) findViewById(R.id.openOnPhone);
		but.setText(getResources().getString(R.string.config_wf_discover));

	}

		/**
	 *
	 * Launch the Play Store search page.&nbsp;<br>
	 *
	 * @param view Sender of the click (not used here).
	 */
	public void onClickOpen(View view) {
		Logger.d(TAG, "Requested open.");
		// If no app can handle the market URI, the exception is only logged. The activity stays
		// open and nothing is shown to the user.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_APP_URI)));
		} catch (ActivityNotFoundException e) {
			Logger.d(TAG, "onClick: Activity play store not found??");
		}
	}



}
