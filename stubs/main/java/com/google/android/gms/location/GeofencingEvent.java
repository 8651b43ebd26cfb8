/*
 * Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services location, which
 * needs Play services on the device): reads the transition and the triggering fence ids that the
 * stand-in GeofencingClient put into the intent it sent.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /** Null for a null intent; an intent without geofencing data gives transition -1 and no fences. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int transition = intent.getIntExtra(GeofencingClient.EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(GeofencingClient.EXTRA_REQUEST_IDS);
        List<Geofence> fences = null;
        if (ids != null) {
            fences = new ArrayList<>();
            for (String id : ids) {
                fences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return new GeofencingEvent(transition, fences);
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
