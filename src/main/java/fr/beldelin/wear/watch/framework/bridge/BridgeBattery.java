package fr.beldelin.wear.watch.framework.bridge;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.ArrayList;

/**
 * An extended BridgeData class that handle battery value (additional
 * {@link #mLastChargingTime} and {@link #mLastChargingPct} handle battery
 * charging time/percentage).
 *
 */
public class BridgeBattery extends BridgeData<Integer, String> {

    /* battery internal variables */
    private long mLastChargingTime = 0;
    private int mLastChargingPct = 0;
    private int mDisplayedLevel = -1;

    protected float mScale = 1;

    /* battery icons */
    private ArrayList<BitmapDrawable> mBitmapArray;
    private Bitmap mBattScaledBitmap;

    /**
     * Constructor
     *
     * @param i battery percentage (0-100)
     */
    public BridgeBattery(Integer i) {
        super(i, "");
    }

    /**
     * Set battery value from percentage (set({@link #set(Integer)})).
     *
     * @param v battery percentage (0-1)
     */
    public void set(Float v) {
        if (v > 1) {
            v = 1f;
        }
        if (v < 0) {
            v = 0f;
        }
        set((int) (v * 100));
    }

    /**
     * Set battery value.
     *
     * @param v battery percentage (0-100)
     */
    public void set(Integer v) {

        // update battery status (and last charging time)
        if (v > mValue && mLastChargingPct > v) {
            mLastChargingPct = 0;
            mLastChargingTime = 0;
        }
        if (v >= mLastChargingPct) {
            mLastChargingTime = System.currentTimeMillis();
            mLastChargingPct = v;
        }

        mValue = v;
        mData = mValue + "__" + mLastChargingPct + "__" + mLastChargingTime;
    }

    @Override
    public String toString() {
        return "[BridgeBattery value=" + mValue + " lastChargingTime=" + mLastChargingTime + " lastChargingPct=" + mLastChargingPct + "]";
    }

    /**
     * Return battery icon associated to battery value to be displayed.
     *
     * @return Battery icon bitmap (scaled)
     */
    public Bitmap getBitmapBattery() {

        int level = mValue - 1; // so that 100% maps to the last icon
        if (level < 0) level = 0;
        level /= 10;
        if (level >= 10) level = 9;

        // reuse the cached icon if the level has not changed
        if (mDisplayedLevel == level) {
            return mBattScaledBitmap;
        }

        if (mBattScaledBitmap != null) {
            mBattScaledBitmap.recycle();
            mBattScaledBitmap = null;
        }

        mDisplayedLevel = level;
        BitmapDrawable bitmap = mBitmapArray.get(level);

        if (bitmap != null) {
            mBattScaledBitmap = Utils.createScaledBitmap(bitmap.getBitmap(), mScale);
        }
        return mBattScaledBitmap;
    }

    /**
     * Set battery icon and scale
     *
     * @param bitmap battery icon
     * @param scale  scale
     */
    public void setBitmapInfo(BitmapDrawable bitmap, float scale) {
        super.setBitmapInfo(bitmap);
        mScale = scale;
        mDisplayedLevel = -1;
    }

    /**
     * Set battery icon array
     *
     * @param bitmapArray battery icon drawables array
     */
    public void setBitmapArray(TypedArray bitmapArray) {
        mBitmapArray = new ArrayList<>();
        for (int i = 0; i < bitmapArray.length(); i++) {
            mBitmapArray.add((BitmapDrawable) bitmapArray.getDrawable(i));
        }
        bitmapArray.recycle();
    }
}
