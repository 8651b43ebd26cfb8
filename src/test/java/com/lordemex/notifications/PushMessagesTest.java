/*
 * Feeds push payloads straight into the app's messaging service and checks what each message type
 * leaves behind. That includes the notification shown under a fixed id, with its channel, texts
 * and tap target, and the preferences and open screens it changes. push builds the data map a
 * delivered message carries, and a newly created service handles each message. Ids 0 and 1 are
 * reused, so a later message replaces or summarises an earlier one, which is read back through
 * Robolectric's NotificationManager shadow.
 */
package com.lordemex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.lordemex.AppTestSupport;
import com.lordemex.DashBoardActivity;
import com.lordemex.LordemexApplication;
import com.lordemex.MyFirebaseMessagingService;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.maintenance.MaintenanceActivity;
import com.lordemex.notifications.list.NotificationsListActivity;
import com.lordemex.pincode.screens.PinEnterActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Push messages delivered to the app's messaging service as the host's push system does. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends AppTestSupport {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void doorOpenMessagesStackOnTheAlarmChannelAndOpenTheAlarmLog() throws Exception {
        signIn();
        push("doorOpenArmed", "Door open", "Front door opened while armed");

        Notification shown = notification(0);
        assertEquals(LordemexApplication.burglaryChannelId, shown.getChannelId());
        assertEquals("Door open", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Front door opened while armed", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The body is also kept in the preferences, followed by a semicolon.
        assertEquals("Front door opened while armed;", QueryPreferences.getPushNotifications(app));

        push("doorOpenPartially", "Door open", "Back door opened while partially armed");
        // A second door message under id 0 turns it into a summary: the app name as title, a count
        // of 2 in the text and one inbox line per message.
        shown = notification(0);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.push_notifications_summary, 2), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        Intent tap = target(shown);
        assertEquals(NotificationsListActivity.class.getName(), tap.getComponent().getClassName());
        // A screen built from the tap intent must still load the alarm log.
        Activity list = Robolectric.buildActivity(NotificationsListActivity.class, tap).setup().get();
        RecyclerView rows = list.findViewById(R.id.notifications_list);
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0));
    }

    @Test
    public void eachMessageTypeOpensItsOwnScreen() throws Exception {
        push("systemnotok", "System", "The gateway needs attention");
        assertEquals(MaintenanceActivity.class.getName(), target(notification(0)).getComponent().getClassName());

        push("alarm_status_change_failed_by_scheduler", "Scheduler", "Could not arm");
        assertEquals(LoginActivity.class.getName(), target(notification(0)).getComponent().getClassName());

        // With no title or body, the message uses the app's own strings under id 1 on the geofence
        // channel.
        push("alarm_status_change_disarm", null, null);               // the gateway's scheduler disarmed
        Notification disarm = notification(1);
        assertEquals(LordemexApplication.geofenceChannelId, disarm.getChannelId());
        assertEquals(app.getString(R.string.gateway_scheduler_disarm_noti_title), disarm.extras.getString(Notification.EXTRA_TITLE));
        Intent pin = target(disarm);
        assertEquals(PinEnterActivity.class.getName(), pin.getComponent().getClassName());
        // The PIN screen opened from this notification gets notification_extras set to true.
        assertTrue(pin.getBooleanExtra("notification_extras", false));

        // The flag marks that this device's resident left; the message uses the personal title and
        // then clears the flag.
        QueryPreferences.setResidentLeftGeofence(app, true);
        push("autoArmEvent", null, null);                             // this resident left the area
        assertEquals(app.getString(R.string.geofence_exit_title), notification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(LoginActivity.class.getName(), target(notification(1)).getComponent().getClassName());
        assertFalse(QueryPreferences.didResidentLeaveGeofence(app));
        push("event", null, null);                                    // somebody else left
        // With the flag cleared, the event type gets the default exit title under the same id.
        assertEquals(app.getString(R.string.geofence_exit_title_default), notification(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cameraMessagesFollowTheCameraPushSetting() throws Exception {
        QueryPreferences.setCameraPushEnabled(app, false);
        push("cameraEvent", "Garden", "Motion seen");
        // Camera messages are dropped while the camera push setting is off, so nothing is posted
        // under id 0.
        assertNull(shadowOf(notifications()).getNotification(0));

        QueryPreferences.setCameraPushEnabled(app, true);
        push("cameraAutomaticRecording", "Garden", "Recording made");
        assertEquals("Recording made", notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void alarmMessageReloadsTheOpenDashboard() throws Exception {
        signIn();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        TextView status = dashboard.findViewById(R.id.dashboard_alarm_status_text);
        assertTrue(waitFor(() -> dashboard.getString(R.string.alarm_status_off).equals(status.getText().toString())));
        // Settling after the first status keeps the initial load apart from the reload the push
        // causes.
        settle();
        // The portal is armed without the app knowing; only the push makes the dashboard ask
        // again.
        portal.alarm().addProperty("on", true);                      // armed at the keypad
        push("alarm", "Alarm", "The alarm was armed");

        assertTrue(waitFor(() -> dashboard.getString(R.string.alarm_status_all_good).equals(status.getText().toString())));
        assertTrue(QueryPreferences.getForceRefresh(app));
        assertEquals("The alarm was armed", notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void openScreenMarksTheDashboardStaleAndSignsOutWhenTheUserIsRemoved() throws Exception {
        signIn();
        Activity list = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        settle();

        push("switchPlug", null, "201");                              // passed on as alarm_change_event
        assertTrue(LordemexRestClient.getDashboardRequireUpdate(app));

        // userRemoved, with a screen open, posts a notice, sends that screen to the login form and
        // finishes it, and drops the stored refresh token.
        push("userRemoved", null, "1");

        assertEquals(app.getString(R.string.user_removed_notification_title), notification(0).extras.getString(Notification.EXTRA_TITLE));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
        assertNull(QueryPreferences.getStoredRefreshToken(app));
    }

    @Test
    public void firmwareMessagesKeepTheUpgradeState() throws Exception {
        QueryPreferences.setCurrentUserId(app, "1");
        // firmwareUpdateStep carries its data as a JSON string under payload, and its step value
        // is stored per device id; here the payload's userId equals the current user set above.
        push("firmwareUpdateStep", null, null, "payload", "{\"value\": \"CAM_FW_040\", \"deviceId\": \"1001\", \"userId\": \"1\"}");
        assertEquals("CAM_FW_040", QueryPreferences.getCamUpgradStep(app, "1001"));
        // A normal step is stored without a notification; the failing step below posts one under
        // id 0.
        assertNull(shadowOf(notifications()).getNotification(0));

        push("firmwareUpdateStep", null, null, "payload", "{\"value\": \"CAM_FW_080_FAIL\", \"deviceId\": \"1001\", \"userId\": \"1\"}");
        assertEquals(app.getString(R.string.camera_upgrade_step_fail), notification(0).extras.getString(Notification.EXTRA_TITLE));

        QueryPreferences.setCamUpgradeStep(app, "CAM_FW_040", "4711");
        // Device 4711 has a stored camera step, yet the message names the gateway; started resets
        // its step to an empty string and its updated flag to false.
        push("firmwareUpgrade", "started", "4711");                   // not a camera: the gateway
        assertFalse(QueryPreferences.getCamUpdated(app, "4711"));
        assertEquals("", QueryPreferences.getCamUpgradStep(app, "4711"));
        CharSequence[] lines = notification(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(app.getString(R.string.camera_info_specific_warning_firmware_body, "Gateway"), lines[lines.length - 1].toString());
        // finished sets both the device's updated flag and the temporary device-updated flag.
        push("firmwareUpgrade", "finished", "4711");
        assertTrue(QueryPreferences.getCamUpdated(app, "4711"));
        assertTrue(QueryPreferences.getTmpDeviceUpdated(app));
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    /** The host's part: the push arrives at the running messaging service. */
    private static void push(String type, String title, String body, String... more) throws InterruptedException {
        // Only type is always present; a null title or body leaves its key out rather than mapping
        // it to null.
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        if (title != null) {
            data.put("title", title);
        }
        if (body != null) {
            data.put("body", body);
        }
        // Extra entries come as key, value pairs; the i + 1 bound ignores a trailing key that has
        // no value.
        for (int i = 0; i + 1 < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        // Each message is handled by a newly built and created service instance, and settle then
        // drains the main-looper work it posted.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, null));
        settle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        Notification shown = shadowOf(notifications()).getNotification(id);
        // Fails with the id in the message when nothing is posted under it.
        assertTrue("no notification " + id, shown != null);
        return shown;
    }

    /** The screen a tap on the notification opens. */
    private static Intent target(Notification notification) {
        // Robolectric's PendingIntent shadow keeps the intent the notification would fire.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
