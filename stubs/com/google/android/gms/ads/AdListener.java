/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), AdListener.
 */
package com.google.android.gms.ads;

/**
 * Told of an ad view's events; each does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
