/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), AdView: a banner view. There is no
 * ad server here, so every load reports that no ad was filled and the banner stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * An empty banner of its ad size.
 */
public class AdView extends View {

    private static final String TAG = "AdView";

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Asks for an ad; the answer (no fill) comes to the listener on the main thread. */
    public void loadAd(AdRequest request) {
        if (mAdSize == null || mAdUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (mDestroyed) {
            return;
        }
        Log.d(TAG, "loadAd: " + mAdUnitId + " (no ad server)");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdListener != null && !mDestroyed) {
                mAdListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.",
                        "com.google.android.gms.ads"));
            }
        });
    }

    /** Nothing refreshes the empty banner, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mAdSize == null ? 0 : mAdSize.getWidthInPixels(getContext());
        int height = mAdSize == null ? 0 : mAdSize.getHeightInPixels(getContext());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
