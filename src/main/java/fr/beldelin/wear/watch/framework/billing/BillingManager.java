package fr.beldelin.wear.watch.framework.billing;

import android.app.Activity;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to Play Billing for the in-app products: connection, product details, owned purchases (each checked
 * against the app's public key) and the purchase flow. Reports to a {@link BillingUpdatesListener}.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * The response code before the setup has answered.
     */
    private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Receives what the billing client answers.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onQuerySkuDetailsFinished(List<SkuDetails> skusWithDetailsList);

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseAlreadyOwned(String sku);
    }

    private final Activity mActivity;
    private final String mBase64PublicKey;
    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;
    private boolean mIsServiceConnected;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    private String mPendingSku;

    public BillingManager(Activity activity, String base64PublicKey, BillingUpdatesListener listener) {
        mActivity = activity;
        mBase64PublicKey = base64PublicKey;
        mListener = listener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects, then asks for the products' details and the owned purchases.
     */
    public void startSetup(final List<String> skus) {
        Logger.d(TAG, "startSetup: ");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mBillingClientResponseCode = billingResult.getResponseCode();
                Logger.d(TAG, "onBillingSetupFinished: response " + mBillingClientResponseCode);
                if (mBillingClientResponseCode == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    mListener.onBillingClientSetupFinished();
                    querySkuDetails(skus);
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.d(TAG, "onBillingServiceDisconnected: ");
                mIsServiceConnected = false;
            }
        });
    }

    private void querySkuDetails(List<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK || skuDetailsList == null) {
                Logger.w(TAG, "querySkuDetails: response " + billingResult.getResponseCode());
                return;
            }
            for (SkuDetails details : skuDetailsList) {
                mSkuDetails.put(details.getSku(), details);
            }
            mListener.onQuerySkuDetailsFinished(skuDetailsList);
        });
    }

    /**
     * Asks for the owned purchases; the listener gets the valid ones.
     */
    public void queryPurchases() {
        if (!mIsServiceConnected) {
            Logger.d(TAG, "queryPurchases: not connected yet");
            return;
        }
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(SkuType.INAPP);
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingResponseCode.OK) {
            List<Purchase> validPurchases = new ArrayList<>();
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        acknowledge(purchase);
                        validPurchases.add(purchase);
                    } else {
                        Logger.w(TAG, "onPurchasesUpdated: invalid signature for " + purchase.getSku());
                    }
                }
            }
            mListener.onPurchasesUpdated(validPurchases);
        } else if (code == BillingResponseCode.ITEM_ALREADY_OWNED) {
            mListener.onPurchaseAlreadyOwned(mPendingSku);
            queryPurchases();
        } else {
            Logger.w(TAG, "onPurchasesUpdated: response " + code);
        }
    }

    private void acknowledge(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.acknowledgePurchase(params, result ->
                Logger.d(TAG, "acknowledge: " + purchase.getSku() + " response " + result.getResponseCode()));
    }

    /**
     * True when the signature was made for the data with the key of the app (SHA1withRSA).
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.e(TAG, "verifyValidSignature: ", e);
            return false;
        }
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public SkuDetails getSkuDetail(String sku) {
        return mSkuDetails.get(sku);
    }

    /**
     * Opens the purchase flow of a product whose details are known.
     *
     * @return false when the product's details are not known (yet) or the flow could not start
     */
    public boolean initiatePurchaseFlow(String sku) {
        SkuDetails details = mSkuDetails.get(sku);
        if (details == null) {
            return false;
        }
        mPendingSku = sku;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        return mBillingClient.launchBillingFlow(mActivity, params).getResponseCode() == BillingResponseCode.OK;
    }

    public void destroy() {
        Logger.d(TAG, "destroy: ");
        mBillingClient.endConnection();
    }
}
