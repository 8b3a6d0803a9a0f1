/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), LoadAdError.
 */
package com.google.android.gms.ads;

/**
 * Why an ad did not load.
 */
public class LoadAdError {

    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public LoadAdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + mCode + ", \"Message\": \"" + mMessage + "\", \"Domain\": \"" + mDomain + "\" }";
    }
}
