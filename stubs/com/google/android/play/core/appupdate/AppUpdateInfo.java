/*
 * Stand-in for Play Core 1.x, com.google.android.play.core.appupdate.AppUpdateInfo.
 */
package com.google.android.play.core.appupdate;

/**
 * What the store offers for the installed app.
 */
public class AppUpdateInfo {

    private final String mPackageName;
    private final int mUpdateAvailability;

    AppUpdateInfo(String packageName, int updateAvailability) {
        mPackageName = packageName;
        mUpdateAvailability = updateAvailability;
    }

    public String packageName() {
        return mPackageName;
    }

    public int updateAvailability() {
        return mUpdateAvailability;
    }
}
