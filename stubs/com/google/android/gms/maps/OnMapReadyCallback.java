/*
 * Stand-in for the Maps SDK (play-services-maps), OnMapReadyCallback.
 */
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
