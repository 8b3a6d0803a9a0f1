/*
 * Builds the view intents that open this app's page in the Google Play or Amazon store.
 */
package fr.beldelin.wear.watch.frameworkmobile.rate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The intents that open this app's page in a store.
 */
final class IntentHelper {
    private IntentHelper() {
    }

    static Intent createIntentForGooglePlay(Context context) {
        // The page comes from the running app's package name, so every app built on this framework
        // opens its own page.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    static Intent createIntentForAmazonAppstore(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + context.getPackageName()));
    }
}
