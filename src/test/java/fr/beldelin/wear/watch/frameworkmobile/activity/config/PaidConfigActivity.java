package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.util.Base64;

import com.android.billingclient.api.TestPurchases;

import fr.beldelin.wear.watch.elook.WatchFaceCompanionConfigActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Test code only: the main screen of a store whose key the test holds, so a test can sign a purchase the
 * billing stand-in then owns (the app's own key has no private half here).
 */
public class PaidConfigActivity extends WatchFaceCompanionConfigActivity {

    private static KeyPair sKeys;

    @Override
    protected String getInAppPurchasePublicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** The store owns the product, signed with this activity's key. */
    public static void own(String sku) throws Exception {
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":false}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys().getPrivate());
        signer.update(json.getBytes());
        TestPurchases.own(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private static synchronized KeyPair keys() {
        if (sKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                sKeys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sKeys;
    }
}
