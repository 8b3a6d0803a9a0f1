package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.TestPurchases;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableNetwork;

import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.preview.PhoneHost;
import fr.beldelin.wear.watch.frameworkmobile.preview.WatchFacePreviewView;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The settings tests' part: a watch with its config item, the main screen started, its rows and what it sent. */
final class MainScreen {

    static final String FEATURE = "/watch_face_config/themaelook";

    private MainScreen() {
    }

    /** A new network with a watch holding the config; the store owns nothing. */
    static void watch(DataMap config) {
        WearableNetwork.reset();
        TestPurchases.clear();
        WearableNetwork.addPeer("watch", "Watch", true);
        WearableNetwork.putFromPeer("watch", FEATURE, config);
    }

    /** The store owns nothing again. */
    static void tearDown() {
        TestPurchases.clear();
    }

    /** The main screen after the intro, its preview on screen and its cards built. */
    static <T extends Activity> T start(Class<T> clazz) {
        new WelcomeSession(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        T main = PhoneHost.launch(clazz, new Intent(Intent.ACTION_MAIN));
        PhoneHost.showSurfaces(main);
        PhoneHost.idleUntil(() -> main.findViewById(R.id.cardsContainer).getVisibility() == View.VISIBLE);
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(Activity main, String key) {
        return main.getWindow().getDecorView().findViewWithTag("layout_" + key);
    }

    /** The colour drawn at the middle of the view. */
    static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** What the watch-face preview draws. */
    static Bitmap preview(Activity main) {
        WatchFacePreviewView view = (WatchFacePreviewView) ((ViewGroup) main.findViewById(R.id.previewContainer)).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        PhoneHost.drawSurface(view, new Canvas(bitmap));
        return bitmap;
    }

    /** The first view of that type in the dialog (or under the view). */
    static <V extends View> V find(Dialog dialog, Class<V> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last config message sent to the watch. */
    static DataMap lastSent() {
        List<MessageEvent> sent = WearableNetwork.getSentMessages("watch");
        MessageEvent last = sent.get(sent.size() - 1);
        assertEquals(FEATURE, last.getPath());
        return DataMap.fromByteArray(last.getData());
    }

    /** The value reached the watch and the saved CURRENT_DATA. */
    static void assertSaved(String key, Object value) {
        assertEquals(value, lastSent().get(key));
        PhoneHost.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("CURRENT_DATA", "").contains(key + "=" + value + ";"));
    }
}
