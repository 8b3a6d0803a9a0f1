/*
 * Exercises the watch face service through WatchFaceHost on a 454 by 454 frame, with native
 * graphics so that pixels can be read. Config lives in the data item at FEATURE on the local node.
 * putConfig merges one key into it and idles, and the running engine redraws or asks the phone
 * again from it. start builds the service, starts the host and keeps the engine. Tests then read
 * the frame's pixels, the messages sent to the "phone" peer, the painter's widgets, started
 * activities, wake locks, the vibrator and sensor listeners. Phone replies arrive as messages on
 * FEATURE plus a path, carrying a big-endian int or the text "noperm".
 */
package fr.beldelin.wear.watch.frameworkwear.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.support.wearable.watchface.WatchFaceHost;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableNetwork;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceService;
import fr.beldelin.wear.watch.elook.WearApplication;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaComplication;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaShortcutWear;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/** The watch face's jobs, run through the Wear host stand-in on a 454-px round screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {

    private static final String FEATURE = "/watch_face_config/themaelook";
    private static final String PHONE_APP = "elook_phone_app";

    private WatchFaceHost mHost;
    /**
     * Set only by start, so painter() and any read of engine fields need start to have run first.
     */
    private AbstractWatchFaceService.AbstractEngine mEngine;

    @Before
    public void setUp() {
        WearableNetwork.reset();
    }

    /** Writes config keys into the watch's config item, as the watch settings do. */
    private static void putConfig(String key, int value) {
        // The current item is copied into the request first, so earlier keys stay; the request
        // carries the whole map.
        DataMap config = WearableNetwork.getDataMap(WearableNetwork.DEFAULT_LOCAL_ID, FEATURE);
        PutDataMapRequest request = PutDataMapRequest.create(FEATURE);
        if (config != null) {
            request.getDataMap().putAll(config);
        }
        request.getDataMap().putInt(key, value);
        Wearable.getDataClient(RuntimeEnvironment.getApplication()).putDataItem(request.asPutDataRequest());
        // Idling delivers the data change to a running engine before the caller asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        mHost = new WatchFaceHost(Robolectric.setupService(WatchFaceService.class));
        mEngine = (AbstractWatchFaceService.AbstractEngine) mHost.start(454, 454, true, 0);
        idle();
    }

    private static List<String> askedPaths() {
        List<String> asked = new ArrayList<>();
        // Only messages to "phone" are collected. The list is empty when there is no such peer or
        // nothing was asked.
        for (MessageEvent event : WearableNetwork.getSentMessages("phone")) {
            asked.add(event.getPath());
        }
        return asked;
    }

    private static boolean vibrating() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The state is read before one second of looper time passes, so a short vibration ends
        // here and does not leak into the next check.
        boolean vibrating = shadowOf(vibrator).isVibrating();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return vibrating;
    }

    private WatchFacePainter painter() {
        return (WatchFacePainter) mEngine.mPainter;
    }

    private static int background(int index) {
        TypedArray backgrounds = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.bg_arrays);
        // The first pixel of the background drawable at that index, which is what the frame's
        // corner is compared against.
        int color = ((BitmapDrawable) backgrounds.getDrawable(index)).getBitmap().getPixel(0, 0);
        backgrounds.recycle();
        return color;
    }

    /** A corner of the square frame: only the background is drawn there. */
    private int corner() {
        return mHost.drawFrame().getPixel(3, 3);
    }

    @Test
    public void configDrawsTheFaceAndGetsItsDefaults() {
        // Written before start. After start the item also holds defaults the face filled in
        // (centre widget 13, weather refresh 1), while the chosen background stays.
        putConfig("BACKGROUND_IDX", 5);
        start();
        assertEquals(background(5), corner());
        DataMap config = WearableNetwork.getDataMap(WearableNetwork.DEFAULT_LOCAL_ID, FEATURE);
        assertEquals(13, config.getInt("WIDGET_CENTER"));
        assertEquals(1, config.getInt("WEATHER_REFRESH"));
    }

    @Test
    public void ambientFollowsAmbientFull() {
        start();
        mHost.setAmbient(true);
        // By default ambient draws only black in the corner. AMBIENT_FULL 2 makes the running face
        // draw background 1 there instead.
        assertEquals(Color.BLACK, corner());
        putConfig("AMBIENT_FULL", 2);
        assertEquals(background(1), corner());
        // the settings offer each mode the painter draws
        assertEquals(3, RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.ambientFull_arrays).length);
    }

    @Test
    public void phoneMessageChangesTheFace() {
        WearableNetwork.addPeer("phone", "Phone", true);
        start();
        DataMap keys = new DataMap();
        keys.putInt("BACKGROUND_IDX", 7);
        // A message on the config path with a DataMap payload changes the face. The face also
        // stores the key in its local config item.
        WearableNetwork.sendFromPeer("phone", FEATURE, keys.toByteArray());
        idle();
        assertEquals(background(7), corner());
        assertEquals(7, WearableNetwork.getDataMap(WearableNetwork.DEFAULT_LOCAL_ID, FEATURE).getInt("BACKGROUND_IDX"));
    }

    @Test
    public void phoneReplyFillsWidgetAndNoPermShows() {
        WearableNetwork.addPeer("phone", "Phone", true, PHONE_APP);
        start();
        List<String> asked = askedPaths();
        // At start, with a phone that has the app, the face asks for weather and phone battery.
        assertTrue(asked.contains(FEATURE + "/phoneweather"));
        assertTrue(asked.contains(FEATURE + "/phonebattery"));

        // 220801 is 220 × 1000 + 801, so 22.0 °C; with this format it shows as "22°C".
        WearableNetwork.sendFromPeer("phone", FEATURE + "/phoneweather", ByteBuffer.allocate(4).putInt(220801).array());
        idle();
        assertEquals("22°C", painter().mWidgetLeft.getBridgeData().getAsText("%s°%s"));

        // A "noperm" reply swaps the value for a prompt and flags the slot as lacking permission.
        WearableNetwork.sendFromPeer("phone", FEATURE + "/phoneweather", "noperm".getBytes());
        idle();
        assertEquals("TAP ME", painter().mWidgetLeft.getBridgeData().getAsText("%s°%s"));
        assertTrue(((InteractiveAreaComplication) painter().mWidgetLeft).hasNoPerm());
    }

    @Test
    public void configuredWidgetsAreAskedForAtStartAndOnChange() {
        WearableNetwork.addPeer("phone", "Phone", true, PHONE_APP);
        // These two widget types make the face ask for the email and step paths; their values are
        // not mapped to each other here.
        putConfig("WIDGET_LEFT", 4);
        putConfig("WIDGET_CENTER", 2);
        start();
        assertTrue(askedPaths().contains(FEATURE + "/phonegmail"));
        assertTrue(askedPaths().contains(FEATURE + "/phonestepscount"));

        // A change made while the face runs makes it ask for the new widget's data at once.
        putConfig("WIDGET_RIGHT", 9);
        assertTrue(askedPaths().contains(FEATURE + "/phonecalories"));
        // The calories value is shown as sent, with no scaling.
        WearableNetwork.sendFromPeer("phone", FEATURE + "/phonecalories", ByteBuffer.allocate(4).putInt(321).array());
        idle();
        assertEquals("321", painter().mWidgetRight.getBridgeData().getAsText("%s"));
    }

    @Test
    public void phoneWithoutTheAppLeavesTheFaceReady() {
        WearableNetwork.addPeer("phone", "Phone", true);
        start();
        // Without the app capability the face asks for nothing but still marks its data ready, so
        // it does not wait on the phone.
        assertTrue(mEngine.mDataReady.get());
        assertTrue(askedPaths().isEmpty());
    }

    @Test
    public void phoneConfigItemIsKept() {
        WearableNetwork.addPeer("phone", "Phone", true, PHONE_APP);
        start();
        DataMap phoneConfig = new DataMap();
        phoneConfig.putInt("BACKGROUND_IDX", 9);
        // The phone writes its own config item. After a later local write, the local item still
        // holds the phone's background, so the phone's value was taken into the local config.
        WearableNetwork.putFromPeer("phone", FEATURE, phoneConfig);
        idle();
        putConfig("LOCKER", 1);
        assertEquals(9, WearableNetwork.getDataMap(WearableNetwork.DEFAULT_LOCAL_ID, FEATURE).getInt("BACKGROUND_IDX"));
        assertEquals(background(9), corner());
    }

    @Test
    public void widgetTapFollowsInteractivModeAndLocker() {
        Application app = RuntimeEnvironment.getApplication();
        putConfig("LOCKER", 1);
        start();
        // With LOCKER on, one tap at the bottom widget starts nothing; a second opens the battery
        // screen with screenType 1.
        mHost.tap(221, 318);
        assertNull(shadowOf(app).getNextStartedActivity());
        mHost.tap(221, 318);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("fr.beldelin.wear.watch.frameworkwear.activity.BatteryActivity",
                intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("screenType", 0));

        // INTERACTIV_MODE 1 opens it with a single tap. Set back to 0, even two taps start
        // nothing.
        putConfig("INTERACTIV_MODE", 1);
        mHost.tap(221, 318);
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("screenType", 0));
        putConfig("INTERACTIV_MODE", 0);
        mHost.tap(221, 318);
        mHost.tap(221, 318);
        assertNull(shadowOf(app).getNextStartedActivity());

        putConfig("INTERACTIV_MODE", 1);
        // A tap elsewhere first keeps the next tap on the widget from opening anything.
        mHost.tap(227, 242);
        mHost.tap(221, 318);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leftyTurnsTheFaceAndScreenOnHoldsTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        putConfig("INTERACTIV_MODE", 1);
        putConfig("SCREEN_ON_DURATION", 1);
        start();
        // A copy is taken because the next drawFrame may reuse the bitmap.
        Bitmap right = mHost.drawFrame().copy(Bitmap.Config.ARGB_8888, false);
        putConfig("LEFTY", 1);
        // LEFTY turns the face half a turn about the centre: (100, 150) moves to (453 − 100, 453 −
        // 150) = (353, 303).
        assertEquals(right.getPixel(100, 150), mHost.drawFrame().getPixel(353, 303));
        // The widget's touch point moves the same way, so the mirrored point opens the same
        // screen.
        mHost.tap(454 - 221, 454 - 318);
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("screenType", 0));

        // SCREEN_ON_DURATION holds a wake lock after the tap, and six seconds of looper time are
        // enough for it to be released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void vibratesOnTheHourAndWhenThePhoneIsLost() {
        WearableNetwork.addPeer("phone", "Phone", true, PHONE_APP);
        putConfig("VIBRATE_FROM", 8);
        putConfig("VIBRATE_TO", 22);
        start();
        // onHour is called directly. With VIBRATE off nothing happens; on, hour 9 lies inside the
        // range 8 to 22 and vibrates, while hour 23 lies outside and does not.
        mEngine.onHour(9);
        assertFalse(vibrating());
        putConfig("VIBRATE", 1);
        mEngine.onHour(9);
        assertTrue(vibrating());
        mEngine.onHour(23);
        assertFalse(vibrating());

        putConfig("VIBRATE_BLUETOOTH", 1);
        // With VIBRATE_BLUETOOTH on, losing the phone peer vibrates.
        WearableNetwork.removePeer("phone");
        idle();
        assertTrue(vibrating());
    }

    @Test
    public void burnProtectAndAmbientKeepWorkInAmbient() {
        WearableNetwork.addPeer("phone", "Phone", true, PHONE_APP);
        start();
        mHost.setAmbient(true);
        Bitmap plain = mHost.drawFrame().copy(Bitmap.Config.ARGB_8888, false);
        putConfig("BURNPROTECT", 1);
        // Burn protection changes the ambient frame compared with the plain one.
        assertFalse(plain.sameAs(mHost.drawFrame()));

        // In ambient a time tick asks the phone for nothing. AMBIENT_KEEP 1 makes the tick send
        // requests again.
        int asked = askedPaths().size();
        mHost.timeTick();
        assertEquals(asked, askedPaths().size());
        putConfig("AMBIENT_KEEP", 1);
        mHost.timeTick();
        idle();
        assertTrue(askedPaths().size() > asked);
    }

    @Test
    public void heartRateIsMeasuredEachRefreshPeriod() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered before start, so the face finds it while starting.
        Sensor heart = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        shadowOf(sensors).addSensor(heart);
        putConfig("HEART_REFRESH", 1);
        start();
        assertEquals("--", mEngine.mHeartBeat.getAsText("%s"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(heart, new float[]{72f}).build());
        assertEquals("72", mEngine.mHeartBeat.getAsText("%s"));
        // One reading is enough. The listener is then removed and comes back within five minutes
        // of looper time with HEART_REFRESH at 1.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void shortcutIconFollowsItsType() {
        // Built directly, without a face, so only the icon drawing is exercised.
        InteractiveAreaShortcutWear shortcut = new InteractiveAreaShortcutWear(RuntimeEnvironment.getApplication(),
                "SHORTCUT_TLEFT", "SHORTCUT_TLEFT_APP", 3);
        shortcut.setAreaParameters(50, 50, 1, 40, 1);
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        shortcut.displayAsIcon(new Canvas(frame), 50, 50, new Paint());
        assertEquals(0xFFA94BD8, frame.getPixel(50, 50)); // shortcut_3, the alarm's
        shortcut.setType(4);
        shortcut.displayAsIcon(new Canvas(frame), 50, 50, new Paint());
        assertEquals(0xFFD8BB4B, frame.getPixel(50, 50)); // shortcut_4, the timer's
    }

    @Test
    public void complicationDataReachesItsSlot() {
        putConfig("WIDGET_LEFT", 8);
        start();
        InteractiveAreaComplication slot = (InteractiveAreaComplication) painter().mWidgetLeft;
        // Widget type 8 makes the left slot a complication that still needs defining until data
        // arrives.
        assertTrue(slot.shouldDefineComplication());
        // Data for id 5 is refused; only the slot's own id is accepted.
        assertFalse(mHost.sendComplicationData(5, new ComplicationData.Builder(ComplicationData.TYPE_EMPTY).build()));
        assertTrue(mHost.sendComplicationData(slot.getComplicationId(),
                new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                        .setShortText(ComplicationText.plainText("42")).build()));
        // The data is applied asynchronously, so one second of looper time passes before the slot
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(slot.shouldDefineComplication());
        Bitmap shortText = mHost.drawFrame().copy(Bitmap.Config.ARGB_8888, false);

        Application app = RuntimeEnvironment.getApplication();
        PendingIntent tapAction = PendingIntent.getActivity(app, 0, new Intent("elook.TAP_ACTION"), PendingIntent.FLAG_IMMUTABLE);
        // A value of 30 in the range 0 to 100 fills 30 % of the range line; the tap action is
        // checked further down.
        mHost.sendComplicationData(slot.getComplicationId(), new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                .setShortText(ComplicationText.plainText("30")).setShortTitle(ComplicationText.plainText("km"))
                .setValue(30).setMinValue(0).setMaxValue(100).setTapAction(tapAction).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap ranged = mHost.drawFrame();
        assertTrue(slot.isRanged());
        assertFalse(shortText.sameAs(ranged));
        // the range line under "30 km": its first 30 % in the value's colour, the rest in the background's
        assertEquals(ranged.getPixel(263, 90), ranged.getPixel(272, 90));
        assertNotEquals(ranged.getPixel(272, 90), ranged.getPixel(300, 90));
        assertEquals(ranged.getPixel(300, 90), ranged.getPixel(318, 90));
        // Two taps on the slot start the complication's own tap action.
        mHost.tap(263, 64);
        mHost.tap(263, 64);
        assertEquals("elook.TAP_ACTION", shadowOf(app).getNextStartedActivity().getAction());

        // an ICON: its own icon, loaded off the main thread, is drawn centred in the slot instead of the slot's own
        mHost.sendComplicationData(slot.getComplicationId(), new ComplicationData.Builder(ComplicationData.TYPE_EMPTY).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap empty = mHost.drawFrame().copy(Bitmap.Config.ARGB_8888, false);
        mHost.sendComplicationData(slot.getComplicationId(), new ComplicationData.Builder(ComplicationData.TYPE_ICON)
                .setIcon(Icon.createWithResource(app, R.drawable.heart)).build());
        // The reference colour is the heart drawable's pixel at (24, 24).
        int heart = ((BitmapDrawable) app.getDrawable(R.drawable.heart)).getBitmap().getPixel(24, 24);
        int x = (int) slot.getPosX();
        int y = (int) slot.getPosY();
        Bitmap icon = mHost.drawFrame();
        // Polls for up to five seconds of wall time, idling 100 ms of looper time each round,
        // because the icon loads off the main thread.
        for (long end = System.currentTimeMillis() + 5000;
                icon.getPixel(x, y) != heart && System.currentTimeMillis() < end; icon = mHost.drawFrame()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(heart, icon.getPixel(x, y));
        int left = x;
        int right = x;
        // Walks left and right from the slot's centre while pixels differ from the empty frame.
        // This gives the icon's horizontal extent on that row.
        while (icon.getPixel(left - 1, y) != empty.getPixel(left - 1, y)) {
            left--;
        }
        while (icon.getPixel(right + 1, y) != empty.getPixel(right + 1, y)) {
            right++;
        }
        assertTrue(right - left > 10);
        // The icon is wider than 10 px and centred on the slot to within one pixel.
        assertEquals(x, (left + right) / 2, 1);
    }
}
