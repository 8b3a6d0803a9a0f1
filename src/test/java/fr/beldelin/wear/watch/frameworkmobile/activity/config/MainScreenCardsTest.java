/*
 * Exercises the faces catalogue card and the in-app update card by launching
 * WatchFaceCompanionConfigActivity against a watch with an empty config. The catalogue tests
 * change only where the faces come from: StubServer serving them, a URL on a port where nothing
 * listens with the catalogue already cached in the FACES preference, or a served copy whose
 * lastface has lost its image attribute. Each test waits until the faces grid has an adapter and
 * then checks both grid counts and the card visibilities. The update test launches twice, setting
 * a system property in between.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.preview.PhoneHost;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The main screen's other cards: the faces catalogue (server, cache, hidden last face) and the in-app update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class MainScreenCardsTest {

    @After
    public void tearDown() {
        // The server is stopped even by tests that never started it. Emptying the store and
        // clearing the version-code property keeps the next launch from seeing a purchase or an
        // offered update.
        StubServer.stop();
        MainScreen.tearDown();
        System.clearProperty("playcore.update.versionCode");
    }

    /**
     * The cards can show before the faces grid is filled. Waiting for its adapter keeps
     * assertCardsFilled from calling getCount on a null adapter.
     */
    private static Activity startWhenFacesShow() {
        Activity main = MainScreen.start(WatchFaceCompanionConfigActivity.class);
        PhoneHost.idleUntil(() -> ((GridView) main.findViewById(R.id.facesGridView)).getAdapter() != null);
        return main;
    }

    /**
     * The same counts, 5 main faces and 2 friends' faces, are asserted whether the faces came from
     * the server or from the cached FACES text. Both sources must therefore yield those numbers.
     */
    private static void assertCardsFilled(Activity main) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardstore).getVisibility());
        assertEquals(5, ((GridView) main.findViewById(R.id.facesGridView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardfacefriends).getVisibility());
        assertEquals(2, ((GridView) main.findViewById(R.id.facesGridFriendsView)).getAdapter().getCount());
    }

    @Test
    public void facesFromTheServerFillTheCardsAreCachedAndTheLastFaceCanBeHidden() throws Exception {
        // An empty DataMap gives a watch with no saved values, so only the cards are being tested.
        MainScreen.watch(new DataMap());
        StubServer.start();
        Activity main = startWhenFacesShow();
        assertCardsFilled(main);
        View lastFace = main.findViewById(R.id.cardlastface);
        assertEquals(View.VISIBLE, lastFace.getVisibility());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The catalogue reaches the FACES preference after the grids show. Waiting for a lastface
        // element proves the served XML was cached before the card is dismissed.
        PhoneHost.idleUntil(() -> prefs.getString("FACES", "").contains("<lastface"));

        // The card's first Button hides it. The relaunch that follows checks that the hidden state
        // outlives this activity, not just this view.
        MainScreen.find(lastFace, Button.class).performClick();
        assertEquals(View.GONE, lastFace.getVisibility());
        main = startWhenFacesShow();
        assertEquals(View.GONE, main.findViewById(R.id.cardlastface).getVisibility());
    }

    @Test
    public void withTheServerDownTheCachedFacesAreShown() throws Exception {
        MainScreen.watch(new DataMap());
        // Port 0 binds any free port, and closing the socket at once leaves an address with
        // nothing listening, so the faces request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(StubServer.PROP_FACES_URL, "http://127.0.0.1:" + closed.getLocalPort() + StubServer.FACES_PATH);
        }
        // The cache is seeded with the same file the server would serve, so the counts in
        // assertCardsFilled and the last-face card still hold.
        String catalogue = new String(Files.readAllBytes(Paths.get("stubs/server-data/faces2.xml")), StandardCharsets.UTF_8);
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("FACES", catalogue).commit();
        Activity main = startWhenFacesShow();
        assertCardsFilled(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardlastface).getVisibility());
    }

    @Test
    public void aServedLastFaceWithoutItsImageLeavesTheCachedFaces() throws Exception {
        MainScreen.watch(new DataMap());
        // Replacing the start of the lastface tag drops its image attribute. The served catalogue
        // then has a last face without an image, while the cache keeps the original.
        String catalogue = new String(Files.readAllBytes(Paths.get("stubs/server-data/faces2.xml")), StandardCharsets.UTF_8);
        Path data = Files.createTempDirectory("faces");
        Files.write(data.resolve("faces2.xml"), catalogue.replace("<lastface image=\"duality.png\"", "<lastface")
                .getBytes(StandardCharsets.UTF_8));
        // The server reads its files from the temporary directory that holds only the edited
        // catalogue.
        StubServer.start(0, data.toFile());
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("FACES", catalogue).commit();
        assertCardsFilled(startWhenFacesShow());
    }

    @Test
    public void theUpdateCardShowsOnlyForAnOfferedUpdateAndStartsIt() throws Exception {
        MainScreen.watch(new DataMap());
        Activity main = MainScreen.start(WatchFaceCompanionConfigActivity.class);
        // Without the version-code property, no update is offered and the card stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.cardnewupdate).getVisibility());

        // The property is read by the second launch, which then offers an update and shows the
        // card.
        System.setProperty("playcore.update.versionCode", "999999999");
        main = MainScreen.start(WatchFaceCompanionConfigActivity.class);
        View card = main.findViewById(R.id.cardnewupdate);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Idling lets the click's work run. It must end in an activity started for result whose
        // data is a market details link for this package.
        MainScreen.find(card, Button.class).performClick();
        MainScreen.idle();
        assertTrue(shadowOf(main).getNextStartedActivityForResult().intent.getDataString()
                .startsWith("market://details?id=" + main.getPackageName()));
    }
}
