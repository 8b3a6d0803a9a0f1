/*
 * Stand-in for the Maps SDK (play-services-maps), OnMapsSdkInitializedCallback.
 */
package com.google.android.gms.maps;

/**
 * Told which renderer the maps SDK uses.
 */
public interface OnMapsSdkInitializedCallback {

    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
