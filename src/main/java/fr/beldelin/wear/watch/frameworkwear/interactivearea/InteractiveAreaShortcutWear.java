/*
 * Extends the shortcut area for the watch. setType reads or clears a custom-app choice kept in
 * default SharedPreferences under mSharedPrefKey. initVisualContent turns the resolved app label
 * into the area's text, and executeInteractivity launches the activity that matches mType. The
 * stored custom value is a "package;activity" string; when it is empty, a tap opens
 * SettingsCustomShortcutActivity with the area key and preference name. mAppName is filled only in
 * setType, so setType must run before initVisualContent for the custom label to appear.
 */
package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.frameworkwear.settings.SettingsCustomShortcutActivity;

import java.util.regex.Pattern;

public class InteractiveAreaShortcutWear extends InteractiveAreaShortcut {

    /**
     * Preference key that holds the custom "package;activity" value; it is the same pref string
     * the constructor passes to the superclass.
     */
    protected String mSharedPrefKey;
    /**
     * Label of the custom app as resolved by the package manager. It is empty when no custom app
     * is set or the stored component no longer resolves, and initVisualContent then shows
     * "CUSTOM".
     */
    private String mAppName="";

    public InteractiveAreaShortcutWear(Context context, String id, String pref, int initialType) {
        super(context, id, pref, initialType);
        mSharedPrefKey = pref;
    }

    @Override
    public void setType(int newType) {
        // The superclass stores the new type first, so isType below already sees it.
        super.setType(newType);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // the user-chosen custom app is stored as "package;activity"
        if(isType(BaseConfig.SHORTCUT_CUSTOM)) {
            String value = sharedPref.getString(mSharedPrefKey, "");
            if (!value.equals("")) {
                // Pattern.quote makes ";" a literal separator. A value such as "a.b;a.b.Main"
                // splits into two parts. A value without exactly one separator is ignored, and
                // mAppName keeps whatever it held before.
                String[] valueSplit = value.split(Pattern.quote(";"));
                if (valueSplit.length == 2) {
                    mAppName = getAppName(valueSplit[0], valueSplit[1]);
                    if (!mAppName.equals("")) {
                        // A redraw is requested only when a label was found; an unresolved app
                        // leaves the flag unchanged.
                        needRefreshVisualContent = true;
                    }
                }
            }
        }else{
            // Switching to any non-custom type forgets the custom app by storing an empty value. A
            // later switch back to custom therefore opens the settings screen on tap instead of
            // launching the old app.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(mSharedPrefKey, "");
            editor.apply();
            mAppName = "";
        }

    }

    /**
     * Resolves the explicit component with flags 0 and returns its label. It returns an empty
     * string when resolveActivity finds nothing, for example when the package or activity is not
     * installed.
     */
    private String getAppName(String packageNative, String activityNative) {
        PackageManager packageManager = mContext.getPackageManager();
        Intent i = new Intent();
        i.setComponent(new ComponentName(packageNative, activityNative));
        ResolveInfo info = packageManager.resolveActivity(i, 0);

        if (info == null)
            return "";
        else
            return info.loadLabel(packageManager).toString();
    }

    @Override
    protected void initVisualContent() {
        // Custom shortcuts show text only. The label is cut to its first eight characters and
        // upper-cased, so "Calculator" becomes "CALCULAT". mIcon is cleared, while other types
        // keep the superclass visuals.
        if (mType == BaseConfig.SHORTCUT_CUSTOM) {
            if(mAppName.equals(""))
                mText = "CUSTOM";
            else {
                if(mAppName.length()>8)
                    mText = mAppName.substring(0, 8).toUpperCase();
                else
                    mText = mAppName.toUpperCase();
            }
            mIcon = null;
        }
        else{
            super.initVisualContent();
        }
    }

