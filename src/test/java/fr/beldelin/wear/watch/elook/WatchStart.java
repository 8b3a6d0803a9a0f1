/*
 * Renders the watch face twice and saves each frame as a PNG. Before the service starts, the clock
 * is set to the real current time and a sticky battery broadcast is sent, so the face can read
 * both when it first draws. The host then starts the engine and the main looper is drained. An
 * interactive frame is drawn, ambient mode is switched on, a second frame is drawn, and the host
 * is torn down.
 */
package fr.beldelin.wear.watch.elook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The watch's start (README): WearApplication, then the watch face through the Wear host stand-in on a 454x454 round
 * screen: one interactive frame, then ambient mode and one frame, written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    @Test
    public void start() throws IOException {
        // The system's clock and battery state
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // A level of 80 over a scale of 100 gives an 80 percent charge.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        WatchFaceHost host = new WatchFaceHost(Robolectric.setupService(WatchFaceService.class));
        host.start(454, 454, true, 0);
        // Runs the tasks posted during start, so the first frame shows a fully set up face.
        shadowOf(Looper.getMainLooper()).idle();
        write(host.drawFrame(), "watch_interactive.png");

        host.setAmbient(true);
        write(host.drawFrame(), "watch_ambient.png");
        host.destroy();
    }

    private static void write(Bitmap bitmap, String name) throws IOException {
        // Creates target/screens when it is missing; each run overwrites files of the same name.
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Watch: " + file);
    }
}
