package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeValue;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.framework.utils.WidgetFormatter;

import java.util.Calendar;

/**
 * Common code for the WatchFace painters.
 *
 */
public abstract class AbstractWatchFacePainter {

    private static final String TAG = "AbstractWatchFacePainte";
    /**
     * config's shared one.
     */
    protected final BridgeConfig mConfig;
    /**
     * true to draw the preview overlay when not running on a Wear device.
     */
    protected boolean mNeedPreviewOverlay = false;
    /**
     * le preview Overlay est utilisé si "mNeedPreviewOverlay" à true
     */
    private Bitmap mPreviewOverlay;

    protected boolean mLowBitAmbient = false;
    protected boolean mBurnIn = false;

    /**
     * width of the device.
     */
    protected int mWidth;
    /**
     * height of the device.
     */
    protected int mHeight;
    /**
     * context of the WatchFace.
     */
    protected final Context mContext;
    /**
     * Scaling for all dimens
     */
    protected float mScale = 0;
    /**
     * true when the device screen is round
     */
    protected boolean mIsRound = true;
    /** true when drawn as a widget */
    protected final boolean mIsWidget;
    /**
     * Indicate if we are in ambient mode: displayed on the wrist or not.
     */
    protected BridgeValue<Boolean> mIsAmbientMode;

    protected BridgeValue<Boolean> mDataReady;
    /**
     * Indicate if we are using a ChinScreen
     */
    protected boolean mIsChin = false;
    /**
     * color to use when display "ambient mode"
     */
    protected int mAmbientColor;
    /**
     * gere le temps
     */
    protected final PainterTime mTime;
    /**
     * Format les widget
     */
    protected final WidgetFormatter mWidgetFormatter;

    /**
     * Intialize common objects of the painter.
     *
     * @param context context of the application
     * @param config  configuration of the application
     * @param isWidget true when drawn as a widget
     */
    public AbstractWatchFacePainter(Context context, BridgeConfig config, boolean isWidget) {
        mContext = context;
        mConfig = config;
        mIsWidget = isWidget;
        mTime = new PainterTime();
        mWidgetFormatter = new WidgetFormatter();
    }

