package fr.beldelin.wear.watch.frameworkwear.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * Lets the user change the day's count of the coffee or water widget.<br>
 * The count is kept in the default shared preferences under the liquid's name ("COFFEE" or "WATER"),
 * where the watch face engine reads it back into its coffee and water bridges.
 */
public class LiquidActivity extends Activity {
    private static final String TAG = "LiquidActivity";

    private String mLiquid;
    private int mCount;
    private TextView mCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLiquid = getIntent().getStringExtra("LIQUID_CHANGE_DATA");
        mCount = getIntent().getIntExtra("LIQUID_CHANGE_VALUE", 0);
        Logger.d(TAG, "onCreate: liquid=" + mLiquid + " count=" + mCount);
        setContentView(R.layout.w_activity_liquid);

        ((ImageView) findViewById(R.id.icon)).setImageResource("COFFEE".equals(mLiquid) ? R.drawable.caffeine : R.drawable.water);
        mCountView = findViewById(R.id.liquidCount);
        mCountView.setText(String.valueOf(mCount));
        findViewById(R.id.liquidMinus).setOnClickListener(v -> setCount(Math.max(0, mCount - 1)));
        findViewById(R.id.liquidPlus).setOnClickListener(v -> setCount(mCount + 1));
    }

    private void setCount(int count) {
        Logger.d(TAG, "setCount: " + mLiquid + "=" + count);
        mCount = count;
        mCountView.setText(String.valueOf(mCount));
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(mLiquid, mCount).apply();
    }
}
