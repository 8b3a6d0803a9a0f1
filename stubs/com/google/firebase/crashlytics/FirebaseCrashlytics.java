/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). No Firebase
 * server here: the user id and the collection switch are kept in this process.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash reporting settings.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    private String mUserId;
    private boolean mCollectionEnabled = true;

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
        mUserId = identifier;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.d(TAG, "setCrashlyticsCollectionEnabled: " + enabled);
        mCollectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return mCollectionEnabled;
    }
}
