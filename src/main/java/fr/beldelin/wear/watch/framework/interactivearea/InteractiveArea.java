package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * An InteractiveArea is a touchable area on the screen.
 * A label and icon is associated to the type.
 */
public abstract class InteractiveArea {

    public final String mKey;

    private static final String TAG = "InteractiveArea";
    protected final Context mContext;
    private final Handler mHandler;
    /**
     * The type is mainly used for Interactive shortcut areas.
     * For lockers, triggers, etc.., the type is not used.
     * Used to display the associated syntax on the touch area.
     */
    protected int mType = -1;
    /**
     * The Bridge config associate to this touch area.
     */
    protected BridgeConfig mConfig;
    /**
     * Half of the tapable area width (the real one, not just drawing)
     */
    private float mTouchAreaW = 0;
    /**
     * Half of the tapable area height (the real one, not just drawing)
     */
    private float mTouchAreaH = 0;
    /**
     * The position on the x axis of this interactive area.
     */
    protected float mPosX = 0;
    /**
     * The position on the y axis of this interactive area.
     */
    protected float mPosY = 0;
    /**
     * Size factor computed from the device size.
     */
    protected float mScale = 0;
    /**
     * Icon factor computed from the device size.
     */
    protected float mIconFactor = 1;
    /**
     * Text for displaying.
     */
    protected String mText = "";
    /**
     * Can be used to display a subText on the area
     */
    protected String mSubText = "";
    /**
     * Icon to display
     */
    protected Bitmap mIcon = null;
    /**
     * Used to adapt the drawing area for the touch area to the animation of the menu
     * If distance to modify the pos or set it to -1 if keep center property.
     */
    private float mTouchPosX = -1;
    /**
     * Used to adapt the drawing area for the touch area to the animation of the menu
     * If distance to modify the pos or set it to -1 if keep center property.
     */
    private float mTouchPosY = -1;
    /**
     * Used to draw touch areas for debug.
     */
    private final Paint mTouchAreasPaint;

    /**
     * Create a touchable area without any information about the type or the position.
     *
     * @param context
     * @param key
     */
    public InteractiveArea(Context context, String key) {
        mKey = key;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());

