/*
 * Checks that each push-message switch on the camera's notifications screen is sent to the portal
 * as soon as it is flipped. It also checks that a refused change is undone on screen, and that
 * reopening from the settings screen shows the changed state. Switch states are read from the
 * screen. The portal's pushMessages object for camera 1002, read through pushes(), shows what
 * actually arrived.
 */
package com.lordemex.settings.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.lordemex.settings.camera.notifications.CameraNotificationsActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's push messages: each switch is sent at once and goes back when the portal refuses it. */
@RunWith(RobolectricTestRunner.class)
public class CameraNotificationsTest extends DeviceScreens {

    @Test
    public void switchesAreSentAtOnceAndAFailedOneGoesBack() throws Exception {
        Activity settings = openRow(devicesList(), "Garden");
        // The request log size before the screen opens is the baseline for the final count of
        // /push/ requests.
        int before = portal.requestLog().size();
        tap(settings.findViewById(R.id.notifications_container));
        Activity notifications = openNext(settings);
        assertTrue(notifications instanceof CameraNotificationsActivity);
        Switch motion = notifications.findViewById(R.id.camera_motion_detection_switch);
        Switch live = notifications.findViewById(R.id.camera_resident_access_switch);
        Switch recordings = notifications.findViewById(R.id.camera_recordings_switch);
        // The starting state comes from the portal: motion and live stream pushes on, recording
        // pushes off.
        assertTrue(motion.isChecked());
        assertTrue(live.isChecked());
        assertFalse(recordings.isChecked());

        tap(notifications.findViewById(R.id.camera_motion_detection_container)); // the row toggles its switch
        awaitPortal("motion pushes off", () -> !pushes().get("motion").getAsBoolean());
        // The recordings switch is tapped itself, showing the switch works as well as its row.
        tap(recordings);
        awaitPortal("recording pushes on", () -> pushes().get("recordings").getAsBoolean());
        assertTrue(motion.isShown() && recordings.isShown());

        portal.failNext("livestream/push", 500, "try later");
        tap(live);
        await("the error", () -> shows(notifications, notifications.getString(R.string.camera_live_stream_notifications_error)));
        // After the livestream request fails, the switch is back on and the portal's livestream
        // value was never turned off.
        assertTrue(live.isChecked());
        assertTrue(pushes().get("livestream").getAsBoolean());

        notifications.onBackPressed();                                           // the settings keep the new state
        backTo(settings);
        tap(settings.findViewById(R.id.notifications_container));
        Activity again = openNext(settings);
        assertFalse(((Switch) again.findViewById(R.id.camera_motion_detection_switch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.camera_recordings_switch)).isChecked());
        // Three /push/ requests are expected: motion, recordings and the refused livestream one.
        // Opening and reopening the screen must therefore send none.
        assertEquals(3, requestsSince(before).stream().filter(r -> r.contains("/push/")).count());
    }

    /**
     * Read again on every call, so awaitPortal's condition sees each new answer from the portal.
     */
    private static JsonObject pushes() {
        return camera("1002").getAsJsonObject("pushMessages");
    }
}
