/*
 * Walks through the camera settings screen opened from the Garden row. Each setting is changed
 * through its dialog, switch or row, and the test checks that the portal's camera 1002 holds the
 * new value before reading the screen's label. One test shows what an offline older model hides or
 * locks. Another shows that refused input and failed requests leave both the screen and the portal
 * as they were. sensitivity(), features() and alarmState() return the nested parts of a camera's
 * portal state that these settings write to.
 */
package com.lordemex.settings.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.lordemex.CameraSettingsActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Camera settings, reached from the devices list: each change goes to the portal at once and shows on the screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest extends DeviceScreens {

    @Test
    public void eachSettingReachesThePortalAndShows() throws Exception {
        Activity settings = openRow(devicesList(), "Garden");
        assertTrue(settings instanceof CameraSettingsActivity);
        // The toolbar title is the camera's name, so the rename below must change it too.
        assertEquals("Garden", title(settings));
        assertEquals(settings.getString(R.string.network_name_subtitle_with_ssid, "HomeWiFi"), textOf(settings, R.id.network_name));

        tap(settings.findViewById(R.id.camera_name_container));                  // rename
        typeInDialog(R.id.camera_name_et, "Backyard");
        press(DialogInterface.BUTTON_POSITIVE);
        // The portal's name changes first, and only after a further tick are the label and the
        // title expected to follow.
        awaitPortal("the new name", () -> "Backyard".equals(camera("1002").get("name").getAsString()));
        tick(100);
        assertEquals("Backyard", textOf(settings, R.id.camera_name_tv));
        assertEquals("Backyard", title(settings));

        tap(settings.findViewById(R.id.camera_sensitivity_level));               // sensitivity: the highest of ten
        ((RadioButton) dialog().findViewById(R.id.radio_1)).setChecked(true);
        // Checking radio_1 directly and pressing OK is expected to store level 9 and show the
        // confidence_level_1 label.
        press(DialogInterface.BUTTON_POSITIVE);
        awaitPortal("the level", () -> sensitivity("1002").get("sensitivityLevel").getAsInt() == 9);
        tick(100);
        assertEquals(settings.getString(R.string.confidence_level_1_label), textOf(settings, R.id.camera_confidence_label));

        Switch nightVision = settings.findViewById(R.id.camera_night_vision);    // night vision off
        assertTrue(nightVision.isChecked());
        tap(nightVision);
        // Night vision is kept as a string in the portal's camera, "0" once turned off; a toast
        // then confirms the change.
        awaitPortal("night vision off", () -> "0".equals(camera("1002").get("nightVision").getAsString()));
        tick(100);
        assertFalse(nightVision.isChecked());
        assertEquals(settings.getString(R.string.camera_night_vision_changed_success), ShadowToast.getTextOfLatestToast());

        tap(settings.findViewById(R.id.human_detection_container));               // the row toggles the switch
        // The human detection row is tapped rather than its switch, and the switch must end up
        // matching the portal's features value.
        awaitPortal("human detection off", () -> !features("1002").get("humanDetectionEnabled").getAsBoolean());
        assertFalse(((Switch) settings.findViewById(R.id.human_detection_switch)).isChecked());

        tap(settings.findViewById(R.id.camera_activate_when_layout));            // active when asleep too
        // check_1 starts unchecked while activeWhenHome is already true; ticking it must add
        // activeWhenAsleep and keep activeWhenHome.
        assertFalse(((android.widget.CheckBox) dialog().findViewById(R.id.check_1)).isChecked());
        tapInDialog(R.id.check_1);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitPortal("active when asleep", () -> alarmState("1002").get("activeWhenAsleep").getAsBoolean());
        assertTrue(alarmState("1002").get("activeWhenHome").getAsBoolean());

        tap(settings.findViewById(R.id.camera_quality_container));               // quality low
        // The quality dialog opens on radio_1. Choosing radio_3 is expected to store 1280x720 and
        // show the resolution_medium label.
        assertTrue(((RadioButton) dialog().findViewById(R.id.radio_1)).isChecked());
        ((RadioButton) dialog().findViewById(R.id.radio_3)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitPortal("low quality", () -> "1280x720".equals(camera("1002").get("selectedResolution").getAsString()));
        tick(100);
        assertEquals(settings.getString(R.string.resolution_medium), textOf(settings, R.id.camera_quality_label));
    }

    @Test
    public void anOlderOfflineCameraHidesAndLocksWhatItCannotDo() throws Exception {
        // Camera 1001 is made offline and given an older model name before the devices list is
        // even opened.
        camera("1001").addProperty("cameraStatus", "offline");
        camera("1001").addProperty("modelName", "CAM-05");                      // listed, but without the newer settings
        Activity settings = openRow(devicesList(), "Front door");

        // These settings are hidden entirely, not just disabled.
        for (int id : new int[]{R.id.human_detection_container, R.id.camera_activate_when_layout, R.id.camera_quality_container, R.id.notifications_container}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
        // Night vision and network are locked, while renaming stays possible.
        assertFalse(settings.findViewById(R.id.camera_night_vision).isEnabled());
        assertFalse(settings.findViewById(R.id.network_container).isEnabled());
        assertFalse("no motion area yet", settings.findViewById(R.id.camera_sensitivity_level).isEnabled());
        assertTrue(settings.findViewById(R.id.camera_name_container).isEnabled());
    }

    @Test
    public void refusedChangesLeaveTheCameraAsItWas() throws Exception {
        // Motion detection is off from the start, so once human detection is also turned off, no
        // detection remains on.
        features("1002").addProperty("motionDetectionEnabled", false);
        Activity settings = openRow(devicesList(), "Garden");
        // This is the request count after the screen opened; only requests from this point on are
        // searched for /name.
        int requests = portal.requestLog().size();

        tap(settings.findViewById(R.id.camera_name_container));                  // an empty name is refused
        typeInDialog(R.id.camera_name_et, "");
        press(DialogInterface.BUTTON_POSITIVE);
        // An empty name keeps the dialog open instead of sending, and the negative button then
        // closes it.
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_NEGATIVE);
        // The list from requestsSince is turned into one string, so a single contains call finds
        // any /name request.
        assertFalse(String.valueOf(requestsSince(requests)).contains("/name"));
        assertEquals("Garden", camera("1002").get("name").getAsString());

        portal.failNext("human-detection", 500, "camera unreachable");           // the switch goes back
        Switch human = settings.findViewById(R.id.human_detection_switch);
        tap(human);
        await("the error", () -> shows(settings, settings.getString(R.string.camera_human_detection_error)));
        // The switch is back on, and the portal's value never changed.
        assertTrue(human.isChecked());
        assertTrue(features("1002").get("humanDetectionEnabled").getAsBoolean());

        tap(human);                                                               // off for real now: no detection left,
        awaitPortal("human detection off", () -> !features("1002").get("humanDetectionEnabled").getAsBoolean());
        tap(settings.findViewById(R.id.camera_activate_when_layout));            // so saving active states warns
        press(DialogInterface.BUTTON_POSITIVE);
        // The no-alert warning is a second dialog in front of the settings; its positive button is
        // pressed to carry on.
        await("the warning", () -> dialogText().contains(settings.getString(R.string.dialog_no_alert_body)));
        press(DialogInterface.BUTTON_POSITIVE);

        portal.failNext("resolution", 500, "camera unreachable");                // a failed quality change
        tap(settings.findViewById(R.id.camera_quality_container));
        ((RadioButton) dialog().findViewById(R.id.radio_3)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        await("the error", () -> shows(settings, settings.getString(R.string.camera_quality_error)));
        // After the failed resolution request, the label still shows resolution_high and the
        // portal still has 1920x1080.
        assertEquals(settings.getString(R.string.resolution_high), textOf(settings, R.id.camera_quality_label));
        assertEquals("1920x1080", camera("1002").get("selectedResolution").getAsString());
    }

    /**
     * Returns the camera's advancedSensitivity object, which holds the sensitivityLevel the
     * sensitivity dialog writes.
     */
    static JsonObject sensitivity(String id) {
        return camera(id).getAsJsonObject("advancedSensitivity");
    }

    static JsonObject features(String id) {
        return camera(id).getAsJsonObject("features");
    }

    static JsonObject alarmState(String id) {
        return camera(id).getAsJsonObject("alarmState");
    }
}
