/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), AdRequest.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
