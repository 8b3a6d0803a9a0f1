/*
 * Checks the weather value's icon and text rules against the app's real resources. An icon is
 * compared by one pixel at 24,24, taken from the bitmap that was picked and from the expected
 * entry of the icon array.
 */
package fr.beldelin.wear.watch.framework.bridge;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WearApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The weather widget's rules: the phone's packed value to an icon, and the temperature text in °C or °F. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class BridgeWeatherTest {

    private static Bitmap icon(int index) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        TypedArray icons = res.obtainTypedArray(R.array.weather_icons_array);
        try {
            // The drawable is read before the finally block recycles the array.
            return ((BitmapDrawable) icons.getDrawable(index)).getBitmap();
        } finally {
            icons.recycle();
        }
    }

    private static BridgeWeather weather(float temp, String data) {
        BridgeWeather weather = new BridgeWeather(temp, data);
        // Without the icon array, the value has nothing to pick a bitmap from.
        weather.setBitmapArray(RuntimeEnvironment.getApplication().getResources()
                .obtainTypedArray(R.array.weather_icons_array));
        return weather;
    }

    @Test
    public void conditionCodeSelectsItsIcon() {
        // round(temp*10)*1000 - condition id, as the phone packs a sub-zero temperature
        assertEquals(icon(4).getPixel(24, 24), weather(-2.3f, "-23802").getBitmap(1f).getPixel(24, 24));
        // 15 degrees packs as 150 times 1000 plus 211, so above zero the condition id is added
        // rather than subtracted.
        assertEquals(icon(9).getPixel(24, 24), weather(15f, "150211").getBitmap(1f).getPixel(24, 24));
        // At zero the packed value is the condition id alone, 511 here, which picks icon 10.
        assertEquals(icon(10).getPixel(24, 24), weather(0f, "511").getBitmap(1f).getPixel(24, 24));
        assertEquals(icon(11).getPixel(24, 24), weather(0f, "741").getBitmap(1f).getPixel(24, 24));
        // A value that is not a number falls back to the first icon.
        assertEquals(icon(0).getPixel(24, 24), weather(0f, "noperm").getBitmap(1f).getPixel(24, 24));
    }

    @Test
    public void temperatureTextFollowsTheUnit() {
        BridgeWeather weather = new BridgeWeather(-2.3f, "-23800");
        // Until setSynched is called, the text is a placeholder whatever the temperature.
        assertEquals("--", weather.getAsText("%s°%s"));
        weather.setSynched();
        assertEquals("-2°C", weather.getAsText("%s°%s"));
        weather.setUnit(1);
        // -2.3 °C times 9/5 plus 32 is 27.86, shown rounded as 28.
        assertEquals("28°F", weather.getAsText("%s°%s"));
        weather.set(BridgeWeather.NO_PERM_VALUE);
        assertEquals("TAP ME", weather.getAsText("%s°%s"));
    }
}
