/*
 * Stand-in for Play Core 1.x, com.google.android.play.core.appupdate.AppUpdateManagerFactory.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

/**
 * Creates the {@link AppUpdateManager}.
 */
public class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager(context.getApplicationContext());
    }
}
