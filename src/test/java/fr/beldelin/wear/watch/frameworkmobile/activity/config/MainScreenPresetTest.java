/*
 * Drives the preset manager for a premium user. start gives an empty-config watch, owns "sku_wine"
 * and launches PaidConfigActivity; open then clicks the manage button and returns the view of the
 * "dialogLoad" fragment. Presets are stored in the default SharedPreferences, one entry per name,
 * and PRESET_NAME records the current one, so the tests check both the spinner and those entries.
 * Load and delete wait for a confirmation AlertDialog that confirm accepts. NATIVE graphics mode
 * makes the preview bitmaps carry drawn pixels, so the load test can compare them.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.idle;
import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.lastSent;
import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The preset manager of a premium user: built-in presets, load, save, delete, share and import. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenPresetTest {

    /**
     * Set by start. open reads it, so every test must call start first.
     */
    private Activity mMain;

    @After
    public void tearDown() {
        MainScreen.tearDown();
    }

    /**
     * Returns the preferences where presets and PRESET_NAME are stored.
     */
    private SharedPreferences start() throws Exception {
        MainScreen.watch(new DataMap());
        PaidConfigActivity.own("sku_wine");
        mMain = MainScreen.start(PaidConfigActivity.class);
        return PreferenceManager.getDefaultSharedPreferences(mMain);
    }

    /** The preset manager opened from its button. */
    private View open() {
        mMain.findViewById(R.id.buttonManagePreset).performClick();
        idle();
        // Idling lets the fragment transaction commit, so findFragmentByTag can see dialogLoad.
        return mMain.getFragmentManager().findFragmentByTag("dialogLoad").getView();
    }

    /**
     * Reads the spinner's items in display order. This is the order the first test compares
     * against.
     */
    private static List<String> names(View manager) {
        Spinner spinner = manager.findViewById(R.id.spinnerAvailablePresets);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.add((String) spinner.getItemAtPosition(i));
        }
        return names;
    }

    /**
     * The position comes from names, so the name must already be in the spinner.
     */
    private static void select(View manager, String name) {
        ((Spinner) manager.findViewById(R.id.spinnerAvailablePresets)).setSelection(names(manager).indexOf(name));
    }

    /**
     * Clicks the positive button of the latest AlertDialog and then idles, so the confirmed action
     * has run before the assertions.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void builtInPresetsAreThereAndLoadingOneAppliesEveryValue() throws Exception {
        SharedPreferences prefs = start();
        View manager = open();
        assertEquals(Arrays.asList("Bee", "Canvas", "Carbon", "Cloth", "DarkBlue", "Default", "Military"), names(manager));
        // The preview is captured before loading, so the test can show that a load also redraws
        // the watch face.
        Bitmap before = MainScreen.preview(mMain);

        select(manager, "DarkBlue");
        manager.findViewById(R.id.buttonLoad).performClick();
        confirm();

        // Loading DarkBlue updates the rows and sends the values to the watch in one config
        // message. It also records DarkBlue as PRESET_NAME.
        assertTrue(((SwitchCompat) row(mMain, "TRANSLUCENT_CARD").findViewById(R.id.theSwitch)).isChecked());
        assertEquals(3, ((Spinner) row(mMain, "SHORTCUT_TLEFT").findViewById(R.id.theSpinner)).getSelectedItemPosition());
        assertFalse(before.sameAs(MainScreen.preview(mMain)));
        DataMap sent = lastSent();
        assertEquals(-16732991, sent.getInt("BG_COLOR"));
        assertEquals(8, sent.getInt("BACKGROUND_IDX"));
        assertEquals("DarkBlue", prefs.getString("PRESET_NAME", ""));
    }

    @Test
    public void savedUnderANameAndDeletedUnlessCurrent() throws Exception {
        SharedPreferences prefs = start();
        View manager = open();
        ((EditText) manager.findViewById(R.id.editNamePreset)).setText("Mine");
        manager.findViewById(R.id.buttonSave).performClick();
        // The preset is stored under its own name as key=value; pairs, and it becomes the current
        // preset.
        assertTrue(prefs.getString("Mine", "").contains("TOUCH_AREAS=0;"));
        assertEquals("Mine", prefs.getString("PRESET_NAME", ""));

        manager = open();
        select(manager, "Mine");
        // Mine is the current preset after saving, and deleting it only shows the
        // selectBeforeDelete toast. Bee is not current, so it goes through confirmation.
        manager.findViewById(R.id.buttonDelete).performClick();
        assertEquals(mMain.getString(R.string.selectBeforeDelete), ShadowToast.getTextOfLatestToast());
        select(manager, "Bee");
        manager.findViewById(R.id.buttonDelete).performClick();
        confirm();
        // After the confirmed delete, Bee is gone from the preferences and from the spinner of the
        // manager that is still open.
        assertFalse(prefs.contains("Bee"));
        assertFalse(names(manager).contains("Bee"));
    }

    @Test
    public void sharedAsEncodedTextAndImportedBackButNotFromAnotherApp() throws Exception {
        SharedPreferences prefs = start();
        View manager = open();
        // The stored text of Cloth is what the share code must encode, and what import must
        // restore.
        String cloth = prefs.getString("Cloth", "");
        select(manager, "Cloth");
        manager.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share code is Base64 of "[package|name|values]", for example "[" plus this package,
        // "|Cloth|", Cloth's stored values and "]". The shared text only has to contain it.
        String code = Base64.encodeToString(("[" + mMain.getPackageName() + "|Cloth|" + cloth + "]").getBytes(), Base64.DEFAULT);
        assertTrue(text.contains(code));

        // Cloth is removed first, so a matching value afterwards can only come from the import.
        prefs.edit().remove("Cloth").commit();
        manager = open();
        ((EditText) manager.findViewById(R.id.importPreset)).setText(code);
        manager.findViewById(R.id.buttonImport).performClick();
        assertEquals(cloth, prefs.getString("Cloth", ""));

        manager = open();
        // This code has the same format but another package name. Import refuses it with the
        // invalidPresetimport toast and stores no Alien entry.
        String other = Base64.encodeToString("[com.example.other|Alien|TOUCH_AREAS=1;]".getBytes(), Base64.DEFAULT);
        ((EditText) manager.findViewById(R.id.importPreset)).setText(other);
        manager.findViewById(R.id.buttonImport).performClick();
        assertEquals(mMain.getString(R.string.invalidPresetimport), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("Alien"));
    }
}
