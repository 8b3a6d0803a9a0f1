/*
 * Stand-in for the Maps SDK (play-services-maps), CameraUpdate.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A move of the camera to a target.
 */
public final class CameraUpdate {

    private final LatLng mTarget;

    CameraUpdate(LatLng target) {
        mTarget = target;
    }

    LatLng getTarget() {
        return mTarget;
    }
}
