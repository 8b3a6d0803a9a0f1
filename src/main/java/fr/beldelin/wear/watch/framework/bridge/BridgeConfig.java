package fr.beldelin.wear.watch.framework.bridge;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.Locale;

/**
 * Configuration for elements on the watch face (date, symbol, battery shapes)
 *
 */
public class BridgeConfig {

    private static final String TAG = "BridgeConfig";
    private final String mDefaultWFName;

    // personal
    private boolean mTwelveMode = false;
    private boolean mHideSeconds = false;
    private boolean mHideComplication = false;
    private boolean mTintComplication = false;
    private boolean mLeadingZero = false;
    private int mSecondTimezone = 0;

    private boolean mBrandName = true;
    private boolean mAmbientDeco = true;
    private boolean mDisplaySecondDots = true;

    private String mWFName = null;

    private boolean mNeedles = true;
    private boolean mNeedlesAmb = true;

    private boolean mDigitalAmb = true;
    private boolean mBatteryAmb = true;

    private boolean mDateAmb = true;
    private boolean mEuropeanDate = false;
    private boolean mForcedUsDate = false;
    private boolean mSmallDate = false;

    private boolean mSmoothAnim = false;
    private boolean mLockerActivated = false;

    private boolean mShortcutHide = false;

    private boolean mHideBattM = false;
    private boolean mHideBattW = false;

    private int mAmbientFull = 0;

    public BridgeConfig() {
        // default watch face name
        mDefaultWFName = AbstractApplication.getInstance().getAppNameWF().toUpperCase(Locale.getDefault());
    }

    /**
     * Update the watch face UI from a string config value.
     *
     * @param key  configuration key
     * @param data configuration data
     */
    public boolean updateUiForKey(String key, String data) {

        switch (key) {

            case "DRIVER_NAME":
                // Name of driver
                mWFName = data;
                return true;
            default:
                Logger.w(TAG, "updateUiForKey: Ignoring unknown config key: " + key);
                break;
        }
        return false;
    }

    /**
     * Update the watch face UI from an integer config value.
     *
     * @param key   configuration key
     * @param value configuration value
     */
    public boolean updateUiForKey(String key, int value) {

        switch (key) {

            case "NEEDLES":
                // Hands/Symbol
                mNeedles = value == 1;
                break;
            case "DIGITALAMB":
                // Digital Ambient Mode
                mDigitalAmb = value == 1;
                break;
            case "NEEDLESAMB":
                // Hands Ambient Mode
                mNeedlesAmb = value == 1;
                break;
            case "BATTERYAMB":
                // Battery Ambient Mode
                mBatteryAmb = value == 1;
                break;
            case "DATEAMB":
                // date ambient mode
                mDateAmb = value == 1;
                break;
            case "EUROPEAN_DATE":
                // euro date
                mEuropeanDate = value == 1;
                break;
            case "FORCED_US_DATE":
                // forced US date
                mForcedUsDate = value == 1;
                break;
            case "SMALL_DATE":
                // small date
                mSmallDate = value == 1;
                break;
            case "HIDE_SECONDS":
                // hide seconds
                mHideSeconds = value == 1;
                break;
            case "WIDGET_HIDE_BATTERY_M":
                // hide battery numbers
                mHideBattM = value == 1;
                break;
            case "WIDGET_HIDE_BATTERY_W":
                // hide battery widget
                mHideBattW = value == 1;
                break;
            case "WIDGET_COMPLICATION_HIDE":
                // hide complication
                mHideComplication = value == 1;
                break;
            case "WIDGET_COMPLICATION_TINT":
                // complication color
                mTintComplication = value == 1;
                break;
            case "SHORTCUT_HIDE":
                // hide shortcut
                mShortcutHide = value == 1;
                break;
            case "TWELVE_MODE":
                // 12h
                mTwelveMode = value == 1;
                break;
            case "LEADING_ZERO":
                // leading zero
                mLeadingZero = value == 1;
                break;
            case "TIMEZONE":
                // second timezone
                mSecondTimezone = value;
                break;
            case "BRAND_NAME":
                // brand name
                mBrandName = value == 1;
                break;
            case "AMBIENT_DECO":
                // Ambient mode decorations
                mAmbientDeco = value == 1;
                break;
            case "SECOND_DOTS":
                // display second dots
                mDisplaySecondDots = value == 1;
                break;
            case "SMOOTH_ANIM":
                // smooth animation
                mSmoothAnim = value == 1;
                break;
            case "LOCKER":
                // locker
                mLockerActivated = value == 1;
                break;
            default:
                Logger.w(TAG, "updateUiForKey: Ignoring unknown config key: " + key);
                return false;
        }
        return true;
    }


