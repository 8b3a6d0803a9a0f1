/*
 * Runs the phone side's weather answer end to end under Robolectric. Each test starts StubServer
 * and a fresh wearable network holding the watch peer, then asks "/phoneweather" as the watch
 * does. It checks the four-byte reply, which is a big-endian int, or the text "noperm" when there
 * is no location permission. The position comes either from a manually saved point moved on
 * MapsActivity's map, or from the device's last known GPS fix once permission is granted. The last
 * test clicks the companion screen's weather button and follows the reply into the weather card.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import static fr.beldelin.wear.watch.frameworkmobile.service.ServiceHost.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.wearable.WearableNetwork;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.maps.MapsActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.preview.PhoneHost;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The weather from the forecast stand-in, at the map's position or the device's, for the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class WeatherTest {

    private Application mApp;
    private SharedPreferences mPrefs;
    /**
     * Set only from the getMapAsync callback, so it stays null until the main looper has been
     * idled.
     */
    private GoogleMap mMap;

    @Before
    public void setUp() throws IOException {
        // Started here and stopped in tearDown, so each test gets its own server; the network
        // reset drops peers left by an earlier test.
        StubServer.start();
        WearableNetwork.reset();
        WearableNetwork.addPeer(ServiceHost.WATCH, "Watch", true);
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Sends an empty payload and reads the first four bytes of the reply as a big-endian int,
     * which is ByteBuffer's default order. A "noperm" reply would also decode to some number here,
     * so the test that expects it compares the raw bytes as a String instead.
     */
    private static int weatherReply() {
        return ByteBuffer.wrap(ask("/phoneweather", new byte[0])).getInt();
    }

    @Test
    public void mapPositionGivesTheWatchItsWeatherBelowZero() {
        WatchFaceDataService.saveLocation(48.85f, 2.35f);
        // With the manual flag at 1 and no location permission granted, any weather reply in this
        // test has to come from the saved point.
        mPrefs.edit().putInt(WatchFaceDataService.WEATHER_POSITION_MANUAL_KEY, 1).apply();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map -> mMap = map);
        // Idling runs the map callback; without it mMap is still null on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Marker marker = mMap.getMarkers().get(0);
        assertEquals(48.85, marker.getPosition().latitude, 1e-4);

        // Dragging the marker must write the new latitude to preferences straight away, before any
        // weather request.
        mMap.dragMarker(marker, new LatLng(40.0, 5.0));
        assertEquals(40.0f, mPrefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LAT_KEY, 0), 1e-4);
        // A click moves the single marker instead of adding one, as the size check proves. The
        // clicked point is the last position set, and the third test gets the same reply for the
        // same point.
        mMap.click(new LatLng(69.65, 18.96));
        assertEquals(1, mMap.getMarkers().size());

        // -7.5 C (snow, condition 600): round(-7.5 x 10) x 1000 - 600
        assertEquals(-75600, weatherReply());
        // The reply is also kept in preferences under the last-result key, where other readers of
        // the weather find it.
        assertEquals(-75600, mPrefs.getInt(WatchFaceDataService.WEATHER_LAST_RESULT_KEY, 0));
    }

    @Test
    public void deviceLocationWeatherOrNoperm() {
        // With no permission and no manual position, the reply is text rather than a number.
        assertEquals("noperm", new String(ask("/phoneweather", new byte[0])));

        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        paris.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only a last known fix is given and no live updates, so the reply must come from that
        // fix. By the rule in the first test, 124801 is round(12.4 × 10) = 124, times 1000 =
        // 124000, plus condition 801.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);

        // 12.4 C, partly cloudy (801)
        assertEquals(124801, weatherReply());
        // The device fix is saved as the weather position as well.
        assertEquals(48.85f, mPrefs.getFloat(WatchFaceDataService.WEATHER_POSITION_LAT_KEY, 0), 1e-4);
    }

    @Test
    public void weatherCardUpdatesNow() {
        WatchFaceDataService.saveLocation(69.65f, 18.96f);
        mPrefs.edit().putInt(WatchFaceDataService.WEATHER_POSITION_MANUAL_KEY, 1).apply();
        // Marking the first launch as done skips the welcome flow, so the launch reaches the
        // config screen.
        new WelcomeSession(mApp).setFirstTimeLaunch(false);
        Activity main = PhoneHost.launch(WatchFaceCompanionConfigActivity.class, new Intent(Intent.ACTION_MAIN));
        // The button appears only after the screen has built its views asynchronously, so this
        // polls for it.
        PhoneHost.idleUntil(() -> main.findViewById(R.id.buttonWeather) != null);
        TextView lastUpdate = main.findViewById(R.id.descWeatherLastUpdate);
        assertEquals(mApp.getString(R.string.weatherNever), lastUpdate.getText().toString());

        main.findViewById(R.id.buttonWeather).performClick();
        // The request runs off the click handler. ServiceHost.replies collects every reply on the
        // path, and the wait ends at the first one.
        ServiceHost.idleUntil(() -> !ServiceHost.replies("/phoneweather").isEmpty());
        assertEquals(-75600, ByteBuffer.wrap(ServiceHost.replies("/phoneweather").get(0)).getInt());
        // The card shows the new last update and the place 5 s after the click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of main-looper time are enough for the delayed refresh. The "never" text
        // must have been replaced by then.
        assertNotEquals(mApp.getString(R.string.weatherNever), lastUpdate.getText().toString());
        // The place is written as "latitude, longitude" to two decimals, the same numbers that
        // were saved above.
        ServiceHost.idleUntil(() -> "69.65, 18.96".equals(((TextView) main.findViewById(R.id.descWeatherLocation)).getText().toString()));
    }
}
