/*
 * Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services location, which
 * needs Play services on the device): reads the transition, the triggering fence ids and location that
 * the stand-in GeofencingClient put into the intent it sent.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /** Null for a null intent; an intent without geofencing data gives transition -1 and no fences. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int error = intent.getIntExtra(GeofencingClient.EXTRA_ERROR, -1);
        int transition = intent.getIntExtra(GeofencingClient.EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(GeofencingClient.EXTRA_REQUEST_IDS);
        List<Geofence> fences = null;
        if (ids != null) {
            fences = new ArrayList<>();
            for (String id : ids) {
                fences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        Location location = intent.getParcelableExtra(GeofencingClient.EXTRA_LOCATION);
        return new GeofencingEvent(error, transition, fences, location);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}
