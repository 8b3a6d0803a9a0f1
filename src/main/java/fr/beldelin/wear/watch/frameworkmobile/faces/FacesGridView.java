/*
 * A GridView that, when its layout height is wrap_content, measures every row so the whole grid is
 * laid out at full height. Any other height passes the parent's spec through unchanged.
 */
package fr.beldelin.wear.watch.frameworkmobile.faces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FacesGridView extends GridView {

    public FacesGridView(Context context) {
        super(context);
    }

    public FacesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacesGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;

        // With wrap_content height, measure all rows instead of a single one.
        if ( getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // The top two bits of a MeasureSpec carry the mode, so the size must fit in 30 bits.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
