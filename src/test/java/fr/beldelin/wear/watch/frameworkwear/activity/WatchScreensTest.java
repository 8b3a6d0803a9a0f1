/*
 * Opens each of the watch app's secondary activities under Robolectric and checks what they show
 * and what they send. The wearable network is reset before each test. A peer added with the
 * "elook_phone_app" capability counts as a phone with the app installed. Some screens are reached
 * as a user reaches them: tapCenterWidget writes the centre widget type into the config item and
 * starts WatchFaceService on a 600-px host. It optionally delivers a phone reply, taps the centre
 * widget and returns the activity intent the face started, which the test then opens.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.watchface.WatchFaceHost;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.wear.activity.ConfirmationActivity;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableNetwork;
import com.google.android.wearable.intent.RemoteIntent;

import java.nio.ByteBuffer;
import java.util.List;

import fr.beldelin.wear.watch.elook.WatchFaceService;
import fr.beldelin.wear.watch.elook.WearApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The watch's other screens: companion check, version, complication request, permission, liquids, emails, battery. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WatchScreensTest {

    /**
     * The config item's path and the prefix of every message path to and from the phone.
     */
    private static final String FEATURE = "/watch_face_config/themaelook";
    /**
     * The capability a phone peer advertises when the phone app is installed.
     */
    private static final String CAPABILITY = "elook_phone_app";

    @Before
    public void setUp() {
        WearableNetwork.reset();
    }

    private static void idle() {
        // Runs queued main-looper work, such as wearable client callbacks and click handlers,
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup runs the activity through create, start and resume. The idle afterwards lets
        // asynchronous lookups finish before the caller asserts.
        T screen = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the face with a widget type in the centre slot, lets the phone reply, taps it: the screen intent it starts. */
    private static Intent tapCenterWidget(int type, String phoneReplyPath, int phoneReply) {
        // The type is written before the face starts, so the face reads it during start.
        PutDataMapRequest request = PutDataMapRequest.create(FEATURE);
        request.getDataMap().putInt("WIDGET_CENTER", type);
        Wearable.getDataClient(RuntimeEnvironment.getApplication()).putDataItem(request.asPutDataRequest());
        WearableNetwork.addPeer("phone", "Phone", true);
        WatchFaceHost host = new WatchFaceHost(Robolectric.setupService(WatchFaceService.class));
        host.start(600, 600, true, 0);
        idle();
        if (phoneReplyPath != null) {
            // The reply is a four-byte big-endian int on the config path plus the reply path, the
            // same form the phone sends.
            WearableNetwork.sendFromPeer("phone", FEATURE + phoneReplyPath, ByteBuffer.allocate(4).putInt(phoneReply).array());
            idle();
        }
        host.tap(348, 153); // the centre widget's touch point on a 600-px face, tapped twice by default
        host.tap(348, 153);
        // Returns null when the taps started nothing, and the caller's assertions then fail on it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void companionCheckShowsInstalledOrMissing() {
        CompagnionCheckActivity screen = open(CompagnionCheckActivity.class, null);
        // With no peer at all, the screen reports the app as missing and offers the store button.
        assertEquals("The phone app is missing", text(screen, R.id.information_text_view));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_open_button).getVisibility());

        // The screen updates without being reopened, so it reacts to the capability appearing
        // while it is shown.
        WearableNetwork.addPeer("phone", "Phone", true, CAPABILITY);
        idle();
        assertEquals("The phone app is installed", text(screen, R.id.information_text_view));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.remote_open_button).getVisibility());
    }

    @Test
    public void storeButtonSendsRemoteIntent() {
        CompagnionCheckActivity screen = open(CompagnionCheckActivity.class, null);
        // The list is read relative to its size before the click, so entries already in it do not
        // affect the check.
        int sent = RemoteIntent.getSentIntents().size();
        screen.findViewById(R.id.remote_open_button).performClick();
        idle();
        List<Intent> intents = RemoteIntent.getSentIntents();
        assertEquals(sent + 1, intents.size());
        assertEquals(Uri.parse(AbstractWearApplication.getInstance().getPlayStoreUri()), intents.get(sent).getData());
    }

    @Test
    public void elevenTapsOnVersionSetDebugMode() {
        CompagnionVersionActivity screen = open(CompagnionVersionActivity.class, null);
        assertEquals("eLook", text(screen, R.id.information_text_view));
        View button = screen.findViewById(R.id.remote_open_button);
        // Ten clicks are not enough; the eleventh switches DEBUG on, so the threshold is exactly
        // eleven.
        for (int i = 0; i < 10; i++) {
            button.performClick();
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("DEBUG", false));
        button.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("DEBUG", false));
    }

    @Test
    public void complicationRequestEndsWhenTheChooserReturns() {
        ComplicationRequestActivity screen = open(ComplicationRequestActivity.class,
                new Intent().putExtra("COMPLICATION_ID", 2));
        // The screen starts the provider chooser for a result as soon as it is created, passing on
        // the id from its own extra.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ComplicationHelperActivity.ACTION_START_PROVIDER_CHOOSER, chooser.getAction());
        assertEquals(2, chooser.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
        assertFalse(screen.isFinishing());

        // A chosen provider ends the screen.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(
                ComplicationHelperActivity.EXTRA_PROVIDER_INFO, new ComplicationProviderInfo("App", "Steps", null, 3)));
        assertTrue(screen.isFinishing());

        // the user backs out of the chooser: the screen comes back to the front, asks nothing more and ends
        ActivityController<ComplicationRequestActivity> cancelled = Robolectric.buildActivity(ComplicationRequestActivity.class,
                new Intent().putExtra("COMPLICATION_ID", 0)).setup();
        chooser = shadowOf(cancelled.get()).getNextStartedActivityForResult().intent;
        // Pausing, stopping, restarting and resuming brings the screen back to the front. Resuming
        // must not start the chooser a second time.
        cancelled.pause().stop().restart().resume();
        shadowOf(cancelled.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // Null means no second request was made after the cancel.
        assertNull(shadowOf(cancelled.get()).getNextStartedActivityForResult());
        assertTrue(cancelled.get().isFinishing());
    }

    @Test
    public void permissionScreenSendsPermissionToPhone() {
        WearableNetwork.addPeer("phone", "Phone", true, CAPABILITY);
        RequestPermissionOnPhoneActivity screen = open(RequestPermissionOnPhoneActivity.class,
                new Intent().putExtra("widget_id", BaseConfig.WIDGET_TYPE_GMAIL));
        assertTrue(text(screen, R.id.textOnPhone).startsWith("EMAILS"));
        // Called directly, as the layout's click would call it.
        screen.onClickPermissionPhoneStorage(null);
        idle();

        List<MessageEvent> sent = WearableNetwork.getSentMessages("phone");
        // The last message sent goes to the permission path and carries a DataMap with the widget
        // type. A confirmation screen is then started.
        assertEquals(FEATURE + "/permission", sent.get(sent.size() - 1).getPath());
        assertEquals(BaseConfig.WIDGET_TYPE_GMAIL, DataMap.fromByteArray(sent.get(sent.size() - 1).getData()).getInt("widget_id"));
        assertEquals(ConfirmationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liquidScreenChangesTheCountTheFaceShows() {
        Intent intent = tapCenterWidget(BaseConfig.WIDGET_TYPE_WATER, null, 0);
        // The water widget's tap intent names the liquid it changes.
        assertEquals("WATER", intent.getStringExtra("LIQUID_CHANGE_DATA"));
        LiquidActivity screen = open(LiquidActivity.class, intent);
        screen.findViewById(R.id.liquidPlus).performClick();
        screen.findViewById(R.id.liquidPlus).performClick();
        idle();
        // Two clicks from zero show 2.
        assertEquals("2", text(screen, R.id.liquidCount));
        // A new face started with the same widget puts the updated count in its tap intent, so the
        // count reached the face's data.
        Intent again = tapCenterWidget(BaseConfig.WIDGET_TYPE_WATER, null, 0);
        assertEquals(2, again.getIntExtra("LIQUID_CHANGE_VALUE", -1));
    }

    @Test
    public void emailsScreenShowsThePhoneReply() {
        Intent intent = tapCenterWidget(BaseConfig.WIDGET_TYPE_GMAIL, "/phonegmail", 3);
        EmailsActivity screen = open(EmailsActivity.class, intent);
        assertEquals("Unread emails: 3", text(screen, R.id.emailsText));
    }

    @Test
    public void batteryScreenShowsPercentAndEstimateOrCloses() {
        // The detail string reads current percent, previous percent and the previous time,
        // separated by "__". The drop from 60 to 40 over two hours is 10 points an hour, and 40
        // points left at that rate gives 4h00.
        long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000;
        BatteryActivity screen = open(BatteryActivity.class, new Intent()
                .putExtra("screenType", BatteryActivity.BATTERY_SCREEN_WATCH)
                .putExtra("screenDetail", "40__60__" + twoHoursAgo));
        assertEquals("40%", text(screen, R.id.batteryText));
        assertEquals("Time left: 4h00", text(screen, R.id.batteryEstimated));
        assertFalse(screen.isFinishing());

        BatteryActivity empty = Robolectric.buildActivity(BatteryActivity.class, new Intent()
                .putExtra("screenType", BatteryActivity.BATTERY_SCREEN_MOBILE)
                .putExtra("screenDetail", "")).create().get();
        assertTrue(empty.isFinishing());
    }
}
