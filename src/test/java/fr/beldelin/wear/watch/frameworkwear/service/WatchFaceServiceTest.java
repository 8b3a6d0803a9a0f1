package fr.beldelin.wear.watch.frameworkwear.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The watch face's jobs, run through the Wear host stand-in on a 454-px round screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceServiceTest {

    private static final String FEATURE = "/watch_face_config/themaelook";

    private WatchFaceHost mHost;
    private AbstractWatchFaceService.AbstractEngine mEngine;

    @Before
    public void setUp() {
        WearableNetwork.reset();
    }

    /** Writes config keys into the watch's config item, as the watch settings do. */
    private static void putConfig(String key, int value) {
        DataMap config = WearableNetwork.getDataMap(WearableNetwork.DEFAULT_LOCAL_ID, FEATURE);
        PutDataMapRequest request = PutDataMapRequest.create(FEATURE);
        if (config != null) {
            request.getDataMap().putAll(config);
        }
        request.getDataMap().putInt(key, value);
        Wearable.getDataClient(RuntimeEnvironment.getApplication()).putDataItem(request.asPutDataRequest());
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

    private WatchFacePainter painter() {
        return (WatchFacePainter) mEngine.mPainter;
    }

    private static int background(int index) {
        TypedArray backgrounds = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.bg_arrays);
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
        assertEquals(0xFF000000, corner());
        putConfig("AMBIENT_FULL", 2);
        assertEquals(background(1), corner());
    }

    @Test
    public void phoneMessageChangesTheFace() {
        WearableNetwork.addPeer("phone", "Phone", true);
        start();
        DataMap keys = new DataMap();
        keys.putInt("BACKGROUND_IDX", 7);
        WearableNetwork.sendFromPeer("phone", FEATURE, keys.toByteArray());
        idle();
        assertEquals(background(7), corner());
        assertEquals(7, WearableNetwork.getDataMap(WearableNetwork.DEFAULT_LOCAL_ID, FEATURE).getInt("BACKGROUND_IDX"));
    }

    @Test
    public void phoneReplyFillsWidgetAndNoPermShows() {
        WearableNetwork.addPeer("phone", "Phone", true);
        start();
        List<String> asked = new ArrayList<>();
        for (MessageEvent event : WearableNetwork.getSentMessages("phone")) {
            asked.add(event.getPath());
        }
        assertTrue(asked.contains(FEATURE + "/phoneweather"));
        assertTrue(asked.contains(FEATURE + "/phonebattery"));

        WearableNetwork.sendFromPeer("phone", FEATURE + "/phoneweather", ByteBuffer.allocate(4).putInt(220801).array());
        idle();
        assertEquals("22°C", painter().mWidgetLeft.getBridgeData().getAsText("%s°%s"));

        WearableNetwork.sendFromPeer("phone", FEATURE + "/phoneweather", "noperm".getBytes());
        idle();
        assertEquals("TAP ME", painter().mWidgetLeft.getBridgeData().getAsText("%s°%s"));
        assertTrue(((InteractiveAreaComplication) painter().mWidgetLeft).hasNoPerm());
    }

    @Test
    public void batteryTapOpensBatteryScreenUnlessLocked() {
        Application app = RuntimeEnvironment.getApplication();
        putConfig("LOCKER", 1);
        start();
        mHost.tap(221, 318);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("fr.beldelin.wear.watch.frameworkwear.activity.BatteryActivity",
                intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("screenType", 0));

        mHost.tap(227, 242);
        mHost.tap(221, 318);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void complicationDataReachesItsSlot() {
        putConfig("WIDGET_LEFT", 8);
        start();
        InteractiveAreaComplication slot = (InteractiveAreaComplication) painter().mWidgetLeft;
        assertTrue(slot.shouldDefineComplication());
        assertFalse(mHost.sendComplicationData(5, new ComplicationData.Builder(ComplicationData.TYPE_EMPTY).build()));
        assertTrue(mHost.sendComplicationData(slot.getComplicationId(),
                new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                        .setShortText(ComplicationText.plainText("42")).build()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(slot.shouldDefineComplication());
    }
}
