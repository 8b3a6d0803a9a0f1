/*
 * Tells the user whether the companion app is installed on the phone and, if not, offers to open
 * its store page there. On resume it registers for companion capability changes and queries the
 * capability once. Both the query result and later callbacks pick a node and redraw the text and
 * button through verifyNodeAndUpdateUI, which also sets mPhoneAppInstalled for the click handler.
 * The listener is removed on pause. On API level M and below none of this runs: the installed
 * message is shown directly and clicks do nothing.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.wear.widget.ConfirmationOverlay;
import androidx.wear.widget.RoundedDrawable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.google.android.wearable.playstore.PlayStoreAvailability;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.Set;

public class CompagnionCheckActivity extends Activity
    implements CapabilityClient.OnCapabilityChangedListener {
    private static final String TAG = "CompagnionCheckActivity";

    private TextView mInformationTextView;
    private View mRemoteOpenButton;

    /**
     * The node picked from the latest capability result, or null. It is the only input that
     * verifyNodeAndUpdateUI reads.
     */
    private Node mAndroidPhoneNodeWithApp;

    /**
     * Receives the outcome of the remote store intent. The Handler uses the looper of the thread
     * constructing the activity, so callbacks arrive there. Success shows the default
     * confirmation, failure shows the failure animation, and any other code throws.
     */
    private final ResultReceiver mResultReceiver =
        new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == RemoteIntent.RESULT_OK) {
                    new ConfirmationOverlay().showOn(CompagnionCheckActivity.this);
                } else if (resultCode == RemoteIntent.RESULT_FAILED) {
                    new ConfirmationOverlay()
                            .setType(ConfirmationOverlay.FAILURE_ANIMATION)
                            .showOn(CompagnionCheckActivity.this);
                } else {
                    throw new IllegalStateException("Unexpected result " + resultCode);
                }
            }
        };

    /**
     * Does nothing on API M and below. Otherwise it opens the store on the phone only while
     * mPhoneAppInstalled is false, which stays false until a capability result reports a node.
     */
    public void onClickOpen(View view) {
        Logger.d(TAG, "Requested open on phone.");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return;
        }
        if (!mPhoneAppInstalled) {
            openAppInStoreOnPhone();
        }
    }

    /**
     * Written only by verifyNodeAndUpdateUI.
     */
    private boolean mPhoneAppInstalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate:");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.w_activity_button);
        {
            // Round blue button image with a 16 dp corner radius, clipping off, and the
            // open-on-phone icon.
            RoundedDrawable d = new RoundedDrawable();
            d.setClipEnabled(false);
            d.setRadius(DrawingUtils.dpToPx(this, 16.f));
            d.setBackgroundColor(0xFF0086D4);
            d.setDrawable(getDrawable(R.drawable.ic_cc_open_on_phone));

            ImageView v = findViewById(R.id.remote_open_button_circle);
            v.setVisibility(View.VISIBLE);
            v.setImageDrawable(d);
        }

        mInformationTextView = findViewById(R.id.information_text_view);
        mRemoteOpenButton = findViewById(R.id.remote_open_button);

        // Hidden until a capability result shows whether the app is missing.
        mRemoteOpenButton.setVisibility(View.INVISIBLE);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            String text = getResources().getString(R.string.config_settings_welcome) + getResources().getString(R.string.config_settings_installed);
            mInformationTextView.setText(text);
        } else {
            // Stays hidden until the capability query in onResume answers. If that query fails,
            // the text stays hidden.
            mInformationTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause:");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return;
        }
        // Mirrors the addListener in onResume with the same capability name; both are skipped on
        // API M and below, so add and remove stay paired.
        Wearable.getCapabilityClient(this)
                .removeListener(
                        this, AbstractWearApplication.getInstance().getCompagnionCapability());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume:");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return;
        }
        // The listener is registered before the one-shot query, so changes that occur while the
        // query runs still reach onCapabilityChanged.
        Wearable.getCapabilityClient(this)
                .addListener(
                        this, AbstractWearApplication.getInstance().getCompagnionCapability());

        checkIfPhoneHasApp();
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Logger.d(TAG, "onCapabilityChanged: " + capabilityInfo);
        mAndroidPhoneNodeWithApp = pickBestNode(capabilityInfo.getNodes());
        verifyNodeAndUpdateUI();
    }

    private void checkIfPhoneHasApp() {
        Logger.d(TAG, "checkIfPhoneHasApp:");
        // FILTER_ALL includes nodes that advertise the capability even when they are not currently
        // reachable, so a disconnected phone that has the app still counts as installed.
        Task<CapabilityInfo> capabilityInfoTask =
                Wearable.getCapabilityClient(this)
                        .getCapability(
                                AbstractWearApplication.getInstance().getCompagnionCapability(),
                                CapabilityClient.FILTER_ALL);

        capabilityInfoTask.addOnCompleteListener(
                task -> {
                    // On failure nothing is updated, and the text and button keep their previous
                    // state.
                    if (task.isSuccessful()) {
                        Logger.d(TAG, "Capability request succeeded.");
                        mAndroidPhoneNodeWithApp = pickBestNode(task.getResult().getNodes());
                        verifyNodeAndUpdateUI();
                    } else {
                        Logger.d(TAG, "Capability request failed to return any results.");
                    }
                });
    }

    /**
     * Switches between two states. With a node, it shows the installed message and hides the
     * button. Without one, it shows the missing message and a visible button that leads to
     * openAppInStoreOnPhone.
     */
    private void verifyNodeAndUpdateUI() {
        if (mAndroidPhoneNodeWithApp != null) {
            String text = getResources().getString(R.string.config_settings_welcome) + getResources().getString(R.string.config_settings_installed);
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + text);
            mInformationTextView.setText(text);
            mInformationTextView.setVisibility(View.VISIBLE);
            mPhoneAppInstalled = true;
            mRemoteOpenButton.setVisibility(View.INVISIBLE);
        } else {
            String text = getResources().getString(R.string.config_settings_welcome) + getResources().getString(R.string.config_settings_missing);
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + text);
            mInformationTextView.setText(text);
            mInformationTextView.setVisibility(View.VISIBLE);
            mPhoneAppInstalled = false;
            mRemoteOpenButton.setVisibility(View.VISIBLE);
        }
    }

    private void openAppInStoreOnPhone() {
        Logger.d(TAG, "openAppInStoreOnPhone: openAppInStoreOnPhone()");

        // Only an available Play Store sends the browsable view intent to the phone, and the
        // result goes to mResultReceiver. The unavailable and unknown-error cases are only logged.
        final int playStoreAvailabilityOnPhone = PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(getApplicationContext());
        switch (playStoreAvailabilityOnPhone) {
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_AVAILABLE:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_AVAILABLE");

                final Intent intentAndroid = new Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(AbstractApplication.getInstance().getPlayStoreUri()));

                RemoteIntent.startRemoteActivity(
                        getApplicationContext(),
                        intentAndroid,
                        mResultReceiver);
                break;
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_UNAVAILABLE");
                break;
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_ERROR_UNKNOWN:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_ERROR_UNKNOWN");
                break;
        }
    }

    /**
     * Shared by the one-shot query and the change callback, so both choose the node the same way.
     */
    private Node pickBestNode(Set<Node> nodes) {
        Logger.d(TAG, "pickBestNode: " + nodes);
        // Keeps the last node of the set, or null when it is empty
        Node bestNode = null;
        for (Node node : nodes) {
            bestNode = node;
        }
        return bestNode;
    }
}
