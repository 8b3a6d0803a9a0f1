/*
 * Feeds a list or grid view with one fixed-size image per watch face in the given array. Each
 * face's picture is loaded by its image name from a remote base URL into a reused or newly made
 * ImageView, with a placeholder shown while it loads.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.faces.FaceData;

/**
 * Adapter showing the preview image of each watch face
 */
public class FacesAdapter extends BaseAdapter {
    private static final String TAG = "FacesAdapter";

    private final Context mContext;
    private final FaceData[] mFaces;
    /**
     * Built once in the constructor and shared by every new ImageView. The face_height dimension
     * is used for both width and height, so each cell is square.
     */
    private final AbsListView.LayoutParams mImageViewLayoutParams;

    public FacesAdapter(Context context, FaceData[] faces) {
        mContext = context;
        mFaces = faces;
        Resources r = context.getResources();
        mImageViewLayoutParams = new AbsListView.LayoutParams(
                r.getDimensionPixelSize(R.dimen.face_height),
                r.getDimensionPixelSize(R.dimen.face_height));
    }

    @Override
    public int getCount() {
        return mFaces.length;
    }

    @Override
    public Object getItem(int i) {
        return mFaces[i];
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so the stable IDs promised below only hold while the
        // array passed in keeps its order.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ImageView imageView;
        String imageName = mFaces[i].getImage();
        Logger.d(TAG, "getView: Initialize " + i + " " + imageName);
        // A new view is set up only when there is none to reuse. A recycled view already has its
        // scale type and size, so only its image changes.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(mImageViewLayoutParams);
        } else {
            imageView = (ImageView) convertView;
        }

        // The base URL comes from the elook.images.url system property if set, otherwise from the
        // default. The image name is appended directly, so the base must end with a slash. Loading
        // into a reused view replaces that view's earlier request.
        GlideApp.with(viewGroup.getContext())
                .load(System.getProperty("elook.images.url", "https://www.facegallery.example/faces/") + imageName)
                .placeholder(R.drawable.empty_photo)
                .into(imageView);

        return imageView;
    }
}
