/*
 * Stand-in for the Maps SDK (play-services-maps), model.MarkerOptions.
 */
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like and where it stands.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private boolean mDraggable;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /** Nothing draws the map here, so no title is shown. */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public boolean isDraggable() {
        return mDraggable;
    }
}
