/*
 * Drives the phone's onboarding and request screens under Robolectric, with a paired watch
 * registered before each test and the local server stopped after each. Screens are built from the
 * intents the app itself starts. After each button click the main looper advances one second, and
 * permission dialogs are answered through the preview host. What reaches the watch is checked by
 * polling the messages sent to it, since the weather and steps sequences send from a worker
 * thread. One test swaps in a Resources wrapper that hides a drawable, to reach the
 * corrupted-install screen.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableNetwork;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.elook.WelcomeActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.preview.PhoneHost;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The phone's screens besides the main one: welcome intro, permission request, Fit request, corrupted install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class PhoneScreensTest {

    /**
     * Message paths to and from the watch are this prefix plus a suffix such as /phoneweather.
     */
    private static final String FEATURE = "/watch_face_config/themaelook";

    @Before
    public void setUp() {
        WearableNetwork.reset();
        // The fourth argument is the capability the peer advertises, named after the watch app.
        WearableNetwork.addPeer("watch", "Watch", true, "elook_wear_app");
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, including tests that never started it.
        StubServer.stop();
    }

    /** The first message sent to the watch on that path, waited for (the sequences send from a thread). */
    static byte[] awaitMessage(String path) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds in all. Each round first drains the main
        // looper so posted sends and callbacks run. Only an exact path match counts, and the first
        // match wins.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MessageEvent event : WearableNetwork.getSentMessages("watch")) {
                if (event.getPath().equals(FEATURE + path)) {
                    return event.getData();
                }
            }
            Thread.sleep(50);
        }
        // Fails the test instead of returning null, so callers can use the bytes directly.
        throw new AssertionError("nothing sent on " + path);
    }

    /** The weather server stand-in and the device's last known location (Paris). */
    private static void startWeatherHost() throws Exception {
        StubServer.start();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        // A current timestamp keeps the location from looking old to code that checks its age.
        paris.setTime(System.currentTimeMillis());
        // Both the provider flag and the last fix are set, so a lookup through GPS finds a
        // position.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One second of looper time lets delayed work from the click, such as the page scroll,
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void firstLaunchWelcomeAsksLocationFetchesWeatherAndOpensMainScreen() throws Exception {
        startWeatherHost();
        Context app = RuntimeEnvironment.getApplication();
        Activity launcher = PhoneHost.launch(WatchFaceCompanionConfigActivity.class, new Intent(Intent.ACTION_MAIN));
        // On a first launch, the launcher screen finishes at once and hands over to the welcome
        // intro.
        assertTrue(launcher.isFinishing());
        Activity welcome = PhoneHost.next(launcher, WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        // Six slides, matched by six page dots.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());
        List<String> titles = new ArrayList<>();
        for (int page = 0; page < 6; page++) {
            // instantiateItem builds each slide, so its title can be read without paging through.
            View slide = (View) pager.getAdapter().instantiateItem(pager, page);
            titles.add(((TextView) slide.findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Welcome to eLook", "On your watch", "Your watch face", "Weather", "Premium",
                "All set"), titles);
        // Three clicks move from slide 0 to slide 3, the weather slide.
        for (int page = 0; page < 3; page++) {
            click(welcome, R.id.btn_next);
        }
        // The weather slide: next asks for the location instead of moving on; once allowed the weather is fetched.
        click(welcome, R.id.btn_next);
        // The pager is still at index 3 because this click asked for location instead of paging.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        PhoneHost.answerPermissions(welcome, true);
        // Integer division by 1000 drops the condition id from the packed weather value and leaves
        // 124, the temperature in tenths packed above it.
        assertEquals(124, ByteBuffer.wrap(awaitMessage("/phoneweather")).getInt() / 1000);
        // Two more clicks reach the last slide, index 5, whose button then reads the start text.
        click(welcome, R.id.btn_next);
        click(welcome, R.id.btn_next);
        assertEquals(welcome.getString(R.string.start), ((Button) welcome.findViewById(R.id.btn_next)).getText());

        click(welcome, R.id.btn_next);
        // Pressing start clears the first-launch flag, so later launches skip the intro.
        assertFalse(new WelcomeSession(app).isFirstTimeLaunch());
        assertEquals(WatchFaceCompanionConfigActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcomeSwipeOnWeatherSlideAsksLocationAndRefusalStillGoesOn() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        // Slide 3 is the weather slide. The events below drag leftward from x 200 to x 100, which
        // is a forward swipe.
        pager.setCurrentItem(3);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        // Refusing still lets the next button page forward to slide 4.
        PhoneHost.answerPermissions(welcome, false);
        click(welcome, R.id.btn_next);
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void welcomeBackDragOverATouchableSlideDoesNotAskLocation() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        // Jumps without a smooth scroll, then idles, so the slides' views are laid out before they
        // are marked clickable.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Clickable children take the touch down themselves, which is the case this test
            // covers.
            pager.getChildAt(i).setClickable(true);
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Dragging from x 100 to x 200 goes backward, so no location request may come from it.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        assertNull(shadowOf(welcome).getLastRequestedPermission());
    }

    @Test
    public void permissionRequestFromWatchAsksRunsWeatherAndFinishes() throws Exception {
        startWeatherHost();
        DataMap map = new DataMap();
        map.putInt("widget_id", 0);
        // A widget id of 0 is sent in a DataMap on the permission path, as the watch would send
        // it.
        WearableNetwork.sendFromPeer("watch", FEATURE + "/permission", map.toByteArray());
        shadowOf(Looper.getMainLooper()).idle();
        // The app reacts by starting the request screen; that intent, extras included, builds the
        // activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();

        click(activity, R.id.btn_next);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        PhoneHost.answerPermissions(activity, true);
        // While the weather is being fetched, the spinner shows and the button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_pending).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        awaitMessage("/phoneweather");
        // Four seconds of looper time let the screen switch its button to the finish label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Button finish = activity.findViewById(R.id.btn_next);
        assertEquals(activity.getString(R.string.slide_perm_button_finish), finish.getText());
        finish.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionRequestRefusedForGoodOffersAppSettings() {
        // Widget id 4 is passed straight in the extra instead of through a watch message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionRequestActivity.class)
                .putExtra(PermissionRequestActivity.EXTRA_WIDGET_ID, 4);
        Activity activity = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
        click(activity, R.id.btn_connect);
        // This button asks for three permissions at once, unlike the single location request of
        // btn_next.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        PhoneHost.answerPermissions(activity, false);
        assertEquals(activity.getString(R.string.slide_perm_permanent_desc),
                ((TextView) activity.findViewById(R.id.desc)).getText());
        // After a refusal, the same button leads to the app's details settings instead of asking
        // again.
        click(activity, R.id.btn_connect);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:fr.beldelin.wear.watch.elook", settings.getDataString());
    }

    @Test
    public void fitRequestWithoutFitAppOffersTheInstall() {
        // Starts the request screen for widget 2. With no fitness package installed, connect is
        // disabled and next is hidden.
        FitRequestActivity.askForConnection(RuntimeEnvironment.getApplication(), 2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(FitRequestActivity.class, intent).setup().get();
        assertFalse(activity.findViewById(R.id.btn_connect).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        click(activity, R.id.btn_install);
        assertEquals("market://details?id=com.google.android.apps.fitness",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fitRequestConnectsThenRunsTheStepsSequence() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        // Registers the fitness app's package, so the screen treats it as installed.
        shadowOf(app.getPackageManager()).installPackage(fit);
        // One step delta of 4321, recorded now, is what the steps sequence should read back.
        HistoryClient.recordDataPoint(app, DataType.TYPE_STEP_COUNT_DELTA, System.currentTimeMillis(), 4321);
        FitRequestActivity.askForConnection(app, 2);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(FitRequestActivity.class, intent).setup().get();

        click(activity, R.id.btn_next);
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        PhoneHost.answerPermissions(activity, true);
        // Answers the account permission prompt that opens once the system permission is granted.
        assertTrue(GoogleSignIn.answerPermissionRequest(true));
        assertTrue(activity.isFinishing());
        // The steps message carries the count as its first int.
        assertEquals(4321, ByteBuffer.wrap(awaitMessage("/phonestepscount")).getInt());
    }

    /** The main screen of a copy whose welcome_s1 image was taken out. */
    public static class StrippedCopyActivity extends WatchFaceCompanionConfigActivity {
        /**
         * Hands out a wrapper of the real resources whose getDrawable throws NotFoundException for
         * welcome_s1 only, as an install missing that image would; every other id loads normally.
         */
        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public Drawable getDrawable(int id) {
                    if (id == R.drawable.welcome_s1) {
                        throw new NotFoundException("welcome_s1");
                    }
                    return super.getDrawable(id);
                }
            };
        }
    }

    @Test
    public void corruptedInstallShownOnlyWhenResourcesMissAndContinueOpensTheStore() {
        // Marks the intro as done, so start-up goes to the install check rather than to the
        // welcome screen.
        new WelcomeSession(RuntimeEnvironment.getApplication()).setFirstTimeLaunch(false);
        Activity copy = Robolectric.buildActivity(StrippedCopyActivity.class).create().get();
        // Calling create alone is enough: the missing drawable makes the screen finish and start
        // the corrupted-install screen.
        assertTrue(copy.isFinishing());
        Intent intent = shadowOf(copy).getNextStartedActivity();
        assertEquals(CorruptedInstallActivity.class.getName(), intent.getComponent().getClassName());
        // With the real resources the same check reports no corruption, so the screen appears only
        // when something is missing.
        assertFalse(CorruptedInstallActivity.isInstallCorrupted(
                Robolectric.buildActivity(PermissionRequestActivity.class).create().get()));

        Activity activity = Robolectric.buildActivity(CorruptedInstallActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The fourth child of the layout root is reached by index; clicking it opens the app's
        // store page on the web.
        content.getChildAt(3).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=fr.beldelin.wear.watch.elook",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
