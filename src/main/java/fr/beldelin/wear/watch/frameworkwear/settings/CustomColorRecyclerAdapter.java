/*
 * Shows a list of colours, one row for each entry of two parallel arrays. Each row is inflated
 * from a layout; its label gets the name and its image gets a solid drawable of the colour at the
 * same index. A click listener is set once per holder when the holder is created. It reads the
 * holder's current position at tap time, so a recycled row reports the row it shows now, and that
 * position goes to the controller passed in.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * The rows of the old colour list: a swatch and the colour's name; a tap reports the row's position.
 */
public class CustomColorRecyclerAdapter extends RecyclerView.Adapter<CustomColorRecyclerAdapter.ViewHolder> {

    private static final String TAG = "CustomColorRecyclerAda";

    /**
     * The row count comes from this array, so mColors must hold at least as many entries or
     * binding throws.
     */
    private final String[] mNames;
    private final int[] mColors;
    private final Controller mController;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;
        private final ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.label);
            mImageView = view.findViewById(R.id.color);
        }
    }

    /**
     * The arrays are kept as passed, so a later change to them shows only after the list rebinds.
     */
    public CustomColorRecyclerAdapter(String[] names, int[] colors, Controller c) {
        mNames = names;
        mColors = colors;
        mController = c;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.w_recycler_row_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            Logger.d(TAG, "onClick: position = " + position);
            // NO_POSITION is skipped; it comes up when a tap lands on a row being removed or not
            // yet laid out.
            if (position != RecyclerView.NO_POSITION) {
                mController.itemSelected(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(mNames[position]);
        holder.mImageView.setImageDrawable(new ColorDrawable(mColors[position]));
    }

    @Override
    public int getItemCount() {
        return mNames.length;
    }
}
