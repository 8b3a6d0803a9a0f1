/*
 * Stand-in for Google Play Billing Library 3.x, BillingFlowParams.
 */
package com.android.billingclient.api;

/**
 * The product a purchase flow is for.
 */
public class BillingFlowParams {

    private SkuDetails mSkuDetails;

    /** Builds {@link BillingFlowParams}. */
    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return mSkuDetails;
    }
}
