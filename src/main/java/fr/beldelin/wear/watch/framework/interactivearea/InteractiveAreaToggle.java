package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.os.Handler;

/**
 * Specialization of InteractiveArea that serves for toggling values on an interactive area.
 * The status is not visual, but just passed over to the implementation watchface, as not managed by this lib.
 */
public class InteractiveAreaToggle extends InteractiveArea {

    /**
     * Toggle back after 3s without pressing again
     */
    private static final int RESET_AFTER = 3000;
    /**
     * The value of the toggle.
     */
    private boolean mValue = false;
    private Handler mHandler;

    /**
     * Create a touchable area without any information about the type or the position.
     *
     * @param context
     */

    public InteractiveAreaToggle(Context context, String key) {
        super(context, key);
    }

    /**
     * @return The status of the toggle
     */
    public boolean get() {
        return mValue;
    }

    /**
     * After toggled, reset to false after a given time gap unless toggle again.
     */
    private void resetAfter() {
        if (mHandler == null)
            mHandler = new Handler();
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> mValue = false, RESET_AFTER);
    }

    /**
     * Toggle the value; when switched on, it resets itself after RESET_AFTER ms.
     */
    @Override
    public void executeInteractivity() {
        mValue = !mValue;
        if (mValue) {
            resetAfter();
        } else if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }
}
