/*
 * Renders MainSettingsElement entries as rows with text and an image, and reports a tapped row's
 * position to a Controller. The Controller passes it on to its IController. The click listener is
 * set once per holder in onCreateViewHolder, and binding only updates the text and image. The
 * element list is kept by reference, so any change to it must be followed by a notify call on this
 * adapter.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.ArrayList;

public class MainSettingsRecyclerAdapter extends RecyclerView.Adapter<MainSettingsRecyclerAdapter.ViewHolder> {

    private static final String TAG = "MainSettingsRecyclerAda";

    private final ArrayList<AbstractMainSettingsActivity.MainSettingsElement> mElements;
    private final Controller mController;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;
        private final ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.label);
            mImageView = view.findViewById(R.id.color);
        }

        @Override
        public String toString() {
            return (String) mTextView.getText();
        }
    }

    public MainSettingsRecyclerAdapter(ArrayList<AbstractMainSettingsActivity.MainSettingsElement> elements, Controller c) {
        mElements = elements;
        mController = c;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.w_recycler_row_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the holder may have been rebound to
            // another element since it was created.
            int position = holder.getAdapterPosition();
            Logger.d(TAG, "onClick: position = " + position);
            // NO_POSITION is -1. It is returned while the holder is being removed or the data is
            // changing, so passing it on would select an element that does not exist.
            if (position != RecyclerView.NO_POSITION) {
                mController.itemSelected(position);
            }
        });

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Logger.d(TAG, "onBindViewHolder: Element " + position + " set.");
        AbstractMainSettingsActivity.MainSettingsElement element = mElements.get(position);
        holder.mTextView.setText(element.getText());
        // getDrawable must return a drawable resource id, because it goes to setImageResource.
        holder.mImageView.setImageResource(element.getDrawable());
    }

    @Override
    public int getItemCount() {
        return mElements.size();
    }
}
