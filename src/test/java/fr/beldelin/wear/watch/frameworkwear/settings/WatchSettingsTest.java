/*
 * Drives the watch's settings screens under Robolectric and checks both the rows they show and the
 * values they store. Each test opens activities through start(), which also drains the main
 * looper. It finds rows through list(), row() and label(), then reads results back through
 * config() at PATH or from the default shared preferences. The static flags of
 * AbstractMainSettingsActivity and the system properties the tests set outlive a single test in
 * the same JVM. For that reason resetMenu() puts them back before each test, and billing.catalog
 * is cleared in a finally block.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceService;
import fr.beldelin.wear.watch.elook.WearApplication;
import fr.beldelin.wear.watch.elook.settings.MainSettingsActivity;
import fr.beldelin.wear.watch.elook.settings.SettingsDisplayActivity;
import fr.beldelin.wear.watch.elook.settings.SettingsShortcutActivity;
import fr.beldelin.wear.watch.elook.settings.SettingsUnitsActivity;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.color.ColorPickerDialog;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.activity.SettingsDebugActivity;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The watch's settings screens: the main menu, the items of each screen and what they write to the config item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WatchSettingsTest {

    /**
     * Data item path used by both seed() and config(), so assertions only see what the screens
     * write under this same path.
     */
    private static final String PATH = "/watch_face_config/themaelook";

    /**
     * Runs before every test because the flags and the property are static state;
     * mainMenuListsItsEntries changes them and would otherwise alter the menu size seen by later
     * tests.
     */
    @Before
    public void resetMenu() {
        AbstractMainSettingsActivity.mIsIphone = false;
        AbstractMainSettingsActivity.mIsPremium = false;
        AbstractMainSettingsActivity.mIsWear2 = false;
        // mainMenuListsItsEntries sets this property without clearing it, so this line is what
        // keeps the next test on the default 14-entry menu.
        System.clearProperty("wear.host.playStoreOnPhone");
    }

    /**
     * Work posted to the main thread, such as config callbacks and click handlers, runs only when
     * this drains the queue, so each step that writes or reads config is followed by idle().
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DataMap config() {
        // A one-slot array lets the lambda store its result, since a lambda can only capture
        // effectively final locals; if the callback has not run by the time idle() returns, this
        // method returns null.
        DataMap[] out = new DataMap[1];
        WatchFaceUtil.fetchConfigDataMap(RuntimeEnvironment.getApplication(), PATH, c -> out[0] = c);
        idle();
        return out[0];
    }

    private static void seed(String key, int value) {
        DataMap config = new DataMap();
        config.putInt(key, value);
        // Writes a map holding just this key, then idles so the write is delivered before the test
        // goes on.
        WatchFaceUtil.putConfigDataItem(RuntimeEnvironment.getApplication(), PATH, config, null);
        idle();
    }

    private static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle() after
        // it runs whatever those steps posted.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** The list of the screen, laid out in full. */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The exact 320 by 20000 size is tall enough that the list binds a view holder for every
        // item, not only the ones that fit on a watch screen; without it
        // findViewHolderForAdapterPosition would return null for lower rows and row() would throw
        // a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 20000);
        return list;
    }

    private static View row(Activity activity, int position) {
        // Each call lays the list out again, so a row read after a click reflects the current
        // state of the adapter.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void mainMenuListsItsEntries() {
        MainSettingsActivity menu = start(MainSettingsActivity.class);
        // In the default state the menu has 14 entries, with premium first and refresh at position
        // 5.
        assertEquals(14, list(menu).getAdapter().getItemCount());
        assertEquals(menu.getString(R.string.premium), label(menu, 0));
        assertEquals(menu.getString(R.string.config_refresh), label(menu, 5));

        // With this property set to "2" the same menu shrinks to 11 entries, and position 5
        // becomes the ambient entry.
        System.setProperty("wear.host.playStoreOnPhone", "2");
        menu = start(MainSettingsActivity.class);
        assertEquals(11, list(menu).getAdapter().getItemCount());
        assertEquals(menu.getString(R.string.config_ambient), label(menu, 5));

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked only while the activity is created and is restored in finally, even if
        // start throws; the property set above is still in force here.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            AbstractMainSettingsActivity.mIsIphone = false;
            AbstractMainSettingsActivity.mIsWear2 = false;
            menu = start(MainSettingsActivity.class);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // On this API level the menu has 3 entries, and its first row starts
        // SettingsOldColorActivity.
        assertEquals(3, list(menu).getAdapter().getItemCount());
        row(menu, 0).performClick();
        assertEquals(SettingsOldColorActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenShowsItsItemsWithCurrentValuesAndWritesChanges() {
        WatchFaceHost host = new WatchFaceHost(Robolectric.setupService(WatchFaceService.class));
        // Reads the running face's private mConfig by reflection, so the test can check that a
        // value written by the screen reaches the face itself and not only the stored config.
        BridgeConfig face = ReflectionHelpers.getField(host.start(454, 454, true, 0), "mConfig");
        // Seeding 0 makes the switch start unchecked and the face report false, so the click below
        // must turn both to on.
        seed("SECOND_DOTS", 0);
        assertFalse(face.getDisplaySecondDots());
        SettingsDisplayActivity display = start(SettingsDisplayActivity.class);
        RecyclerView items = list(display);
        assertEquals(5, items.getAdapter().getItemCount());
        // The child count matching the item count shows that all five rows were bound by the tall
        // layout in list().
        assertEquals(5, items.getChildCount());
        Switch secondDots = row(display, 4).findViewById(R.id.switch_picker_button);
        assertFalse(secondDots.isChecked());
        // One click toggles the switch from off to on, which is stored as 1 and then seen by the
        // face after idle().
        secondDots.performClick();
        idle();
        assertEquals(1, config().getInt("SECOND_DOTS"));
        assertTrue(face.getDisplaySecondDots());
        host.destroy();
    }

    @Test
    public void spinnerItemOpensTheChoiceAndWritesIt() {
        SettingsUnitsActivity units = start(SettingsUnitsActivity.class);
        // The spinner row starts its chooser for a result; Robolectric only records that intent,
        // so the test starts ConfigSpinnerActivity itself with the same intent.
        row(units, 0).findViewById(R.id.spinner_picker_button).performClick();
        Intent chooser = shadowOf(units).getNextStartedActivityForResult().intent;
        ConfigSpinnerActivity choice = start(ConfigSpinnerActivity.class, chooser);
        assertEquals(2, list(choice).getAdapter().getItemCount());
        // Picking position 1 of the two choices stores 1 under WEATHER_UNIT and finishes the
        // chooser.
        row(choice, 1).findViewById(R.id.spinner_item_picker_button).performClick();
        idle();
        assertEquals(1, config().getInt("WEATHER_UNIT"));
        assertTrue(choice.isFinishing());

        // The result is handed back to the units screen by hand, after which row 0 shows
        // Fahrenheit as its value.
        shadowOf(units).receiveResult(chooser, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        idle();
        TextView value = row(units, 0).findViewById(R.id.spinner_picker_button_txtvalue);
        assertEquals("Fahrenheit", value.getText().toString());
    }

    @Test
    public void colourItemPickerWritesTheColour() {
        SettingsDisplayActivity display = start(SettingsDisplayActivity.class);
        row(display, 1).findViewById(R.id.color_picker_button).performClick();
        idle();
        ColorPickerDialog dialog = (ColorPickerDialog) display.getSupportFragmentManager().findFragmentByTag("colorpicker");
        ((ViewGroup) dialog.getView()).getChildAt(2).performClick();
        idle();
        int expected = display.getResources().obtainTypedArray(R.array.color_main_array).getColor(2, 0);
        assertEquals(expected, config().getInt("ELEMENTS_COLOR"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void premiumStaysLockedAndThePurchaseEndsUnpaid() {
        SettingsShortcutActivity shortcuts = start(SettingsShortcutActivity.class);
        // Row 1 is a premium item: while the user is not premium its badge is visible, a click
        // only shows the premium toast, and no activity is started.
        View gated = row(shortcuts, 1);
        assertEquals(View.VISIBLE, gated.findViewById(R.id.spinner_picker_button_premium).getVisibility());
        gated.findViewById(R.id.spinner_picker_button).performClick();
        assertEquals(shortcuts.getString(R.string.widgetPremiumDesc), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(shortcuts).getNextStartedActivity());

        // The catalog property gives the store prices, so the croissant offer is expected to show
        // "1 €".
        System.setProperty("billing.catalog", "sku_wcandy=1 €;sku_wwine=10 €");
        try {
            MainSettingsActivity menu = start(MainSettingsActivity.class);
            row(menu, 0).performClick();
            idle();
            android.app.DialogFragment buy = (android.app.DialogFragment) menu.getFragmentManager().findFragmentByTag("premiumDialog");
            TextView price = buy.getView().findViewById(R.id.textCroissant);
            assertEquals(menu.getString(R.string.croissant, "1 €"), price.getText().toString());
            buy.getView().findViewById(R.id.croissantLayout).performClick();
            idle();
            // onResume() is called again after the purchase click so the menu re-checks premium
            // state; neither the static check nor the PREMIUM_PREF preference may turn true.
            menu.onResume();
            idle();
        } finally {
            System.clearProperty("billing.catalog");
        }
        assertFalse(AbstractMainSettingsActivity.canAccessPremiumSettings());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(shortcuts).getBoolean(InAppPremiumManager.PREMIUM_PREF, false));
    }

    @Test
    public void customShortcutChooserStoresTheAppAndTheKey() {
        ComponentName app = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registers a launcher activity so the chooser's first row is this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsCustomShortcutActivity.class)
                .putExtra("key", "SHORTCUT_TLEFT").putExtra("pref", "SHORTCUT_TLEFT_APP").putExtra("value", 10);
        SettingsCustomShortcutActivity chooser = start(SettingsCustomShortcutActivity.class, intent);
        row(chooser, 0).performClick();
        idle();
        assertEquals("com.example.notes;com.example.notes.Main",
                PreferenceManager.getDefaultSharedPreferences(chooser).getString("SHORTCUT_TLEFT_APP", ""));
        assertEquals(10, config().getInt("SHORTCUT_TLEFT"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void oldColourListWritesAColour() {
        SettingsOldColorActivity colours = start(SettingsOldColorActivity.class);
        row(colours, 1).performClick();
        idle();
        // Row 1 of the old colour list stores 0xFFFF9800 under BG_COLOR, after which the screen
        // finishes.
        assertEquals(0xFFFF9800, config().getInt("BG_COLOR"));
        assertTrue(colours.isFinishing());
    }

    @Test
    public void debugScreenListsTheLog() {
        // The DEBUG preference adds a debug entry as the last item of the menu, and activateStack
        // keeps logged lines so that the debug screen can list them; deactivateStack runs in
        // finally so later tests log as usual.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("DEBUG", true).commit();
        Logger.activateStack(RuntimeEnvironment.getApplication());
        try {
            Logger.w("Test", "kept line");
            MainSettingsActivity menu = start(MainSettingsActivity.class);
            int last = list(menu).getAdapter().getItemCount() - 1;
            assertEquals(menu.getString(R.string.config_debug), label(menu, last));
            row(menu, last).performClick();
            assertEquals(SettingsDebugActivity.class.getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            SettingsDebugActivity debug = start(SettingsDebugActivity.class);
            RecyclerView list = list(debug);
            TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_picker_button);
            // Each kept line is shown as the level letter, the tag, " - " and the message.
            assertEquals("W Test - kept line", first.getText().toString());
        } finally {
            Logger.deactivateStack();
        }
    }
}
