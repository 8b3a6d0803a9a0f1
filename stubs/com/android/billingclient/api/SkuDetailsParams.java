/*
 * Stand-in for Google Play Billing Library 3.x, SkuDetailsParams.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The SKUs and type asked by {@link BillingClient#querySkuDetailsAsync}.
 */
public class SkuDetailsParams {

    private List<String> mSkusList = new ArrayList<>();
    private String mSkuType;

    /** Builds {@link SkuDetailsParams}. */
    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            mParams.mSkuType = type;
            return this;
        }

        /**
         * This stub builds even when no SKU type was set, unlike Play Billing, which throws
         * IllegalArgumentException.
         */
        public SkuDetailsParams build() {
            return mParams;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return mSkusList;
    }

    public String getSkuType() {
        return mSkuType;
    }
}