    /**
     * Force the view dimension to the given value.
     * @param width new width
     * @param height new height
     * @return the scale value of this WatchFace
     */
    public float onForcedSurfaceChanged(final int width, final int height) {
        mWidth = width;
        mHeight = height;
        mScale = getScale();
        changeSurface();
        if(mNeedPreviewOverlay && !AbstractApplication.getInstance().isWear()) {
            Bitmap b = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.previewoverlay)).getBitmap();
            mPreviewOverlay = Utils.createScaledBitmap(b, mWidth, mWidth);
        }
        return mScale;
    }

    /**
     * Notify the size of our view to calculate parameters needed in our view.
     *
     * @param width  the width of your view
     * @param height the height of your view
     */
    public float onSurfaceChanged(final int width, final int height) {
        if (mScale != 0) {
            return mScale;
        }
        mWidth = width;
        mHeight = height;
        mScale = getScale();
        changeSurface();
        return mScale;
    }

    /**
     * Draw a frame at the given time.
     *
     * @param canvas the canvas on which the background will be drawn
     * @param time   current time.
     */
    public void draw(Canvas canvas, Time time) {
        mTime.set(time);
        drawNow(canvas);
    }

    /**
     * Draw a frame.
     * @param canvas le Canvas
     */
    public void draw(Canvas canvas) {
        if(mIsWidget) {
            mTime.set(Calendar.getInstance());
        }
        drawNow(canvas);
        if(mPreviewOverlay != null && mIsRound) {
            canvas.drawBitmap(mPreviewOverlay, 0, 0,null);
        }
    }

    /**
     * Called when something changes in View size. Params are calculated here.
     */
    public abstract void changeSurface();

    public abstract void needGenerateBackgroundInteractive();

    public abstract void needGenerateBackgroundAmbient();

    /**
     * Calculate the scale for the WatchFace. It allows to have an identical look whatever the size of the device.
     *
     * @return the scale factor
     */
    protected abstract float getScale();

    /**
     * Called to draw new frames on the canvas.
     *
     * This method gets visited multiple times per second. Do not do any complex operation here.
     * ALWAYS CHECK MEMORY LEAK ! Use traceview or memory heap
     *
     * @param canvas the canvas on which the background will be drawn
     */
    protected abstract void drawNow(Canvas canvas);

    /**
     * Called on ambient mode change.
     *
     * @param ambientModeIsOn true : ambient mode / false : interactive mode
     */
    public abstract void updateForAmbientMode(final boolean ambientModeIsOn);

    /**
     * Notify the WatchFace when an option has been changed.<br/>
     * This is used to change the UI without redrawing all the WatchFace.
     *
     * @param areaUser the AreaUser call this method
     * @param key      the onClick ConfigKey with the unchanged value
     * @return true if the Option is handled false if not
     */
    public boolean updateUiForKey(IInteractiveAreaUser areaUser, String key, String value) {
        return false;
    }

    /**
     * Notify the WatchFace when an option has been changed.<br/>
     * This is used to change the UI without redrawing all the WatchFace.
     *
     * @param areaUser the AreaUser call this method
     * @param key      the onClick ConfigKey with the unchanged value
     * @return true if the Option is handled false if not
     */
    public boolean updateUiForKey(IInteractiveAreaUser areaUser, String key, int value) {
        if (key.equals("AMBIENT_LUMINOSITY")) {
            setAmbientColor(value);
            return true;
        }
        return false;
    }

    /**
     * Configure the color to use when we're in ambient mode.
     *
     * @param color the new ambient color
     */
    private void setAmbientColor(int color) {
        Logger.d(TAG, "setAmbientColor: color value=" + color);
        mAmbientColor = color;
        if(isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            updateForAmbientMode(mConfig.getAmbientFull() != 2);
        }
    }

    /**
     * Report if the WatchFace is in ambient mode.
     *
     * @return true if it's in ambient mode.
     */
    protected boolean isInAmbientMode() {
        return mIsAmbientMode.get();
    }

    /**
     * @param lowBitAmbient true if the device uses low-bit ambient mode
     */
    public void setLowBitAmbient(boolean lowBitAmbient) {
        mLowBitAmbient = lowBitAmbient;
    }
    public void setBurnIn(boolean burnIn) {
        mBurnIn = burnIn;
    }
    public void setRound(boolean isRound) {
        mIsRound = isRound;
    }

    public void setChin(boolean ischin) {
        mIsChin = ischin;
    }

    /**
     * Fournit un pont vers l'ambient mode
     * @param isAmbient boolean true = ambient mode
     */
    public void setBridgeAmbientMode(BridgeValue<Boolean> isAmbient) {
        mIsAmbientMode = isAmbient;
    }

    /**
     * Fournit un pont vers l'état des données
     * @param dataReady boolean true = si toutes les données sont prêtes
     */
    public void setBridgeDataReady(BridgeValue<Boolean> dataReady) {
        mDataReady = dataReady;
    }

    /**
     * This is the type of time used in the main rendering method (drawNow)
     */
    public static class PainterTime {
        int weekDay = 2;
        int hours = 22;
        int minutes = 9;
        int seconds = 38;
        int milliseconds = 0;

        private PainterTime() {

        }

        /**
         * Set the date using Android Time.
         *
         * @param time the time to set
         */
        public void set(Time time) {
            weekDay = time.weekDay;
            hours = time.hour;
            minutes = time.minute;
            seconds = time.second;
            milliseconds = (int) (System.currentTimeMillis() % 1000);

        }

        /**
         * Set the date using a Calendar.
         *
         * @param time the calendar to set
         */
        public void set(Calendar time) {
            weekDay = time.get(Calendar.DAY_OF_WEEK) - 1;
            hours = time.get(Calendar.HOUR_OF_DAY);
            minutes = time.get(Calendar.MINUTE);
            seconds = 0;
            milliseconds = 0;

        }

        public int getWeekDay() {
            return weekDay;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }

        public int getMilliSeconds() {
            return milliseconds;
        }


    }
}
