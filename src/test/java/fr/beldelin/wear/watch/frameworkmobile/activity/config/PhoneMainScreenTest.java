/*
 * Runs the real companion screen with no watch peer connected, against a local stub server. The
 * first test seeds a saved "KEY=value;" config and checks that the cards reflect it, that rows
 * absent from it are not built, and that a no-device alert eventually shows. The second marks Wear
 * OS missing and waits for the no-watch fragment. Both wait with PhoneHost.idleUntil, since these
 * screens appear only after main-thread work has run.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.WearableNetwork;

import java.io.IOException;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.preview.PhoneHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The phone's main screen without a watch: cards from the saved config, no device said; no Wear OS, no-watch screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneMainScreenTest {

    /**
     * The application context, used for preferences and for strings.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        // Clears the wearable network so that no peer or message from another test remains.
        WearableNetwork.reset();
        // The stub server is started before each test and stopped after it.
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void withoutWatchCardsComeFromSavedConfigAndNoDeviceIsSaid() {
        // CURRENT_DATA holds "KEY=value;" pairs; commit writes them before the screen reads them.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString("CURRENT_DATA", "BRAND_NAME=0;WEATHER_UNIT=1;").commit();

        Activity main = MainScreen.start(WatchFaceCompanionConfigActivity.class);

        // BRAND_NAME=0 gives an unchecked switch, and WEATHER_UNIT=1 gives spinner position 1.
        assertFalse(((SwitchCompat) MainScreen.row(main, "BRAND_NAME").findViewById(R.id.theSwitch)).isChecked());
        assertEquals(1, ((Spinner) MainScreen.row(main, "WEATHER_UNIT").findViewById(R.id.theSpinner)).getSelectedItemPosition());
        // A key missing from the saved config gets no row.
        assertNull(MainScreen.row(main, "SECOND_DOTS"));
        // The alert appears after main-thread work, so the clock is advanced until its message
        // starts with the no-device title.
        PhoneHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(mContext.getString(R.string.title_no_device_connected)));
    }

    @Test
    public void withoutWearOsTheNoWatchScreenShows() {
        // With Wear OS reported missing, the screen must show the no-watch fragment tagged
        // "dialogNoWatch" instead.
        WearableNetwork.setWearOsMissing(true);
        Activity main = MainScreen.start(WatchFaceCompanionConfigActivity.class);
        PhoneHost.idleUntil(() -> main.getFragmentManager().findFragmentByTag("dialogNoWatch") instanceof NoWatchFragment
                && main.getFragmentManager().findFragmentByTag("dialogNoWatch").isVisible());
    }
}
