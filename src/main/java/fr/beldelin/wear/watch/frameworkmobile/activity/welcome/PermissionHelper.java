/*
 * Turns the outcome of a runtime permission request into a three-way verdict. It explains denials
 * that can still be asked again in a dialog, and builds a short text saying what a given widget
 * type still lacks. onRequestPermissionsResult takes the arrays the platform delivers to an
 * activity's permission callback. When a denied permission can be asked again, it hands that
 * permission to displayInfoToUser. getMissingPermissions stands on its own: it reads the current
 * grant state, GPS state through isGPSEnabled and Google Fit access, then joins string resources
 * into one message, keeping nothing between calls.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * REJECTED means at least one permission was denied but can still be asked again, or that the
     * result arrays were empty. REJECTEDPERMANENTLY means every denied permission reported no
     * rationale, which is how the platform signals that it will not prompt for them again.
     */
    public enum RequestPermissionsResult {
        GRANTED, REJECTED, REJECTEDPERMANENTLY
    }

    /**
     * permissions and grantResults are read as parallel arrays, entry i of one matching entry i of
     * the other. An empty grantResults, which the platform delivers when the request was
     * interrupted, gives REJECTED without any dialog.
     */
    public static RequestPermissionsResult onRequestPermissionsResult(final Activity activity,
                                                                      String permissions[],
                                                                      int[] grantResults) {
        Logger.d(TAG, "onRequestPermissionsResult: grantResults = " + grantResults.length);
        if (grantResults.length > 0) {
            boolean isGranted = true;
            // The first pass only decides whether everything was granted, so it stops at the first
            // denial.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                return RequestPermissionsResult.GRANTED;
            } else {
                StringBuilder allPer = new StringBuilder();
                List<String> notGrantedPermissions = new ArrayList<>();
                // The second pass walks by index so that grantResults[i] pairs with
                // permissions[i]. Example: location is denied with a rationale and contacts is
                // denied without one, so only location is kept, the dialog mentions only location,
                // and REJECTED is returned.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    allPer.append("\n").append(permission);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Logger.d(TAG, "onRequestPermissionsResult: NotGranted = " + permission);
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        if (showRequestPermission) {
                            Logger.d(TAG, "onRequestPermissionsResult: ...but not permanently");
                            notGrantedPermissions.add(permission);
                        } else {
                            Logger.d(TAG, "onRequestPermissionsResult: ...and permanently");
                        }
                    }
                }
                Logger.d(TAG, "onRequestPermissionsResult: allPer = " + allPer);
                // Every denial was of the kind that cannot be asked again, so no dialog is shown
                // and the caller must handle this case itself.
                if (notGrantedPermissions.size() == 0) {
                    return RequestPermissionsResult.REJECTEDPERMANENTLY;
                }
                displayInfoToUser(activity, notGrantedPermissions);
                return RequestPermissionsResult.REJECTED;
            }
        } else {
            return RequestPermissionsResult.REJECTED;
        }
    }

    /**
     * Builds one message with one string resource per recognised permission, separated by blank
     * lines. Permissions other than the three handled cases add nothing, so the dialog can show an
     * empty message. The OK button only dismisses the dialog.
     */
    public static void displayInfoToUser(final Activity activity, List<String> notGrantedPermissions) {
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < notGrantedPermissions.size(); i++) {
            String permission = notGrantedPermissions.get(i);
            switch (permission) {
                case android.Manifest.permission.ACCESS_FINE_LOCATION:
                    // The separator goes only between entries, never before the first one.
                    if (buff.length() > 0) buff.append("\n\n");
                    buff.append(activity.getString(R.string.permission_required_location));
                    break;
                case android.Manifest.permission.READ_CONTACTS:
                    if (buff.length() > 0) buff.append("\n\n");
                    buff.append(activity.getString(R.string.permission_required_contacts));
                    break;
                case "com.google.android.gm.permission.READ_CONTENT_PROVIDER":
                    if (buff.length() > 0) buff.append("\n\n");
                    buff.append(activity.getString(R.string.permission_required_emails));
                    break;
            }
        }
        TypedValue tv = new TypedValue();
        // With resolveRefs set to true, the theme attribute icLauncher is followed to its final
        // resource, so tv.resourceId is an id that setIcon can use.
        activity.getTheme().resolveAttribute(R.attr.icLauncher, tv, true);
        new AlertDialog.Builder(activity)
                .setTitle("Permissions description")
                .setMessage(buff.toString())
                .setPositiveButton(activity.getResources().getString(android.R.string.ok),
                                   new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialogInterface, int i) {
                                           dialogInterface.dismiss();
                                       }
                                   })
                .setIcon(tv.resourceId)
                .show();
    }

    /**
     * Returns the text for one widget type, or an empty string when nothing is missing or the type
     * is not handled. Weather and Gmail count missing runtime permissions and end with a singular
     * or plural resource. The Fit types return one fixed message, and Heart always returns the
     * always-on text. Example: weather with GPS off and location denied gives nogps + "\n" +
     * location + spin_base, because permissions is 1.
     */
    public static String getMissingPermissions(Context ctx, int widgetType) {
        String permissionSpin = "";
        Resources res = ctx.getResources();
        int permissions = 0;
        switch (widgetType) {
            // location
            case BaseConfig.WIDGET_TYPE_WEATHER:
                // GPS being off is reported but not counted. With GPS off and location granted,
                // the text is just the nogps string with no trailing base string.
                boolean isLocOff = !PermissionHelper.isGPSEnabled(ctx);
                if (isLocOff) {
                    permissionSpin += res.getString(R.string.permission_required_spin_nogps);
                }
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (isLocOff) {
                        permissionSpin += "\n";
                    }
                    permissionSpin += res.getString(R.string.permission_required_spin_location);
                    permissions++;
                }
                break;
            // emails
            case BaseConfig.WIDGET_TYPE_GMAIL:
                if (ContextCompat.checkSelfPermission(ctx, "com.google.android.gm.permission.READ_CONTENT_PROVIDER") != PackageManager.PERMISSION_GRANTED) {
                    permissionSpin += res.getString(R.string.permission_required_spin_emails);
                    permissions++;
                }
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    // The count resource is inserted between the two only when emails was already
                    // missing. With both missing the result is emails + count + contacts +
                    // spin_base_mult, since permissions reaches 2.
                    if (permissions > 0) permissionSpin += res.getString(R.string.permission_required_spin_count);
                    permissionSpin += res.getString(R.string.permission_required_spin_contacts);
                    permissions++;
                }
                break;
            // Google Fit based features
            case BaseConfig.WIDGET_TYPE_RUNNER:
            case BaseConfig.WIDGET_TYPE_CALORIES:
            case BaseConfig.WIDGET_TYPE_DISTANCE:
                // Both checks must pass: FitRequestActivity.hasFitPermissionAccess for the
                // context, and the account's permissions for the requested fitness options. If
                // either fails, the one step message is returned and the counting suffix below is
                // skipped.
                FitnessOptions fitnessOptions = FitRequestActivity.getFitnessOptionsForRequest();
                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(ctx, fitnessOptions);
                if (!FitRequestActivity.hasFitPermissionAccess(ctx) ||
                    !GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                    return ctx.getResources().getString(R.string.permission_step_required_spin_base);
                }
                return "";
            // always on
            case BaseConfig.WIDGET_TYPE_HEART:
                // permissionSpin is still empty here, so the result is only the always-on
                // resource.
                return permissionSpin + res.getString(R.string.permission_required_require_alwayson);
            default:
                return "";

        }
        // Reached only by the weather and Gmail cases; every other case returns inside the switch.
        if (permissions == 1) {
            permissionSpin += res.getString(R.string.permission_required_spin_base);
        } else if (permissions > 1) {
            permissionSpin += res.getString(R.string.permission_required_spin_base_mult);
        }
        return permissionSpin;
    }

    /**
     * Checks only the GPS provider; network-based location is not taken into account.
     */
    public static boolean isGPSEnabled(Context ctx) {
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
