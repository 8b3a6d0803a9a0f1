package com.android.billingclient.api;

import org.json.JSONException;

/** Test code only: makes the billing stand-in's store own a purchase, or nothing again. */
public final class TestPurchases {

    private TestPurchases() {
    }

    public static void own(String json, String signature) throws JSONException {
        synchronized (BillingClient.sOwnedPurchases) {
            BillingClient.sOwnedPurchases.add(new Purchase(json, signature));
        }
    }

    public static void clear() {
        synchronized (BillingClient.sOwnedPurchases) {
            BillingClient.sOwnedPurchases.clear();
        }
    }
}
