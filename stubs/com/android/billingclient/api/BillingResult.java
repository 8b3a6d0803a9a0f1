/*
 * Stand-in for Google Play Billing Library 3.x, BillingResult: a response code.
 */
package com.android.billingclient.api;

/**
 * The result of a billing call.
 */
public final class BillingResult {

    private int mResponseCode;

    /** Builds a {@link BillingResult}. */
    public static final class Builder {
        private int mResponseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.mResponseCode = mResponseCode;
            return result;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
