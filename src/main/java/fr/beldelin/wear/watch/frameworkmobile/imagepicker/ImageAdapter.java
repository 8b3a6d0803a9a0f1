/*
 * Feeds a grid with one ImagePanelView per entry of a typed array resource and frames the entry at
 * the selected position with a fixed background colour. The entry count is read once in the
 * constructor. A view gets the array id and the black setting only when it is created; a reused
 * view keeps them and changes only its thumb index and background. Items and ids are the positions
 * themselves.
 */
package fr.beldelin.wear.watch.frameworkmobile.imagepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * Grid adapter of the thumbnails of a typed array of bitmaps, one {@link ImagePanelView} each;
 * the selected one is framed.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Opaque ARGB colour, set as the background of the selected cell only.
     */
    private static final int SELECTED_COLOR = 0xFF00897B;

    private final Context mContext;
    /**
     * Resource id of the typed array; each view loads its own thumbs from it.
     */
    private final int mThumbIds;
    private final int mCount;
    /**
     * Position to frame; a value outside 0 to count-1 leaves every cell unframed.
     */
    private final int mSelected;
    private final boolean mToBlack;

    public ImageAdapter(Context context, int thumbIds, int selected, boolean toBlack) {
        mContext = context;
        mThumbIds = thumbIds;
        mSelected = selected;
        mToBlack = toBlack;
        // The array is opened only to count it and is recycled at once, so nothing stays held by
        // the adapter.
        TypedArray thumbs = context.getResources().obtainTypedArray(thumbIds);
        mCount = thumbs.length();
        thumbs.recycle();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImagePanelView view;
        // A new view gets its size, padding, array and black setting here once. A recycled view
        // already carries them, since this adapter uses one array for all its views.
        if (convertView == null) {
            view = new ImagePanelView(mContext);
            int size = mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
            int pad = mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
            // Full cell width and a fixed height, so every row keeps the same height.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setPadding(pad, pad, pad, pad);
            view.setThumbIds(mThumbIds);
            if (mToBlack) {
                view.setToBlack();
            }
        } else {
            view = (ImagePanelView) convertView;
        }
        view.setThumb(position);
        // Reused views must also have their background set back to transparent, or the frame would
        // stay on a cell that is no longer the selected one.
        view.setBackgroundColor(position == mSelected ? SELECTED_COLOR : Color.TRANSPARENT);
        return view;
    }
}
