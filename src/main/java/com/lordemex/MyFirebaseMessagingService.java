/*
 * Receives Firebase Cloud Messaging pushes and dispatches each one on its data field "type". The
 * message feeds three outputs: a local broadcast through broadcastEvent for in-app listeners, a
 * burglary-channel notification through sendNotification that piles its text into a stored
 * history, or a geofence-channel notification through showNotification. The analytics and
 * restClient fields are filled at the start of every non-empty data message, before the switch,
 * and the logEvent calls and the firmwareUpgrade lookup inside the branches rely on that order.
 * Branches also write QueryPreferences state such as the camera upgrade step, update flags, the
 * force-refresh flag and the geofence flag.
 */
package com.lordemex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.api.Camera;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.maintenance.MaintenanceActivity;
import com.lordemex.notifications.list.NotificationsListActivity;
import com.lordemex.pincode.screens.PinEnterActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.phonegap.lordemex.R;
import logging.core.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Assigned in onMessageReceived before any branch runs; logEvent dereferences it, so analytics
     * calls only work after that assignment.
     */
    private FirebaseAnalytics analytics;
    /**
     * Fetched again for each data message; only the firmwareUpgrade branch uses it, to turn the
     * pushed device id into a Camera.
     */
    private LordemexRestClient restClient;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLogger.log("onMessageReceived: ");

        // Stops here when there is no message or data map, so the reads below can call getData()
        // directly.
        if (remoteMessage == null || remoteMessage.getData() == null) {
            AppLogger.log("onMessageReceived: remoteMessage or getData() is null.");
            return;
        }

        Map<String, String> messageData = remoteMessage.getData();
        // Map.get returns null for an absent key, so type, title and body may each be null.
        final String type = messageData.get("type");
        final String title = messageData.get("title");
        final String body = messageData.get("body");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppLogger.log("Message data payload: " + remoteMessage.getData());

            JsonObject jsonObject;
            // Empty-string defaults let the equals checks in the firmwareUpdateStep branch run
            // even when the payload lacks a key.
            String value = "";
            String deviceId = "";
            String userId = "";
            // The payload is a JSON string parsed with Gson, and each key is read only when
            // present: {"value":"CAM_FW_080_FAIL","deviceId":"d1"} gives value and deviceId but
            // leaves userId as "".
            if (type.equalsIgnoreCase("firmwareUpdateStep")) {
                String payload = messageData.get("payload");
                jsonObject = new Gson().fromJson(payload, JsonObject.class);
                if (jsonObject.get("value") != null) {
                    value = jsonObject.get("value").getAsString();
                }
                if (jsonObject.get("triggerBy") != null) {
                    jsonObject.get("triggerBy").getAsString();
                }

                if (jsonObject.get("deviceId") != null) {
                    deviceId = jsonObject.get("deviceId").getAsString();
                }

                if (jsonObject.get("userId") != null) {
                    userId = jsonObject.get("userId").getAsString();
                }
            }

            // Both fields are set here, ahead of the switch, because several branches call
            // logEvent and firmwareUpgrade needs restClient.
            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
            restClient = LordemexRestClient.getClient(getApplicationContext());
            // Passes the string form of the whole data map to LordemexFetcher.getPushNotification;
            // the result is not kept.
            LordemexFetcher.getPushNotification(remoteMessage.getData().toString());

            switch (type) {
                case "firmwareUpdateStep":

                    // update camera step
                    QueryPreferences.setCamUpgradeStep(getApplicationContext(), value, deviceId);

                    // Send notification or not
                    String currentUser = QueryPreferences.getCurrentUserId(getApplicationContext());
                    // The step is saved per device and broadcast on every push. A system
                    // notification appears only when the push targets the signed-in user and the
                    // step is CAM_FW_080_FAIL, and it uses localized strings instead of the pushed
                    // title and body.
                    broadcastEvent(type, body);
                    if (userId.equals(currentUser) && value.equals("CAM_FW_080_FAIL")) {
                        String contentTitle = getString(R.string.camera_upgrade_step_fail);
                        String contentText = getString(R.string.camera_updated_fail_push_msg);

                        sendNotification(contentText, contentTitle, type);
                    }
                    break;

                // These types show the pushed title and body as they are; sendNotification then
                // picks the screen to open from the type.
                case "doorOpenArmed":
                case "doorOpenPartially":
                case "systemnotok":
                    handleDataNotification(remoteMessage);
                    break;

                // Unlike the failed-by-scheduler case below, a successful scheduler change also
                // sets the force-refresh flag.
                case "alarm_status_change_by_scheduler":
                    handleDataNotification(remoteMessage);
                    // force refresh
                    QueryPreferences.setForceRefresh(getApplicationContext(), true);
                    break;
                case "alarm_status_change_failed_by_scheduler":
                    handleDataNotification(remoteMessage);
                    break;
                // Uses fixed localized texts on the geofence channel with a tap target of
                // PinEnterActivity; the pushed body is not broadcast.
                case "alarm_status_change_disarm":
                    //disarm message from gateway
                    showDisarmNotification();
                    break;

                case "cameraEvent":
                    // When camera pushes are turned off, the event is dropped completely: no
                    // notification and no broadcast.
                    if (QueryPreferences.isCameraPushEnabled(this)) {
                        handleDataNotification(remoteMessage);
                    }
                    break;

                case "cameraAutomaticRecording":
                    if (QueryPreferences.isCameraPushEnabled(this)) {
                        handleDataNotification(remoteMessage);
                    }
                    break;

                case "autoArmEvent":

                    // The stored flag chooses the resident text or the generic text.
                    // showGeofenceNotification clears the flag, so the next push shows the generic
                    // text unless something sets the flag again.
                    if (QueryPreferences.didResidentLeaveGeofence(this)) {
                        showGeofenceNotification(getString(R.string.geofence_exit_title), getString(R.string.geofence_exit_message));
                        // log event
                        logEvent("SPGeoResidentLeft");
                    } else {
                        showGeofenceNotification(getString(R.string.geofence_exit_title_default), getString(R.string.geofence_exit_message_default));
                        // log event
                        logEvent("SPGeoOthersLeft");
                    }
                    broadcastEvent(type, body);
                    break;

                case "userRemoved":
                    // sendUserNotification also logs the raw type as an analytics event, so each
                    // user-removal push records two events: this named one and the type itself.
                    logEvent("SPUserRemoved");
                    sendUserNotification(getString(R.string.user_removed_notification_body), type, getString(R.string.user_removed_notification_title), body);
                    break;

                case "userRemovedUpdate":
                    logEvent("SPUserUpdate");
                    sendUserNotification(getString(R.string.user_updated_notification_body), type, getString(R.string.user_updated_notification_title), body);
                    break;

                case "userRemovedDelete":
                    logEvent("SPUserRemovedDelete");
                    sendUserNotification(getString(R.string.user_removed_notification_body), type, getString(R.string.user_removed_notification_title), body);
                    break;

                // Same notification choice as autoArmEvent, without the analytics events.
                case "event":
                    if (QueryPreferences.didResidentLeaveGeofence(this)) {
                        showGeofenceNotification(getString(R.string.geofence_exit_title), getString(R.string.geofence_exit_message));
                    } else {
                        showGeofenceNotification(getString(R.string.geofence_exit_title_default), getString(R.string.geofence_exit_message_default));
                    }
                    broadcastEvent(type, body);
                    break;
                case "alarm":
                    // Notifies, broadcasts and then sets force refresh, so a later refresh check
                    // sees the alarm change.
                    handleDataNotification(remoteMessage);
                    broadcastEvent(type, body);
                    // log event
                    logEvent("SPAlarmChanged");
                    // force refresh
                    QueryPreferences.setForceRefresh(getApplicationContext(), true);
                    break;

                // Logs and broadcasts without posting a system notification.
                case "alarm_change_event":
                    // log event
                    logEvent("SPAlarmChanged");
                    broadcastEvent(type, body);
                    break;
                case "switchPlug":
                    // Rebroadcast under the alarm_change_event type, so listeners for alarm
                    // changes also react to plug switches.
                    broadcastEvent("alarm_change_event", body);
                    break;
                // The body carries a device id. When fetchCamera finds a camera, its name plus a
                // trailing space is used; otherwise the device is treated as the gateway and the
                // body is kept as the id. With an empty body or no client, both stay "".
                case "firmwareUpgrade":
                    String contentTitle = getString(R.string.camera_info_btn_update_firmware);
                    String contentText = "";
                    String device = "";
                    String updatedDeviceId = "";

                    if (restClient != null && !TextUtils.isEmpty(body)) {
                        Camera camera = restClient.fetchCamera(body);
                        if (camera != null) {
                            device = camera.getName() + " ";
                            updatedDeviceId = camera.getId();
                        } else {
                            device = "Gateway";
                            updatedDeviceId = body;
                        }
                    }
                    // The title picks the phase. "started" clears the updated flag and the stored
                    // step for the device, and "finished" sets it. Any other title leaves
                    // contentText empty, but a notification is still posted below.
                    if (title.equalsIgnoreCase("started")) {
                        contentText = getString(R.string.camera_info_specific_warning_firmware_body, device);
                        // log event
                        if (device.equals("Gateway")) {
                            logEvent("SPCameraStartUpdate");
                        } else {
                            logEvent("SPCameraStartUpdate");
                        }
                        QueryPreferences.setCamUpdated(getApplicationContext(), false, updatedDeviceId);
                        QueryPreferences.setCamUpgradeStep(getApplicationContext(), "", updatedDeviceId);
                    } else if (title.equalsIgnoreCase("finished")) {
                        // The device label is passed twice because the format string takes two
                        // arguments.
                        contentText = getString(R.string.camera_info_finished_update_warning_firmware_body, device, device);
                        // finished
                        if (restClient != null) {
                            if (device.equals("Gateway")) {
                                logEvent("SPGatewayEndUpdate");
                            } else {
                                logEvent("SPCameraEndUpdate");
                            }

                            QueryPreferences.setCamUpdated(getApplicationContext(), true, updatedDeviceId);
                            QueryPreferences.setTempDeviceUpdated(getApplicationContext(), true);
                            // The broadcast happens only when an upgrade time was stored, and that
                            // time is then reset to 0. A repeated "finished" push for the same
                            // device therefore does not broadcast again.
                            long updateTime = QueryPreferences.getUpgradeTime(getApplicationContext(), updatedDeviceId);

                            if (updateTime > 0) {
                                broadcastEvent(type, body);
                                QueryPreferences.saveUpgradeTime(getApplicationContext(), 0, updatedDeviceId);
                            }
                        }

                    }

                    // Runs for every firmwareUpgrade push, whatever the phase.
                    sendNotification(contentText, contentTitle, type);

                    break;

                default:
                    // Unknown types are only broadcast, never shown as system notifications.
                    broadcastEvent(type, body);
                    break;
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification payload is only logged; it never triggers a notification here.
            AppLogger.log("Message Notification Body: " + remoteMessage.getNotification().getBody());
            // URLDecoder throws IllegalArgumentException on malformed percent escapes, and a null
            // body can throw too. Both are printed and swallowed, so the handler returns normally.
            try {
                AppLogger.log("Message Notification Body UTF 8: " + URLDecoder.decode(remoteMessage.getNotification().getBody(), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Broadcasts the pushed body, logs the type as an analytics event, then notifies with the
     * given localized text and title.
     */
    private void sendUserNotification(String mContentText, String mType, String title, String mBody) {
        broadcastEvent(mType, mBody);
        logEvent(mType);
        sendNotification(mContentText, title, mType);
    }

    /**
     * Takes text, title and type straight from the data map; a missing key passes null to
     * sendNotification.
     */
    private void handleDataNotification(RemoteMessage remoteMessage) {
        sendNotification(remoteMessage.getData().get("body"),
                remoteMessage.getData().get("title"),
                remoteMessage.getData().get("type"));
    }

    private void sendNotification(String notification, String messageTitle, String type) {
        // Stays empty when no history is stored, which keeps the single-message layout below.
        String[] mMessages = {};
        String storedPushNotifications = QueryPreferences.getPushNotifications(getApplicationContext());
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle()
                .setBigContentTitle(getString(R.string.app_name));

        if (storedPushNotifications == null) {
            AppLogger.log("sendNotification: storedPushNotifications == null");
        } else {
            AppLogger.log("sendNotification: storedPushNotifications = " + storedPushNotifications);
            // History is stored as a ';'-joined string with a trailing ';'. Stored "A;" plus "B"
            // becomes "A;B;", and split drops the trailing empty item, giving ["A","B"]. Text that
            // itself contains ';' splits into extra lines.
            storedPushNotifications = storedPushNotifications + notification + ";";
            QueryPreferences.setPushNotifications(getApplicationContext(), storedPushNotifications);
            mMessages = storedPushNotifications.split(";");
            AppLogger.log("sendNotification: mMessages = " + Arrays.toString(mMessages));

            inboxStyle.setSummaryText(getString(R.string.push_notifications_summary, mMessages.length));

            for (String m : mMessages) {
                inboxStyle.addLine(m);
            }
        }

        AppLogger.log("sendNotification: ");

        Intent intent = null;

        // The type decides which screen a tap opens; all other types open LoginActivity.
        if (type.equals("systemnotok")) {
            // open maintenance screen
            intent = new Intent(this, MaintenanceActivity.class);
        } else if (type.equals("doorOpenArmed") || type.equals("doorOpenPartially")) {
            // open notifications list
            intent = new Intent(this, NotificationsListActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // FLAG_ACTIVITY_CLEAR_TASK replaces any existing task of the app with the target activity
        // when the notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be used for one tap only.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Set burglary notification channel for notification.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, LordemexApplication.burglaryChannelId)
                .setSmallIcon(R.drawable.ic_logo_vector_24)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_alert))
                .setColor(getResources().getColor(R.color.colorOrange))
                .setContentTitle(messageTitle)
                .setContentText(notification)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        AppLogger.log("sendNotification:mMessages.size() " + mMessages.length);
        AppLogger.log("sendNotification:mMessages " + Arrays.toString(mMessages));
        // With two or more stored messages, title and text become the app name and a count, and
        // the inbox lists every stored line. A single message keeps the pushed title and text.
        if (mMessages.length > 1) {
            notificationBuilder
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.push_notifications_summary, mMessages.length))
                    .setStyle(inboxStyle);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Fixed ID 0: each burglary-channel notification replaces the last one, which is why
            // the history is gathered into one inbox notification.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Records a line in the geofence log, then posts a notification that opens LoginActivity.
     * Request code 1 with FLAG_UPDATE_CURRENT reuses any matching pending intent with updated
     * extras.
     */
    private void showGeofenceNotification(String title, String notification) {
        QueryPreferences.addGeofenceLog(getApplicationContext(), "Showing geofence notification");

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(title, notification, pendingIntent);

        // reset left geofence flag
        QueryPreferences.setResidentLeftGeofence(this, false);
    }

    /**
     * Uses the same request code as the geofence intent. PendingIntent matching compares the
     * target component, so the two do not clash. The intent carries the boolean extra
     * notification_extras set to true.
     */
    private void showDisarmNotification() {
        Intent intent = new Intent(getApplicationContext(), PinEnterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notification_extras", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        showNotification(
                getString(R.string.gateway_scheduler_disarm_noti_title),
                getString(R.string.gateway_scheduler_disarm_noti_msg), pendingIntent);

    }

    /**
     * Posts on the geofence channel with BigTextStyle, so long messages expand. Fixed ID 1 means
     * geofence and disarm notifications replace each other but never the burglary notification
     * with ID 0.
     */
    private void showNotification(String title, String message, PendingIntent pendingIntent) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, LordemexApplication.geofenceChannelId)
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

        if (notificationManager != null) {
            notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Sent only through LocalBroadcastManager, so only receivers registered in this process for
     * the action com.lordemex.events.push get the event_type and event_body extras.
     */
    private void broadcastEvent(String type, String body) {
        AppLogger.log("Broadcasting message");
        Intent intent = new Intent("com.lordemex.events.push");
        intent.putExtra("event_type", type);
        intent.putExtra("event_body", body);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // log events in analytics
    public void logEvent(String event) {
        // Logs the event name with no parameters.
        analytics.logEvent(event, null);
    }

}
