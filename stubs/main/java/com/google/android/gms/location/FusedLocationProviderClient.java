/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
 * location, which needs Play services on the device). The device location it knows is the one given
 * in mock mode (setMockMode(true) + setMockLocation, as with the real client), else the last location
 * the platform LocationManager knows. A new mock location is also handed to the stand-in
 * GeofencingClient, which sends the fence transitions it causes.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderClient {

    private static final class State {
        boolean mockMode;
        Location mockLocation;
    }

    private static final Map<Context, State> STATES = new WeakHashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = appContext(context);
    }

    public Task<Void> setMockMode(boolean isMockMode) {
        synchronized (STATES) {
            State state = state(context);
            state.mockMode = isMockMode;
            if (!isMockMode) {
                state.mockLocation = null;
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setMockLocation(Location location) {
        synchronized (STATES) {
            State state = state(context);
            if (!state.mockMode) {
                return Tasks.forException(new IllegalStateException("Mock mode is not enabled"));
            }
            state.mockLocation = new Location(location);
        }
        GeofencingClient.onLocationChanged(context, location);
        return Tasks.forResult(null);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(currentLocation(context));
    }

    /** The location the stand-in knows, or null (also null without location permission). */
    static Location currentLocation(Context context) {
        Context app = appContext(context);
        if (app.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && app.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        synchronized (STATES) {
            State state = STATES.get(app);
            if (state != null && state.mockMode) {
                return state.mockLocation == null ? null : new Location(state.mockLocation);
            }
        }
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // provider unknown or not allowed: no location from it
            }
        }
        return best;
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static State state(Context app) {
        State state = STATES.get(app);
        if (state == null) {
            state = new State();
            STATES.put(app, state);
        }
        return state;
    }
}
