/*
 * Decides whether the user owns any in-app purchase and keeps that answer in a premium flag cached
 * in default SharedPreferences. It tells an IInAppPremiumUser the result, broadcasts it to
 * connected Wear nodes and shows a dialog for buying the registered SKUs. Callers construct it,
 * register SKUs with addSkuToBuy and the dialog layout with setFragmentlayout, then call
 * startSetup, which hands the collected SKU ids to BillingManager. BillingManager reports back
 * through the BillingUpdatesListener callbacks, which set mReadyToPurchase, mIsPremium and
 * mInitialized. onGoPremium checks those flags and the billing response code before showing
 * BuyPremiumDialogFragment, which reads the manager's private fields directly.
 */
package fr.beldelin.wear.watch.framework;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.billing.BillingManager;
import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class InAppPremiumManager implements BillingManager.BillingUpdatesListener {

    private static final String TAG = "InAppPremiumManager";

    /**
     * Preference key for the cached premium flag. Code here only ever writes true to it; nothing
     * in this class clears it.
     */
    public static final String PREMIUM_PREF = "PREMIUM_PREF";

    /**
     * Ties one SKU id to view ids in the dialog layout. idResText is a string resource formatted
     * with the price, and defaultPrice fills that format when the billing manager has no
     * SkuDetails for the SKU.
     */
    static class SkuToBuy {

        private final String skuId;
        private final int idButton;
        private final int idPicture;
        private final int idText;
        private final int idResText;
        private final String defaultPrice;

        public SkuToBuy(String sku, int idButton, int idText, int idResText, String defaultPrice) {

            this.skuId = sku;
            this.idButton = idButton;
            // -1 means "no picture"; onCreateView skips the outline clipping for it.
            this.idPicture = -1;
            this.idText = idText;
            this.idResText = idResText;
            this.defaultPrice = defaultPrice;
        }

        public SkuToBuy(String sku, int idButton, int idPicture, int idText, int idResText, String defaultPrice) {

            this.skuId = sku;
            this.idButton = idButton;
            this.idPicture = idPicture;
            this.idText = idText;
            this.idResText = idResText;
            this.defaultPrice = defaultPrice;
        }

    }

    /**
     * Runs sendPremiumToDevices on a new thread. That method itself only starts an asynchronous
     * node query and returns.
     */
    public static class SyncNowThread extends Thread {

        private final InAppPremiumManager mManager;

        public SyncNowThread(InAppPremiumManager manager) {
            mManager = manager;
        }

        @Override
        public void run() {
            mManager.sendPremiumToDevices();
        }
    }

    /**
     * isPremiumBased false makes the dialog show donation texts and makes sendPremiumToDevices do
     * nothing. onPremiumResult is called at the end of every onPurchasesUpdated.
     */
    public interface IInAppPremiumUser {

        boolean isPremiumBased();

        void onPremiumResult(boolean isPremium);
    }

    private final Activity mActivity;
    /**
     * Becomes true after the first onPurchasesUpdated callback and is never reset.
     */
    private boolean mInitialized = false;
    private boolean mIsPremium = false;
    private final ArrayList<SkuToBuy> mSkus = new ArrayList<>();
    /**
     * Set once a SKU details query finishes, whatever the list holds, even if it is empty.
     * onGoPremium shows the dialog only when it is true.
     */
    private boolean mReadyToPurchase = false;

    private final BillingManager mBillingManager;

    private final IInAppPremiumUser mPremiumUser;

    /**
     * Layout resource for the dialog. It has to contain premium_title, premium_desc and every view
     * id registered through addSkuToBuy, and it stays 0 until setFragmentlayout is called.
     */
    private int mFragmentLayout;

    /**
     * With firstCheckInCache true, a previously saved flag makes isPremium() true before billing
     * answers. The BillingManager is created last with this as its listener, so all fields it may
     * call back into are already assigned.
     */
    public InAppPremiumManager(Activity activity, IInAppPremiumUser user,
                               String key, boolean firstCheckInCache) {
        mPremiumUser = user;
        mActivity = activity;

        if (firstCheckInCache) {
            // First of all we check if the premium value is in the cache
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            boolean isPremium = defaultSharedPreferences.getBoolean(PREMIUM_PREF, false);
            if (isPremium) {
                mIsPremium = true;
            }
            Logger.d(TAG, "InAppPremiumManager: PREMIUM_PREF from cache is " + mIsPremium);
        }

        mBillingManager = new BillingManager(activity, key, this);
    }

    @Override
    public void onBillingClientSetupFinished() {
        Logger.d(TAG, "Billing Manager setup finished");
    }

    @Override
    public void onQuerySkuDetailsFinished(List<SkuDetails> skusWithDetailsList) {
        Logger.d(TAG, "Billing Manager query details finished");
        mReadyToPurchase = true;
    }

    @Override
    public void onConsumeFinished(String token, BillingResult result) {
        Logger.d(TAG, "Billing Manager consume finished");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Logger.d(TAG, "Billing Manager purchase finished successfully.");

        boolean owned = false;
        for (Purchase p : purchases) {
            Logger.d(TAG, "onPurchasesUpdated: '" + p.getSku() + "' owned");
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                owned = true;
            }
        }

        Logger.d(TAG, "onPurchasesUpdated: User is " + (owned ? "PREMIUM" : "NOT PREMIUM"));
        if (owned) {
            // Devices are notified only on the false-to-true transition, so a repeated callback
            // doesn't resend the message.
            if (mIsPremium) {
                Logger.d(TAG, "onPurchasesUpdated: cache value was already good, no need to send to devices");
            } else {
                mIsPremium = true;
                // Send to other devices the premium user.
                sendPremiumToDevices();
            }
            // Save to cache
            savePremium(mActivity.getApplicationContext());
        }

        // Set before notifying the user, so isInitialized() already reads true inside
        // onPremiumResult.
        mInitialized = true;
        mPremiumUser.onPremiumResult(mIsPremium);
    }

    /**
     * Static, so it can be called without a manager instance. apply() commits the edit to memory
     * at once and writes to disk asynchronously.
     */
    public static void savePremium(Context context) {
        Logger.d(TAG, "savePremium: YEAH!");

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();

        edit.putBoolean(PREMIUM_PREF, true);

        edit.apply();
    }

    /**
     * Returns early unless the user is premium-based, the flag is set and the activity is still
     * alive. It then queries connected nodes asynchronously and sends each one a message with no
     * payload on the feature path plus the premium suffix. Send results are not checked.
     */
    public void sendPremiumToDevices() {

        if (!mPremiumUser.isPremiumBased()) {
            Logger.d(TAG, "sendPremiumToDevices: Not premium based, no need to send");
            return;
        }

        if (!mIsPremium) {
            Logger.d(TAG, "sendPremiumToDevices: Not premium, no need to send");
            return;
        }

        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            Logger.d(TAG, "sendPremiumToDevices: activity not available anymore");
            return;
        }

        Logger.d(TAG, "sendPremiumToDevices: ");

        Wearable.getNodeClient(mActivity).getConnectedNodes()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Logger.d(TAG, "Nodes request succeeded.");

                        // The completion arrives later on its own schedule, so the activity may
                        // have finished since the first check.
                        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                            return;
                        }

                        List<Node> nodes = task.getResult();

                        if (nodes != null) {
                            for (Node node : nodes) {
                                Wearable.getMessageClient(mActivity).sendMessage(node.getId(),
                                        AbstractApplication.getInstance().getFeaturePath() + BaseConfig.PATH_ENDPOINT_PHONE_GO_PREMIUM, null);
                            }
                        }
                    } else {
                        Logger.d(TAG, "Nodes request failed to return any results.");
                    }
                });
    }

    @Override
    public void onPurchaseAlreadyOwned(String sku) {
        Logger.d(TAG, "onPurchaseAlreadyOwned: " + sku);
        Toast.makeText(mActivity.getBaseContext(),
                mActivity.getString(R.string.billing_already_owned), Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies only the SKUs registered so far. addSkuToBuy calls made after this are left out of
     * the billing setup.
     */
    public void startSetup() {
        ArrayList<String> skuToBuy = new ArrayList<>();
        for (int i = 0; i < mSkus.size(); i++) {
            skuToBuy.add(mSkus.get(i).skuId);
        }

        // Start setup
        mBillingManager.startSetup(skuToBuy);
    }

    public void dispose() {
        mBillingManager.destroy();
    }

    /**
     * Re-queries purchases through the billing manager each time it is called.
     */
    public void resume() {
        mBillingManager.queryPurchases();
    }


    public void addSkuToBuy(String id, int buttonId, int textId, int textCostId, String defaultCost) {
        mSkus.add(new SkuToBuy(id, buttonId, textId, textCostId, defaultCost));
    }

    public void addSkuToBuy(String id, int buttonId, int picId, int textId, int textCostId, String defaultCost) {
        mSkus.add(new SkuToBuy(id, buttonId, picId, textId, textCostId, defaultCost));
    }

    public void setFragmentlayout(int layout) {
        mFragmentLayout = layout;
    }

    /**
     * The three listed failure codes show a toast and stop there. Every other code, including
     * success, falls to default, which still needs mReadyToPurchase before opening the dialog.
     */
    public void onGoPremium() {

        int code = mBillingManager.getBillingClientResponseCode();

        switch (code) {
            case BillingResponseCode.BILLING_UNAVAILABLE:
                Firebase.getInstance().logEvent("inapp", "no_account");
                Toast.makeText(mActivity.getBaseContext(),
                        R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                Firebase.getInstance().logEvent("inapp", "notsupported");
                Toast.makeText(mActivity.getBaseContext(),
                        R.string.billing_feature_not_supported, Toast.LENGTH_SHORT).show();
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                Firebase.getInstance().logEvent("inapp", "unavailable");
                Toast.makeText(mActivity.getBaseContext(),
                        R.string.billing_service_unavailable, Toast.LENGTH_SHORT).show();
                break;
            default:
                Firebase.getInstance().logEvent("inapp", "ready");
                if (mReadyToPurchase) {
                    // The manager and layout go to the fragment through setters rather than
                    // arguments, so a fragment recreated by the system has neither until
                    // restoreState reattaches them.
                    FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                    BuyPremiumDialogFragment newFragment = new BuyPremiumDialogFragment();
                    newFragment.setLayout(mFragmentLayout);
                    newFragment.setManager(this);
                    newFragment.show(ft, "premiumDialog");
                } else {
                    Toast.makeText(mActivity.getBaseContext(),
                            R.string.billing_querydetails_unavailable, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Acts only when savedState is non-null, that is, on recreation. It finds the dialog by the
     * same "premiumDialog" tag used in onGoPremium and passes it the current mFragmentLayout, so
     * setFragmentlayout must run first for the restored dialog to get the right layout.
     */
    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            BuyPremiumDialogFragment fragment = (BuyPremiumDialogFragment) mActivity.getFragmentManager()
                    .findFragmentByTag("premiumDialog");
            if (fragment != null) {
                fragment.setManager(this);
                fragment.setLayout(mFragmentLayout);
            }
        }
    }

    public boolean isPremium() {
        return mIsPremium;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Static nested class, so the system can recreate it without an outer instance. Because it is
     * nested, it can read the manager's private fields.
     */
    public static class BuyPremiumDialogFragment extends DialogFragment {

        private InAppPremiumManager mManager;
        private int mFragmentLayout;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Setup the window
            final Window window = dialog.getWindow();
            if (window != null) {
                // requestFeature has to be called before the dialog's content is added, which is
                // why the title is removed here at dialog creation.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
            return dialog;
        }

        @Override
        public void onDestroy() {
            // Drops the reference to the manager, which holds the activity.
            mManager = null;
            super.onDestroy();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View currentView = inflater.inflate(mFragmentLayout, container, false);

            // Picks the texts: donation wording when the user isn't premium-based, "already
            // premium" wording when the flag is set, and the purchase offer otherwise.
            if (!mManager.mPremiumUser.isPremiumBased()) {
                ((TextView) currentView.findViewById(R.id.premium_title)).setText(R.string.paid_donate);
                ((TextView) currentView.findViewById(R.id.premium_desc)).setText(R.string.paid_donate_desc);
            } else if (mManager.mIsPremium) {
                ((TextView) currentView.findViewById(R.id.premium_title)).setText(R.string.premium_already);
                ((TextView) currentView.findViewById(R.id.premium_desc)).setText(R.string.premium_desc_already);
            } else {
                ((TextView) currentView.findViewById(R.id.premium_title)).setText(R.string.premium);
                ((TextView) currentView.findViewById(R.id.premium_desc)).setText(R.string.premium_desc);
            }

            for (int i = 0; i < mManager.mSkus.size(); i++) {
                SkuToBuy skuToBuy = mManager.mSkus.get(i);

                final int idButton = skuToBuy.idButton;
                final int idPicture = skuToBuy.idPicture;
                final String SKU = skuToBuy.skuId;
                // May be null when details haven't been loaded for this SKU; the price then falls
                // back to defaultPrice.
                SkuDetails skuDetail = mManager.mBillingManager.getSkuDetail(SKU);

                ((TextView) currentView.findViewById(skuToBuy.idText)).setText(currentView.getResources()
                        .getString(skuToBuy.idResText,
                                skuDetail != null ? skuDetail.getPrice() : skuToBuy.defaultPrice));

                // Clips the picture to its background outline only on Wear and only from API 21
                // on, where the outline APIs exist.
                if (idPicture != -1 && AbstractApplication.getInstance().isWear()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        currentView.findViewById(idPicture).setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                        currentView.findViewById(idPicture).setClipToOutline(true);
                    }
                }

                currentView.findViewById(idButton).setOnClickListener(v -> {
                    Logger.d(TAG, "onClick: Launching purchase flow for premium.");
                    Firebase.getInstance().logEvent("inapp", "start");
                    // A false return means the flow couldn't start, so the user gets the same
                    // "details unavailable" toast as when the dialog can't open.
                    if (!mManager.mBillingManager.initiatePurchaseFlow(SKU)) {
                        Firebase.getInstance().logEvent("inapp", "retry");
                        Toast.makeText(v.getContext(),
                                R.string.billing_querydetails_unavailable, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return currentView;
        }

        public void setManager(InAppPremiumManager manager) {
            mManager = manager;
        }

        public void setLayout(int layout) {
            mFragmentLayout = layout;
        }
    }
}
