/*
 * Shows the battery level of the phone or the watch, chosen by the screenType extra. The
 * screenDetail extra holds "__"-separated fields: the current level, an earlier level, and the
 * time of that earlier reading in milliseconds. From these it shows the percentage and an
 * estimated time left. It closes itself when there is nothing to show and finishes its task stack
 * once stopped.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

public class BatteryActivity extends Activity {
    public static final int BATTERY_SCREEN_NONE = 0;
    public static final int BATTERY_SCREEN_MOBILE = 1;
    public static final int BATTERY_SCREEN_WATCH = 2;

    private static final String TAG = "BatteryActivity";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int screenType = getIntent().getIntExtra("screenType", BATTERY_SCREEN_NONE);
        String screenDetail = getIntent().getStringExtra("screenDetail");
        Logger.d(TAG, "onCreate: screenType=" + screenType + " screenDetail=" + screenDetail);
        setContentView(R.layout.w_activity_battery);
        final ImageView icon = findViewById(R.id.icon);
        final TextView batteryText = findViewById(R.id.batteryText);
        final TextView batteryEstimated = findViewById(R.id.batteryEstimated);
        // Closes without drawing data for type NONE or for an empty or absent detail; "".equals is
        // null-safe, so the check order is harmless.
        if (screenType == BATTERY_SCREEN_NONE || "".equals(screenDetail) || screenDetail == null) {
            finishAfterTransition();
        } else {
            if (screenType == BATTERY_SCREEN_MOBILE) {
                icon.setImageResource(R.drawable.phone);
            } else if (screenType == BATTERY_SCREEN_WATCH) {
                icon.setImageResource(R.drawable.watch);
            }
            final String[] batteryInfos = screenDetail.split("__");
            int batteryLevel;
            try {
                // A non-numeric level becomes -1, which shows "--%" and suppresses the estimate.
                batteryLevel = Integer.parseInt(batteryInfos[0]);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "onCreate: Not initialised", e);
                batteryLevel = -1;
            }
            if (batteryLevel == -1) {
                batteryText.setText("--%");
            } else {
                batteryText.setText(batteryLevel + "%");
            }

            final long currentTime = System.currentTimeMillis();
            // Points lost since the earlier reading. A drop of 2 or less counts as too little data
            // to extrapolate.
            final int batteryPercentDropped = Integer.parseInt(batteryInfos[1]) - batteryLevel;
            if (batteryLevel == -1 || batteryPercentDropped <= 2) {
                batteryEstimated.setText(getResources().getString(R.string.int_no_data_battery));
            } else {
                // Seconds left at the observed rate: elapsed ms / points dropped * level / 1000.
                // For example, level 50, earlier 60 and one hour elapsed give 3600000 / 10 * 50 /
                // 1000 = 18000 s, which is 300 minutes, shown as 5h00.
                int estimatedBattery = (int) ((float) (currentTime - Long.parseLong(batteryInfos[2])) / batteryPercentDropped * batteryLevel / 1000);
                final int totalMinutes = (estimatedBattery - estimatedBattery % 60) / 60;
                final int hours = (totalMinutes - (totalMinutes % 60)) / 60;
                final int minutes = totalMinutes % 60;
                batteryEstimated.setText(getResources().getString(R.string.int_data_battery) + hours + "h" + String.format("%02d",  minutes));
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop: ");
        // Finishes this activity and those below it with the same affinity, so the screen does not
        // linger once hidden.
        finishAffinity();
    }
}
