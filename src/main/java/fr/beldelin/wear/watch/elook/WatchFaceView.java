package fr.beldelin.wear.watch.elook;

import android.content.Context;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.frameworkmobile.AbstractWatchFaceView;

/**
 * View of the WatchFace.
 * All the logic must be in the painter {@link fr.beldelin.wear.watch.common.WatchFacePainter}.
 */
public class WatchFaceView extends AbstractWatchFaceView {

    public WatchFaceView(Context context, Boolean isWidget) {
        super(context, isWidget);
    }

    @Override
    protected AbstractWatchFacePainter createPainter() {
        return new WatchFacePainter(mContext, this, null, mConfig, mIsWidget);
    }
}
