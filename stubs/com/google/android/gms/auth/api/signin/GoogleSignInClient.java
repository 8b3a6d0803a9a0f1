/*
 * Stand-in for Google Sign-In (play-services-auth), GoogleSignInClient.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Client of the signed-in account.
 */
public class GoogleSignInClient {

    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    /** Takes back the scopes granted to the app. */
    public Task<Void> revokeAccess() {
        GoogleSignIn.revokeAll(mContext);
        return Tasks.forResult(null);
    }
}
