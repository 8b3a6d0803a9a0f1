/*
 * Shows a list of named colors. When one is tapped, it writes that color's int under the
 * application's color config key to the data-layer config at the feature path, and closes once the
 * write callback runs. onCreate calls setColorsData before reading resources, so an overriding
 * subclass can point at other name and value arrays. Names and values are paired by index.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

public class SettingsOldColorActivity extends Activity implements IController {

    private static final String TAG = "SettingsOldColorActivit";
    protected int mColor;
    /**
     * Holds a string-array resource id, not a color.
     */
    protected int mColorStr;
    private int[] mColorValues;

    /**
     * This is a protected hook, run first in onCreate, which sets the two array resource ids used
     * for names and values.
     */
    protected void setColorsData() {
        mColor = R.array.color_value_array;
        mColorStr = R.array.color_array;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logger.d(TAG, "onCreate: ");
        setColorsData();
        setContentView(R.layout.w_activity_recycler);

        TextView headerTextView = findViewById(R.id.header);
        headerTextView.setText(R.string.config_colors);

        WearableRecyclerView recyclerView = findViewById(R.id.recycler_view);

        ScalingScrollingLayoutCallback callback = new ScalingScrollingLayoutCallback();
        recyclerView.setEdgeItemsCenteringEnabled(true);
        recyclerView.setLayoutManager(new WearableLinearLayoutManager(this, callback));

        // Improve scrolling performance
        recyclerView.setHasFixedSize(true);

        String[] colorsNames = getResources().getStringArray(mColorStr);
        TypedArray colorsValues = getResources().obtainTypedArray(mColor);

        int[] cValues = new int[colorsValues.length()];

        for (int i = 0; i < colorsValues.length(); i++) {
            // A value entry that is not a color reads as 0.
            cValues[i] = colorsValues.getColor(i, 0);
        }
        // Recycle the TypedArray, to complete the initialization.
        colorsValues.recycle();
        // Kept so that itemSelected can map a row position to its color, for example tapping row 2
        // writes mColorValues[2].
        mColorValues = cValues;

        RecyclerView.Adapter adapter = new CustomColorRecyclerAdapter(colorsNames, cValues, new Controller(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void itemSelected(int position) {
        AbstractWearApplication application = (AbstractWearApplication) getApplication();
        DataMap config = new DataMap();
        // The config key name comes from the application, so each watch face decides which key the
        // color is stored under.
        config.putInt(application.getConfigColor(), mColorValues[position]);

        WatchFaceUtil.overwriteKeysInConfigDataMap(this, application.getFeaturePath(), config,
                () -> {
                    Log.d(TAG, "callback successful for datalayer write");
                    // The activity stays open until the write callback runs.
                    finish();
                    return null;
                });

    }
}
