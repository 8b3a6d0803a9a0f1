/*
 * Stand-in for Play Core 1.x, com.google.android.play.core.appupdate.AppUpdateInfo.
 */
package com.google.android.play.core.appupdate;

/**
 * What the store offers for the installed app.
 */
public class AppUpdateInfo {

    private final String mPackageName;
    private final long mAvailableVersionCode;
    private final int mUpdateAvailability;

    AppUpdateInfo(String packageName, long availableVersionCode, int updateAvailability) {
        mPackageName = packageName;
        mAvailableVersionCode = availableVersionCode;
        mUpdateAvailability = updateAvailability;
    }

    public String packageName() {
        return mPackageName;
    }

    public long availableVersionCode() {
        return mAvailableVersionCode;
    }

    public int updateAvailability() {
        return mUpdateAvailability;
    }
}
