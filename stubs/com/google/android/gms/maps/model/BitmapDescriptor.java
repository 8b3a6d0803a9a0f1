/*
 * Stand-in for the Maps SDK (play-services-maps), model.BitmapDescriptor.
 */
package com.google.android.gms.maps.model;

/**
 * A marker image: the default marker in a hue.
 */
public final class BitmapDescriptor {

    private final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
