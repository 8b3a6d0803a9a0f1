/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), MobileAds.
 * There is no ad network here: the SDK initializes with no mediation adapters.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Initializes the ads SDK.
 */
public class MobileAds {

    private MobileAds() {
    }

    /** Tells the listener on the main thread the state of the SDK's own adapter. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, AdapterStatus> statusMap = new HashMap<>();
            statusMap.put(MobileAds.class.getName(), new AdapterStatus(
                    "No ad network in this process", (int) (SystemClock.elapsedRealtime() - start)));
            listener.onInitializationComplete(new InitializationStatus(statusMap));
        });
    }
}
