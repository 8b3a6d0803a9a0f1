/*
 * Hosts a watch face preview on a SurfaceView. The constructor creates the preview object and
 * registers surface callbacks. The first surface size change sizes the preview and tells the
 * listener it is ready, and every later redraw goes through tryDrawing. Drawing is delayed by 100
 * ms on a Handler and guarded by a flag, so a burst of requests collapses into one frame. Settings
 * changes reach the preview through updateUiForKey, which redraws only when the preview accepts
 * the key.
 */
package fr.beldelin.wear.watch.frameworkmobile.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;

public class WatchFacePreviewView extends SurfaceView {
    private static final String TAG = "WatchFacePreviewView";

    protected AbstractWatchFaceView mPreview;

    private SurfaceHolder holder;
    private OnPreviewReadyListener mListener;
    private boolean mTryDrawing = false;

    public WatchFacePreviewView(Context context) {
        this(context, null);
    }

    public WatchFacePreviewView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WatchFacePreviewView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // In the layout editor init is skipped, so mPreview and holder stay null and none of the
        // drawing or update methods may be called.
        if (isInEditMode()) {
            return;
        }
        init();
        Logger.d(TAG, "WatchFacePreviewView: " + holder);
    }

    public void setListener(OnPreviewReadyListener listener) {
        this.mListener = listener;
    }


    protected void init() {
        mPreview = AbstractWatchFaceView.create(getContext(), false);

        holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Logger.d(TAG, "surfaceCreated: " + surfaceHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Logger.d(TAG, "surfaceDestroyed: " + surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Logger.d(TAG, "surfaceChanged: " + surfaceHolder);
                Logger.d(TAG, "surfaceChanged: width=" + width + "height=" + height);
                // Sizing and the ready callback happen only while the preview reports itself
                // uninitialized; any later size change just schedules a redraw.
                if (!mPreview.isInitialized()) {

                    mPreview.onSurfaceChanged(width, height);
                    if (mListener != null) {
                        mListener.onPreviewReady();
                    }
                }

                tryDrawing();
            }
        });
    }

    protected void drawStuff(Canvas canvas) {
        Logger.d(TAG, "drawStuff: " + canvas);
        mPreview.drawStuff(canvas);

    }

    public void tryDrawing() {

        // While a draw is pending, further requests are dropped; the pending run still draws
        // whatever state the preview holds when it fires.
        if (mTryDrawing) {
            return;
        }


        mTryDrawing = true;
        // new Handler() binds to the calling thread's Looper, so tryDrawing must be called on a
        // thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Canvas canvas = holder.lockCanvas(null);
                // lockCanvas returns null when the surface is not available, for example after it
                // is destroyed; the frame is then skipped but the flag is still cleared so later
                // requests can draw.
                if (canvas != null) {
                    drawStuff(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
                mTryDrawing = false;
            }
        }, 100);

    }

    public boolean updateUiForKey(String key, String value) {
        if (mPreview.updateUiForKey(key, value)) {
            tryDrawing();
            return true;
        }

        return false;
    }

    public boolean updateUiForKey(String key, int value) {
        if (mPreview.updateUiForKey(key, value)) {
            tryDrawing();
            return true;
        }
        return false;

    }


}
