/*
 * Checks a sensor's settings screen opened from the devices list: which switches show, which are
 * forced on or off by others, when save is enabled, and what the portal holds after a save, a
 * failed save or a delete. Each test opens the screen through SettingsSteps and changes switches
 * with touch(), so a switch that takes no tap stays as it was. Results are then read from the
 * portal with held() and from the request log with requested().
 */
package com.lordemex.settings.accessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.lordemex.settings.SettingsSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Devices list → a sensor (door/window, motion, glass break): its switches, their rules, rename, save and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccessorySettingsTest extends SettingsSteps {

    /**
     * Accessory 401 "Front door" opens through a fresh sign-in path, and its sensor record is
     * requested before any switch is checked.
     */
    @Test
    public void sensorSettingFollowsTheRulesAndIsSavedWithItsNewName() throws Exception {
        Activity sensor = accessory("Front door");
        assertTrue(requested("GET homeOauth/secure/v1/device/sensor/401"));
        assertEquals("Front door", title(sensor));
        assertTrue(checked(sensor, R.id.other_accessory_active_when_on_switch));
        // Checked and not clickable: active when armed cannot be turned off on this sensor.
        assertFalse(sw(sensor, R.id.other_accessory_active_when_on_switch).isClickable());
        assertTrue(checked(sensor, R.id.other_accessory_active_when_partially_on_switch));
        assertFalse(checked(sensor, R.id.other_accessory_active_when_off_switch));
        assertTrue(checked(sensor, R.id.other_accessory_delay_when_on_switch));
        // delayed when armed and active when partially armed: delayed when partially armed too, and fixed
        assertTrue(checked(sensor, R.id.other_accessory_delay_when_partially_on_switch));
        assertFalse(sw(sensor, R.id.other_accessory_delay_when_partially_on_switch).isClickable());
        assertFalse(menuEnabled(sensor, R.id.menu_item_save));

        // not active when partially armed: neither active when disarmed nor delayed then, and both fixed
        touch(sw(sensor, R.id.other_accessory_active_when_partially_on_switch));
        assertFalse(checked(sensor, R.id.other_accessory_delay_when_partially_on_switch));
        // These two taps are expected to change nothing, which shows that both switches ignore
        // touches once their state is fixed.
        touch(sw(sensor, R.id.other_accessory_delay_when_partially_on_switch));
        touch(sw(sensor, R.id.other_accessory_active_when_off_switch));
        assertFalse(checked(sensor, R.id.other_accessory_delay_when_partially_on_switch));
        assertFalse(checked(sensor, R.id.other_accessory_active_when_off_switch));
        // Save is enabled after the change to active when partially armed, even though the two
        // later taps changed nothing.
        assertTrue(menuEnabled(sensor, R.id.menu_item_save));

        // Rename goes through a dialog, and the new name shows at once in both the name row and
        // the toolbar, before any save.
        touch(sensor.findViewById(R.id.camera_name_container));
        rename("Hall door");
        assertEquals("Hall door", ((TextView) sensor.findViewById(R.id.device_name_tv)).getText().toString());
        assertEquals("Hall door", title(sensor));

        // After the PUT to sensor/401, settle lets the portal record it before held() is read; the
        // held record has both the new name and the changed switches.
        menu(sensor, R.id.menu_item_save);
        assertTrue(requested("PUT homeOauth/secure/v1/device/sensor/401"));
        settle();
        JsonObject held = held(401);
        assertEquals("Hall door", held.get("location").getAsString());
        JsonObject settings = held.getAsJsonObject("settings");
        assertFalse(settings.get("activeWhenPartially").getAsBoolean());
        assertFalse(settings.get("delayedWhenPartially").getAsBoolean());
        assertFalse(settings.get("activeWhenDisarmed").getAsBoolean());
        // delayedWhenArmed was never touched and stays true; the other three are the values the
        // tap and the rules cleared.
        assertTrue(settings.get("delayedWhenArmed").getAsBoolean());

        // saved: leaving asks nothing
        sensor.onBackPressed();
        assertTrue(sensor.isFinishing());
    }

    /**
     * Applies each sensor type's rules to three accessories opened from one devices list. "Bedroom
     * window" is added to the portal before devicesList() loads, so that its row exists.
     */
    @Test
    public void typeRulesOfDoorMotionAndGlassBreakSensors() throws Exception {
        addAccessory(406, 35, "Bedroom window");
        Activity devices = devicesList();

        // active when disarmed too: never delayed
        Activity door = accessory(devices, "Front door");
        // Turning on active when disarmed clears both delays and leaves them refusing taps, as the
        // next tap on the armed delay shows.
        touch(sw(door, R.id.other_accessory_active_when_off_switch));
        assertTrue(checked(door, R.id.other_accessory_active_when_off_switch));
        assertFalse(checked(door, R.id.other_accessory_delay_when_on_switch));
        assertFalse(checked(door, R.id.other_accessory_delay_when_partially_on_switch));
        touch(sw(door, R.id.other_accessory_delay_when_on_switch));
        assertFalse(checked(door, R.id.other_accessory_delay_when_on_switch));

        // a motion detector has no "active when disarmed"
        Activity motion = accessory(devices, "Living room");
        assertEquals(View.GONE, motion.findViewById(R.id.other_accessory_active_when_off_container).getVisibility());
        assertEquals(View.VISIBLE, motion.findViewById(R.id.delayed_when_layout).getVisibility());

        // a glass-break detector has no delays; "active when disarmed" needs partially armed
        Activity glass = accessory(devices, "Bedroom window");
        assertTrue(requested("GET homeOauth/secure/v1/device/sensor/406"));
        assertEquals(View.GONE, glass.findViewById(R.id.delayed_when_layout).getVisibility());
        assertEquals(View.GONE, glass.findViewById(R.id.delayed_when_header).getVisibility());
        // Active when disarmed starts out fixed here and is freed only after active when partially
        // armed is turned on by the tap below.
        assertFalse(sw(glass, R.id.other_accessory_active_when_off_switch).isClickable());
        touch(sw(glass, R.id.other_accessory_active_when_partially_on_switch));
        assertTrue(sw(glass, R.id.other_accessory_active_when_off_switch).isClickable());
        touch(sw(glass, R.id.other_accessory_active_when_off_switch));
        assertTrue(checked(glass, R.id.other_accessory_active_when_off_switch));
    }

    /**
     * Covers three paths on sensor 402 "Living room": an empty rename, a save that fails, and
     * leaving with unsaved changes.
     */
    @Test
    public void emptyNameIsRefusedFailedSaveKeepsTheServerAndUnsavedChangesAsk() throws Exception {
        Activity sensor = accessory("Living room");
        touch(sensor.findViewById(R.id.camera_name_container));
        // An empty name keeps the rename dialog open and the old name in the row, so the test
        // dismisses the dialog itself to go on.
        rename("");
        assertTrue(dialog().isShowing());
        assertEquals("Living room", ((TextView) sensor.findViewById(R.id.device_name_tv)).getText().toString());
        dialog().dismiss();

        touch(sw(sensor, R.id.other_accessory_active_when_partially_on_switch));
        portal.failNext("device/sensor/402", 500, "down");
        menu(sensor, R.id.menu_item_save);
        settle();
        // After the failed save the screen shows the unexpected-error text, and the portal's
        // activeWhenPartially is still false.
        assertTrue(visibleTexts(sensor).contains(sensor.getString(R.string.player_unexpected_error)));
        assertFalse(held(402).getAsJsonObject("settings").get("activeWhenPartially").getAsBoolean());

        // A further change keeps the screen dirty, so back asks first: the negative answer stays
        // on the screen, and the positive one leaves.
        touch(sw(sensor, R.id.other_accessory_delay_when_on_switch));
        sensor.onBackPressed();
        assertEquals(sensor.getString(R.string.resident_edit_dialog_message), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sensor.isFinishing());
        sensor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sensor.isFinishing());
        assertFalse(held(402).getAsJsonObject("settings").get("delayedWhenArmed").getAsBoolean());
    }

    @Test
    public void deleteAsksThenRemovesTheSensorAndReturnsToTheList() throws Exception {
        ActivityController<? extends Activity> devices = devicesListController(settings());
        Activity sensor = accessory(devices.get(), "Living room");
        sensor.findViewById(R.id.accessory_delete_btn).performClick();
        // The confirmation names the accessory's location, and a negative answer leaves 402 on the
        // portal.
        assertEquals(sensor.getString(R.string.accessory_undo_dialog_message, "Living room"), dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(held(402) != null);

        sensor.findViewById(R.id.accessory_delete_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer sends DELETE to device/402 rather than to sensor/402; the portal
        // record is then gone and the sensor screen finishes.
        assertTrue(requested("DELETE homeOauth/secure/v1/device/402"));
        settle();
        assertNull(held(402));
        assertTrue(sensor.isFinishing());
        // After a pause and resume, the list no longer shows the deleted row, and the other
        // accessories remain.
        devices.pause().resume();
        settle();
        assertFalse(visibleTexts(devices.get()).contains("Living room"));
        assertTrue(visibleTexts(devices.get()).contains("Front door"));
    }

    /**
     * The id must name a SwitchCompat, because the generic findViewById cast throws
     * ClassCastException otherwise.
     */
    private static SwitchCompat sw(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static boolean checked(Activity activity, int id) {
        return sw(activity, id).isChecked();
    }
}
