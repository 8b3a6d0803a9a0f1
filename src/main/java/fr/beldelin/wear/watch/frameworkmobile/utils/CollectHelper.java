/*
 * Keeps the user's consent for crash and usage collection in a private preferences file, plus a
 * stable per-install identifier. getInstance lazily creates one shared helper whose constructor
 * reads both flags once, treating never-set flags as enabled. The setters write the preference and
 * the cached field together, and crash changes are also pushed to Firebase crashlytics. getUserId
 * creates and stores an id on its first call.
 */
package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

import java.util.UUID;

/**
 * Helper to manage collect data (crash/usage)
 */
public class CollectHelper {

    private static final String PREF_NAME = "COLLECT";
    private static final String COLLECT_CRASH_KEY = "COLLECT_CRASH";
    private static final String COLLECT_USAGE_KEY = "COLLECT_USAGE";
    private static final String COLLECT_ID_KEY = "COLLECT_ID";

    private static final String TAG = "CollectHelper";

    private static CollectHelper instance;

    private boolean mCrashActivated;
    private boolean mUsageActivated;

    /**
     * The flags are read only here, so edits to the preference file that bypass the setters are
     * not seen by canCollectCrash or canCollectUsage.
     */
    private CollectHelper() {
        mCrashActivated = canCollect(COLLECT_CRASH_KEY);
        mUsageActivated = canCollect(COLLECT_USAGE_KEY);
    }

    private boolean canCollect(String collectKey) {
        // A key that was never written yields true, so collection stays on until the user turns it
        // off.
        return AbstractMobileApplication.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(collectKey, true);
    }

    private void setCollect(String collectKey, boolean canCollect) {
        SharedPreferences prefs = AbstractMobileApplication.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(collectKey, canCollect);
        // apply writes asynchronously; readers see the cached field, which the caller updates at
        // once.
        editor.apply();
    }


    public static CollectHelper getInstance() {
        if (instance == null) {
            instance = new CollectHelper();
        }
        return instance;
    }

    public void setCollectCrash(boolean canCollect) {
        setCollect(COLLECT_CRASH_KEY, canCollect);
        mCrashActivated = canCollect;
        Firebase.getInstance().setCrashlytics(mCrashActivated);
    }

    public void setCollectUsage(boolean canCollect) {
        setCollect(COLLECT_USAGE_KEY, canCollect);
        mUsageActivated = canCollect;
    }

    public boolean canCollectCrash() {
        return mCrashActivated;
    }

    public boolean canCollectUsage() {
        return mUsageActivated;
    }


    public String getUserId() {
        SharedPreferences prefs = AbstractMobileApplication.getInstance().getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The random UUID is only the fallback when nothing is stored. On the first call it
        // becomes the saved id, and later calls return that same saved value.
        String id = prefs.getString(COLLECT_ID_KEY, UUID.randomUUID().toString());
        if (!prefs.contains(COLLECT_ID_KEY)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(COLLECT_ID_KEY, id);
            editor.apply();
        }
        return id;
    }
}
