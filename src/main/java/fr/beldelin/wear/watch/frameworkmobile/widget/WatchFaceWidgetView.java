/*
 * Draws the watch face preview as a circular image for the widget. Layout records the view size,
 * fills the paint rectangle and tells the preview the new surface size. Drawing then paints a
 * filled circle, renders the preview into a fresh bitmap and composites that bitmap so only pixels
 * inside the circle remain. Data and configuration updates go straight to the preview, which the
 * next draw picks up.
 */
package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

/**
 * Draws the watch face preview for the widget.
 */
public class WatchFaceWidgetView extends View
{
    private static final String TAG = "WatchFaceWidgetView";

    protected AbstractWatchFaceView mPreview;
    private Paint mPaint;
    private Paint mPaintXFer;
    private Rect mPaintRect;
    protected int mWidth;
    protected int mHeight;

    public WatchFaceWidgetView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public WatchFaceWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatchFaceWidgetView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        Logger.d(TAG, "init: ");
        // Stays empty until the first onLayout fills it in, and onDraw draws nothing while it is
        // empty.
        mPaintRect = new Rect(0, 0, 0, 0);
        mPaint = new Paint();
        mPaint.setColor(0xFF424242);
        mPaintXFer = new Paint();
        mPaintXFer.setColor(0xFF424242);
        // SRC_IN keeps source pixels only where the destination is already opaque, so the preview
        // bitmap drawn with this paint is limited to the circle drawn just before it.
        mPaintXFer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mPreview = AbstractWatchFaceView.create(getContext(), true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (mPaintRect.isEmpty()) {
            return;
        }

        canvas.drawARGB(0, 0, 0, 0);
        // The radius is half the width, centred on the view. A 200 by 300 view gets radius 100 at
        // (100, 150), so extra height stays outside the circle.
        canvas.drawCircle(mWidth / 2.f, mHeight / 2.f, mWidth / 2.f, mPaint);

        // The preview is clipped to the circle by the SRC_IN transfer mode.
        final Bitmap bitmap = generateBitmap();
        // The same rectangle serves as source and destination, so the bitmap is copied one to one
        // with no scaling.
        canvas.drawBitmap(bitmap, mPaintRect, mPaintRect, mPaintXFer);
    }

    private Bitmap generateBitmap() {
        // A new ARGB bitmap the size of the view is allocated on every draw.
        final Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        final Canvas myCanvas = new Canvas(bitmap);

        mPreview.drawStuff(myCanvas);

        return bitmap;
    }

    /**
     * Called when the view is laid out in a workspace either after creation, or whenever it is resized.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is stored before the preview is notified, because onDraw and generateBitmap
        // read these fields for the circle and the bitmap.
        mWidth = right - left;
        mHeight = bottom - top;
        Logger.d(TAG, "onLayout: mWidth = " + mWidth);
        Logger.d(TAG, "onLayout: mHeight = " + mHeight);
        mPaintRect.right = mWidth;
        mPaintRect.bottom = mHeight;
        mPreview.onSurfaceChanged(mWidth, mHeight);
    }

    /**
     * Passes new data to the preview.
     *
     * @param feeder A class containing data to feed to this view.
     */
    public void refreshData(final UpdateWidgetService.WidgetFeeder feeder) {
        mPreview.refreshData(feeder);
    }

    public void refreshConfig(final UpdateWidgetService.WidgetFeeder feeder) {
        mPreview.refreshConfig(feeder);
    }
}
