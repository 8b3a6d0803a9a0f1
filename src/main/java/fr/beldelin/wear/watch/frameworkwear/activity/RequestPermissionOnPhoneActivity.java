/*
 * Asks the user to grant a widget's permission on the paired phone. The phone is reached through
 * the companion capability. onCreate shows the widget name, registers for capability changes, and
 * starts an async lookup of reachable nodes. Both paths keep mPhoneNodeId up to date through
 * pickBestNodeId. A tap sends a message carrying the widget id to that node under the feature
 * path, shows the open-on-phone confirmation and finishes. The listener added in onCreate is
 * removed in onDestroy.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.wear.activity.ConfirmationActivity;
import androidx.wear.widget.RoundedDrawable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.Set;

public class RequestPermissionOnPhoneActivity extends Activity implements CapabilityClient.OnCapabilityChangedListener {
	private static final String TAG = "RequestPermissionOnPhon";

	public static final String EXTRA_WIDGET_ID = "widget_id";

	/**
	 * Stays WIDGET_TYPE_NONE when the launching intent has no widget_id extra. The value is
	 * forwarded to the phone unchanged.
	 */
	private int mWidgetId = BaseConfig.WIDGET_TYPE_NONE;

	/**
	 * Null until the async capability lookup or a capability change supplies a node. A tap before
	 * then ends up in the "Phone not available" branch of sendMessage.
	 */
	private String mPhoneNodeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_request_permission_on_phone);

		mWidgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);

		RoundedDrawable background = new RoundedDrawable();
		background.setClipEnabled(false);
		background.setRadius(DrawingUtils.dpToPx(this, 16));
		background.setBackgroundColor(0xFF0086D4);
		background.setDrawable(getDrawable(R.drawable.ic_cc_open_on_phone));

		ImageView butcircle = (ImageView) findViewById(R.id.remote_open_button_circle);
		butcircle.setVisibility(View.VISIBLE);
		butcircle.setImageDrawable(background);

		// A widget id that no case matches leaves this empty. The message is then formatted with
		// an empty name.
		String widget = "";
		switch (mWidgetId) {
			case BaseConfig.WIDGET_TYPE_WEATHER:
				widget = getResources().getString(R.string.widget1);
				break;
			case BaseConfig.WIDGET_TYPE_RUNNER:
				widget = getResources().getString(R.string.widget4);
				break;
			case BaseConfig.WIDGET_TYPE_GMAIL:
				widget = getResources().getString(R.string.widget6);
				break;
			case BaseConfig.WIDGET_TYPE_CALORIES:
				widget = getResources().getString(R.string.widget11);
				break;
			case BaseConfig.WIDGET_TYPE_DISTANCE:
				widget = getResources().getString(R.string.widget12);
				break;
		}

		TextView texte = (TextView) findViewById(R.id.textOnPhone);
		texte.setText(getResources().getString(R.string.permission_message_activity_request_permission_on_phone, widget.toUpperCase()));

		// Registers for reachability changes of the companion capability. The same capability
		// string is used in onDestroy to unregister.
		Wearable.getCapabilityClient(this).addListener(this,  AbstractWearApplication.getInstance().getCompagnionCapability());
		// FILTER_REACHABLE keeps only nodes currently reachable. The result arrives on a callback,
		// after onCreate has returned.
		Wearable.getCapabilityClient(this).getCapability(AbstractWearApplication.getInstance().getCompagnionCapability(),CapabilityClient.FILTER_REACHABLE).addOnCompleteListener((task) -> {
			if (task.isSuccessful()) {
				Logger.d(TAG, "Capability request succeeded.");
				CapabilityInfo capabilityInfo = task.getResult();
				mPhoneNodeId = pickBestNodeId(capabilityInfo.getNodes());
			} else {
				Logger.d(TAG, "Capability request failed to return any results.");
			}
		});
	}

	/**
	 * Returns the id of the first nearby node. Otherwise it returns the last node iterated, or
	 * null for an empty set. For example, with nodes A (not nearby) then B (nearby) it returns B.
	 * With A and C, neither nearby, it returns whichever the set yields last.
	 */
	private String pickBestNodeId(Set<Node> nodes) {
		String bestNodeId = null;
		// Find a nearby node or pick one arbitrarily
		for (Node node : nodes) {
			if (node.isNearby()) {
				return node.getId();
			}
			bestNodeId = node.getId();
		}
		return bestNodeId;
	}

	public void onClickPermissionPhoneStorage(View view) {
		Logger.d(TAG, "Requested permission on phone.");
		DataMap map = new DataMap();
		// Only the widget id travels in the payload. The phone side tells the widgets apart by
		// this key.
		map.putInt(EXTRA_WIDGET_ID, mWidgetId);
		sendMessage(map);

		// The confirmation is shown even when sendMessage could not find a phone. In that case the
		// user also sees the failure toast.
		Intent delayedConfirmation = new Intent(this, ConfirmationActivity.class);
		// NEW_TASK lets the confirmation outlive this activity, which finishes right after
		// starting it.
		delayedConfirmation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		delayedConfirmation.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);

		startActivity(delayedConfirmation);

		finishAfterTransition();
	}

	private void sendMessage(DataMap dataMap) {
		Logger.d(TAG, mPhoneNodeId + "");
		if (mPhoneNodeId != null) {
			Task<Integer> sendMessageTask =
					Wearable.getMessageClient(this)
							.sendMessage(mPhoneNodeId, AbstractApplication.getInstance().getFeaturePath()+"/permission", dataMap.toByteArray());

			// The outcome is only logged. A failed send does not inform the user.
			sendMessageTask.addOnCompleteListener((task) -> {
				if (task.isSuccessful()) {
					Logger.d(TAG, "Message sent successfully");
				} else {
					Logger.d(TAG, "Message failed.");
				}
			});
		} else {
			// Unable to retrieve node with the companion capability
			Logger.d(TAG, "Phone not available to send message.");
			Toast.makeText(this, "Phone not available to send message", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
	    Logger.d(TAG, capabilityInfo+"");
		mPhoneNodeId = pickBestNodeId(capabilityInfo.getNodes());
	}

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop: ");
		// Leaving the screen finishes this activity and any below it in the task with the same
		// affinity.
		finishAffinity();
    }

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy() so the capability client holds no callback to a
		// destroyed activity.
		Wearable.getCapabilityClient(this).removeListener(this, AbstractWearApplication.getInstance().getCompagnionCapability());
		super.onDestroy();
	}
}
