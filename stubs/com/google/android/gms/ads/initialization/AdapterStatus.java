/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), initialization.AdapterStatus.
 */
package com.google.android.gms.ads.initialization;

/**
 * The state of one ad adapter after initialization.
 */
public class AdapterStatus {

    /** Adapter states. */
    public enum State {
        NOT_READY,
        READY
    }

    private final State mState;
    private final String mDescription;
    private final int mLatency;

    public AdapterStatus(State state, String description, int latency) {
        mState = state;
        mDescription = description;
        mLatency = latency;
    }

    public State getInitializationState() {
        return mState;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getLatency() {
        return mLatency;
    }
}
