/*
 * Checks how the main screen gates premium features on what the store owns. With nothing owned,
 * WatchFaceCompanionConfigActivity locks premium rows, shows an ad, refuses the preset manager
 * with a toast, and lists four priced offers in its premium dialog; choosing one still leaves the
 * user unpaid and sends nothing on the premium path. The paid tests register a SKU with
 * PaidConfigActivity.own before launching that activity or its ad-free subclass. They check that
 * rows open, the logo shows and premium messages reach the watch, both at launch and through the
 * sync button.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.idle;
import static fr.beldelin.wear.watch.frameworkmobile.activity.config.MainScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableNetwork;

import fr.beldelin.wear.watch.elook.MobileApplication;
import fr.beldelin.wear.watch.elook.R;
import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;
import fr.beldelin.wear.watch.frameworkmobile.preview.PhoneHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Premium on the main screen: locked while unpaid (purchase dialog, ads), open once the store owns a purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class MainScreenPremiumTest {

    @After
    public void tearDown() {
        // MainScreen.watch also clears the store at the start of each test. Clearing it here too
        // keeps an owned SKU from reaching other test classes.
        MainScreen.tearDown();
    }

    /**
     * Premium status goes out on a sub-path of the config path, so premiumMessages never counts
     * the config messages that lastSent reads.
     */
    private static final String PREMIUM_PATH = MainScreen.FEATURE + "/watchfacepremium";

    @Test
    public void unpaidRowsAreLockedThePurchaseEndsUnpaidAndTheAdShows() throws Exception {
        MainScreen.watch(new DataMap());
        WatchFaceCompanionConfigActivity main = MainScreen.start(WatchFaceCompanionConfigActivity.class);

        // BACKGROUND_SW is a premium row: its switch is disabled and its premium marker shows. The
        // enabled BG_BLEND_COLOR row proves that rows are not all locked.
        assertFalse(row(main, "BACKGROUND_SW").findViewById(R.id.theSwitch).isEnabled());
        assertEquals(View.VISIBLE, row(main, "BACKGROUND_SW").findViewById(R.id.premium).getVisibility());
        assertTrue(row(main, "BG_BLEND_COLOR").isEnabled());
        View ad = ((ViewGroup) main.findViewById(R.id.adContainer)).getChildAt(0);
        assertTrue(ad instanceof AdView && ad.isShown());

        // For an unpaid user, the preset manager only shows the managerPremiumDesc toast, and no
        // dialogLoad fragment is added.
        main.findViewById(R.id.buttonManagePreset).performClick();
        assertEquals(main.getString(R.string.managerPremiumDesc), ShadowToast.getTextOfLatestToast());
        assertNull(main.getFragmentManager().findFragmentByTag("dialogLoad"));

        // The premium button belongs to the widgets card, which is reached as the grandparent of
        // the WIDGET_LEFT row.
        View widgetsCard = (View) row(main, "WIDGET_LEFT").getParent().getParent();
        widgetsCard.findViewById(R.id.buttonPremium).performClick();
        idle();
        View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("premiumDialog")).getView();
        // The three arrays are read by the same index. For example, i = 3 expects textVin to show
        // the vin string formatted with "10 €".
        int[] texts = {R.id.textCroissant, R.id.textFromage, R.id.textSaucisson, R.id.textVin};
        int[] offers = {R.string.croissant, R.string.fromage, R.string.saucisson, R.string.vin};
        String[] prices = {"1 €", "2 €", "5 €", "10 €"};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(main.getString(offers[i], prices[i]), ((TextView) dialog.findViewById(texts[i])).getText().toString());
        }
        // Choosing the vin offer with nothing added to the store ends the purchase unpaid, with
        // isPremium false and no premium message sent.
        dialog.findViewById(R.id.vinLayout).performClick();
        idle();
        assertFalse(main.mInAppPremiumManager.isPremium());
        assertEquals(0, premiumMessages());
    }

    @Test
    public void paidRowsOpenTheAdHidesAndPremiumGoesToTheWatchAlsoBySync() throws Exception {
        MainScreen.watch(new DataMap());
        // The SKU is owned before the launch, so it is already there when the activity first
        // checks the store.
        PaidConfigActivity.own("sku_candy");
        Activity main = MainScreen.start(PaidConfigActivity.class);

        assertTrue(row(main, "BACKGROUND_SW").findViewById(R.id.theSwitch).isEnabled());
        assertEquals(View.GONE, row(main, "BACKGROUND_SW").findViewById(R.id.premium).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) main.findViewById(R.id.adContainer)).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.premiumLogo).getVisibility());
        // The premium message is sent after the launch, so the test waits for at least one.
        PhoneHost.idleUntil(() -> premiumMessages() > 0);

        // The count is taken before the click, so the sync button must add a message beyond those
        // sent at launch.
        int sent = premiumMessages();
        main.findViewById(R.id.buttonSyncPremium).performClick();
        PhoneHost.idleUntil(() -> premiumMessages() > sent);
    }

    /** A premium-based face without ads. */
    public static class NoAdsConfigActivity extends PaidConfigActivity {
        /**
         * Returning false takes the ad-free path. The test then shows that an owned purchase still
         * opens rows and shows the logo without an ad.
         */
        @Override
        public boolean isAdBased() {
            return false;
        }
    }

    @Test
    public void paidAppWithoutAdsOpensItsRows() throws Exception {
        MainScreen.watch(new DataMap());
        PaidConfigActivity.own("sku_candy");
        Activity main = MainScreen.start(NoAdsConfigActivity.class);

        assertEquals(View.VISIBLE, main.findViewById(R.id.premiumLogo).getVisibility());
        assertTrue(row(main, "BACKGROUND_SW").findViewById(R.id.theSwitch).isEnabled());
    }

    /**
     * Counts the messages sent to the "watch" peer whose path equals PREMIUM_PATH.
     */
    private static int premiumMessages() {
        int count = 0;
        for (MessageEvent event : WearableNetwork.getSentMessages("watch")) {
            count += PREMIUM_PATH.equals(event.getPath()) ? 1 : 0;
        }
        return count;
    }
}
