/*
 * Builds an alert dialog builder that uses the platform Material light alert theme.
 */
package fr.beldelin.wear.watch.frameworkmobile.rate;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Helpers of the rate dialog.
 */
final class Utils {
    private Utils() {
    }

    static AlertDialog.Builder getDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
    }
}
