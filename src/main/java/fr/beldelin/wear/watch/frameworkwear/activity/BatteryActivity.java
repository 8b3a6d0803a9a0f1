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
        final ImageView mDisplay = findViewById(R.id.icon);
        final TextView mTextView = findViewById(R.id.batteryText);
        final TextView mTextViewHours = findViewById(R.id.batteryEstimated);
        if (screenType == BATTERY_SCREEN_NONE || "".equals(screenDetail) || screenDetail == null) {
            finishAfterTransition();
        } else {
            if (screenType == BATTERY_SCREEN_MOBILE) {
                mDisplay.setImageResource(R.drawable.phone);
            } else if (screenType == BATTERY_SCREEN_WATCH) {
                mDisplay.setImageResource(R.drawable.watch);
            }
            final String[] batteryInfos = screenDetail.split("__");
            int watchBattery;
            try {
                watchBattery = Integer.parseInt(batteryInfos[0]);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "onCreate: Not initialised", e);
                watchBattery = -1;
            }
            if (watchBattery == -1) {
                mTextView.setText("--%");
            } else {
                mTextView.setText(watchBattery + "%");
            }

            final long currentTime = System.currentTimeMillis();
            final int batteryPercentDropped = Integer.parseInt(batteryInfos[1]) - watchBattery;
            if (watchBattery == -1 || batteryPercentDropped <= 2) {
                mTextViewHours.setText(getResources().getString(R.string.int_no_data_battery));
            } else {
                int estimatedBattery = (int) ((float) (currentTime - Long.parseLong(batteryInfos[2])) / batteryPercentDropped * watchBattery / 1000);
                final int iFin = (estimatedBattery - estimatedBattery % 60) / 60;
                final int hours = (iFin - (iFin % 60)) / 60;
                final int minutes = iFin % 60;
                mTextViewHours.setText(getResources().getString(R.string.int_data_battery) + hours + "h" + String.format("%02d",  minutes));
            }
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop: ");
        finishAffinity();
    }
}