    @Override
    public void executeInteractivity() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // isWear2 means API level 24 (N) or higher. The brand test lowercases Build.BRAND before
        // the substring match, so letter case does not matter.
        boolean isWear2=Build.VERSION.SDK_INT>=Build.VERSION_CODES.N;
        boolean isSamsung = Build.BRAND.toLowerCase().contains("samsung");
        // Each case maps a shortcut type to one or more package/activity pairs. Where isSamsung
        // and isWear2 both hold, a brand-specific app is targeted instead. Types not listed do
        // nothing.
        switch (mType) {
            case BaseConfig.SHORTCUT_FLASHLIGHT:
                if (isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.watch.flashlight",
                            "com.samsung.android.watch.flashlight.FlashLightActivity");
                } else {
                    executeShortcut("com.google.android.clockwork.flashlight",
                            "com.google.android.clockwork.flashlight.FlashlightActivity");
                }
                break;
            case BaseConfig.SHORTCUT_SETTINGS:
                if (isSamsung && isWear2) {
                    executeShortcut("com.google.android.apps.wearable.settings",
                            "com.samsung.android.clockwork.settings.StMainSettingsActivity");
                } else {
                    // Two package/activity pairs are handed to the inherited executeShortcut; how
                    // it chooses between them is decided there.
                    executeShortcut("com.google.android.apps.wearable.settings", "com.google.android.clockwork.settings.SettingsActivity",
                            "com.google.android.apps.wearable.settings", "com.google.android.clockwork.settings.MainSettingsActivity");
                }
                break;
            case BaseConfig.SHORTCUT_TRANSLATE:
                executeShortcut("com.google.android.apps.translate", "com.google.android.wearable.translate.MainActivity");
                break;
            case BaseConfig.SHORTCUT_DESKCLOCK:
                if (isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.watch.alarm",
                            "com.samsung.android.watch.alarm.activity.AlarmMainActivity");
                } else {
                    executeShortcut("com.google.android.deskclock", "com.google.android.deskclock.AlarmGatewayActivity",
                            "com.google.android.deskclock", "com.google.android.deskclock.SetAlarmActivity");
                }
                break;
            case BaseConfig.SHORTCUT_TIMER:
                if (isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.watch.timer",
                            "com.samsung.android.watch.timer.activity.TimerHomeActivity");
                } else {
                    executeShortcut("com.google.android.deskclock", "com.google.android.deskclock.TimerGatewayActivity",
                            "com.google.android.deskclock", "com.google.android.deskclock.SetTimerActivity");
                }
                break;
            case BaseConfig.SHORTCUT_MAPS:
                executeShortcut("com.google.android.apps.maps", "com.google.android.apps.gmmwearable.MainActivity");
                break;
            case BaseConfig.SHORTCUT_AGENDA:
                if (isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.calendar",
                            "com.samsung.android.app.calendar.view.daily.DailyActivity");
                } else {
                    executeShortcut("com.google.android.wearable.app",
                            "com.google.android.clockwork.home.calendar.AgendaActivity");
                }
                break;
            case BaseConfig.SHORTCUT_GPLAY:
                executeShortcut("com.android.vending", "com.google.android.finsky.wearmainactivity.WearMainActivity",
                        "com.android.vending", "com.google.android.finsky.wear.activities.MainActivity");
                break;
            case BaseConfig.SHORTCUT_STOPWATCH:
                if (isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.watch.stopwatch",
                            "com.samsung.android.watch.stopwatch.activity.StopwatchActivity");
                } else {
                    executeShortcut("com.google.android.deskclock", "com.google.android.deskclock.StopwatchActivity");
                }
                break;
            case BaseConfig.SHORTCUT_FINDMYPHONE:
                if (isSamsung && isWear2) {
                    executeShortcut("com.samsung.android.watch.findmyphone",
                            "com.samsung.android.watch.findmyphone.ui.main.MainActivity");
                } else {
                    executeShortcut("com.google.android.gms", "com.google.android.gms.mdm.RingMyPhoneActivity");
                }
                break;
            case BaseConfig.SHORTCUT_CUSTOM:
                //if no custom app is stored -> call Settings for custom configuration

                String value = sharedPref.getString(mSharedPrefKey, "");
                if ("".equals(value)) {
                    Intent intent = new Intent(mContext,SettingsCustomShortcutActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required by the platform when mContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extras tell the settings screen which area (mKey), which type and which
                    // preference key the choice belongs to.
                    intent.putExtra("key", mKey);
                    intent.putExtra("value", BaseConfig.SHORTCUT_CUSTOM);
                    intent.putExtra("pref", mSharedPrefKey);
                    mContext.startActivity(intent);
                } else {
                    // Any failure is reported with a long toast instead of crashing. This includes
                    // a stored value without ";", where valueSplit[1] throws, and any exception
                    // from executeShortcutImpl.
                    try {
                        String[] valueSplit = value.split(Pattern.quote(";"));
                        executeShortcutImpl(valueSplit[0], valueSplit[1]);
                    } catch (Exception e) {
                        Toast.makeText(mContext, R.string.unableShortcutCustom, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
