/*
 * Base Application for the phone side. On creation it loads the default shared preferences,
 * optionally starts the Maps SDK with the latest renderer, and tags crash reports with the
 * collected user id. Subclasses supply app-specific values through the abstract getters, and the
 * static accessor casts the instance field inherited from the parent class.
 */
package fr.beldelin.wear.watch.frameworkmobile;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.CollectHelper;

public abstract class AbstractMobileApplication extends AbstractApplication implements OnMapsSdkInitializedCallback {
    private static final String TAG = "AbstractMobileApplication";

    private SharedPreferences mPrefs;

    /**
     * Read only in onCreate, so a subclass must set it to false before onCreate runs to skip Maps
     * initialization.
     */
    protected boolean mUseMap = true;

    @Override
    public void onCreate() {
        super.onCreate();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (mUseMap) {
            // Failures are only logged so startup continues without maps; the callback below
            // reports which renderer was actually granted.
            try {
                MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
            } catch (Exception e) {
                Logger.w(TAG, "onCreate: unexpected MapsInitializer exception...");
            }
        }

        // Runs whether or not Maps setup succeeded.
        FirebaseCrashlytics.getInstance().setUserId(CollectHelper.getInstance().getUserId());
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed right after the base context is attached, before onCreate, so classes in
        // secondary dex files can be loaded during startup.
        MultiDex.install(this);
    }

    public static AbstractMobileApplication getInstance() {
        // Returns null before the instance is set and throws ClassCastException if it is not a
        // mobile application.
        return (AbstractMobileApplication)mInstance;
    }

    @Override
    public boolean canCollectUsage() {
        return CollectHelper.getInstance().canCollectUsage();
    }

    public SharedPreferences getPrefs() {
        // Null until onCreate has run.
        return mPrefs;
    }

    @Override
    public boolean isWear() {
        return false;
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Any other renderer value is ignored.
        switch (renderer) {
            case LATEST:
                Logger.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Logger.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    /* App dependent */
    public abstract int getPreviewIcon();
    public abstract String getAdUnitId();
    public abstract String getAdAppId();
    public abstract Class<?> getWatchFaceViewClass();
    public abstract Class<?> getWelcomeClass();
    public abstract Class<?> getConfigClass();
    public abstract String getWearCapability();
    public abstract String getOwmId();
}
