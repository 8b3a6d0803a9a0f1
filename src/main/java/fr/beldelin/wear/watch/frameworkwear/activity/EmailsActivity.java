/*
 * Shows the unread mail text from the screenDetail extra of the launching intent. The layout is
 * set before the text view is looked up.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * Shows the mail widget's data, as the phone answered it on its gmail path.
 */
public class EmailsActivity extends Activity {
    private static final String TAG = "EmailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is used as the format argument of the emails_unread string.
        String screenDetail = getIntent().getStringExtra("screenDetail");
        Logger.d(TAG, "onCreate: screenDetail=" + screenDetail);
        setContentView(R.layout.w_activity_emails);
        ((TextView) findViewById(R.id.emailsText)).setText(getResources().getString(R.string.emails_unread, screenDetail));
    }
}
