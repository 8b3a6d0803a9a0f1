/*
 * Lists launchable activities as rows, each showing the app's label and icon, and reports a tapped
 * row's package and activity class to a ControllerShortcut. The list is kept by reference, not
 * copied, so getItemCount follows whatever the caller later does to it. The label and icon are
 * loaded through the controller's activity's package manager on every bind.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.List;

public class CustomShortcutRecyclerAdapter extends RecyclerView.Adapter<CustomShortcutRecyclerAdapter.ViewHolder> {

    /**
     * Android log tags were limited to 23 characters on older releases, which is why the class
     * name is cut short.
     */
    private static final String TAG = "CustomShortcutRecyclerA";

    private final List<ResolveInfo> mAppInfoList;
    private final ControllerShortcut mController;

    public CustomShortcutRecyclerAdapter(List<ResolveInfo> appInfoList, ControllerShortcut c) {
        mAppInfoList = appInfoList;
        mController = c;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;
        private final ImageView mImageView;

        public ViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.label);
            // In this list the view with the color id shows the app icon.
            mImageView = view.findViewById(R.id.color);
        }

        @Override
        public String toString() {
            return (String) mTextView.getText();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.w_recycler_row_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        // The listener is attached once per holder. It reads the adapter position at click time,
        // so a recycled holder reports the item it currently shows.
        holder.itemView.setOnClickListener(v -> {
            Logger.d(TAG, "onClick: position = " + holder.getAdapterPosition());
            ResolveInfo item = mAppInfoList.get(holder.getAdapterPosition());
            // activityInfo.name is the activity's fully qualified class name, which goes alongside
            // the package name.
            mController.itemSelected(item.activityInfo.packageName, item.activityInfo.name);
        });

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Logger.d(TAG, "onBindViewHolder: Element " + position + " set.");
        ResolveInfo ri = mAppInfoList.get(position);
        // The package manager comes from the wrapped activity, so the adapter needs no Context of
        // its own.
        PackageManager pm = mController.getView().getPackageManager();
        holder.mTextView.setText( ri.loadLabel(pm).toString());
        holder.mImageView.setImageDrawable(ri.activityInfo.loadIcon(pm));
    }

    @Override
    public int getItemCount() {
        return mAppInfoList.size();
    }
}
