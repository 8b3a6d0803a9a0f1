/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), initialization.AdapterStatus.
 */
package com.google.android.gms.ads.initialization;

/**
 * The state of one ad adapter after initialization.
 */
public class AdapterStatus {

    private final String mDescription;
    private final int mLatency;

    public AdapterStatus(String description, int latency) {
        mDescription = description;
        mLatency = latency;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLatency() {
        return mLatency;
    }
}
