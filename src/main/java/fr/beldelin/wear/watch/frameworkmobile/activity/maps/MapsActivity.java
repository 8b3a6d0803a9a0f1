/*
 * Lets the user choose one position on a Google map. The map arrives asynchronously through
 * onMapReady, which stores it, turns on controls and listeners, and places a single draggable
 * marker at the position read from the application preferences. A map click replaces that marker
 * and a finished drag moves it; both pass the new coordinates, narrowed to float, to
 * WatchFaceDataService.saveLocation. mMap stays null until onMapReady runs, so onDestroy checks it
 * before cleaning up.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.maps;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.service.WatchFaceDataService;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {

    private static final String TAG = "MapsActivity";

    /**
     * The one marker shown at a time; onMapClick removes it before adding a replacement, and it is
     * null before onMapReady.
     */
    Marker mCurrLocationMarker;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // getMapAsync later calls onMapReady on this activity; if the layout holds no fragment
        // with this id, the map never loads and no listener is set.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The map may not be ready yet if the activity is closed early
        if (mMap != null) {
            // Clearing drops the marker, and the listeners are detached so the map keeps no
            // reference back to this finished activity.
            mMap.clear();
            mMap.setOnMapClickListener(null);
            mMap.setOnMarkerDragListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        Toast.makeText(getBaseContext(), R.string.gmapsHowTo, Toast.LENGTH_LONG).show();

        mMap = googleMap;

        // setMyLocationEnabled needs fine or coarse location, so the my-location layer is turned
        // on only if at least one is granted; otherwise the refusal is only logged and the rest of
        // the map still works.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.d(TAG, "onMapReady: Location not granted for maps access!");
        } else {
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
        // When no position has been stored, the defaults give 0, 0, so the marker and camera start
        // at latitude 0, longitude 0.
        float lat = prefs.getFloat("WEATHER_POSITION_LAT", 0);
        float lon = prefs.getFloat("WEATHER_POSITION_LON", 0);
        LatLng currentPosition = new LatLng(lat, lon);
        //Place current location marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentPosition);
        markerOptions.title(getResources().getString(R.string.gmapsPosition));
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        markerOptions.draggable(true);
        mCurrLocationMarker = mMap.addMarker(markerOptions);
        // moveCamera jumps without animation and keeps the current zoom level.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentPosition));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mCurrLocationMarker != null) {
            // Removing first keeps exactly one marker; for example, two clicks leave only the
            // second point on the map.
            mCurrLocationMarker.remove();
        }
        Logger.d(TAG, "onMapClick: position updated to " + latLng.toString());

        //Place current location marker
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(getResources().getString(R.string.gmapsPosition));
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        markerOptions.draggable(true);
        mCurrLocationMarker = mMap.addMarker(markerOptions);
        // The doubles are cast to float, so any precision beyond float is lost before saving.
        WatchFaceDataService.saveLocation((float) latLng.latitude, (float) latLng.longitude);
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }
    @Override
    public void onMarkerDragStart(Marker marker) {
    }
    @Override
    public void onMarkerDragEnd(Marker marker) {
        // Only the drag end is acted on; onMarkerDrag and onMarkerDragStart are empty, so
        // intermediate positions are never saved.
        LatLng latLng = marker.getPosition();
        Logger.d(TAG, "onMarkerDragEnd: position updated to " + latLng.toString());
        WatchFaceDataService.saveLocation((float) latLng.latitude, (float) latLng.longitude);
    }

}