    /**
     * Are battery numbers hidden ?
     */
    public boolean getHideBattM() {

        return mHideBattM;
    }

    /**
     * Is battery widget hidden ?
     */
    public boolean getHideBattW() {

        return mHideBattW;
    }

    /**
     * Are shortcuts hidden ?
     */
    public boolean getShortcutHide() {

        return mShortcutHide;
    }


    /**
     * Return true if the current time format matches "12 hours" format (eg "1 PM"), return false
     * if time format is "24 hours" format (eg "13").
     */
    public boolean getTwelveMode() {
        return mTwelveMode;
    }

    /**
     * Return true if seconds are hidden
     */
    public boolean getHideSeconds() {
        return mHideSeconds;
    }

    /**
     * Return true if the complication is hidden
     */
    public boolean getHideComplication() {
        return mHideComplication;
    }

    /**
     * Return true if the complication is tinted
     */
    public boolean getTintComplication() {
        return mTintComplication;
    }

    /**
     * Return true if the leading zero is displayed
     */
    public boolean getLeadingZero() {
        return mLeadingZero;
    }

    /**
     * Return true if the brand name is displayed
     */
    public boolean getBrandName() {
        return mBrandName;
    }

    /**
     * Return true if smooth animation is enabled
     */
    public boolean getSmoothAnim() {
        return mSmoothAnim;
    }

    /**
     * Return true if the locker is activated
     */
    public boolean getLockerActivated() {
        return mLockerActivated;
    }

    /**
     * Return true if ambient mode decorations are displayed
     */
    public boolean getAmbientDeco() {
        return mAmbientDeco;
    }

    /**
     * Return true if second dots are displayed
     */
    public boolean getDisplaySecondDots() {
        return mDisplaySecondDots;
    }


    /**
     * Return true if hands are displayed
     */
    public boolean getNeedles() {
        return mNeedles;
    }


    /**
     * Return true if hands are displayed in ambient mode
     */
    public boolean getNeedlesAmb() {
        return mNeedlesAmb;
    }

    /**
     * Return true if digital time is displayed in ambient mode
     */
    public boolean getDigitalAmb() {
        return mDigitalAmb;
    }


    /**
     * Return true if battery is displayed in ambient mode
     */
    public boolean getBatteryAmb() {
        return mBatteryAmb;
    }

    /**
     * Return true if date is displayed in ambient mode
     */
    public boolean getDateAmb() {
        return mDateAmb;
    }

    /**
     * Return true if the european date format is used
     */
    public boolean getEuropeanDate() {
        return mEuropeanDate;
    }

    /**
     * Return true if the US date format is forced
     */
    public boolean getForcedUsDate() {
        return mForcedUsDate;
    }

    /**
     * Return true if the small date is displayed
     */
    public boolean getSmallDate() {
        return mSmallDate;
    }


    /**
     * Return the second timezone setting.
     */
    public int getSecondTimezone() {
        return mSecondTimezone;
    }

    /**
     * Return driver name (or default driver name if driver name has not been set up).
     */
    public String getWfName() {

        return mWFName != null ? mWFName : mDefaultWFName;
    }

    /**
     * Return default driver name
     */
    public String getDefaultWFName() {
        return mDefaultWFName;
    }

    public void setAmbientFull(int full) {
        mAmbientFull = full;
    }

    public int getAmbientFull() {
        return mAmbientFull;
    }
}
