/*
 * Registers one circular geofence around a map target with Play services and converts between map
 * zoom and radius. addGeofence first removes what was registered under the cached broadcast
 * PendingIntent. From that task's success listener it builds and adds a geofence whose radius
 * comes from getRadiusText. Only once the add succeeds are target, zoom and an enabled flag
 * written to QueryPreferences and onSuccess called. Each step appends a line to the geofence log
 * in QueryPreferences, and removeGeofence uses the same PendingIntent and also stops
 * GeofenceService.
 */
package com.lordemex.house.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lordemex.AppUtils;
import com.lordemex.api.QueryPreferences;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.phonegap.lordemex.R;

import logging.core.AppLogger;

public class GeofenceManager {

    private final Context context;
    private GeofencingClient geofencingClient;
    /**
     * Created lazily by getGeofencePendingIntent and then reused, so removals and additions made
     * through this instance refer to the same PendingIntent.
     */
    private PendingIntent geofencePendingIntent;

    public interface GeofenceCallback {
        void onSuccess();

        void onFailure();
    }

    public GeofenceManager(Context c) {
        context = c;
        geofencingClient = LocationServices.getGeofencingClient(c);
    }

    /**
     * Without location permission this returns at once and neither onSuccess nor onFailure runs.
     * Otherwise the work is two chained asynchronous tasks: the add is only started from the
     * removal's success listener, so it does not run while the removal is pending or after it has
     * failed.
     */
    public void addGeofence(LatLng latLng, float zoom, GeofenceCallback callback) {

        if (!LocationUtils.hasLocationPermission(context)) {
            return;
        }

        geofencingClient.removeGeofences(getGeofencePendingIntent())
                .addOnSuccessListener((Void aVoid) -> onPreviousGeofencesRemoved(latLng, zoom, callback, aVoid))
                .addOnFailureListener((Exception e) -> onRemoveGeofenceFailed(callback, e));
    }


    private void onPreviousGeofencesRemoved(LatLng latLng, float zoom, GeofenceCallback callback, Void aVoid) {
        AppLogger.log("Previous geofences removed successfully");
        AppLogger.log("Trying to register new geofence ...");

        QueryPreferences.addGeofenceLog(context, "Previous geofences removed successfully");
        QueryPreferences.addGeofenceLog(context, "Trying to register new geofence ...");

        // The radius is recomputed here from latLng and zoom, so it depends on the current screen
        // width rather than on a stored value.
        geofencingClient.addGeofences(buildGeofencingRequest(buildGeofence(latLng, zoom)),
                getGeofencePendingIntent())
                .addOnSuccessListener((Void a) -> onGeofenceRegistered(latLng, zoom, callback, a))
                .addOnFailureListener((Exception e) -> onGeofenceRegistrationFailed(callback, e));
    }

    private void onGeofenceRegistered(LatLng latLng, float zoom, GeofenceCallback callback, Void a) {
        AppLogger.log("Geofence successfully registered");

        QueryPreferences.addGeofenceLog(context, "Geofence successfully registered");

        // Preferences are written only after Play services accepts the geofence, so a failed
        // registration leaves the stored target, zoom and enabled flag untouched.
        QueryPreferences.setGeofenceTarget(context, latLng);
        QueryPreferences.setGeofenceZoom(context, zoom);
        QueryPreferences.setGeofenceEnabled(context, true);

        callback.onSuccess();
    }

    private void onGeofenceRegistrationFailed(GeofenceCallback callback, Exception e) {
        AppLogger.log("Geofence failed to be registered " + e.getLocalizedMessage());

        QueryPreferences.addGeofenceLog(context, "Geofence failed to register: " + e.getLocalizedMessage());
        QueryPreferences.addGeofenceLog(context, "Message: " + e.getMessage());

        callback.onFailure();
    }

    /**
     * When removal fails, the new geofence is never attempted and only onFailure is reported.
     */
    private void onRemoveGeofenceFailed(GeofenceCallback callback, Exception e) {

        QueryPreferences.addGeofenceLog(context, "Failed to remove previous Geofence");

        callback.onFailure();
    }

    /**
     * The removal task's result is not observed, and the stored geofence preferences are left
     * unchanged.
     */
    public void removeGeofence() {
        geofencingClient.removeGeofences(getGeofencePendingIntent());

        Intent i = new Intent(context, GeofenceService.class);
        context.stopService(i);
    }

