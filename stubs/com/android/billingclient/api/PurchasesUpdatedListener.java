/*
 * Stand-in for Google Play Billing Library 3.x, PurchasesUpdatedListener.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Told when a purchase flow ends (never, in this stand-in).
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
