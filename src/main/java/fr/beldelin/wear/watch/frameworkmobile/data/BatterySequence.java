/*
 * Reads the battery level from the sticky battery broadcast and sends the charge fraction to the
 * watch under the feature path plus "/phonebattery", as a 4-byte big-endian float.
 */
package fr.beldelin.wear.watch.frameworkmobile.data;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.nio.ByteBuffer;

public class BatterySequence extends AbstractDataSequence {
    private static final String TAG = "BatterySequence";

    public BatterySequence(Context ctx) {
        super(ctx, TAG);
    }

    @Override
    public void execute() {
        Logger.d(TAG, "retrieve: ");
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
        // without registering anything.
        Intent status = mContext.registerReceiver(null, filter);
        int level = -1;
        int scale = -1;
        if (status != null) {
            level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        // Gives a fraction, not a percent: level 45 with scale 100 gives 0.45. With no intent,
        // both values stay -1 and the division gives 1.0.
        float batteryPct = level / (float) scale;

        Logger.d(TAG, "retrieve: batteryPct = " + batteryPct);
        send(AbstractApplication.getInstance().getFeaturePath() + "/phonebattery", ByteBuffer.allocate(4).putFloat(batteryPct).array());
    }

}
