package fr.beldelin.wear.watch.framework;

import android.app.Application;

import java.util.Locale;

/**
 * This is the abstract class of the application.
 * Concrete implementations must override : {@link #isWear()}, {@link #getAppName()} and {@link #getAppNameWF()}.
 *
 */
public abstract class AbstractApplication extends Application {

    protected static AbstractApplication mInstance;
    private String mShortPackageName = "";
    private String mLogTag = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        String packageName = getBaseContext().getPackageName();
        mShortPackageName = packageName.substring(packageName.lastIndexOf(".") + 1);
        mLogTag = mShortPackageName.toUpperCase(Locale.getDefault());
    }

    /**
     * @return the current instance of the application.
     */
    public static AbstractApplication getInstance() {
        return mInstance;
    }

    /**
     * Give the application name, used in different places in the code.
     *
     * @return the name of the application
     */
    public abstract String getAppName();

    public abstract String getAppNameWF();


    /**
     * Using this it's easy to make different WatchFace app on the same base code.
     *
     * @return the short name of the package.
     */
    public String getShortPackageName() {
        return mShortPackageName;
    }
    /**
     * Using this it's easy to set LOG_TAG for each different WatchFace app on the same base code.
     *
     * @return the log tag of the package.
     */
    public String getLogTag() {
        return mLogTag;
    }

    /**
     * @return the featurePath
     */
    public String getFeaturePath() {
        return BaseConfig.BASE_PATH_WITH_FEATURE + mShortPackageName;
    }

    /**
     * Used to redirect to the application in the store
     *
     * @return a URI for market place.
     */
    public String getPlayStoreUri() {
        return BaseConfig.PLAY_STORE_APP_URI + mShortPackageName;
    }

    /**
     * @return true if the WatchFace is for a Wear device
     */
    public abstract boolean isWear();

    /**
     * @return true to collect usage of the WatchFace
     */
    public boolean canCollectUsage() {
        return true;
    }
}
