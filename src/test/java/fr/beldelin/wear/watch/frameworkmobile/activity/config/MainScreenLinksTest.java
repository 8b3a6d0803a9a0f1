package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.wearable.WearableNetwork;
import com.google.android.material.navigation.NavigationView;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServer;

/** The main screen's drawer, link buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class MainScreenLinksTest {

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        WearableNetwork.reset();
        new WelcomeSession(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The main screen with a watch that has the app, once its cards are built and the waiting dialog is gone. */
    static Activity startMainScreen(String... watchCapabilities) {
        WearableNetwork.addPeer("watch", "Watch", true, watchCapabilities);
        Activity activity = Robolectric.buildActivity(WatchFaceCompanionConfigActivity.class).setup().get();
        for (int i = 0; i < 100 && activity.findViewById(R.id.cardsContainer).getVisibility() != View.VISIBLE; i++) {
            idle(100);
        }
        idle(1000);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the drawer slide: the screen is drawn while time passes. */
    private static void animate(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 8; i++) {
            idle(100);
            root.draw(canvas);
        }
    }

    /** A browser, as a phone has: startWebActivity starts only what resolves to an exported activity. */
    private static void installBrowser() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ActivityInfo info = packageManager.addActivityIfNotPresent(browser);
        info.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    private static Intent select(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + " " + (intent.getData() != null ? intent.getDataString()
                : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerItemsAndLinkButtonsStartTheirIntents() {
        installBrowser();
        Activity activity = startMainScreen("elook_wear_app");

        Intent settings = select(activity, R.id.nav_permissions);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:fr.beldelin.wear.watch.elook", settings.getDataString());
        assertEquals("https://apps.example/faq/", select(activity, R.id.nav_trouble).getDataString());
        assertTrue(chosen(select(activity, R.id.nav_feedback)).startsWith(Intent.ACTION_SENDTO + " mailto:"));
        assertEquals("market://details?id=fr.beldelin.wear.watch.elook", select(activity, R.id.nav_star).getDataString());
        assertEquals("market://search?q=pub:examplestudio", select(activity, R.id.nav_watchfaces).getDataString());
        assertEquals("https://apps.example/", select(activity, R.id.nav_web).getDataString());
        assertEquals("https://www.apps.example/privacy-policy/", select(activity, R.id.nav_privacy).getDataString());
        select(activity, R.id.nav_donate);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("premiumDialog"));

        assertEquals("market://details?id=fr.beldelin.wear.watch.elook&referrer=utm_source%3Delook%26utm_medium%3Dapp",
                click(activity, R.id.buttonRate).getDataString());
        assertTrue(click(activity, R.id.buttonOther).getDataString().startsWith("market://search?q=pub:examplestudio&"));
        assertTrue(chosen(click(activity, R.id.buttonShare)).endsWith("elook"));
        assertEquals("https://www.instagram.com/_u/example_watchfaces/",
                click(activity, R.id.buttonFollowInstagram).getDataString());
        assertEquals("https://twitter.com/example_maker/", click(activity, R.id.followT).getDataString());
        assertEquals("https://www.apps.example/", click(activity, R.id.buttonFollowWeb).getDataString());

        // Back closes an open drawer first.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        animate(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        animate(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }
}
