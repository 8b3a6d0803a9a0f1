/*
 * Stand-in for Google Play Billing Library 3.x (com.android.billingclient:billing), BillingClient.
 * There is no Play Store here: this in-process store answers UNPAID. Nothing is owned and a
 * purchase flow that starts never completes. Its catalogue is offered by a run through the system
 * property "billing.catalog" ("sku=price;sku=price", empty by default). Only code among the tests
 * (same package) can put a purchase in the owned list.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the in-process store: connection, catalogue queries, owned purchases, purchase flow
 * and acknowledgement.
 */
public class BillingClient {

    private static final String TAG = "BillingClient";

    /** The owned in-app purchases of this store. Empty: only tests (same package) add to it. */
    static final List<Purchase> sOwnedPurchases = new ArrayList<>();

    /** Response codes of the billing calls. */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /** Builds a {@link BillingClient}; a listener and pending purchases are required. */
    public static final class Builder {
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchases;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!mPendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(mListener);
        }
    }

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mConnected = true;
        mMainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mConnected = false;
    }

    /** Answers with the catalogue entries of the asked type among the asked SKUs. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!mConnected) {
            mMainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String entry : System.getProperty("billing.catalog", "").split(";")) {
            String[] skuPrice = entry.split("=", 2);
            if (skuPrice.length == 2 && params.getSkusList().contains(skuPrice[0].trim())) {
                try {
                    found.add(new SkuDetails(new JSONObject().put("productId", skuPrice[0].trim())
                            .put("type", params.getSkuType()).put("price", skuPrice[1].trim()).toString()));
                } catch (JSONException e) {
                    Log.w(TAG, "querySkuDetailsAsync: " + e.getMessage());
                }
            }
        }
        mMainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** The purchases owned of that type. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mConnected) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> owned = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (sOwnedPurchases) {
                owned.addAll(sOwnedPurchases);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), owned);
    }

    /** Starts the flow, which no one here can complete: the listener is never called. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mConnected) {
            return disconnected();
        }
        String sku = params.getSkuDetails().getSku();
        if (findOwned(sku, null) != null) {
            return result(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        Log.d(TAG, "launchBillingFlow: purchase flow of '" + sku + "' started, it is never completed here");
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        BillingResult billingResult = disconnected();
        if (mConnected) {
            billingResult = result(BillingResponseCode.ITEM_NOT_OWNED);
            synchronized (sOwnedPurchases) {
                Purchase purchase = findOwned(null, params.getPurchaseToken());
                if (purchase != null) {
                    try {
                        Purchase acknowledged = new Purchase(new JSONObject(purchase.getOriginalJson())
                                .put("acknowledged", true).toString(), purchase.getSignature());
                        sOwnedPurchases.set(sOwnedPurchases.indexOf(purchase), acknowledged);
                        billingResult = result(BillingResponseCode.OK);
                    } catch (JSONException e) {
                        Log.w(TAG, "acknowledgePurchase: " + e.getMessage());
                        billingResult = result(BillingResponseCode.ERROR);
                    }
                }
            }
        }
        final BillingResult answer = billingResult;
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    private static Purchase findOwned(String sku, String token) {
        synchronized (sOwnedPurchases) {
            for (Purchase purchase : sOwnedPurchases) {
                if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
