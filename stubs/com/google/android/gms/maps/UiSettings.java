/*
 * Stand-in for the Maps SDK (play-services-maps), UiSettings.
 */
package com.google.android.gms.maps;

/**
 * The map's controls that are shown.
 */
public final class UiSettings {

    private boolean mZoomControlsEnabled;
    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mMapToolbarEnabled;
    }
}
