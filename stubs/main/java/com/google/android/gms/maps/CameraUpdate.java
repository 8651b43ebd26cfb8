/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, not served here): the camera
 * target and zoom a move goes to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
