/*
 * Wraps Firebase Analytics and Crashlytics behind one lazily created instance bound to the
 * application context. Events are always written to the debug log, but they reach Analytics only
 * when the application reports that usage may be collected.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.beldelin.wear.watch.framework.AbstractApplication;

public class Firebase {

    private static final String TAG = "Firebase";

    private static Firebase instance;

    private final FirebaseAnalytics mFirebaseAnalytics;

    private Firebase() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AbstractApplication.getInstance());
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static Firebase getInstance() {
        if (instance == null) {
            instance = new Firebase();
        }
        return instance;
    }

    public void logEvent(String type, String variant) {
        Logger.d(TAG, "logEvent: " + type + " " + variant);
        if (AbstractApplication.getInstance().canCollectUsage()) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, variant);
            // Each event is sent as a select-content event, with type as the content type and
            // variant as the item id.
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            Logger.d(TAG, "logEvent: " + type + " " + variant + " sent");
        }
    }

    public void setCrashlytics(boolean activate) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(activate);
    }
}