        mTouchAreasPaint = new Paint();
        mTouchAreasPaint.setAntiAlias(true);
        mTouchAreasPaint.setColor(0x5500FF00);
    }

    /**
     * Set the Bridge config associated to this touch area.
     *
     * @param config
     */
    public void setConfig(BridgeConfig config) {
        mConfig = config;
    }

    /**
     * Return true of the tap x,y is in this touch area.
     *
     * @param x
     * @param y
     * @return
     */
    public boolean isIn(int x, int y) {
        if (mTouchPosX == -1) {
            if (x <= mTouchAreaW + mPosX && x >= mPosX - mTouchAreaW)
                if (y <= mTouchAreaH + mPosY && y >= mPosY - mTouchAreaH)
                    return true;
            return false;
        }
        if (x <= mTouchAreaW + mTouchPosX && x >= mTouchPosX - mTouchAreaW)
            if (y <= mTouchAreaH + mTouchPosY && y >= mTouchPosY - mTouchAreaH)
                return true;
        return false;
    }

    /**
     * Show the touchable area.
     *
     * @param canvas
     */
    public void drawArea(Canvas canvas) {
        if (mTouchPosX == -1)
            canvas.drawRect(mPosX - mTouchAreaW, mPosY - mTouchAreaH, mPosX + mTouchAreaW, mPosY + mTouchAreaH, mTouchAreasPaint);
        else
            canvas.drawRect(mTouchPosX - mTouchAreaW, mTouchPosY - mTouchAreaH, mTouchPosX + mTouchAreaW, mTouchPosY + mTouchAreaH, mTouchAreasPaint);
    }

    /**
     * Set the mScale factor of this interactive area UI
     * for the current display (which may come from different devices).
     * Loaded resources and computed once but displayed as a same ratio on different screen sizes.
     *
     * @param posX
     * @param posY
     * @param scale
     * @param touchArea  half size of the square touch area, before scaling
     * @param iconFactor
     */
    public void setAreaParameters(float posX, float posY, float scale, float touchArea, float iconFactor) {
        mIconFactor = iconFactor;
        mScale = scale;
        mPosX = posX;
        mPosY = posY;
        mTouchAreaW = mTouchAreaH = (touchArea * mScale);

        freeIconForRenew();
    }

    /**
     * Set a new position for this area without recalculate anything.
     *
     * @param posX
     * @param posY
     */
    public void setAreaPosition(float posX, float posY) {
        mPosX = posX;
        mPosY = posY;
    }

    /**
     * Free resources that must be before renew content.
     * Close this method with super.
     */
    protected void freeIconForRenew() {
        if (mIcon != null && !mIcon.isRecycled()) {
            mIcon.recycle();
            mIcon = null;
        }
    }

    /**
     * Open the Play Store for downloading an required app (for shortcuts actions)
     *
     * @param packageName
     */
    private void installApp(final String packageName) {
        // Start Play Store only of click is not too quick
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {

            final String uri = "market://details?id=" + packageName;
            try {
                Intent toPlayerStore = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                toPlayerStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(toPlayerStore);
            } catch (Exception ex) {
                Toast.makeText(mContext, R.string.toastErrorAccessPlayStore, Toast.LENGTH_LONG).show();
            }
        }, 2000);
    }

    /**
     * Open an app with an Intent sent to the mContext with specified package and activity.
     *
     * @param packageName The package to open
     * @param className   The activity name to start
     */
    protected void executeShortcut(String packageName, String className) {
        if (!executeShortcutImpl(packageName, className)) {
            Toast.makeText(mContext, R.string.unableShortcut, Toast.LENGTH_LONG).show();
            installApp(packageName);
        }
    }

    /**
     * Open an app with an Intent sent to the mContext with specified package and activity.
     * Test on 2 packages.
     *
     * @param packageNameA The package to open
     * @param classNameA   The activity name to start
     * @param packageNameB The alternative package to open
     * @param classNameB   The alternative activity name to start
     */
    protected void executeShortcut(String packageNameA, String classNameA, String packageNameB, String classNameB) {
        if (!executeShortcutImpl(packageNameA, classNameA))
            if (!executeShortcutImpl(packageNameB, classNameB)) {
                Toast.makeText(mContext, R.string.unableShortcut, Toast.LENGTH_LONG).show();
                installApp(packageNameA);
            }
    }

    /**
     * Open an app with an Intent sent to the mContext with specified package and activity.
     * Test on 3 packages.
     *
     * @param packageNameA The package to open
     * @param classNameA   The activity name to start
     * @param packageNameB The alternative package to open
     * @param classNameB   The alternative activity name to start
     * @param packageNameC The alternative package to open (2)
     * @param classNameC   The alternative activity name to start (2)
     */
    protected void executeShortcut(String packageNameA, String classNameA, String packageNameB, String classNameB, String packageNameC, String classNameC) {
        if (!executeShortcutImpl(packageNameA, classNameA))
            if (!executeShortcutImpl(packageNameB, classNameB))
                if (!executeShortcutImpl(packageNameC, classNameC)) {
                    Toast.makeText(mContext, R.string.unableShortcut, Toast.LENGTH_LONG).show();
                    installApp(packageNameA);
                }
    }

    /**
     * Internal implementation for executing the shortcut.
     *
     * @param packageName
     * @param className
     * @return true if the startActivity command succeed.
     */
    protected boolean executeShortcutImpl(String packageName, String className) {
        Logger.d(TAG, "executeShortcut: executeShortcut " + packageName + " " + className);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * return true if the area if the given type.
     *
     * @param type
     * @return
     */
    public boolean isType(int type) {
        return mType == type;
    }

    /**
     * Set the type of the InteractiveArea for display. Not for functionality.
     *
     * @param type
     */
    public void setType(int type) {
        mType = type;
    }

    /**
     * Do the action associate to this InteractiveArea depending on its type.
     */
    public void executeInteractivity() {
        Logger.d(TAG, "executeInteractivity: No interactivity to execute");
    }

    /**
     * Used to adapt the drawing area for the touch area to the animation of the menu
     * If distance to modify the pos or set it to -1 if keep center property.
     *
     * @param cx
     * @param cy
     */
    public void setCustomTouchPosition(float cx, float cy) {
        mTouchPosX = cx;
        mTouchPosY = cy;
    }

    /**
     * Used to adapt the drawing area for the touch area to the animation of the menu
     * If distance to modify the pos or set it to -1 if keep center property.
     *
     * @param rx
     * @param ry
     */
    public void setCustomTouchSize(float rx, float ry) {
        mTouchAreaW = rx * mScale;
        mTouchAreaH = ry * mScale;
    }

    public float getPosX() {
        return mPosX;
    }

    public float getPosY() {
        return mPosY;
    }
}
