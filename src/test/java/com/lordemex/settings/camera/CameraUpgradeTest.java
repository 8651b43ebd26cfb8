/*
 * Exercises the firmware upgrade screen for camera 1002 while the portal offers a newer version.
 * The screen is opened directly with the camera id extra after the dashboard has run. The camera's
 * progress is simulated: step() sets the portal's update step and delivers a matching push to the
 * app's messaging service, and push() builds that message from whichever fields it is given.
 * failedUpgrade() starts an upgrade and pushes the fail step, and both retry tests start from it.
 * Steps and versions are checked on the portal's firmwareInformation object, read through
 * firmware().
 */
package com.lordemex.settings.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lordemex.DashBoardActivity;
import com.lordemex.MyFirebaseMessagingService;
import com.lordemex.settings.camera.camera_upgrade.CameraUpgradeActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * A camera's firmware upgrade, opened as the maintenance list opens it: started on the portal, followed through
 * the steps the camera's push messages report, ending in success, failure (retry) or an offline camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraUpgradeTest extends DeviceScreens {

    @Test
    public void upgradeRunsThroughItsStepsToSuccess() throws Exception {
        Activity upgrade = upgradeScreen(true);
        // An online camera with updateRequired set shows the available update first.
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.available_update_container).getVisibility());

        tap(upgrade.findViewById(R.id.btn_update_firmware));
        // The warning names the camera. Dismissing it, rather than pressing a button, is what the
        // test does before the upgrade shows as running.
        assertTrue(dialogText().contains(upgrade.getString(R.string.camera_info_specific_warning_firmware_body, "Garden")));
        dialog().dismiss();
        await("the upgrade runs", () -> upgrade.findViewById(R.id.update_container).isShown());
        // Starting the upgrade leaves the portal at CAM_FW_010_START.
        assertEquals("CAM_FW_010_START", firmware().get("updateStep").getAsString());

        step("CAM_FW_030_PING");
        // A second of ticks lets the pushed ping step reach the labels. Only the percentage's %
        // suffix is checked, so its value is not pinned.
        tick(1000);
        assertEquals(upgrade.getString(R.string.camera_upgrade_step_ping), textOf(upgrade, R.id.textview_progress_status_step));
        assertTrue(textOf(upgrade, R.id.textview_progress_status_precent).endsWith("%"));

        // The portal is set to success before the finished push is delivered.
        portal.firmwareStep("1002", "CAM_FW_100_SUCCESS");                      // the camera is done
        push("firmwareUpgrade", "finished", "1002", null);
        tick(3000);
        assertEquals(upgrade.getString(R.string.camera_upgrade_success), textOf(upgrade, R.id.content_text));
        assertEquals("100%", textOf(upgrade, R.id.textview_progress_status_precent));
        tap(upgrade.findViewById(R.id.btn_return_to_dashboard));
        Intent dashboard = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard intent must carry FLAG_ACTIVITY_CLEAR_TOP, so the screens above an already
        // running dashboard are closed.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // After success, the portal reports CAM08-2.5.0, the version upgradeScreen offered.
        assertEquals("CAM08-2.5.0", firmware().get("currentFirmwareVersion").getAsString());
    }

    @Test
    public void aFailedUpgradeOffersARetryAndAnOfflineCameraNone() throws Exception {
        Activity upgrade = failedUpgrade();
        assertEquals(upgrade.getString(R.string.camera_upgrade_update_failed_msg1), textOf(upgrade, R.id.failed_msg1));
        tap(upgrade.findViewById(R.id.btn_update_retry));
        // A retry on a camera that still lacks the update brings back the offer.
        await("the update offered again", () -> upgrade.findViewById(R.id.available_update_container).isShown());

        // A second screen for the same camera, now offline, opens straight on the failure with no
        // retry button.
        Activity offline = upgradeScreen(false);
        assertTrue(offline.findViewById(R.id.update_failed_container).isShown());
        assertEquals(View.GONE, offline.findViewById(R.id.btn_update_retry).getVisibility());
        assertEquals(offline.getString(R.string.camera_upgrade_update_failed_offline_msg1), textOf(offline, R.id.failed_msg1));
    }

    @Test
    public void aRetryShowsTheSuccessWhenTheCameraHasTheUpdateAfterAll() throws Exception {
        Activity upgrade = failedUpgrade();

        portal.firmwareStep("1002", "CAM_FW_100_SUCCESS");                      // installed after all
        tap(upgrade.findViewById(R.id.btn_update_retry));
        // Because the portal already reports CAM_FW_100_SUCCESS, the retry shows the success
        // instead of the offer.
        await("the success shown", () -> upgrade.findViewById(R.id.update_container).isShown());
        assertEquals(upgrade.getString(R.string.camera_upgrade_success), textOf(upgrade, R.id.content_text));
        assertTrue(upgrade.findViewById(R.id.btn_return_to_dashboard).isShown());
    }

    /** New firmware for the garden camera; the dashboard (camera cache), then the screen the maintenance list opens. */
    private static Activity upgradeScreen(boolean online) throws Exception {
        // These portal values are set before openDashboard, as the dashboard caches the cameras.
        firmware().addProperty("updateRequired", true);
        firmware().addProperty("latestFirmwareVersion", "CAM08-2.5.0");
        camera("1002").addProperty("cameraStatus", online ? "online" : "offline");
        openDashboard();
        // camera_id_extra is the only extra given; the screen is started directly, not from a list
        // row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraUpgradeActivity.class).putExtra("camera_id_extra", "1002");
        Activity upgrade = open(intent);
        tick(300);
        return upgrade;
    }

    private static JsonObject firmware() {
        return camera("1002").getAsJsonObject("firmwareInformation");
    }

    /** The camera reports a step; the portal pushes it to the phone. */
    private static void step(String step) throws InterruptedException {
        portal.firmwareStep("1002", step);
        // The payload is a JSON string with the step as value, plus deviceId and userId.
        push("firmwareUpdateStep", null, null, "{\"value\": \"" + step + "\", \"deviceId\": \"1002\", \"userId\": \"1\"}");
    }

    /** The host's part: the push arrives at the app's messaging service. */
    private static void push(String type, String title, String body, String payload) throws InterruptedException {
        // Only non-null fields go into the data map. A step push carries type and payload only,
        // and the finished push carries type, title and a body holding the camera id.
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        if (title != null) data.put("title", title);
        if (body != null) data.put("body", body);
        if (payload != null) data.put("payload", payload);
        // A new service instance is built for each push, and onMessageReceived is called on it
        // directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, null));
        settle();
    }

    /** Starts an upgrade on the online camera and lets it fail. */
    private static Activity failedUpgrade() throws Exception {
        Activity upgrade = upgradeScreen(true);
        tap(upgrade.findViewById(R.id.btn_update_firmware));
        dialog().dismiss();
        await("the upgrade runs", () -> upgrade.findViewById(R.id.update_container).isShown());
        // CAM_FW_080_FAIL is pushed as the failing step, and the failure container must be showing
        // after a second of ticks.
        step("CAM_FW_080_FAIL");
        tick(1000);
        assertTrue(upgrade.findViewById(R.id.update_failed_container).isShown());
        return upgrade;
    }
}
