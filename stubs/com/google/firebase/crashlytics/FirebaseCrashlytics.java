/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). No Firebase
 * server here and no crash is sent: the user id and the collection switch are written to the log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash reporting settings.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "setUserId: " + identifier);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.d(TAG, "setCrashlyticsCollectionEnabled: " + enabled);
    }
}
