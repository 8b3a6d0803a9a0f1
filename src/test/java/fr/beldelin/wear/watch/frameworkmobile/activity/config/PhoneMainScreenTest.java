package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableNetwork;

import java.io.IOException;
import java.util.List;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.elook.WelcomeActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.extendedcolorpicker.ColorPickerDialog;
import fr.beldelin.wear.watch.frameworkmobile.preview.PhoneHost;
import fr.beldelin.wear.watch.frameworkmobile.preview.WatchFacePreviewView;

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

/** The phone's start and main screen: welcome intro, cards from the watch or the saved config, changes sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneMainScreenTest {

    private static final String FEATURE = "/watch_face_config/themaelook";

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws IOException {
        WearableNetwork.reset();
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void firstLaunchShowsWelcomeWhoseLastButtonOpensMainScreen() {
        Activity launcher = PhoneHost.launch(WatchFaceCompanionConfigActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(launcher.isFinishing());
        Activity welcome = PhoneHost.next(launcher, WelcomeActivity.class);
        View button = welcome.findViewById(R.id.btn_next);
        for (int i = 0; i < 10 && !welcome.isFinishing(); i++) {
            button.performClick();
            PhoneHost.answerPermissions(welcome, false);
        }
        assertFalse(new WelcomeSession(mContext).isFirstTimeLaunch());
        Activity main = PhoneHost.next(welcome, WatchFaceCompanionConfigActivity.class);
        assertFalse(main.isFinishing());
    }

    @Test
    public void withWatchCardsComeFromItsConfigItem() {
        WearableNetwork.addPeer("watch", "Watch", true);
        DataMap config = new DataMap();
        config.putInt("SECOND_DOTS", 0);
        config.putInt("BRAND_NAME", 0);
        WearableNetwork.putFromPeer("watch", FEATURE, config);

        Activity main = startMainScreen();

        assertFalse(switchOf(main, "SECOND_DOTS").isChecked());
        assertFalse(switchOf(main, "BRAND_NAME").isChecked());
        assertTrue(switchOf(main, "DATEAMB").isChecked());
    }

    @Test
    public void withoutWatchCardsComeFromSavedConfigAndNoDeviceIsSaid() {
        savedConfig().edit().putString("CURRENT_DATA", "BRAND_NAME=0;WEATHER_UNIT=1;").commit();

        Activity main = startMainScreen();

        assertFalse(switchOf(main, "BRAND_NAME").isChecked());
        assertEquals(1, ((Spinner) row(main, "WEATHER_UNIT").findViewById(R.id.theSpinner)).getSelectedItemPosition());
        assertTrue(row(main, "SECOND_DOTS") == null);
        PhoneHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(mContext.getString(R.string.title_no_device_connected)));
    }

    @Test
    public void withoutWearOsTheNoWatchScreenShows() {
        WearableNetwork.setWearOsMissing(true);
        Activity main = startMainScreen();
        PhoneHost.idleUntil(() -> main.getFragmentManager().findFragmentByTag("dialogNoWatch") instanceof NoWatchFragment
                && main.getFragmentManager().findFragmentByTag("dialogNoWatch").isVisible());
    }

    @Test
    public void switchSpinnerAndColourUpdatePreviewWatchAndSavedConfig() {
        WearableNetwork.addPeer("watch", "Watch", true);
        Activity main = startMainScreen();

        Bitmap before = preview(main);
        switchOf(main, "BRAND_NAME").performClick();
        assertChanged(main, before, "BRAND_NAME", 0);

        before = preview(main);
        ((Spinner) row(main, "WEATHER_UNIT").findViewById(R.id.theSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertChanged(main, before, "WEATHER_UNIT", 1);

        before = preview(main);
        row(main, "BG_COLOR").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog picker = (ColorPickerDialog) main.getFragmentManager().findFragmentByTag("color-picker-dialog");
        GridView swatches = findGrid(picker.getDialog().getWindow().getDecorView());
        int blue = (Integer) swatches.getAdapter().getItem(swatches.getCount() - 1);
        swatches.performItemClick(null, swatches.getCount() - 1, 0);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertChanged(main, before, "BG_COLOR", blue);
    }

    /** The preview changed, the watch got the value on the feature path, and CURRENT_DATA holds it. */
    private void assertChanged(Activity main, Bitmap before, String key, int value) {
        assertFalse(key + " not in the preview", before.sameAs(preview(main)));
        List<MessageEvent> sent = WearableNetwork.getSentMessages("watch");
        MessageEvent last = sent.get(sent.size() - 1);
        assertEquals(FEATURE, last.getPath());
        assertEquals(value, DataMap.fromByteArray(last.getData()).getInt(key, -12345));
        PhoneHost.idleUntil(() -> savedConfig().getString("CURRENT_DATA", "").contains(key + "=" + value + ";"));
    }

    private Activity startMainScreen() {
        new WelcomeSession(mContext).setFirstTimeLaunch(false);
        Activity main = PhoneHost.launch(WatchFaceCompanionConfigActivity.class, new Intent(Intent.ACTION_MAIN));
        PhoneHost.showSurfaces(main);
        PhoneHost.idleUntil(() -> main.findViewById(R.id.cardsContainer).getVisibility() == View.VISIBLE);
        return main;
    }

    private SharedPreferences savedConfig() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private static View row(Activity main, String key) {
        return main.getWindow().getDecorView().findViewWithTag("layout_" + key);
    }

    private static SwitchCompat switchOf(Activity main, String key) {
        View row = row(main, key);
        assertNotNull(key, row);
        return row.findViewById(R.id.theSwitch);
    }

    private static Bitmap preview(Activity main) {
        View container = main.findViewById(R.id.previewContainer);
        WatchFacePreviewView view = (WatchFacePreviewView) ((android.view.ViewGroup) container).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        PhoneHost.drawSurface(view, new Canvas(bitmap));
        return bitmap;
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
