package fr.beldelin.wear.watch.frameworkmobile.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in the phone service tests: a watch peer that asks, and waiting for the app's threads. */
final class ServiceHost {

    static final String FEATURE = "/watch_face_config/themaelook";
    static final String WATCH = "watch";

    private ServiceHost() {
    }

    /** Idles the main looper until the condition holds, giving the app's threads up to 10 s. */
    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The messages the phone sent to the watch on the feature path + endpoint. */
    static List<byte[]> replies(String endpoint) {
        List<byte[]> replies = new ArrayList<>();
        for (MessageEvent event : WearableNetwork.getSentMessages(WATCH)) {
            if (event.getPath().equals(FEATURE + endpoint)) {
                replies.add(event.getData());
            }
        }
        return replies;
    }

    /** The watch sends the request; returns the phone's reply on the same path. */
    static byte[] ask(String endpoint, byte[] data) {
        int before = replies(endpoint).size();
        WearableNetwork.sendFromPeer(WATCH, FEATURE + endpoint, data);
        idleUntil(() -> replies(endpoint).size() > before);
        return replies(endpoint).get(before);
    }
}
