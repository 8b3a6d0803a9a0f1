/*
 * Holds what the rate dialog shows: the button choices, whether it can be cancelled, which store
 * it opens and its texts. AppRate owns one instance and changes it through the package-private
 * setters before the dialog is created. Each text is read from the resources of the given context
 * on every call.
 */
package fr.beldelin.wear.watch.frameworkmobile.rate;

import android.content.Context;
import android.view.View;

import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * What the rate dialog shows: its texts, buttons and the store it opens.
 */
final class DialogOptions {
    private boolean mShowNeutralButton = true;
    /**
     * By default the dialog cannot be cancelled; AppRate.setCancelable changes this.
     */
    private boolean mCancelable = false;
    /**
     * Google Play unless setStoreType picks another store.
     */
    private AppRate.StoreType mStoreType = AppRate.StoreType.GOOGLEPLAY;
    private View mView;
    private OnClickButtonListener mListener;

    boolean shouldShowNeutralButton() {
        return mShowNeutralButton;
    }

    void setShowNeutralButton(boolean showNeutralButton) {
        mShowNeutralButton = showNeutralButton;
    }

    /**
     * The title is always shown; there is no setting for it.
     */
    boolean shouldShowTitle() {
        return true;
    }

    boolean getCancelable() {
        return mCancelable;
    }

    void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    AppRate.StoreType getStoreType() {
        return mStoreType;
    }

    void setStoreType(AppRate.StoreType storeType) {
        mStoreType = storeType;
    }

    View getView() {
        return mView;
    }

    OnClickButtonListener getListener() {
        return mListener;
    }

    String getTitleText(Context context) {
        return context.getString(R.string.rate_dialog_title);
    }

    String getMessageText(Context context) {
        return context.getString(R.string.rate_dialog_message);
    }

    String getPositiveText(Context context) {
        return context.getString(R.string.rate_dialog_ok);
    }

    String getNeutralText(Context context) {
        // The neutral button text is read from the rate_dialog_cancel string.
        return context.getString(R.string.rate_dialog_cancel);
    }

    String getNegativeText(Context context) {
        return context.getString(R.string.rate_dialog_no);
    }
}
