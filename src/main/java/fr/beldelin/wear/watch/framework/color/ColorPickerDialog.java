package fr.beldelin.wear.watch.framework.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * A dialog showing a grid of colour swatches ({@link ColorPanelView}), the selected one framed in white;
 * a tap on a swatch reports its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment {

    private static final String TAG = "ColorPickerDialog";

    /**
     * Receives the colour the user tapped.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private int mTitleResId;
    private int[] mColors;
    private int mSelectedColor;
    private int mColumns;
    private boolean mLargeSwatches;
    private OnColorSelectedListener mListener;

    /**
     * @param titleResId    the dialog's title
     * @param colors        the swatches' colours
     * @param selectedColor the colour shown as selected
     * @param columns       the number of swatches per row
     * @param largeSwatches true for large swatches, false for small ones
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, boolean largeSwatches) {
        mTitleResId = titleResId;
        mColors = colors;
        mSelectedColor = selectedColor;
        mColumns = columns;
        mLargeSwatches = largeSwatches;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(mTitleResId);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int size = DrawingUtils.dpToPx(context, mLargeSwatches ? 48 : 32);
        int frame = DrawingUtils.dpToPx(context, 3);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(mColumns);
        for (final int color : mColors) {
            ColorPanelView swatch = new ColorPanelView(context);
            swatch.setColor(color);
            swatch.setPadding(frame, frame, frame, frame);
            if (color == mSelectedColor) {
                swatch.setBackgroundColor(Color.WHITE);
            }
            swatch.setOnClickListener(v -> {
                Logger.d(TAG, "onClick: color " + Integer.toHexString(color));
                if (mListener != null) {
                    mListener.onColorSelected(color);
                }
                dismiss();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            grid.addView(swatch, params);
        }
        return grid;
    }
}
