/*
 * Hosts a MapView that shows one pin, forwards the fragment lifecycle to it, and passes camera
 * events on to a host that implements CameraListener. The host calls showLocation, which stores
 * the pin data and requests the map. onMapReady then sets up the map, draws the pin and notifies
 * whichever listener onAttach kept. When the host implements HouseEditCallback instead, the pin
 * can be dragged; dropping it reverse-geocodes the point and reports the Address. The map field
 * stays null until onMapReady, so addMarker, refreshMarker and moveCamera need the map to be ready
 * first.
 */
package com.lordemex.house.area;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lordemex.house.edit.HouseEditCallback;
import com.lordemex.house.geofence.LocationUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.phonegap.lordemex.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleMapsFragment extends Fragment implements
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback {

    public final static String TAG = GoogleMapsFragment.class.getSimpleName();

    private MapView mapView;
    private GoogleMap map;
    /**
     * Location last given to showLocation; getTarget returns it and refreshMarker places the pin
     * there.
     */
    private LatLng target;
    private CameraListener cameraListener;
    private HouseEditCallback editListener;
    private String title;
    private String snippet;

    public interface LocationCallback {
        void onLocationFound(LatLng latLng);
        void onLocationError(String message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.google_maps_fragment, container, false);
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only one listener is kept, so a context implementing both interfaces gets only camera
        // events and no draggable pin.
        if (context instanceof CameraListener) {
            cameraListener = (CameraListener) context;
        } else if (context instanceof HouseEditCallback) {
            editListener = (HouseEditCallback) context;
        }
    }

    public void showLocation(LatLng latLng, String title, String snippet) {
        target = latLng;
        this.title = title;
        this.snippet = snippet;
        // Each call registers this fragment again, so onMapReady runs again on every call, redoing
        // the setup, redrawing the pin and notifying the listener once more.
        mapView.getMapAsync(this);
    }

    // Called once the map is ready
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        setupMap();
        refreshMarker();
        if (cameraListener != null) {
            cameraListener.onMapLoaded();
        }
        if (editListener != null) {
            editListener.onGeofenceReady();
        }
    }

    private void setupMap() {
        // Without location permission this returns before the style, the my-location layer and the
        // camera and drag listeners are set up, so no camera event reaches the host.
        if (!LocationUtils.hasLocationPermission(getContext())) {
            return;
        }

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(mapView.getContext(), R.raw.map_style_json));

            if (!success) {
                timber.log.Timber.d("Style parsing failed.");
            }
        } catch (Resources.NotFoundException ex) {
            timber.log.Timber.d("Can't find style. Error: ", ex);
        }

        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(true);
        map.setMyLocationEnabled(true);
        // The casts choose the listener interface for each setter, because this fragment
        // implements all of them.
        map.setOnCameraMoveStartedListener((GoogleMap.OnCameraMoveStartedListener) this);
        map.setOnCameraMoveListener((GoogleMap.OnCameraMoveListener) this);
        map.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) this);
        map.setOnMarkerDragListener((GoogleMap.OnMarkerDragListener) this);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
    }

    public LatLng getTarget() {
        return target;
    }

    // Marker drag callbacks that need no handling
    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    // Marker dropped: reverse-geocode its new position
    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The drop point is reverse-geocoded into at most one Address; on IOException only a stack
        // trace is printed and the pin keeps its old title.
        LatLng targetLoc = marker.getPosition();

        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        Address address = null;

        try {
            List<Address> addressList =
                    geocoder.getFromLocation(targetLoc.latitude, targetLoc.longitude, 1);
            if (addressList != null && !addressList.isEmpty()) {
                address = addressList.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (editListener != null && address != null) {
            // The title is thoroughfare, a space, then sub-thoroughfare, so "Main St" and "12"
            // give "Main St 12", and a missing thoroughfare leaves " 12".
            String addr = "";
            if (address.getThoroughfare() != null) {
                addr += address.getThoroughfare();
            }
            addr += " ";
            if (address.getSubThoroughfare() != null) {
                addr += address.getSubThoroughfare();
            }
            marker.setTitle(addr);
            marker.setSnippet(address.getPostalCode());
            // An open info window does not pick up a new title on its own, so it is hidden and
            // shown again to redraw it.
            marker.hideInfoWindow();
            marker.showInfoWindow();

            editListener.onAddressFound(address);
        }
    }

    public void refreshMarker() {
        addMarker(target, title, snippet, R.drawable.ic_pin);
    }

    public Marker addMarker(LatLng latLng, String title, String snippet, int icon) {
        // A null location returns null and leaves the map as it is; otherwise clear() first
        // removes every existing marker, so at most one pin is shown.
        if (latLng != null) {
            map.clear();
            MarkerOptions markerOptions = new MarkerOptions();

            if (editListener != null) {
                markerOptions.draggable(true);
            }

            markerOptions.position(latLng);

            if (title != null) {
                markerOptions.title(title);
            }

            if (snippet != null) {
                markerOptions.snippet(snippet);
            }

            // An icon of 0 keeps the default marker image.
            if (icon != 0) {
                markerOptions.icon(BitmapDescriptorFactory.fromResource(icon));
            }

            return map.addMarker(markerOptions);
        }

        return null;
    }

    // Camera started moving
    @Override
    public void onCameraMoveStarted(int reason) {
        if (cameraListener != null) {
            cameraListener.onCameraStarted();
        }
    }

    // Camera is moving
    @Override
    public void onCameraMove() {
        // The position is read from the map on each move, whether or not a listener is set.
        CameraPosition position = map.getCameraPosition();
        if (cameraListener != null) {
            cameraListener.onCameraMoving(
                    position.target, position.zoom);
        }
    }

    // Camera stopped moving
    @Override
    public void onCameraIdle() {
        CameraPosition position = map.getCameraPosition();
        if (cameraListener != null) {
            cameraListener.onCameraIdle(
                    position.target, position.zoom);
        }
    }

    public void moveCamera(LatLng target, float zoom, boolean animate) {
        // Animating sends the camera callbacks while the camera travels; moveCamera jumps straight
        // to the new view.
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        }
    }

    /**
     * Shows the geofence area around center: the camera goes to center at the given zoom (the zoom
     * at which the area spans the map, see GeofenceManager.zoomForRadius), animated when wiggle is
     * set. Call only after the map is ready.
     */
    public void drawGeofence(LatLng center, float zoom, boolean wiggle) {
        if (center != null) {
            moveCamera(center, zoom, wiggle);
        }
    }

    @Override
    public void onResume() {
        // MapView needs each of these lifecycle calls forwarded to it for the map to render and
        // release its resources.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        mapView.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }
}
