/*
 * Handles geofence transition intents as queued background work. onHandleWork parses the intent
 * into a GeofencingEvent, acts only on enter and exit, then logs the id of every triggering
 * geofence. On enter, it reports the resident as at home; once the server accepts, it fetches the
 * alarm status and, if the alarm is on, shows a notification that opens the PIN screen. On exit,
 * it sets a left-geofence preference flag and reports the resident as not at home. The flag is
 * cleared ten seconds after success, or at once on failure. REST calls are posted to the main
 * looper, and every alert uses one notification id.
 */
package com.lordemex.house.geofence;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.lordemex.LordemexApplication;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.dto.alarm.AlarmStatusInformation;
import com.lordemex.pincode.screens.PinEnterActivity;
import com.lordemex.residents.Resident;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phonegap.lordemex.R;

import java.util.List;

import logging.core.AppLogger;

public class GeofenceTransitionService extends JobIntentService {
    /**
     * enqueueWork needs the same job id for every enqueue of this class; 42 identifies this
     * service's queue.
     */
    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, GeofenceTransitionService.class, 42, intent);
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Fetched again on each onHandleWork and used afterwards by the REST calls posted to the main
     * thread.
     */
    public LordemexRestClient restClient;

    @Override
    protected void onHandleWork(Intent intent) {
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Geofence IntentService callback fired");

        restClient = LordemexRestClient.getClient(getApplicationContext());
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        restClient = LordemexRestClient.getClient(getApplicationContext());

        GeofencingEvent geoFenceEvent = GeofencingEvent.fromIntent(intent);
        // fromIntent returns null for an intent without geofencing data, and then only the opening
        // log line is written.
        if (geoFenceEvent == null) {
            return;
        }

        int geofenceTransition = geoFenceEvent.getGeofenceTransition();

        // Other transition types, such as dwell, cause no update, but their triggering ids are
        // still logged below.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            handleTransition(geofenceTransition);
        }

        logTriggeredGeofences(geoFenceEvent);
    }

    private void logTriggeredGeofences(GeofencingEvent geoFenceEvent) {
        // This list is null when the event carries an error instead of a transition, and then no
        // ids are logged.
        List<Geofence> triggeringGeofences = geoFenceEvent.getTriggeringGeofences();

        if (triggeringGeofences != null) {
            QueryPreferences.addGeofenceLog(getApplicationContext(), "Geofences that are triggered by id:");
            for (Geofence geofence : triggeringGeofences) {
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Goefence ID: " + geofence.getRequestId());
            }
        }
    }

    private void handleTransition(int geofenceTransition) {
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            AppLogger.log("Geofence enter");
            QueryPreferences.addGeofenceLog(getApplicationContext(), "GEOFENCE_TRANSITION_ENTER triggered");
            logAnalyticsEvent("LPEnterGeofence");

            reportResidentAtHome();

        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            AppLogger.log("Geofence exit");
            QueryPreferences.addGeofenceLog(getApplicationContext(), "GEOFENCE_TRANSITION_EXIT triggered");
            logAnalyticsEvent("LPExitGeofence");

            reportResidentLeftGeofence();
        }
    }

    private void reportResidentAtHome() {
        AppLogger.log("Update resident location with AT_HOME");
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Updating resident location with AT_HOME ...");

        // The at-home request and the later alarm check are both started from the main looper
        // rather than from this worker thread.
        Handler mainHandler = new Handler(getMainLooper());

        mainHandler.post(() -> sendAtHomeUpdate(mainHandler));
    }

    /**
     * The alarm status is checked only after the server accepted AT_HOME. A failure just logs the
     * error code and ends the chain.
     */
    void sendAtHomeUpdate(final Handler mainHandler) {
        restClient.updateResidentLocation(this, Resident.State.AT_HOME, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Successfully updated resident location with AT_HOME");
                checkAlarmStatus(mainHandler);
            }

            @Override
            public void onError(int errorCode) {
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Failed to update resident location with AT_HOME with error code: " + errorCode);
            }

            @Override
            public void onError(int errorCode, String message) {
                // Both error overloads end in the same handling; the message is dropped.
                onError(errorCode);
            }
        });
    }

    private void checkAlarmStatus(Handler mainHandler) {
        AppLogger.log("Check Alarm status");
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Requesting Alarm Status ...");

        // Posting instead of calling directly starts the status request from the main looper,
        // whichever thread delivered the success callback.
        mainHandler.post(this::fetchAlarmStatus);
    }

    private void fetchAlarmStatus() {
        restClient.getAlarmStatusSecure(getApplicationContext(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Alarm Status response successful");

                AlarmStatusInformation alarmStatusInformation = LordemexFetcher.getAlarmStatus(responseBody);
                // A response that cannot be parsed is treated like an alarm that is off, so no
                // notification is shown.
                if (alarmStatusInformation == null || !alarmStatusInformation.isOn()) {
                    QueryPreferences.addGeofenceLog(getApplicationContext(), "Alarm Status OFF, don't do anything as the alarm is already disarmed");
                    return;
                }

                QueryPreferences.addGeofenceLog(getApplicationContext(), "Alarm Status ON");
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Sending notification to disarm");

                AppLogger.log("Alarm is armed");
                AppLogger.log("Send notification to disarm");

                Intent pinActivityIntent = new Intent(getApplicationContext(), PinEnterActivity.class);
                pinActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The notification_extras extra marks a launch from the armed-alarm notice.
                // Request code 1 and FLAG_UPDATE_CURRENT make this share one PendingIntent with
                // showPinEnterNotification, so whichever is built last supplies the extras.
                pinActivityIntent.putExtra("notification_extras", true);
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), 1, pinActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                showNotification(
                        getString(R.string.geofence_enter_title),
                        getString(R.string.geofence_enter_message),
                        notifyPendingIntent
                );
            }

            @Override
            public void onError(int errorCode) {
                onAlarmStatusError(errorCode);
            }

            @Override
            public void onError(int errorCode, String message) {
                onAlarmStatusError(errorCode);
            }
        });
    }

    /**
     * Only error code 0 shows a notification that opens the PIN screen; any other code is only
     * logged. Example: errorCode 0 shows the error-titled notice, while errorCode 500 shows
     * nothing.
     */
    void onAlarmStatusError(int errorCode) {
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Alarm Status response failed");

        if (errorCode == 0) {
            showPinEnterNotification(
                    getString(R.string.geofence_enter_error_title),
                    getString(R.string.geofence_enter_error_message)
            );
        }
    }

    private void reportResidentLeftGeofence() {
        AppLogger.log("Update resident location with NOT_AT_HOME");
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Updating resident location with NOT_AT_HOME ...");

        // Set before the request, so the flag is already true while NOT_AT_HOME is in flight.
        // onSuccess clears it 10 s later, and onError clears it immediately.
        QueryPreferences.setResidentLeftGeofence(getApplicationContext(), true);

        Handler mainHandler = new Handler(getMainLooper());
        mainHandler.post(this::sendNotAtHomeUpdate);
    }

    private void sendNotAtHomeUpdate() {
        restClient.updateResidentLocation(this, Resident.State.NOT_AT_HOME, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String responseBody) {
                AppLogger.log("Check Alarm status");
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Successfully updated resident location with NOT_AT_HOME");
                // new Handler() uses the Looper of the thread running onSuccess. The 10000 ms
                // delay keeps the flag true for ten seconds after the server accepted the update.
                new Handler().postDelayed(() -> clearLeftGeofenceFlag(), 10000L);
            }

            private void clearLeftGeofenceFlag() {
                QueryPreferences.setResidentLeftGeofence(getApplicationContext(), false);
            }

            @Override
            public void onError(int errorCode) {
                QueryPreferences.addGeofenceLog(getApplicationContext(), "Failed to update resident location with NOT_AT_HOME");
                QueryPreferences.setResidentLeftGeofence(getApplicationContext(), false); //request failed, reset the flag
                // Same rule as the enter path: only error code 0 shows a notice leading to the PIN
                // screen.
                if (errorCode == 0) {
                    showPinEnterNotification(
                            getString(R.string.geofence_exit_error_title),
                            getString(R.string.geofence_exit_error_message)
                    );
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                onError(errorCode);
            }
        });
    }

    /**
     * Every call uses notification id 1, so each alert replaces the previous one instead of
     * stacking.
     */
    final void showNotification(String title, String message, PendingIntent pendingIntent) {
        final int GEOFENCE_NOTIFICATION_ID = 1;

        QueryPreferences.addGeofenceLog(getApplicationContext(), "Showing actual notification");

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android O and later, the notification appears only if a channel with this id exists.
        // Auto-cancel removes it once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, LordemexApplication.geofenceChannelId)
                .setSmallIcon(R.drawable.ic_logo_vector_24)
                .setColor(getResources().getColor(R.color.colorOrange))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and then the alert is skipped without any log entry.
        if (notificationManager != null) {
            notificationManager.notify(GEOFENCE_NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Builds the same PIN-screen intent as the armed-alarm case, but without the
     * notification_extras extra.
     */
    void showPinEnterNotification(String title, String message) {
        Intent pinActivityIntent = new Intent(getApplicationContext(), PinEnterActivity.class);
        pinActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 1, pinActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        showNotification(
                title,
                message,
                notifyPendingIntent
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QueryPreferences.addGeofenceLog(this, "Stopping Geofence transition job intent service");
    }

    /**
     * mFirebaseAnalytics is set at the start of onHandleWork, before handleTransition can call
     * this.
     */
    public void logAnalyticsEvent(String event) {
        this.mFirebaseAnalytics.logEvent(event, null);
    }
}
