/*
 * Stand-in for Play Core 1.x, com.google.android.play.core.appupdate.AppUpdateManager.
 * There is no Play Store here: the store offers the version code that a run names in the system
 * property "playcore.update.versionCode" (none by default). An update is available only when
 * that code is above the installed one; the update flow then opens the app's store page.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

/**
 * Checks the store for an update of the installed app and starts the update flow.
 */
public class AppUpdateManager {

    private final Context mContext;

    AppUpdateManager(Context context) {
        mContext = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        final String packageName = mContext.getPackageName();
        long installed;
        try {
            installed = mContext.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            installed = 0;
        }
        long offered = Long.parseLong(System.getProperty("playcore.update.versionCode", "0"));
        final AppUpdateInfo info = new AppUpdateInfo(packageName, offered > installed
                ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE);
        return new Task<AppUpdateInfo>() {
            @Override
            public Task<AppUpdateInfo> addOnSuccessListener(final OnSuccessListener<? super AppUpdateInfo> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(info));
                return this;
            }
        };
    }

    /** Opens the store page of the app for the result when the info offers an update. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) {
            return false;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appUpdateInfo.packageName())), requestCode);
        return true;
    }
}
