package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings screen of the watch: the list of config items that {@link #onFetched(DataMap)} builds
 * once the watch face's config has been read.
 */
public abstract class AbstractSettingsActivity extends FragmentActivity {
    private static final String TAG = "AbstractSettingsActivit";

    private WearableRecyclerView mWearableRecyclerView; // The list containing the config items
    private ArrayList<ConfigData.ConfigItemType> mData; // The items shown
    private SettingsRecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: ");
        setContentView(R.layout.w_activity_recycler);

        mWearableRecyclerView = findViewById(R.id.recycler_view);
        mWearableRecyclerView.setOnGenericMotionListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_SCROLL &&
                    event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
                float delta = -event.getAxisValue(MotionEvent.AXIS_SCROLL) *
                        ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(this), this);
                view.scrollBy(0, Math.round(delta));
                return true;
            }
            return false;
        });
        mWearableRecyclerView.setEdgeItemsCenteringEnabled(true);
        mWearableRecyclerView.setLayoutManager(new WearableLinearLayoutManager(this, new ScalingScrollingLayoutCallback()));
        mWearableRecyclerView.setHasFixedSize(true);

        // the answer comes on the main thread, once onCreate (and the subclass's) has returned
        WatchFaceUtil.fetchConfigDataMap(this, ((AbstractWearApplication) getApplication()).getFeaturePath(),
                this::onFetched);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWearableRecyclerView.requestFocus();
    }

    /**
     * Builds the screen's items from the watch face's config.
     *
     * @param config the config, never null
     */
    protected abstract void onFetched(DataMap config);

    /**
     * Shows these items.
     */
    protected void setData(List<ConfigData.ConfigItemType> data) {
        mData = new ArrayList<>(data);
        mAdapter = new SettingsRecyclerViewAdapter(this, mData);
        mWearableRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Called when a switch item has changed the config.
     */
    protected void onSwitchChange(String key, DataMap config) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // before the config is read (activity recreated), onFetched shows the written value anyway
        if (requestCode == ConfigSpinnerActivity.SPINNER_CONFIG_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && mData != null) {
            int position = data.getIntExtra(ConfigSpinnerActivity.POSITION_KEY, 0);
            String key = data.getStringExtra(ConfigSpinnerActivity.CONFIG_KEY);
            int value = data.getIntExtra(ConfigSpinnerActivity.SELECTED_VALUE_KEY, 0);
            Logger.d(TAG, "onActivityResult: " + key + " = " + value);
            DataMap config = mData.get(position).config;
            config.putInt(key, value);
            mAdapter.updateItem(position, config);
        }
    }
}
