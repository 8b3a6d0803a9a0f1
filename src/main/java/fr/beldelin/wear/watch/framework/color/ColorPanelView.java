package fr.beldelin.wear.watch.framework.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch: a grey-bordered square filled with one colour, set with {@link #setColor(int)}.
 * Used by the watch settings' colour items, the watch colour picker and the phone's colour settings.
 */
public class ColorPanelView extends View {

    private static final int BORDER_COLOR = 0xFF6E6E6E;

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.BLACK;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setColor(BORDER_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float border = getResources().getDisplayMetrics().density;
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), mBorderPaint);
        mColorPaint.setColor(mColor);
        canvas.drawRect(getPaddingLeft() + border, getPaddingTop() + border, getWidth() - getPaddingRight() - border,
                getHeight() - getPaddingBottom() - border, mColorPaint);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }
}
