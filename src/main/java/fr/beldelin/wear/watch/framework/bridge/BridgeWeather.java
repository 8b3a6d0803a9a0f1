/*
 * Keeps a Celsius temperature and a weather condition code string, turns that code into an index
 * into a list of icons, and shows the temperature as text in °C or °F. setData reads the code's
 * last three digits as a group, tens and units digit to pick the icon index, and sets the
 * inherited refresh flag when the index changes. setBitmapArray must run before getBitmap, which
 * scales the icon at the current index through the parent class and clears that flag.
 */
package fr.beldelin.wear.watch.framework.bridge;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.ArrayList;

/**
 * An extended BridgeData class that handle temperature value and the associated weather icon.
 *
 */
public class BridgeWeather extends BridgeData<Float, String> {

    /**
     * Sentinel temperature; getAsText compares mValue to it exactly and shows "TAP ME" instead of
     * a number.
     */
    public static final float NO_PERM_VALUE = -999f;
    private static final String TAG = "BridgeWeather";
    /**
     * getAsText treats 0 as Celsius and any other value as Fahrenheit.
     */
    private int mWeatherUnit = 0; // 0 = metric; 1 = imperial / 0 = °C, 1 = °F
    /**
     * Starts at 0, so a first code that also maps to 0 raises no refresh.
     */
    private int mWeatherIconIdx = 0;
    private ArrayList<BitmapDrawable> mBitmapArray;

    /**
     * Constructor
     */
    public BridgeWeather(Float f) {
        super(f, "");
    }

    /**
     * Constructor
     */
    public BridgeWeather(Float f, String s) {
        super(f, s);
        // The parent constructor only stores s; calling setData again derives the icon index from
        // it, which the one-argument constructor never does.
        setData(s);
    }

    /**
     * Set associated data.
     *
     * @param data data
     */
    public void setData(String data) {
        mData = data;
        int newIcon = 0;

        // Only the exact string "noperm" skips parsing; any other text must be an integer or
        // parseInt throws NumberFormatException.
        if ("noperm".equals(mData)) {
            newIcon = 0;
        } else {
            int val = Integer.parseInt(data);
            // Only the last three digits count and the sign is dropped: 802 gives group 8, units
            // 2, icon 4; -501 gives 501, group 5, tens 0, icon 7.
            int rawIcon = Math.abs(val % 1000);
            Logger.d(TAG, "setData: rawIcon = " + rawIcon);

            int group = rawIcon / 100;
            int tens = rawIcon % 100 / 10;
            int units = rawIcon % 10;
            switch (group) {
                case 8:
                    switch (units) {
                        case 0:
                            newIcon = 0;
                            break;  // clear sky
                        case 1:
                            newIcon = 2;
                            break;  // few clouds
                        case 2:
                            newIcon = 4;
                            break;  // scattered clouds /broken clouds
                        case 3:
                        case 4:
                            newIcon = 5;
                            break;  // broken clouds / overcast clouds
                        default:
                            newIcon = 0;
                            break;
                    }
                    break;
                case 2: // thunderstorm
                    newIcon = 9;
                    break;
                case 3: // drizzle
                    newIcon = 6;
                    break;
                case 5: // rain
                    // Rain is split by the tens digit: 1 maps to 10, 2 or 3 to 6, everything else
                    // to 7.
                    switch (tens) {
                        case 1:
                            newIcon = 10;
                            break;
                        case 2:
                        case 3:
                            newIcon = 6;
                            break;
                        default:
                            newIcon = 7;
                            break;
                    }
                    break;
                case 6: // snow
                    newIcon = 10;
                    break;
                case 7: // atmosphere
                    newIcon = 11;
                    break;
                default:
                    newIcon = 0;
                    break;
            }
        }

        Logger.d(TAG, "setData: prevIcon = " + mWeatherIconIdx);
        Logger.d(TAG, "setData: newIcon = " + newIcon);
        // The flag is only set here and stays true until getBitmap clears it in the parent.
        if (mWeatherIconIdx != newIcon) {
            // data has changed
            mWeatherIconIdx = newIcon;
            mNeedIconRefresh = true;
            Logger.d(TAG, "setData: Update Icon");
        }
    }

    private int convertCelsiusToFahrenheit(float c) {
        // Example: 21.5 °C gives 38.7 + 32 = 70.7, rounded to 71.
        return Math.round(c * 9.0f / 5.0f + 32.0f);
    }

    /**
     * Return weather as text (formatted and converted).
     *
     * @param format format (1 string)
     */
    @Override
    public String getAsText(String format) {
        if (isSynched()) {
            if (mValue == NO_PERM_VALUE) {
                return "TAP ME";
            } else if (mWeatherUnit == 0) {
                // The format gets two arguments, the rounded value and a unit letter; 21.5 becomes
                // "22" and "C".
                return String.format(format, "" + Math.round(mValue), "C");
            } else {
                return String.format(format, "" + convertCelsiusToFahrenheit(mValue), "F");
            }
        } else {
            return "--";
        }
    }

    public void setUnit(int unit) {
        mWeatherUnit = unit;
    }

    /**
     * Set the bitmap drawable array associated to the value.
     *
     * @param array bitmap drawable array
     */
    public void setBitmapArray(TypedArray array) {

        mBitmapArray = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            mBitmapArray.add((BitmapDrawable) array.getDrawable(i));
        }
        array.recycle();
    }

    /**
     * Return associated bitmap (scaled).
     *
     * @param forceScale scale
     * @return associated bitmap (scaled)
     */
    public Bitmap getBitmap(float forceScale) {
        // The index can reach 11, so the array passed to setBitmapArray needs at least 12
        // drawables, and setBitmapArray must have been called first.
        mDrawable = mBitmapArray.get(mWeatherIconIdx);
        return super.getBitmap(forceScale);
    }

}
