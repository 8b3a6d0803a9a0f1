/*
 * Invites the user to rate the watch face: it reuses the open-on-phone button layout, sets the
 * prompt and button texts, and opens the Play Store URI on click.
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
import android.widget.Toast;

import androidx.wear.widget.RoundedDrawable;

import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

public class CompagnionRateActivity extends Activity {
    private static final String TAG = "CompagnionRateActivity";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        // Same layout as CompagnionCheckActivity, but here the information text is filled in right
        // away, with no capability check.
        setContentView(R.layout.w_activity_button);
        final String text = getResources().getString(R.string.config_wf_more) + getResources().getString(R.string.config_rate_desc);
        Logger.d(TAG, "onCreate: " + text);
        ((TextView) findViewById(R.id.information_text_view)).setText(text);
        {
            // Same rounded blue open-on-phone image as CompagnionCheckActivity: 16 dp radius,
            // clipping off.
            RoundedDrawable d = new RoundedDrawable();
            d.setClipEnabled(false);
            d.setRadius(DrawingUtils.dpToPx(this, 16.f));
            d.setBackgroundColor(0xFF0086D4);
            d.setDrawable(getDrawable(R.drawable.ic_cc_open_on_phone));

            ImageView v = findViewById(R.id.remote_open_button_circle);
            v.setVisibility(View.VISIBLE);
            v.setImageDrawable(d);
        }

        ((TextView) findViewById(R.id.openOnPhone)).setText(getResources().getString(R.string.config_wf_rate));
    }

    /**
     * Starts the view intent locally on the watch, not through RemoteIntent. If no installed app
     * handles the URI, startActivity throws ActivityNotFoundException and a long toast reports the
     * error instead.
     */
    public void onClickOpen(View view) {
        Logger.d(TAG, "Requested open.");

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AbstractWearApplication.getInstance().getPlayStoreUri())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.toastErrorAccessPlayStore, Toast.LENGTH_LONG).show();
        }
    }
}
