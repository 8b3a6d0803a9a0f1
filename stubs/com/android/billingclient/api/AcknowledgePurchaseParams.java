/*
 * Stand-in for Google Play Billing Library 3.x, AcknowledgePurchaseParams.
 */
package com.android.billingclient.api;

/**
 * The purchase token to acknowledge.
 */
public final class AcknowledgePurchaseParams {

    private String mPurchaseToken;

    /** Builds {@link AcknowledgePurchaseParams}. */
    public static final class Builder {
        private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return mParams;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
