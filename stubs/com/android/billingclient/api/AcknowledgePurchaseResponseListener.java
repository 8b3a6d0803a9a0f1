/*
 * Stand-in for Google Play Billing Library 3.x, AcknowledgePurchaseResponseListener.
 */
package com.android.billingclient.api;

/**
 * Receives the answer of {@link BillingClient#acknowledgePurchase}.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
