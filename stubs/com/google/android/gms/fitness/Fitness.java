/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness), Fitness.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Entry point of the Fit clients.
 */
public class Fitness {

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context.getApplicationContext(), account);
    }
}
