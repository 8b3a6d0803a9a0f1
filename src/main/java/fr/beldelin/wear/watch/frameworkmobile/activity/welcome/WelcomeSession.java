package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomeSession {
    // Sharedpref file name
    private static final String PREF_NAME = "WELCOME_SLIDER";
    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunchV2";
    Context mContext;
    // Shared pref mode
    int PRIVATE_MODE = 0;

    public WelcomeSession(Context context) {
        this.mContext = context;
    }

    // Storing the first time users status
    public void setFirstTimeLaunch(boolean isFirstTime) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.apply();
    }

    // Get the first time users status from the SharedPref
    public boolean isFirstTimeLaunch() {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
