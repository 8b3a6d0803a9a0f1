/*
 * Stand-in for Google Play Billing Library 3.x, SkuDetailsResponseListener.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the answer of {@link BillingClient#querySkuDetailsAsync}.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
