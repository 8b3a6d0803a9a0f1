/*
 * Lets the user pick an installed launcher app for a shortcut. onCreate reads the key, pref and
 * value extras, queries the launcher activities sorted by display name and shows them in a
 * wearable list. A tap comes back through ControllerShortcut to itemSelected. That method stores
 * "package;class" under the pref name in the default shared preferences. It then writes the int
 * value under the key to the data-layer config at the application's feature path, and closes once
 * the write callback runs.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.core.view.ViewConfigurationCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.Collections;
import java.util.List;

public class SettingsCustomShortcutActivity extends Activity {

    private static final String TAG = "SettingsCustomShortcutA";
    WearableRecyclerView mWearableRecyclerView;
    /**
     * The "" and 0 defaults are replaced in onCreate. getStringExtra returns null when an extra is
     * missing, so these fields can end up null.
     */
    private String mKey = "";
    private String mPref = "";
    private int mValue = 0;

    private static List<ResolveInfo> getAllInstalledApplications(Context context){
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that a launcher would show.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        // Sorts the returned list in place by each entry's loaded label.
        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(context.getPackageManager()));

        return appList;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logger.d(TAG, "onCreate: ");
        setContentView(R.layout.w_activity_recycler);

        mKey = this.getIntent().getStringExtra("key");
        mPref = this.getIntent().getStringExtra("pref");
        mValue = this.getIntent().getIntExtra("value",0);

        List<ResolveInfo> appList = getAllInstalledApplications(this);

        mWearableRecyclerView = findViewById(R.id.recycler_view);

        // Turns rotating-input scroll events into vertical scrolling of the list.
        mWearableRecyclerView.setOnGenericMotionListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_SCROLL &&
                    event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
                // The axis value is negated and scaled to pixels. For example, an axis value of
                // 1.0 with a scale factor of 64 gives a delta of -64, which scrolls up by 64
                // pixels.
                float delta =
                        -event.getAxisValue(MotionEvent.AXIS_SCROLL) *
                                ViewConfigurationCompat.getScaledVerticalScrollFactor(
                                        ViewConfiguration.get(SettingsCustomShortcutActivity.this),
                                        SettingsCustomShortcutActivity.this);
                // Default implementation forward event to view that is scrolled
                view.scrollBy(0, Math.round(delta));
                // Only rotary scroll events are consumed. Returning false lets every other motion
                // event reach the default handling.
                return true;
            }
            return false;
        });

        ScalingScrollingLayoutCallback callback = new ScalingScrollingLayoutCallback();
// Set the alpha and scale settings
        mWearableRecyclerView.setEdgeItemsCenteringEnabled(true);
        mWearableRecyclerView.setLayoutManager(
                new WearableLinearLayoutManager(this, callback));

        // Improve scrolling performance
        mWearableRecyclerView.setHasFixedSize(true);

        TextView headerTextView = findViewById(R.id.header);
        headerTextView.setText(R.string.title_applist);

        RecyclerView.Adapter adapter = new CustomShortcutRecyclerAdapter(appList, new ControllerShortcut(this));
        mWearableRecyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested on each resume because rotary motion events go to the focused view.
        mWearableRecyclerView.requestFocus();
    }

    public void itemSelected(String packagename, String classname) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The value is package and class joined by a semicolon, for example
        // "com.example.app;com.example.app.MainActivity".
        editor.putString(mPref, packagename + ";" + classname);
        editor.apply();

        DataMap config = new DataMap();
        // Only this one int, taken from the value extra, goes into the DataMap passed to the
        // write.
        config.putInt(mKey, mValue);

        // finish is called only inside the callback, so the activity stays open until the
        // data-layer write reports back.
        WatchFaceUtil.overwriteKeysInConfigDataMap(this, ((AbstractWearApplication) getApplication()).getFeaturePath(), config,
                () -> {
                    Log.d(TAG, "callback successful for datalayer write");
                    finish();
                    return null;
                });

    }
}
