/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads),
 * initialization.OnInitializationCompleteListener.
 */
package com.google.android.gms.ads.initialization;

/**
 * Told when the ads SDK is initialized.
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
