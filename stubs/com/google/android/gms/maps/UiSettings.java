/*
 * Stand-in for the Maps SDK (play-services-maps), UiSettings.
 */
package com.google.android.gms.maps;

/**
 * The map's controls. Nothing draws the map here, so there are no controls to show or hide.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
