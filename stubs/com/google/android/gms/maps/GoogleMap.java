/*
 * Stand-in for the Maps SDK (play-services-maps), GoogleMap. The map keeps its markers and camera
 * target; a host clicks at a position with click and drags a marker with
 * dragMarker, which call the app's listeners as a user's touch would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with markers, a camera and touch listeners.
 */
public class GoogleMap {

    /** Told of a click on the map. */
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** Told of a marker drag. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget = new LatLng(0, 0);
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;

    GoogleMap() {
    }

    /** Nothing draws the map here, so there is no my-location layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.getTarget();
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
    }

    /** Host side: the markers on the map. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** Host side: where the camera looks. */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    /** Host side: a click on the map at that position. */
    public void click(LatLng latLng) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    /** Host side: a drag of a draggable marker on the map to that position. */
    public void dragMarker(Marker marker, LatLng to) {
        if (!marker.isDraggable() || !mMarkers.contains(marker)) {
            return;
        }
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDrag(marker);
            mOnMarkerDragListener.onMarkerDragEnd(marker);
        }
    }
}
