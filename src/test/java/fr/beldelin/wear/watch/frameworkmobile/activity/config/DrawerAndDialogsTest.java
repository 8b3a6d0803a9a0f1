/*
 * Exercises the main screen's drawer, link buttons, dialogs, fitness row and installation check.
 * Before every test the local server is started and a paired watch is registered. Each interaction
 * goes through performClick or the navigation menu. The main looper then advances a fixed time,
 * and the next started intent is read back and compared with the expected URI or chooser content.
 * Dialog fragments are found by tag and searched from their own root view. Preferences are read or
 * seeded directly, to check or steer what the screens decide.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.wearable.WearableNetwork;
import com.google.android.material.navigation.NavigationView;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.rate.AppRate;
import fr.beldelin.wear.watch.frameworkmobile.utils.CollectHelper;
import fr.beldelin.wear.watch.frameworkmobile.utils.InstallationHelper;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The main screen's drawer, link buttons, dialogs, Fit row and installation check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class DrawerAndDialogsTest {

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        // The network is cleared after the server starts, so each test begins with only the watch
        // added below.
        WearableNetwork.reset();
        WearableNetwork.addPeer("watch", "Watch", true, "elook_wear_app");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Advances the main looper's clock, running everything posted up to that delay.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the drawer slide: the screen is drawn while time passes. */
    private static void animate(Activity activity) {
        // The decor view must already be measured; its size sets the bitmap that the frames are
        // drawn into.
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Eight rounds of 100 ms, 800 ms in all, with a draw each round so the drawer's slide runs
        // to its end.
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
        // Marked exported, since an activity that is not exported would not be picked.
        info.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only https VIEW intents resolve here; market: and mailto: intents are unaffected.
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }

    /**
     * Fires the menu item as if it were tapped in the drawer, then reads the next activity the
     * screen started, or null when there is none.
     */
    private static Intent select(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent click(Activity activity, int id) {
        return click(activity.getWindow().getDecorView(), id);
    }

    private static Intent click(View root, int id) {
        root.findViewById(id).performClick();
        idle(100);
        // Reads the application-wide queue rather than the activity's, so starts made from a
        // dialog are caught too.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String chosen(Intent chooser) {
        // Fails unless a chooser was started. The wrapped intent's action is then joined to its
        // data URI, or to its text extra when it has no data.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return intent.getAction() + " " + (intent.getData() != null ? intent.getDataString()
                : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerItemsAndLinkButtonsStartTheirIntents() {
        installBrowser();
        Activity activity = MainScreen.start(WatchFaceCompanionConfigActivity.class);

        // Each select consumes one started intent, so the checks below follow the drawer items one
        // by one.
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
        // The donate item opens a dialog instead of starting an activity.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("premiumDialog"));

        // The rate button adds a referrer whose value is URL-encoded, with %3D for = and %26 for
        // &.
        assertEquals("market://details?id=fr.beldelin.wear.watch.elook&referrer=utm_source%3Delook%26utm_medium%3Dapp",
                click(activity, R.id.buttonRate).getDataString());
        // Only the prefix is fixed; the query goes on past the trailing ampersand.
        assertTrue(click(activity, R.id.buttonOther).getDataString().startsWith("market://search?q=pub:examplestudio&"));
        assertTrue(chosen(click(activity, R.id.buttonShare)).endsWith("elook"));
        assertEquals("https://www.instagram.com/_u/example_watchfaces/",
                click(activity, R.id.buttonFollowInstagram).getDataString());
        assertEquals("https://twitter.com/example_maker/", click(activity, R.id.followT).getDataString());
        assertEquals("https://www.apps.example/", click(activity, R.id.buttonFollowWeb).getDataString());

        // Back closes an open drawer first.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The home item opens the drawer, which is drawn through its slide before it is checked
        // open.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        animate(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back on an open drawer closes it and leaves the activity running.
        activity.onBackPressed();
        animate(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void collectTranslateAndNoWatchDialogs() {
        Activity activity = MainScreen.start(WatchFaceCompanionConfigActivity.class);
        // The singleton read here is the one the dialog's switch updates.
        CollectHelper collect = CollectHelper.getInstance();

        select(activity, R.id.nav_collect);
        View root = activity.getFragmentManager().findFragmentByTag("dialogCollect").getView();
        assertEquals("ID: " + collect.getUserId(), ((TextView) root.findViewById(R.id.collectIdText)).getText());
        SwitchCompat crash = root.findViewById(R.id.collectSwitchCrash);
        // Tapping the switch turns crash collection off, both in the helper and in the COLLECT
        // preferences; a second tap turns it back on.
        crash.performClick();
        assertFalse(collect.canCollectCrash());
        assertFalse(activity.getSharedPreferences("COLLECT", Context.MODE_PRIVATE).getBoolean("COLLECT_CRASH", true));
        crash.performClick();
        assertTrue(collect.canCollectCrash());
        root.findViewById(R.id.collectButtonClose).performClick();
        idle(100);
        // The close button removes the fragment once the looper runs.
        assertNull(activity.getFragmentManager().findFragmentByTag("dialogCollect"));

        select(activity, R.id.nav_translate);
        root = activity.getFragmentManager().findFragmentByTag("dialogTranslate").getView();
        // The yes button starts a mail chooser and dismisses the dialog.
        assertTrue(chosen(click(root, R.id.translateButtonYes)).startsWith(Intent.ACTION_SENDTO + " mailto:"));
        assertNull(activity.getFragmentManager().findFragmentByTag("dialogTranslate"));

        // No watch found: the question tree, as showErrorCode shows it.
        new NoWatchFragment().show(activity.getFragmentManager().beginTransaction(), "dialogNoWatch");
        // The fragment is shown by hand, as the screen's error path would show it, and the looper
        // runs so its view exists.
        idle(100);
        root = activity.getFragmentManager().findFragmentByTag("dialogNoWatch").getView();
        // Each answer reveals the next question: has a watch, then which watch, then incompatible.
        click(root, R.id.buttonHasWatch);
        assertEquals(View.VISIBLE, root.findViewById(R.id.whichwatchquestion).getVisibility());
        click(root, R.id.buttonOther);
        assertEquals(View.VISIBLE, root.findViewById(R.id.incompatiblequestion).getVisibility());
        click(root, R.id.buttonIncompatible);
        // A fresh dialog is shown to walk the other branch, starting from no watch.
        new NoWatchFragment().show(activity.getFragmentManager().beginTransaction(), "dialogNoWatch");
        idle(100);
        root = activity.getFragmentManager().findFragmentByTag("dialogNoWatch").getView();
        click(root, R.id.buttonNoWatch);
        assertEquals(View.VISIBLE, root.findViewById(R.id.widgetquestion).getVisibility());
        // Ticking the box before pressing the widget button stores do-not-show-again in the
        // fragment's preferences.
        click(root, R.id.checkboxWidget);
        click(root, R.id.buttonWidget);
        assertTrue(activity.getSharedPreferences(NoWatchFragment.PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(NoWatchFragment.DO_NOT_DISPLAY_AGAIN_KEY, false));
    }

    @Test
    public void rateDialogAfterTheLaunchesAsksLaterAndStops() {
        // Clears the singleton, so the seeded preferences below are read afresh.
        ReflectionHelpers.setStaticField(AppRate.class, "sInstance", null);
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("APP_RATE", Context.MODE_PRIVATE);
        // An install two days old with two launches meets the conditions, so the dialog shows
        // during start-up.
        rate.edit().putLong("INSTALL_DATE", daysAgo(2)).putInt("LAUNCH_TIMES", 2).commit();
        Activity activity = MainScreen.start(WatchFaceCompanionConfigActivity.class);
        idle(1000); // the waiting dialog goes, then the launch's checks run

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The neutral button postpones, and the conditions stop being met right away.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        assertFalse(AppRate.showRateDialogIfMeetsConditions(activity));
        // Setting the reminder time two days back makes the dialog due again.
        rate.edit().putLong("REMIND_INTERVAL", daysAgo(2)).commit();
        assertTrue(AppRate.showRateDialogIfMeetsConditions(activity));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opened the store page; afterwards the dialog stays off even once the
        // reminder time has passed.
        idle(100);
        assertEquals("market://details?id=fr.beldelin.wear.watch.elook",
                shadowOf(activity).getNextStartedActivity().getDataString());
        rate.edit().putLong("REMIND_INTERVAL", daysAgo(2)).commit();
        assertFalse(AppRate.showRateDialogIfMeetsConditions(activity));
    }

    private static long daysAgo(int days) {
        // 24L keeps the product in long arithmetic; two days give 172,800,000 ms.
        return System.currentTimeMillis() - days * 24L * 3600 * 1000;
    }

    @Test
    public void fitRowConnectsThroughTheRequestAndDisconnects() {
        Activity activity = MainScreen.start(WatchFaceCompanionConfigActivity.class);
        Button button = activity.findViewById(R.id.buttonConnectGoogleFit);
        // Five seconds let the row learn the connection state before its label is checked.
        idle(5000);
        assertEquals(activity.getString(R.string.connectGoogleAccount), button.getText());
        assertTrue(button.isEnabled());

        Intent request = click(activity, R.id.buttonConnectGoogleFit);
        assertEquals(FitRequestActivity.class.getName(), request.getComponent().getClassName());
        // With the permission already granted, the request goes straight to the account prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        Activity fit = Robolectric.buildActivity(FitRequestActivity.class, request).setup().get();
        fit.findViewById(R.id.btn_connect).performClick();
        assertTrue(GoogleSignIn.answerPermissionRequest(true));

        // Back from the request: the screen is started again.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume in this order, as on a return from the request
        // screen, so the row reads the connection again.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        // Six seconds for the row to learn that it is now connected.
        idle(6000);
        assertEquals(activity.getString(R.string.disconnectGoogleAccount), button.getText());
        // Tapping disconnect drops the account's fitness permissions and brings back the connect
        // label.
        button.performClick();
        idle(100);
        assertEquals(activity.getString(R.string.connectGoogleAccount), button.getText());
        assertFalse(GoogleSignIn.hasPermissions(GoogleSignIn.getAccountForExtension(activity,
                FitRequestActivity.getFitnessOptionsForRequest()), FitRequestActivity.getFitnessOptionsForRequest()));
    }

    @Test
    public void installationCheckSaysInstalledOffersTheStoreOrNoWatch() {
        Activity activity = MainScreen.start(WatchFaceCompanionConfigActivity.class);
        idle(1000); // the waiting dialog goes, then the launch's checks run
        // With the watch advertising the app's capability, the launch check reports the app as
        // installed in a toast.
        assertEquals(activity.getString(R.string.check_installed), ShadowToast.getTextOfLatestToast());

        // Adding the watch again without the capability argument makes the next check find the app
        // missing.
        WearableNetwork.addPeer("watch", "Watch", true);
        new InstallationHelper(activity).verifyInstallation();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.check_missing_all, "eLook"), shadowOf(dialog).getMessage());
        // The positive button asks the watch to open the store, through a remote intent broadcast
        // addressed to node watch.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent remote = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.google.android.wearable.intent.action.REMOTE_INTENT", remote.getAction());
        assertEquals("watch", remote.getStringExtra("com.google.android.wearable.intent.extra.NODE_ID"));

        // With no peer left, the check reports that no devices are found.
        WearableNetwork.removePeer("watch");
        new InstallationHelper(activity).verifyInstallation();
        idle(100);
        assertEquals(activity.getString(R.string.check_no_devices),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
