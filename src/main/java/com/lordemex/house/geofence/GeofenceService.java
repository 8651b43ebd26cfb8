/*
 * Runs as a long-lived service that keeps the home geofence registered and watches whether
 * location providers are on. Each start command re-registers a provider-change receiver, re-adds
 * the geofence from the stored target and zoom, and rebuilds the location tracker. On Android O
 * and later it also promotes itself to the foreground. Once the geofence is added, the tracker is
 * asked for a location, which is only logged. When GPS turns off, the resident's location is
 * reported as unknown and the tracker is disconnected; when GPS comes back, the tracker reconnects
 * and the geofence is re-added.
 */
package com.lordemex.house.geofence;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;

import com.lordemex.LordemexApplication;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.residents.Resident;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phonegap.lordemex.R;

import logging.core.AppLogger;

public class GeofenceService extends Service {

    private FirebaseAnalytics analytics;
    private GeofenceLocationTracker locationTracker;
    private GpsStateReceiver gpsStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This can run more than once for one instance, so each step first tears down or replaces what
     * an earlier call created. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QueryPreferences.addGeofenceLog(this, "Starting Geofence Foreground Service");

        initAnalytics();

        registerProviderReceiver();
        registerGeofence();

        startLocationTracking();

        // Notification.Builder with a channel id requires API 26. On older versions the service
        // runs without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        return START_STICKY;
    }

    private void initAnalytics() {
        this.analytics = FirebaseAnalytics.getInstance(this);
    }

    private void registerProviderReceiver() {
        // Drops the receiver from an earlier start so only one stays registered. Registration uses
        // the application context, so unregistering must use it too.
        unregisterProviderReceiver();
        gpsStateReceiver = new GpsStateReceiver(new GpsStateReceiver.GpsStateListener() {
            @Override
            public void onGpsEnabled() {
                // Reconnects the existing tracker, removes the GPS-off notice and re-adds the
                // geofence, whose success callback then asks for a fresh location.
                setLocationUpdatesEnabled(true);
                LocationUtils.cancelGpsNotification(getApplicationContext());
                registerGeofence();
            }

            @Override
            public void onGpsDisabled() {
                // Tells the server the resident's whereabouts are unknown while GPS is off; the
                // outcome of that request is ignored.
                LocationUtils.showGpsNotification(getApplicationContext());
                updateResidentLocationUnknown();
                setLocationUpdatesEnabled(false);
            }
        });

        // PROVIDERS_CHANGED_ACTION is the system broadcast sent when a location provider is
        // enabled or disabled.
        getApplicationContext().registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void unregisterProviderReceiver() {
        if (gpsStateReceiver != null) {
            getApplicationContext().unregisterReceiver(gpsStateReceiver);
            gpsStateReceiver = null;
        }
    }

    private void updateResidentLocationUnknown() {
        LordemexRestClient restClient = LordemexRestClient.getClient(getApplicationContext());
        // All three listener methods are empty, so the outcome of this update is neither logged
        // nor retried.
        restClient.updateResidentLocation(getApplicationContext(), Resident.State.UNKNOWN, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {

            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    private void registerGeofence() {
        QueryPreferences.addGeofenceLog(this, "Registering created geofence ...");

        GeofenceManager geofenceManager = new GeofenceManager(getApplicationContext());
        // On success, tryLocationUpdate either logs a location now or leaves the request pending
        // until the tracker connects. On failure, only an analytics event and a log entry are
        // written.
        geofenceManager.addGeofence(QueryPreferences.getStoredGeofenceTarget(getApplicationContext()), QueryPreferences.getStoredGeofenceZoom(getApplicationContext()), new GeofenceManager.GeofenceCallback() {
            @Override
            public void onSuccess() {
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Successfully registered geofence");

                // true means a location was logged immediately; false means it was deferred or
                // unavailable.
                boolean didSetLocation = locationTracker.tryLocationUpdate();
                AppLogger.log("Refresh Location status: " + didSetLocation);
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Refresh Location status: " + didSetLocation);
            }

            @Override
            public void onFailure() {
                logAnalyticsEvent("failedToAddGeofence");
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Failed to register geofence");
            }
        });
    }

    private void startLocationTracking() {
        // Disconnects the tracker from an earlier start before it is replaced, so the old client
        // does not stay connected.
        setLocationUpdatesEnabled(false);
        locationTracker = new GeofenceLocationTracker(getApplicationContext());
        locationTracker.connect();
        // The callback is set after connect. If onConnected runs first, it skips delivery while
        // the callback is null, and any pending request stays for later.
        locationTracker.setCallback(location -> logLocationUpdate(location));
    }

    private void logLocationUpdate(Location location) {
        AppLogger.log("Location Provider callback: " + location.getLatitude() + ", " + location.getLongitude());
        AppLogger.log("Location accuracy: " + location.getAccuracy() + " meters");
        AppLogger.log("Location speed: " + location.getSpeed() + " meters/s");
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Location Provider callback: " + location.getLatitude() + ", " + location.getLongitude());
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Location accuracy: " + location.getAccuracy() + " meters");
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Location speed: " + location.getSpeed() + " meters/s");
    }



    private void startForegroundNotification() {
        // startForeground needs a non-zero id. This one differs from the id 1 that
        // GeofenceTransitionService uses for its alerts.
        final int foregroundServiceNotificationId = 2;

        QueryPreferences.addGeofenceLog(this, "Creating foreground service notification");

        // Tapping the notification opens LoginActivity. Request code 2 with FLAG_UPDATE_CURRENT
        // reuses and refreshes one PendingIntent across starts.
        PendingIntent alarmPendingIntent = PendingIntent.getActivity(this, 2,
                new Intent(this, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        // Both resource strings are format patterns that take the app name as their only argument.
        String title = String.format(getString(R.string.geofence_service_title), getString(com.pedro.vlc.R.string.app_name));
        String message = String.format(getString(R.string.geofence_service_message), getString(com.pedro.vlc.R.string.app_name));

        // On API 26 and later, the channel's importance decides how this shows, so the priority
        // set here has no effect there.
        Notification notification = new Notification.Builder(this, LordemexApplication.serviceChannelId)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(Notification.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_logo_vector_24)
                .setContentIntent(alarmPendingIntent)
                .build();

        QueryPreferences.addGeofenceLog(this, "Displaying foreground service notification");

        startForeground(foregroundServiceNotificationId, notification);
    }

    /**
     * analytics is assigned in onStartCommand, so this works only after the first start.
     */
    public void logAnalyticsEvent(String event) {
        analytics.logEvent(event, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the tracker and removes the receiver so that neither outlives the service.
        setLocationUpdatesEnabled(false);
        unregisterProviderReceiver();
        QueryPreferences.addGeofenceLog(this, "Stopping Geofence Foreground Service");
    }

    /**
     * Does nothing before startLocationTracking has created a tracker, for example when a provider
     * broadcast arrives first.
     */
    private void setLocationUpdatesEnabled(boolean enabled) {
        if (locationTracker != null) {
            if (enabled) {
                locationTracker.connect();
            } else {
                locationTracker.disconnect();
            }
        }
    }
}
