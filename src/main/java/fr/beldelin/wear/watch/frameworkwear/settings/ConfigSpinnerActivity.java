/*
 * Shows one selectable row per string value passed in the launching intent, all tied to a single
 * config key. onCreate reads every extra into fields. onFetched relies on those fields and, given
 * the current config DataMap, builds the items and hands the list to setData.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

public class ConfigSpinnerActivity extends AbstractSettingsActivity {

    public static final String CONFIG_KEY = "CONFIG_KEY";
    public static final String VALUES_KEY = "VALUES_KEY";
    public static final String DRAWABLE_VALUES_KEY = "DRAWABLE_VALUES_KEY";
    public static final String IS_WIDGET_KEY = "IS_WIDGET_KEY";
    public static final String POSITION_KEY = "POSITION_KEY";

    public static final String SELECTED_VALUE_KEY = "SELECTED_VALUE_KEY";

    public static final int SPINNER_CONFIG_REQUEST_CODE = 1001;

    private String mConfigKey;
    private String[] mValues;
    private int mDrawableValuesId;
    private boolean mIsWidget;
    private int mParentPosition;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mConfigKey = getIntent().getStringExtra(CONFIG_KEY);
        mValues = getIntent().getStringArrayExtra(VALUES_KEY);
        // Defaults to -1 when the extra is absent, and that value goes unchanged to every item.
        mDrawableValuesId = getIntent().getIntExtra(DRAWABLE_VALUES_KEY,-1);
        mIsWidget = getIntent().getBooleanExtra(IS_WIDGET_KEY,false);
        // Defaults to 0 when the extra is absent.
        mParentPosition = getIntent().getIntExtra(POSITION_KEY,0);
    }

    @Override
    protected void onFetched(DataMap config) {
        ArrayList<ConfigData.ConfigItemType> data = new ArrayList<>();

        for (int i = 0; i < mValues.length; i++) {
            // The loop index is the item's position in the value array, so the third value is
            // built with index 2.
            ConfigData.SpinnerItemConfigItem c = new ConfigData.SpinnerItemConfigItem(mConfigKey,config,mValues[i],i,mDrawableValuesId);
            if (mIsWidget) {
                // Applied to each item separately, so every row of this screen is either in widget
                // form or not.
                c.asWidgetConfig();
            }
            data.add(c);
        }
        setData(data);
    }

    public int getParentPosition() {
        return mParentPosition;
    }
}
