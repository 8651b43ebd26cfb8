/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services location,
 * which needs Play services on the device): the last known device location.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    /** Throws IllegalStateException when the client is not connected, as the real API does. */
    Location getLastLocation(GoogleApiClient client);
}
