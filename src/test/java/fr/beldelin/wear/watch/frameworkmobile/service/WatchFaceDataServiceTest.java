/*
 * Checks how WatchFaceDataService answers a watch peer that sends messages on the feature path.
 * Each test resets the wearable network and adds one connected peer. ServiceHost.ask sends a
 * request and waits for the phone's reply on the same path, and idleUntil waits for effects of
 * one-way messages such as stored preferences or started screens. Replies are raw bytes: a
 * big-endian float or int from ByteBuffer, or the text "noperm" when access is missing.
 */
package fr.beldelin.wear.watch.frameworkmobile.service;

import static fr.beldelin.wear.watch.frameworkmobile.service.ServiceHost.ask;
import static fr.beldelin.wear.watch.frameworkmobile.service.ServiceHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.WearableNetwork;
import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.ByteBuffer;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.data.GmailSequence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** WatchFaceDataService answers the watch's requests (messages from a watch peer on the feature path). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class WatchFaceDataServiceTest {

    /**
     * The application under test, used for broadcasts, preferences, permissions and started
     * activities.
     */
    private Application mApp;

    /** Gmail's labels, as the Gmail app publishes them: the inbox and one other label. */
    public static class GmailProvider extends ContentProvider {
        /**
         * Returning true marks the provider as ready for queries.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every query gets the same two rows, whatever its arguments; the test expects only the
         * first row's count of 3 back.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"canonicalName", "numUnreadConversations"});
            cursor.addRow(new Object[]{"^i", 3});
            cursor.addRow(new Object[]{"^t", 8});
            return cursor;
        }

        /**
         * The provider is only read here, so its other operations return empty results.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Resets the network before adding the peer, so each test has exactly one watch peer.
        WearableNetwork.reset();
        // The peer is named "watch", the name ServiceHost uses to send and to collect replies, and
        // is marked connected.
        WearableNetwork.addPeer(ServiceHost.WATCH, "Watch", true);
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void phoneBatteryAnswersAndWatchBatteryIsStored() {
        // The sticky battery broadcast gives level 80 of scale 100, which the phone answers as
        // 80/100 = 0.8f.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(0.8f, ByteBuffer.wrap(ask("/phonebattery", new byte[0])).getFloat(), 1e-6);

        // The watch's battery arrives as a 4-byte float with no reply, so the test waits until the
        // preference is written.
        WearableNetwork.sendFromPeer(ServiceHost.WATCH, ServiceHost.FEATURE + "/watchbattery",
                ByteBuffer.allocate(4).putFloat(0.42f).array());
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(mApp).contains(WatchFaceDataService.WATCH_BATTERY_KEY));
        assertEquals(0.42f, PreferenceManager.getDefaultSharedPreferences(mApp).getFloat("WATCH_BATTERY", 0), 1e-6);
        // The service is also expected to subscribe to the watchface topic, the one the push
        // messages come from.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("watchface"));
    }

    @Test
    public void fitTotalsOfTodayOrNoperm() {
        // Two step deltas of 1200 and 34 must add up to 1234.
        HistoryClient.recordDataPoint(mApp, DataType.TYPE_STEP_COUNT_DELTA, System.currentTimeMillis(), 1200);
        HistoryClient.recordDataPoint(mApp, DataType.TYPE_STEP_COUNT_DELTA, System.currentTimeMillis(), 34);
        HistoryClient.recordDataPoint(mApp, DataType.TYPE_DISTANCE_DELTA, System.currentTimeMillis(), 850.7f);
        HistoryClient.recordDataPoint(mApp, DataType.TYPE_CALORIES_EXPENDED, System.currentTimeMillis(), 320.5f);
        // Without Fit access the reply is the text "noperm" instead of a number.
        assertEquals("noperm", new String(ask("/phonestepscount", new byte[0])));

        // The user grants Fit's activity and location data (as the Fit request screen asks)
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Only steps and distance are requested, yet the calories reply is also checked after the
        // grant.
        FitnessOptions options = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ).build();
        GoogleSignIn.requestPermissions(activity, 1, GoogleSignIn.getAccountForExtension(activity, options), options);
        // Accepting the request grants access, as the Fit request screen would.
        GoogleSignIn.answerPermissionRequest(true);

        assertEquals(1234, ByteBuffer.wrap(ask("/phonestepscount", new byte[0])).getInt());
        // Distance 850.7 is sent as the int 850 and calories 320.5 as 320: the fractions are
        // dropped.
        assertEquals(850, ByteBuffer.wrap(ask("/phonedistance", new byte[0])).getInt());
        assertEquals(320, ByteBuffer.wrap(ask("/phonecalories", new byte[0])).getInt());
    }

    @Test
    public void gmailUnreadInboxOrNoperm() {
        // Registers the label provider under the Gmail app's authority, next to a Google account.
        Robolectric.setupContentProvider(GmailProvider.class, "com.google.android.gm");
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("me@gmail.com", "com.google"));
        // The account and provider exist, but without permissions the reply is still "noperm".
        assertEquals("noperm", new String(ask("/phonegmail", new byte[0])));

        shadowOf(mApp).grantPermissions(GmailSequence.PERMISSION_GMAIL, Manifest.permission.GET_ACCOUNTS);
        // Once both permissions are granted, the reply is the count of 3.
        assertEquals(3, ByteBuffer.wrap(ask("/phonegmail", new byte[0])).getInt());
    }

    @Test
    public void premiumAndPermissionMessages() {
        // An empty premium message makes the phone store the premium flag.
        WearableNetwork.sendFromPeer(ServiceHost.WATCH, ServiceHost.FEATURE + "/watchfacepremium", new byte[0]);
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(InAppPremiumManager.PREMIUM_PREF, false));

        DataMap request = new DataMap();
        // A permission message carries the widget id; id 4 opens the permission request screen,
        // passing the id on.
        request.putInt("widget_id", 4);
        WearableNetwork.sendFromPeer(ServiceHost.WATCH, ServiceHost.FEATURE + "/permission", request.toByteArray());
        // peekNextStartedActivity waits without taking the intent, so the next line can still take
        // it.
        idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("widget_id", -1));

        // The same DataMap is reused; putInt replaces the id, and id 2 opens the Fit request
        // screen instead.
        request.putInt("widget_id", 2);
        WearableNetwork.sendFromPeer(ServiceHost.WATCH, ServiceHost.FEATURE + "/permission", request.toByteArray());
        idleUntil(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        assertEquals(FitRequestActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}
