package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Wear OS support library's {@code CanvasWatchFaceService} (with the constants of its parent
 * {@code WatchFaceService}): the members the watch face overrides and calls. On a watch the system drives the
 * engine; here a host ({@link WatchFaceHost}) does: it creates the engine, gives it a Bitmap-backed surface, changes
 * its visibility and ambient mode, delivers taps and complication data. {@link Engine#invalidate()} draws for real
 * through {@link Engine#onDraw(Canvas, Rect)} onto that surface.
 */
public abstract class CanvasWatchFaceService extends Service {

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TAP = 2;

    /** @return the engine that draws this watch face. */
    public abstract Engine onCreateEngine();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The watch face engine: the host calls the on* methods, the face calls the others. */
    public class Engine {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private SurfaceHolder mHolder;
        private boolean mVisible;
        private boolean mAmbient;
        private boolean mDrawPending;
        private boolean mDestroyed;
        private WatchFaceStyle mStyle;
        private int[] mActiveComplications = new int[0];
        final Map<Integer, int[]> mDefaultProviders = new HashMap<>();

        public void onCreate(SurfaceHolder holder) {
            mHolder = holder;
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mHolder = holder;
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onVisibilityChanged(boolean visible) {
        }

        public void onTimeTick() {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData data) {
        }

        public void onDestroy() {
            mDestroyed = true;
            mHandler.removeCallbacksAndMessages(null);
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }

        public boolean isVisible() {
            return mVisible;
        }

        /** Asks for a new frame: it is drawn on the surface once the main thread is free. */
        public void invalidate() {
            if (mDrawPending || mDestroyed) {
                return;
            }
            mDrawPending = true;
            mHandler.post(() -> {
                mDrawPending = false;
                draw();
            });
        }

        public void setWatchFaceStyle(WatchFaceStyle style) {
            mStyle = style;
        }

        public void setActiveComplications(int... complicationIds) {
            mActiveComplications = complicationIds.clone();
        }

        public void setDefaultSystemComplicationProvider(int complicationId, int systemProvider, int type) {
            mDefaultProviders.put(complicationId, new int[]{systemProvider, type});
        }

        void draw() {
            if (mHolder == null || mDestroyed) {
                return;
            }
            Canvas canvas = mHolder.lockCanvas();
            try {
                onDraw(canvas, mHolder.getSurfaceFrame());
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        void setVisible(boolean visible) {
            if (mVisible != visible) {
                mVisible = visible;
                onVisibilityChanged(visible);
            }
        }

        void setAmbient(boolean ambient) {
            if (mAmbient != ambient) {
                mAmbient = ambient;
                onAmbientModeChanged(ambient);
            }
        }

        WatchFaceStyle getStyle() {
            return mStyle;
        }

        boolean isComplicationActive(int complicationId) {
            for (int id : mActiveComplications) {
                if (id == complicationId) {
                    return true;
                }
            }
            return false;
        }
    }
}
