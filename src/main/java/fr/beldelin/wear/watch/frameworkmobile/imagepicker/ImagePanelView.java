/*
 * A view that draws a one-pixel grey-bordered frame and, inside it, one thumbnail bitmap picked by
 * index from a typed array resource. setThumbIds must be called first, or setThumb does nothing.
 * onSizeChanged derives the border rectangle from the padding and the bitmap rectangle inset
 * inside it, which onDraw then uses; setToBlack swaps in a paint that draws the bitmap as a black
 * silhouette outside night mode.
 */
package fr.beldelin.wear.watch.frameworkmobile.imagepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import fr.beldelin.wear.watch.frameworkmobile.utils.Utils;

public class ImagePanelView extends View {

  private Bitmap mBitmap;
  private int mThumbIds = -1;
  /**
   * Null means the bitmap is drawn with default paint settings.
   */
  Paint mPicPaint = null;
  private Paint mBorderPaint;
  private RectF mDrawingRect;
  private RectF mBitmapRect;
  private static final int BORDER_COLOR = 0xFF6E6E6E;
  private static final float BORDER_WIDTH_PX = 1;

  public ImagePanelView(Context context) {
    this(context, null);
  }

  public ImagePanelView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImagePanelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    mBorderPaint = new Paint();
    mBorderPaint.setStyle(Paint.Style.STROKE);
    // The stroke is centered on the rectangle edge, so a width of 2 reaches 1 pixel inward,
    // exactly where the bitmap rectangle starts.
    mBorderPaint.setStrokeWidth(2.0f);
  }

  @Override protected void onDraw(Canvas canvas) {
    mBorderPaint.setColor(BORDER_COLOR);
    canvas.drawRect(mDrawingRect, mBorderPaint);

    if (mBitmap != null) {
      // The whole bitmap is scaled to fill mBitmapRect, ignoring its aspect ratio.
      canvas.drawBitmap(mBitmap, null, mBitmapRect, mPicPaint);
    }
  }

  /**
   * Takes the spec sizes regardless of mode, so wrap_content fills all the space the parent
   * offers.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  /**
   * Example: a width of 100 with padding 4 on each side gives a border from 4 to 96 and a bitmap
   * area from 5 to 95.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    mDrawingRect = new RectF();
    mDrawingRect.left = getPaddingLeft();
    mDrawingRect.right = w - getPaddingRight();
    mDrawingRect.top = getPaddingTop();
    mDrawingRect.bottom = h - getPaddingBottom();

    setUpBitmapRect();
  }

  private void setUpBitmapRect() {
    float scaledBorderWidth = BORDER_WIDTH_PX;

    float l = mDrawingRect.left + scaledBorderWidth;
    float t = mDrawingRect.top + scaledBorderWidth;
    float r = mDrawingRect.right - scaledBorderWidth;
    float b = mDrawingRect.bottom - scaledBorderWidth;

    mBitmapRect = new RectF(l, t, r, b);
  }

  /**
   * Each entry of the typed array must be a BitmapDrawable or the cast fails; the bitmap stays in
   * use after the array is recycled, and a null entry keeps the previous bitmap.
   */
  public void setThumb(int position) {
    if (mThumbIds == -1) return;
    TypedArray thumbs = getResources().obtainTypedArray(mThumbIds);
    BitmapDrawable thumbDrawable = (BitmapDrawable) thumbs.getDrawable(position);
    thumbs.recycle();
    if (thumbDrawable != null) {
      mBitmap = thumbDrawable.getBitmap();
    }
    invalidate();
  }

  public void setThumbIds(int ids) {
    mThumbIds = ids;
  }

  /**
   * The new paint takes effect at the next draw; in night mode the current paint is left
   * unchanged.
   */
  public void setToBlack() {
    if (!Utils.isNightMode()) {
      // multiply every color channel by zero, keeping alpha
      LightingColorFilter colorFilter = new LightingColorFilter(0xFF000000, 0);
      mPicPaint = new Paint();
      mPicPaint.setFilterBitmap(true);
      mPicPaint.setColorFilter(colorFilter);

    }
  }
}
