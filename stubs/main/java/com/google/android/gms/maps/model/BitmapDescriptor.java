/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK, not served here):
 * names the drawable resource a marker is drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Only this stub has getResourceId; the real descriptor exposes nothing of what it holds.
     */
    public int getResourceId() {
        return resourceId;
    }
}