    private Geofence buildGeofence(LatLng latLng, float zoom) {

        try {

            // getRadiusText returns a string, so it is parsed back to an int for
            // setCircularRegion, which takes metres.
            int radius = Integer.parseInt(getRadiusText(latLng, zoom));

            AppLogger.log("Create circular geofence with lat: " + latLng.latitude + ", lng: " + latLng.longitude + ", radius: " + radius + "");
            QueryPreferences.addGeofenceLog(context, "Create circular geofence with lat: " + latLng.latitude + ", lng: " + latLng.longitude + ", radius: " + radius + "");

            // The fixed request id names the same geofence on every registration. Transition types
            // 3 combines GEOFENCE_TRANSITION_ENTER (1) and GEOFENCE_TRANSITION_EXIT (2),
            // responsiveness 0 asks for alerts without extra delay, and the fence never expires.
            return new Geofence.Builder()
                    .setRequestId("house_area_new_geofence")
                    .setCircularRegion(latLng.latitude, latLng.longitude, radius)
                    .setNotificationResponsiveness(0)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(3)
                    .build();
        } catch (Exception e) {
            return new Geofence.Builder().build();
        }
    }

    private GeofencingRequest buildGeofencingRequest(Geofence geofence) {

        QueryPreferences.addGeofenceLog(context, "Created new GeofencingRequest");

        // With both initial triggers, the receiver gets an alert right after registration for
        // whether the device is already inside or already outside the fence.
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT)
                .addGeofence(geofence)
                .build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.

        if (geofencePendingIntent != null) {
            QueryPreferences.addGeofenceLog(context, "Returning previously created PendingIntent");
            return geofencePendingIntent;
        }

        // The broadcast goes to StartJobIntentServiceReceiver with request code 0 and
        // FLAG_UPDATE_CURRENT.
        QueryPreferences.addGeofenceLog(context, "Creating new PendingIntent");
        Intent intent = new Intent(context, StartJobIntentServiceReceiver.class);
        geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return geofencePendingIntent;
    }

    /**
     * Derives a radius that fits the visible map width. The width is the screen width minus twice
     * margin_large, and 156543.03392 is the Web Mercator metres per pixel at zoom 0 on the
     * equator, scaled by cos(latitude) and halved per zoom level. For example, at latitude 0 and
     * zoom 15 that is 156543.03392 / 32768 ≈ 4.78. Half the width times that value then goes
     * through AppUtils.pxToDp. A null target yields "0".
     */
    public String getRadiusText(LatLng target, float zoom) {
        if (target != null) {
            float width = (float) AppUtils.getScreenWidth(context) - (int) (context.getResources().getDimension(R.dimen.margin_large) * 2);
            // Meters per pixel at this latitude and zoom level
            double distancePerPixel = 156543.03392 * Math.cos(target.latitude * Math.PI / 180d) / Math.pow(2, zoom);

            int radius = AppUtils.pxToDp(context, (int) (width * distancePerPixel / 2));

            // Integer division rounds down to a multiple of five, e.g. 237 / 5 * 5 = 235.
            return String.valueOf(radius / 5 * 5);
        }
        return "0";
    }

    /**
     * Runs the radius formula backwards. The radius divided by the dp width, times 2, gives metres
     * per pixel, and the equator constant times cos(latitude) divided by that gives the 2^zoom
     * scale. That scale is truncated to int and passed to AppUtils.logBase with base 2. A null
     * center gives zoom 18.
     */
    public float zoomForRadius(int radius, LatLng center) {
        if (center != null) {
            float width = (float) AppUtils.getScreenWidth(context) - (int) (context.getResources().getDimension(R.dimen.margin_large) * 2);



            float distancePerPixel = ((float) radius / AppUtils.pxToDp(context, (int) width)) * 2f;
            double zoom = 156543.03392 * Math.cos(center.latitude * Math.PI / 180d) / distancePerPixel;

            return (float) AppUtils.logBase(2, (int) zoom);
        }
        return 18.0f;
    }

    public float zoomForDefaultRadius(LatLng center) {
        // The default radius of 500 uses the same units as the radius produced by getRadiusText.
        return zoomForRadius(500, center);
    }

}
