package fr.beldelin.wear.watch.framework.bridge;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.utils.Utils;

/**
 * Class representing a value (T) associated to a text data (D).
 *
 */
public class BridgeData<T, D> extends BridgeValue<T> {

    protected BitmapDrawable mDrawable = null;
    protected D mData;
    protected boolean mNeedIconRefresh = false;
    private boolean mSynched = false;

    /**
     * Create a BridgeData object with the value and the associated data.
     *
     * @param value value
     * @param data  associated data
     */
    public BridgeData(T value, D data) {
        super(value);
        mData = data;
    }

    /**
     * Returns the value as text (formatted with the format and suffixed if necessary).
     *
     * @param format data format
     */
    public String getAsText(String format) {
        if (isSynched()) {
            if (mValue instanceof Integer && (Integer) mValue == -1) {
                return "TAP ME";
            } else {
                return String.format(format, "" + mValue);
            }
        } else {
            return "--";
        }
    }

    /**
     * Set associated data.
     *
     * @param data data
     */
    public void setData(D data) {
        mData = data;
    }

    /**
     * Get associated data.
     *
     * @return associated data
     */
    public D getData() {
        return mData;
    }

    /**
     * Check is value has been synched.
     *
     * @return value has been synched
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isSynched() {
        return mSynched;
    }


    public void setSynched() {
        mSynched = true;
    }

    @Override
    public String toString() {
        return "[BridgeData value=" + mValue + " data=" + mData + "]";
    }

    /**
     * Return associated bitmap (scaled).
     *
     * @param forceScale scale
     * @return associated bitmap (scaled)
     */
    public Bitmap getBitmap(float forceScale) {
        mNeedIconRefresh = false;
        return Utils.createScaledBitmap(mDrawable.getBitmap(), forceScale);
    }

    /**
     * Set the bitmap drawable associated to the value.
     *
     * @param bm bitmap drawable
     */
    public void setBitmapInfo(BitmapDrawable bm) {
        mDrawable = bm;
    }

    /**
     * True if icon needs refreshing.
     *
     * @return icon has not been refreshed
     */
    public boolean needIconRefresh() {
        return mNeedIconRefresh;
    }

    public boolean hasNoPerm() {
        boolean ret = false;

        if (mData instanceof String) {
            ret = ((String) mData).contains("noperm");
        }
        return ret;
    }
}
