package android.support.wearable.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

/**
 * Part of the Wear OS host stand-in: the system's side of a watch face, for the watch's start and its tests.
 * It creates the engine of a (created) watch face service, gives it a Bitmap-backed surface of a given size and
 * shape, draws frames, switches ambient mode, taps at x,y and delivers complication data, as the watch would.
 */
public class WatchFaceHost {

    private final CanvasWatchFaceService mService;
    private CanvasWatchFaceService.Engine mEngine;
    private BitmapSurfaceHolder mHolder;

    public WatchFaceHost(CanvasWatchFaceService service) {
        mService = service;
    }

    /**
     * Creates the engine and shows it on a new surface.
     *
     * @param chin height of the flat bottom of a round screen, 0 if none
     */
    public CanvasWatchFaceService.Engine start(int width, int height, boolean round, int chin) {
        mHolder = new BitmapSurfaceHolder(width, height);
        mEngine = mService.onCreateEngine();
        mEngine.onCreate(mHolder);
        mEngine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round)
                .setSystemWindowInsets(Insets.of(0, 0, 0, chin)).build());
        mEngine.onSurfaceChanged(mHolder, PixelFormat.RGBA_8888, width, height);
        mEngine.setVisible(true);
        return mEngine;
    }

    public CanvasWatchFaceService.Engine getEngine() {
        return mEngine;
    }

    /** Tells the engine the screen's properties. */
    public void setProperties(boolean lowBitAmbient, boolean burnInProtection) {
        Bundle properties = new Bundle();
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBitAmbient);
        properties.putBoolean(CanvasWatchFaceService.PROPERTY_BURN_IN_PROTECTION, burnInProtection);
        mEngine.onPropertiesChanged(properties);
    }

    /** Draws one frame now and returns the surface. */
    public Bitmap drawFrame() {
        mEngine.draw();
        return mHolder.mBitmap;
    }

    /** @return the surface, as the last frame left it. */
    public Bitmap getBitmap() {
        return mHolder.mBitmap;
    }

    public void setAmbient(boolean ambient) {
        mEngine.setAmbient(ambient);
    }

    public void setVisible(boolean visible) {
        mEngine.setVisible(visible);
    }

    /** The minute tick the system sends (in ambient mode above all). */
    public void timeTick() {
        mEngine.onTimeTick();
    }

    /**
     * A tap at x,y.
     *
     * @return false when the face's style does not accept taps (the system keeps them)
     */
    public boolean tap(int x, int y) {
        WatchFaceStyle style = mEngine.getStyle();
        if (style == null || !style.getAcceptsTapEvents()) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        mEngine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TOUCH, x, y, now);
        mEngine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, x, y, now);
        return true;
    }

    /**
     * Delivers complication data to a slot.
     *
     * @return false when the face did not declare that slot active
     */
    public boolean sendComplicationData(int complicationId, ComplicationData data) {
        if (!mEngine.isComplicationActive(complicationId)) {
            return false;
        }
        mEngine.onComplicationDataUpdate(complicationId, data);
        return true;
    }

    /** @return {system provider, type} the face asked for as the slot's default, or null. */
    public int[] getDefaultSystemProvider(int complicationId) {
        return mEngine.mDefaultProviders.get(complicationId);
    }

    /** The face goes away. */
    public void destroy() {
        mEngine.setVisible(false);
        mEngine.onDestroy();
    }

    /** A surface that draws into a Bitmap. */
    private static class BitmapSurfaceHolder implements SurfaceHolder {
        private final Bitmap mBitmap;

        BitmapSurfaceHolder(int width, int height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            Canvas canvas = new Canvas(mBitmap);
            canvas.drawColor(Color.BLACK);
            return canvas;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }
    }
}
