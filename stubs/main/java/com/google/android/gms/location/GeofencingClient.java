/*
 * Stand-in for com.google.android.gms.location.GeofencingClient (Google Play services location, which
 * needs Play services on the device). It keeps the fences the app adds (per application, with the
 * PendingIntent each was added with) and watches the device location (the platform's GPS and network
 * providers, from the first fence the app adds): when the device comes inside or goes outside a fence,
 * and at the first location a fence sees (its request's initial trigger), it sends that fence's
 * PendingIntent with the transition filled in, as Play services does. GeofencingEvent.fromIntent reads
 * it back. Adding fails without ACCESS_FINE_LOCATION, as the real client does.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofencingClient {

    /** GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION */
    private static final int INSUFFICIENT_LOCATION_PERMISSION = 1004;

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.standin.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.standin.REQUEST_IDS";

    /** One added fence, the intent it reports to, and whether the device was last inside it. */
    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside;

        Registration(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    /** Fences per application (a new application, e.g. in the next test, starts with none). */
    private static final Map<Context, List<Registration>> REGISTRY = new WeakHashMap<>();
    /** The location listener per application, registered with its LocationManager. */
    private static final Map<Context, LocationListener> WATCHERS = new WeakHashMap<>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new ApiException(new Status(INSUFFICIENT_LOCATION_PERMISSION)));
        }
        List<Registration> added = new ArrayList<>();
        synchronized (REGISTRY) {
            List<Registration> fences = fences(context);
            // There is no limit here, while Play services fails the task with
            // GEOFENCE_TOO_MANY_GEOFENCES past 100 active fences per app.
            for (Geofence geofence : request.getGeofences()) {
                // A fence added under a request id already in use replaces the old one.
                for (Iterator<Registration> it = fences.iterator(); it.hasNext(); ) {
                    Registration r = it.next();
                    if (r.geofence.getRequestId() != null && r.geofence.getRequestId().equals(geofence.getRequestId())) {
                        it.remove();
                    }
                }
                Registration registration = new Registration(geofence, pendingIntent, request.getInitialTrigger());
                fences.add(registration);
                added.add(registration);
            }
        }
        watchLocation(context);
        Location location = LocationServices.lastLocation(context);
        if (location != null) {
            mainHandler.post(() -> initialTrigger(added, location));
        }
        // The Task is already complete when returned; in Play services it completes later, once
        // the service has registered the fences.
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (REGISTRY) {
            fences(context).removeIf(r -> r.pendingIntent.equals(pendingIntent));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (REGISTRY) {
            fences(context).removeIf(r -> requestIds.contains(r.geofence.getRequestId()));
        }
        return Tasks.forResult(null);
    }

    /** The fences now registered for this application (what Play services would be watching). */
    public static List<Geofence> getRegisteredGeofences(Context context) {
        // Play services' GeofencingClient has no such method and gives no way to list the
        // registered fences.
        List<Geofence> result = new ArrayList<>();
        synchronized (REGISTRY) {
            for (Registration r : fences(appContext(context))) {
                result.add(r.geofence);
            }
        }
        return result;
    }

    private static void watchLocation(Context app) {
        synchronized (REGISTRY) {
            if (WATCHERS.containsKey(app)) {
                return;
            }
            LocationListener listener = location -> onLocationChanged(app, location);
            WATCHERS.put(app, listener);
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            }
        }
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static List<Registration> fences(Context appContext) {
        List<Registration> fences = REGISTRY.get(appContext);
        if (fences == null) {
            fences = new ArrayList<>();
            REGISTRY.put(appContext, fences);
        }
        return fences;
    }

    /** The first location a fence sees: its request's initial trigger decides what is sent. */
    private static void firstFix(Map<PendingIntent, Map<Integer, List<Registration>>> toSend, Registration r, boolean inside) {
        r.inside = inside;
        // Only ENTER and EXIT are ever sent in this stub; INITIAL_TRIGGER_DWELL is ignored,
        // whereas Play services honours it and sends DWELL after a fence's loitering delay.
        if (inside && (r.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
            collect(toSend, r, Geofence.GEOFENCE_TRANSITION_ENTER);
        } else if (!inside && (r.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
            collect(toSend, r, Geofence.GEOFENCE_TRANSITION_EXIT);
        }
    }

    private void initialTrigger(List<Registration> added, Location location) {
        Map<PendingIntent, Map<Integer, List<Registration>>> toSend = new LinkedHashMap<>();
        synchronized (REGISTRY) {
            for (Registration r : added) {
                if (!fences(context).contains(r) || expired(r) || r.inside != null) {
                    continue;
                }
                firstFix(toSend, r, isInside(r.geofence, location));
            }
        }
        send(context, toSend);
    }

    /**
     * Called when the device location changes: sends ENTER/EXIT for every fence crossed (and the
     * initial trigger of a fence that had no location yet).
     */
    static void onLocationChanged(Context context, Location location) {
        Context app = appContext(context);
        Map<PendingIntent, Map<Integer, List<Registration>>> toSend = new LinkedHashMap<>();
        synchronized (REGISTRY) {
            for (Iterator<Registration> it = fences(app).iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (expired(r)) {
                    it.remove();
                    continue;
                }
                boolean inside = isInside(r.geofence, location);
                Boolean before = r.inside;
                if (before == null) {
                    firstFix(toSend, r, inside);
                    continue;
                }
                r.inside = inside;
                if (before == inside) {
                    continue;
                }
                collect(toSend, r, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
            }
        }
        send(app, toSend);
    }

    private static boolean expired(Registration r) {
        long end = r.geofence.getExpirationTime();
        return end != Geofence.NEVER_EXPIRE && SystemClock.elapsedRealtime() > end;
    }

    private static boolean isInside(Geofence geofence, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(),
                location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= geofence.getRadius();
    }

    private static void collect(Map<PendingIntent, Map<Integer, List<Registration>>> toSend, Registration r, int transition) {
        if ((r.geofence.getTransitionTypes() & transition) == 0) {
            return;
        }
        Map<Integer, List<Registration>> byTransition = toSend.get(r.pendingIntent);
        if (byTransition == null) {
            byTransition = new LinkedHashMap<>();
            toSend.put(r.pendingIntent, byTransition);
        }
        List<Registration> list = byTransition.get(transition);
        if (list == null) {
            list = new ArrayList<>();
            byTransition.put(transition, list);
        }
        list.add(r);
    }

    private static void send(Context context, Map<PendingIntent, Map<Integer, List<Registration>>> toSend) {
        for (Map.Entry<PendingIntent, Map<Integer, List<Registration>>> entry : toSend.entrySet()) {
            for (Map.Entry<Integer, List<Registration>> transition : entry.getValue().entrySet()) {
                String[] ids = new String[transition.getValue().size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = transition.getValue().get(i).geofence.getRequestId();
                }
                Intent fillIn = new Intent();
                fillIn.putExtra(EXTRA_TRANSITION, transition.getKey().intValue());
                fillIn.putExtra(EXTRA_REQUEST_IDS, ids);
                try {
                    entry.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    synchronized (REGISTRY) {
                        fences(appContext(context)).removeIf(r -> r.pendingIntent.equals(entry.getKey()));
                    }
                }
            }
        }
    }
}
