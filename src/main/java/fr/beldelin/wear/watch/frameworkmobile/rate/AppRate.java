package fr.beldelin.wear.watch.frameworkmobile.rate;

import android.app.Activity;
import android.content.Context;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.PreferenceHelper;

/**
 * Asks the user to rate the app once it was installed long enough and launched often enough:
 * {@link #monitor()} counts each launch, {@link #showRateDialogIfMeetsConditions(Activity)} shows
 * the dialog of {@link DialogManager} when the conditions are met.
 */
public final class AppRate {
    private static final String TAG = "AppRate";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static AppRate sInstance;

    private final Context mContext;
    private final DialogOptions mOptions = new DialogOptions();
    private int mInstallDays = 10;
    private int mLaunchTimes = 10;
    private int mRemindInterval = 1;

    /**
     * The stores the rate button can open.
     */
    public enum StoreType {
        GOOGLEPLAY,
        AMAZON
    }

    private AppRate(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AppRate with(Context context) {
        if (sInstance == null) {
            sInstance = new AppRate(context);
        }
        return sInstance;
    }

    public AppRate setStoreType(StoreType storeType) {
        mOptions.setStoreType(storeType);
        return this;
    }

    public AppRate setInstallDays(int installDays) {
        mInstallDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        mLaunchTimes = launchTimes;
        return this;
    }

    public AppRate setRemindInterval(int remindInterval) {
        mRemindInterval = remindInterval;
        return this;
    }

    public AppRate setShowLaterButton(boolean isShowNeutralButton) {
        mOptions.setShowNeutralButton(isShowNeutralButton);
        return this;
    }

    public AppRate setCancelable(boolean cancelable) {
        mOptions.setCancelable(cancelable);
        return this;
    }

    /**
     * Counts a launch (and records the install date on the first one).
     */
    public void monitor() {
        if (PreferenceHelper.isFirstLaunch(mContext)) {
            PreferenceHelper.setInstallDate(mContext);
        }
        PreferenceHelper.setLaunchTimes(mContext, PreferenceHelper.getLaunchTimes(mContext) + 1);
    }

    /**
     * @return true if the dialog was shown
     */
    public static boolean showRateDialogIfMeetsConditions(Activity activity) {
        boolean meets = sInstance != null && sInstance.shouldShowRateDialog();
        Logger.d(TAG, "showRateDialogIfMeetsConditions: " + meets);
        if (meets && !activity.isFinishing()) {
            DialogManager.create(activity, sInstance.mOptions).show();
        }
        return meets;
    }

    private boolean shouldShowRateDialog() {
        return PreferenceHelper.getIsAgreeShowDialog(mContext)
                && PreferenceHelper.getLaunchTimes(mContext) >= mLaunchTimes
                && isOverDays(PreferenceHelper.getInstallDate(mContext), mInstallDays)
                && isOverDays(PreferenceHelper.getRemindInterval(mContext), mRemindInterval);
    }

    private static boolean isOverDays(long since, int days) {
        return System.currentTimeMillis() - since >= days * DAY_MILLIS;
    }
}
