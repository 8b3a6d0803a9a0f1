package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;

/**
 * Specialization of InteractiveArea that serves for locking some action of the watchface.
 */
public class InteractiveAreaLocker extends InteractiveArea {

    private static final String TAG = "InteractiveAreaLocker";

    /**
     * The value of the locker.
     */
    private boolean mValue = false;

    protected Bitmap mIconOpen = null;

    /**
     * Create a touchable area without any information about the type or the position.
     *
     * @param context
     */
    public InteractiveAreaLocker(Context context, String key) {
        super(context, key);
    }

    /**
     * @return The status of this locker.
     */
    public boolean get() {
        return mValue;
    }

    /**
     * Toggle the status of the locker if activated in the config.
     */
    @Override
    public void executeInteractivity() {
        if (mConfig != null && mConfig.getLockerActivated()) {
            mValue = !mValue;
            Logger.d(TAG, "executeInteractivity: locked=" + mValue);
        } else {
            Logger.d(TAG, "executeInteractivity: locker deactivated");
        }
    }

    /**
     * Display the locker with the current status.
     * The icons are loaded from the drawable resources.
     *
     * @param canvas
     * @param globalPaint
     */
    public void display(Canvas canvas, Paint globalPaint) {
        initVisualContent();
        if (mIcon != null && mValue)
            canvas.drawBitmap(mIcon, mPosX - mIcon.getWidth() / 2f, mPosY - mIcon.getHeight() / 2f, globalPaint);
        else if (mIconOpen != null && !mValue)
            canvas.drawBitmap(mIconOpen, mPosX - mIconOpen.getWidth() / 2f, mPosY - mIconOpen.getHeight() / 2f, globalPaint);
    }

    /**
     * Create the locked and unlocked icons if missing.
     */
    protected void initVisualContent() {
        final float iconSize = mScale * mIconFactor;

        if (mIcon == null)
            mIcon = Utils.createScaledBitmap(((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.lock_close)).getBitmap(), iconSize);
        if (mIconOpen == null)
            mIconOpen = Utils.createScaledBitmap(((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.lock_open)).getBitmap(), iconSize);
    }

    @Override
    protected void freeIconForRenew() {
        super.freeIconForRenew();
        if (mIconOpen != null && !mIconOpen.isRecycled()) {
            mIconOpen.recycle();
            mIconOpen = null;
        }
    }
}
