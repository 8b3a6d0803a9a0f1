/*
 * Stand-in for Google Play Billing Library 3.x, Purchase: an owned product read from its JSON
 * ("productId", "purchaseToken", "purchaseState" (4 = pending), "acknowledged") and signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One purchase of the store.
 */
public class Purchase {

    /** States of a purchase. */
    public @interface PurchaseState {
        /**
         * Only PURCHASED and PENDING here; the library's PurchaseState also has UNSPECIFIED_STATE
         * (0).
         */
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /** The answer of {@link BillingClient#queryPurchases}. */
    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchaseList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchaseList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return mBillingResult;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    public int getPurchaseState() {
        return mParsedJson.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("token", mParsedJson.optString("purchaseToken"));
    }

    public boolean isAcknowledged() {
        return mParsedJson.optBoolean("acknowledged", true);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
