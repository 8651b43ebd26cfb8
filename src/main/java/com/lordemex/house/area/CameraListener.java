/*
 * Callbacks a host receives about the map finishing loading and the camera starting, moving and
 * coming to rest.
 */
package com.lordemex.house.area;

import com.google.android.gms.maps.model.LatLng;

public interface CameraListener {

    void onMapLoaded();
    void onCameraStarted();
    void onCameraMoving(LatLng target, float zoom);
    void onCameraIdle(LatLng target, float zoom);
}
