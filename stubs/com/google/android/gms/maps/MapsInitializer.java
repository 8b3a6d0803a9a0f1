/*
 * Stand-in for the Maps SDK (com.google.android.gms:play-services-maps), MapsInitializer.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Sets up the maps SDK with a renderer and tells the callback which one is used.
 */
public final class MapsInitializer {

    /** Map renderers. */
    public enum Renderer {
        LEGACY,
        LATEST
    }

    private static Renderer sRenderer;

    private MapsInitializer() {
    }

    /** Uses the preferred renderer (LATEST when none is named) and tells the callback on the main thread. */
    public static synchronized int initialize(Context context, Renderer preferredRenderer,
                                              final OnMapsSdkInitializedCallback callback) {
        if (sRenderer == null) {
            sRenderer = preferredRenderer != null ? preferredRenderer : Renderer.LATEST;
        }
        final Renderer renderer = sRenderer;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
        }
        return ConnectionResult.SUCCESS;
    }
}
