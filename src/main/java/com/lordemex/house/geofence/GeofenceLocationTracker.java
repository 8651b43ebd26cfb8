/*
 * Wraps a Google Play services API client to fetch the device's last known fused location and pass
 * it to a single callback. A caller builds the tracker, calls connect, sets a callback and then
 * calls tryLocationUpdate. If the client is not connected yet, or no callback is set, the request
 * is remembered in locationPending and served from onConnected instead. Each location lookup also
 * schedules a one-shot network-provider request five seconds later, whose results are only written
 * to the logs.
 */
package com.lordemex.house.geofence;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lordemex.api.QueryPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import logging.core.AppLogger;

public class GeofenceLocationTracker {
    public interface LocationCallback {
        void locationUpdated(Location location);
    }

    Context context;
    private LocationCallback callback;
    private GoogleApiClient googleApiClient;

    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            QueryPreferences.addGeofenceLog(context, "Google API connected");
            Location location = getLastLocation();
            if (location != null) {
                // A location is delivered here only when tryLocationUpdate was called earlier and
                // could not answer. Clearing the flag first means one request is delivered at most
                // once.
                if (callback != null && locationPending) {
                    locationPending = false;
                    callback.locationUpdated(location);
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            QueryPreferences.addGeofenceLog(context, "Google API connection suspended");
        }
    };

    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            QueryPreferences.addGeofenceLog(context, "Google API connection failed");
            connectionResult.getErrorCode();
        }
    };

    /**
     * Set by tryLocationUpdate when it cannot answer at once and cleared when onConnected
     * delivers. Volatile so that a write from a caller's thread is seen by the connection
     * callback.
     */
    private volatile boolean locationPending = false;

    /**
     * The client is built here but not connected, so connect must be called before any location
     * can be returned.
     */
    public GeofenceLocationTracker(Context context) {
        this.context = context;
        buildGoogleApiClient();
    }

    synchronized private void buildGoogleApiClient() {
        this.googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns null when permission is missing or the client is not connected. Otherwise it returns
     * whatever the fused provider has cached, which can also be null.
     */
    private Location getLastLocation() {
        if (!LocationUtils.hasLocationPermission(context)) {
            return null;
        }

        // This runs before the connection check, so even a lookup that returns null queues the
        // network request.
        scheduleNetworkFallback();

        if (googleApiClient.isConnected() && LocationUtils.hasLocationPermission(context)) {
            return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        return null;
    }

    private void scheduleNetworkFallback() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. After 5000 ms, requestNetworkLocation runs on that same thread.
        new Handler().postDelayed(() -> requestNetworkLocation(), 5000);
    }

    private void requestNetworkLocation() {
        AppLogger.log("Force network location request");
        QueryPreferences.addGeofenceLog(context, "Force network location request");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // A one-shot request delivered on the main looper. The listener only logs what it receives
        // and never passes the location to the callback.
        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        QueryPreferences.addGeofenceLog(context, "onLocationChanged: " + location.getLatitude() + " " + location.getLongitude());
                        AppLogger.log("onLocationChanged: " + location.getLatitude() + " " + location.getLongitude());
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        QueryPreferences.addGeofenceLog(context, "onStatusChanged: " + provider + " " + status);
                        AppLogger.log("onStatusChanged: " + provider + " " + status);
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        QueryPreferences.addGeofenceLog(context, "onProviderEnabled: " + provider);
                        AppLogger.log("onProviderEnabled: " + provider);
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        QueryPreferences.addGeofenceLog(context, "onProviderDisabled: " + provider);
                        AppLogger.log("onProviderDisabled: " + provider);
                    }
                },
                Looper.getMainLooper());
    }

    /**
     * Returns true only when a location was handed to the callback right away. Example: called
     * before the client connects, it sets locationPending and returns false, and the later
     * onConnected delivers the location. If the client is connected but has no last location, it
     * returns false without setting the flag, so nothing is delivered later.
     */
    public boolean tryLocationUpdate() {
        if (googleApiClient.isConnected() && callback!= null) {
            Location location = getLastLocation();
            if (location != null) {
                callback.locationUpdated(location);
                return true;
            }
        }
        else {
            locationPending = true;
        }
        return false;
    }

    public void connect() {
        if (!googleApiClient.isConnected()  || !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }
    }

    /**
     * Only disconnects a client that is connected or connecting; connect can reconnect the same
     * client later.
     */
    public void disconnect() {
        if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
            googleApiClient.disconnect();
        }
    }
}
