/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), GoogleSignIn.
 * GoogleSignInAccount, GoogleSignInOptions and GoogleSignInOptionsExtension are the real classes
 * of play-services-base. The signed-in account and its granted scopes live in the app's
 * SharedPreferences file "gms_signin". requestPermissions asks the user (the host's part): a run
 * or test answers with answerPermissionRequest, and only a yes grants the scopes.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.Scope;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Entry point of sign-in: the account for an extension, its permissions, the permission request
 * and the client.
 */
public final class GoogleSignIn {

    private static final String TAG = "GoogleSignIn";
    private static final String PREFS = "gms_signin";
    private static final String KEY_GRANTED = "granted_scopes";
    private static final String ACCOUNT_NAME = "<<default account>>";

    private static Activity sRequestActivity;
    private static int sRequestCode;
    private static GoogleSignInOptionsExtension sRequestExtension;

    private GoogleSignIn() {
    }

    /** The signed-in account (the default account until one was granted scopes), asking for the extension's scopes. */
    public static GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
        Set<Scope> granted = new HashSet<>();
        for (String uri : prefs(context).getStringSet(KEY_GRANTED, new HashSet<>())) {
            granted.add(new Scope(uri));
        }
        GoogleSignInAccount account = GoogleSignInAccount.zab(null, null, ACCOUNT_NAME, null, null, null, null,
                0L, ACCOUNT_NAME, granted);
        return account.requestExtraScopes(extension.getImpliedScopes().toArray(new Scope[0]));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getGrantedScopes().containsAll(extension.getImpliedScopes());
    }

    /** Shows the consent request; its answer comes back to the activity's onActivityResult. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        sRequestActivity = activity;
        sRequestCode = requestCode;
        sRequestExtension = extension;
        Log.d(TAG, "requestPermissions: asking the user for " + extension.getImpliedScopes());
        activity.startActivityForResult(new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"), requestCode);
    }

    /**
     * Host side: the user's answer to the pending permission request. Yes grants the scopes; the
     * answer (RESULT_OK or RESULT_CANCELED) goes to the requesting activity's onActivityResult.
     * Returns false when no request is pending.
     */
    public static boolean answerPermissionRequest(boolean yes) {
        Activity activity = sRequestActivity;
        if (activity == null) {
            return false;
        }
        sRequestActivity = null;
        if (yes) {
            Set<String> granted = new HashSet<>(prefs(activity).getStringSet(KEY_GRANTED, new HashSet<>()));
            for (Scope scope : sRequestExtension.getImpliedScopes()) {
                granted.add(scope.getScopeUri());
            }
            prefs(activity).edit().putStringSet(KEY_GRANTED, granted).commit();
        }
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                    Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, sRequestCode, yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext());
    }

    /** Takes back every scope granted to the app. */
    static void revokeAll(Context context) {
        prefs(context).edit().remove(KEY_GRANTED).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
