/*
 * Stand-in for the Maps SDK (play-services-maps), model.Marker.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map.
 */
public final class Marker {

    private final List<Marker> mMapMarkers;
    private final boolean mDraggable;
    private LatLng mPosition;

    /** A marker made from the options, on the map whose marker list is given. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mDraggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    /** Takes the marker off its map. */
    public void remove() {
        mMapMarkers.remove(this);
    }
}
