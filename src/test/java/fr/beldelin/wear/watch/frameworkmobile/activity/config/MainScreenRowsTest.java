/*
 * Exercises the premium main configuration screen under Robolectric. Each test seeds the watch's
 * config, has the store own a signed product, starts the screen, then works its rows by config
 * key. Checks read back row widgets, values saved or last sent to the watch, started intents and
 * toasts. Some tests count the messages sent to the watch peer before and after an action, to
 * prove the action stayed on the phone. MainScreen.tearDown runs after every test.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.assertSaved;
import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.centre;
import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.idle;
import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.lastSent;
import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableNetwork;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.maps.MapsActivity;
import fr.beldelin.wear.watch.frameworkmobile.extendedcolorpicker.ColorPickerDialog;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's rows (premium user): current values shown, changes sent and saved, the rules of the rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenRowsTest {

    /**
     * Runs after each test, whatever its outcome, so the next test starts from MainScreen's
     * cleared state.
     */
    @After
    public void tearDown() {
        MainScreen.tearDown();
    }

    /**
     * Sets the watch config and the store ownership before the screen is created inside start, so
     * the screen starts as a premium screen showing those values.
     */
    private static Activity paidScreen(DataMap config) throws Exception {
        MainScreen.watch(config);
        PaidConfigActivity.own("sku_cheese");
        return MainScreen.start(PaidConfigActivity.class);
    }

    /**
     * One config covers several kinds of row (colour, image, text, hour, spinner) so a single
     * start checks how each turns a stored value into its widget.
     */
    @Test
    public void everyCardIsBuiltAndItsRowsShowTheWatchValues() throws Exception {
        DataMap config = new DataMap();
        config.putInt("ELEMENTS_COLOR", 0xFF112233);
        config.putInt("BACKGROUND_IDX", 5);
        config.putString("DRIVER_NAME", "ROSSI");
        config.putInt("VIBRATE_FROM", 7);
        config.putInt("WIDGET_LEFT", 9);
        config.putInt("TIMEZONE", 3);
        Activity main = paidScreen(config);

        // The cards are split between a top container and the main one; only their sum is fixed at
        // ten.
        assertEquals(10, ((ViewGroup) main.findViewById(R.id.settingsContainerTop)).getChildCount()
                + ((ViewGroup) main.findViewById(R.id.settingsContainer)).getChildCount());
        // centre reads the colour at the middle of the swatch view, so the stored ARGB value must
        // come back exactly.
        assertEquals(0xFF112233, centre(row(main, "ELEMENTS_COLOR").findViewById(R.id.theColor)));
        Bitmap bg5 = ((BitmapDrawable) main.getDrawable(R.drawable.bg_5)).getBitmap();
        // BACKGROUND_IDX 5 must show drawable bg_5, compared by the centre pixel of the thumbnail
        // against that of the drawable.
        assertEquals(bg5.getPixel(bg5.getWidth() / 2, bg5.getHeight() / 2), centre(row(main, "BACKGROUND_IDX").findViewById(R.id.theThumb)));
        assertEquals("ROSSI", ((EditText) row(main, "DRIVER_NAME").findViewById(R.id.theEditText)).getText().toString());
        // Hour 7 is shown as "7:00": the hour without a leading zero, then zero minutes.
        assertEquals("7:00", ((TextView) row(main, "VIBRATE_FROM").findViewById(R.id.buttonFrom)).getText().toString());
        // Spinner positions are not the stored ids: widget id 9 is shown at position 6.
        assertEquals(6, ((Spinner) row(main, "WIDGET_LEFT").findViewById(R.id.theSpinner)).getSelectedItemPosition());
        // For the time zone, stored value 3 is spinner position 3.
        assertEquals(3, ((Spinner) row(main, "TIMEZONE").findViewById(R.id.theSpinner)).getSelectedItemPosition());
    }

    @Test
    public void imageColourAndHourPickersWriteTheChosenValue() throws Exception {
        Activity main = paidScreen(new DataMap());

        // The preview is captured first so the image change can be proved to redraw it.
        Bitmap before = MainScreen.preview(main);
        row(main, "BACKGROUND_IDX").performClick();
        GridView thumbs = MainScreen.find(ShadowDialog.getLatestDialog(), GridView.class);
        // Picking thumbnail position 3 must save index 3, the position itself.
        thumbs.performItemClick(null, 3, 3);
        idle();
        assertSaved("BACKGROUND_IDX", 3);
        assertFalse(before.sameAs(MainScreen.preview(main)));

        // The colour picker is added as a fragment, so the main thread is idled before looking it
        // up by its tag.
        row(main, "BG_BLEND_COLOR").performClick();
        idle();
        Dialog picker = ((ColorPickerDialog) main.getFragmentManager().findFragmentByTag("color-picker-dialog")).getDialog();
        GridView swatches = MainScreen.find(picker, GridView.class);
        int[] presets = main.getResources().getIntArray(R.array.color_background_blend);
        // The picker offers exactly the preset blend colours, one swatch each.
        assertEquals(presets.length, swatches.getCount());
        // Selecting swatch 1 is not enough; only the positive button commits presets[1].
        swatches.performItemClick(null, 1, 1);
        ((AlertDialog) picker).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertSaved("BG_BLEND_COLOR", presets[1]);

        // Setting 22:00 in the time dialog and confirming saves the hour alone (22) and relabels
        // the button "22:00".
        row(main, "VIBRATE_FROM").findViewById(R.id.buttonFrom).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(22, 0);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertSaved("VIBRATE_FROM", 22);
        assertEquals("22:00", ((TextView) row(main, "VIBRATE_FROM").findViewById(R.id.buttonFrom)).getText().toString());

    }

    @Test
    public void positionAndNotificationSwitchesStayOnThePhone() throws Exception {
        Activity main = paidScreen(new DataMap());
        // Baseline of messages already sent to the watch, compared at the end.
        int sent = WearableNetwork.getSentMessages("watch").size();
        View position = row(main, "WEATHER_POSITION_MANUAL");
        // The manual-position button stays disabled until its switch is on.
        assertFalse(position.findViewById(R.id.theButton).isEnabled());

        position.findViewById(R.id.theSwitch).performClick();
        // The switch writes 1 to the phone's default preferences rather than to the watch.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("WEATHER_POSITION_MANUAL", 0));
        // Turning manual position on also relabels the weather update button.
        assertEquals(main.getString(R.string.updateWeatherNowManual), ((TextView) main.findViewById(R.id.buttonWeather)).getText());
        // Once enabled, the button opens the map screen to choose the position.
        position.findViewById(R.id.theButton).performClick();
        assertEquals(MapsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The notification switch flips whatever state NotificationHelper held before, so the test
        // does not assume a starting value.
        boolean notify = new NotificationHelper().isActivated();
        main.findViewById(R.id.mySwitchNotif).performClick();
        assertEquals(!notify, new NotificationHelper().isActivated());
        // Neither switch may send anything to the watch.
        assertEquals(sent, WearableNetwork.getSentMessages("watch").size());
    }

    @Test
    public void backgroundSwitchShowsTheColourOrTheImageRow() throws Exception {
        Activity main = paidScreen(new DataMap());
        // With an empty config the image row is shown and the plain colour row hidden.
        assertEquals(View.GONE, row(main, "BACKGROUND_COL").getVisibility());

        ((SwitchCompat) row(main, "BACKGROUND_SW").findViewById(R.id.theSwitch)).performClick();

        // Turning the background switch on swaps the two rows and saves 1.
        assertEquals(View.VISIBLE, row(main, "BACKGROUND_COL").getVisibility());
        assertEquals(View.GONE, row(main, "BACKGROUND_IDX").getVisibility());
        assertSaved("BACKGROUND_SW", 1);
    }

    @Test
    public void textWithEqualsBarOrSemicolonIsRefused() throws Exception {
        Activity main = paidScreen(new DataMap());
        EditText text = row(main, "DRIVER_NAME").findViewById(R.id.theEditText);
        View send = row(main, "DRIVER_NAME").findViewById(R.id.send);
        int sent = WearableNetwork.getSentMessages("watch").size();

        // Each of '=', '|' and ';' is refused with the same toast.
        for (String refused : new String[] {"A=B", "A|B", "A;B"}) {
            text.setText(refused);
            send.performClick();
            assertEquals(main.getString(R.string.charNotAllowed), ShadowToast.getTextOfLatestToast());
        }
        // Refused texts are never sent to the watch.
        assertEquals(sent, WearableNetwork.getSentMessages("watch").size());

        // A text without those characters goes through and is saved.
        text.setText("JOE");
        send.performClick();
        assertSaved("DRIVER_NAME", "JOE");
    }

    /** A face with a second text row, built before the others. */
    public static class TwoTextsConfigActivity extends PaidConfigActivity {
        /**
         * The extra text card is added before calling super, so TEAM_NAME is built before
         * DRIVER_NAME.
         */
        @Override
        protected void setUpAllPickersImpl(DataMap dataMap) {
            // Adds a non-premium general card holding one text row for TEAM_NAME, with a string
            // resource for its default text.
            addEditText(addCard(R.string.titleGeneral, false), false, R.string.brandName, "TEAM_NAME", dataMap, R.string.app_name_wf);
            super.setUpAllPickersImpl(dataMap);
        }
    }

    @Test
    public void eachTextRowSendsItsOwnText() throws Exception {
        MainScreen.watch(new DataMap());
        PaidConfigActivity.own("sku_cheese");
        Activity main = MainScreen.start(TwoTextsConfigActivity.class);

        // Each row's send button must send that row's own field, whichever text row was built
        // first.
        for (String key : new String[] {"TEAM_NAME", "DRIVER_NAME"}) {
            ((EditText) row(main, key).findViewById(R.id.theEditText)).setText("JOE");
            row(main, key).findViewById(R.id.send).performClick();
            assertSaved(key, "JOE");
        }
    }

    @Test
    public void widgetSpinnerAsksForThePermissionOrFitItsWidgetNeeds() throws Exception {
        Activity main = paidScreen(new DataMap());
        Spinner spinner = row(main, "WIDGET_CENTER").findViewById(R.id.theSpinner);

        // Position 5 holds widget id 2, which needs Fit access: the Fit request screen opens for
        // id 2, and 2 is still sent.
        spinner.setSelection(5);
        idle();
        assertStarted(main, FitRequestActivity.class, 2);
        assertEquals(2, lastSent().getInt("WIDGET_CENTER"));

        // Position 8 holds widget id 4, which needs a runtime permission: that request screen
        // opens and the row shows its permission mark.
        spinner.setSelection(8);
        idle();
        assertStarted(main, PermissionRequestActivity.class, 4);
        assertEquals(View.VISIBLE, row(main, "WIDGET_CENTER").findViewById(R.id.perm).getVisibility());

        // Position 3 needs nothing: no screen starts and the permission mark is hidden again.
        spinner.setSelection(3);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, row(main, "WIDGET_CENTER").findViewById(R.id.perm).getVisibility());
    }

    /**
     * Takes the next started intent, so each call sees a new one. A missing widget_id reads as -1
     * and fails the check.
     */
    private static void assertStarted(Activity main, Class<?> clazz, int widgetId) {
        android.content.Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(clazz.getName(), intent.getComponent().getClassName());
        assertEquals(widgetId, intent.getIntExtra("widget_id", -1));
    }
}
