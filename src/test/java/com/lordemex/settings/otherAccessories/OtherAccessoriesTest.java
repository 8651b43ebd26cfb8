/*
 * Tests the settings screen of the "Kitchen" smoke detector, sensor 405, against the portal. The
 * first test renames and saves the detector, then deletes it: the portal refuses the first delete
 * and accepts the second. The other tests check that a failed load still allows a rename, and that
 * a failed save keeps the change pending so Back asks before leaving. Each step checks the screen
 * as well as the requests made and the entry the portal holds.
 */
package com.lordemex.settings.otherAccessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordemex.settings.SettingsSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Devices list → any other accessory (here the smoke detector): rename and save, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class OtherAccessoriesTest extends SettingsSteps {

    @Test
    public void otherAccessoryIsRenamedAndDeleted() throws Exception {
        Activity smoke = accessory("Kitchen");
        assertTrue(requested("GET homeOauth/secure/v1/device/sensor/405"));
        // Save stays disabled until something on the screen changes.
        assertFalse(menuEnabled(smoke, R.id.menu_item_save));

        smoke.findViewById(R.id.camera_name_container).performClick();
        rename("Pantry");
        // A rename shows at once in both the name row and the title, before any save.
        assertEquals("Pantry", ((TextView) smoke.findViewById(R.id.device_name_tv)).getText().toString());
        assertEquals("Pantry", title(smoke));
        menu(smoke, R.id.menu_item_save);
        assertTrue(requested("PUT homeOauth/secure/v1/device/sensor/405"));
        settle();
        JsonObject held = held(405);
        assertEquals("Pantry", held.get("location").getAsString());
        // Saving the new name keeps the detector's other settings: activeWhenDisarmed still reads
        // true.
        assertTrue(held.getAsJsonObject("settings").get("activeWhenDisarmed").getAsBoolean());
        // After a successful save nothing is pending, so save is disabled again.
        assertFalse(menuEnabled(smoke, R.id.menu_item_save));

        // a refused delete keeps the screen and says so
        portal.failNext("device/405", 500, "down");
        // Only the next matching request fails, which is why the second delete below goes through.
        smoke.findViewById(R.id.accessory_delete_btn).performClick();
        // The confirmation names the detector by its current name, "Pantry", not the name it was
        // loaded with.
        assertEquals(smoke.getString(R.string.accessory_undo_dialog_message, "Pantry"), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertTrue(visibleTexts(smoke).contains(smoke.getString(R.string.player_unexpected_error)));
        // A refused delete keeps the screen open and shows the general error text.
        assertFalse(smoke.isFinishing());

        smoke.findViewById(R.id.accessory_delete_btn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(requested("DELETE homeOauth/secure/v1/device/405"));
        settle();
        // After the accepted delete the portal no longer holds entry 405 and the screen closes.
        assertNull(held(405));
        assertTrue(smoke.isFinishing());
    }

    @Test
    public void aFailedLoadSaysSoAndARenameStillWorks() throws Exception {
        Activity devices = devicesList();
        // The failure is set before the screen opens, so it hits the detector's first load.
        portal.failNext("device/sensor/405", 500, "down");
        Activity smoke = accessory(devices, "Kitchen");
        assertTrue(visibleTexts(smoke).contains(smoke.getString(R.string.player_unexpected_error)));

        smoke.findViewById(R.id.camera_name_container).performClick();
        rename("Pantry");
        assertEquals("Pantry", title(smoke));
        // Even after a failed load, a rename counts as a change and enables save.
        assertTrue(menuEnabled(smoke, R.id.menu_item_save));
    }

    @Test
    public void aFailedSaveSaysSoAndLeavingStillAsks() throws Exception {
        Activity smoke = accessory("Kitchen");
        smoke.findViewById(R.id.camera_name_container).performClick();
        rename("Pantry");
        portal.failNext("device/sensor/405", 500, "down");
        menu(smoke, R.id.menu_item_save);
        settle();
        assertTrue(visibleTexts(smoke).contains(smoke.getString(R.string.player_unexpected_error)));
        // The refused save leaves the portal holding the old name.
        assertEquals("Kitchen", held(405).get("location").getAsString());
        // The change is still pending, so save stays enabled.
        assertTrue(menuEnabled(smoke, R.id.menu_item_save));

        smoke.onBackPressed();
        // Back with a pending change asks first, using the same message as the resident editor,
        // and the screen stays open.
        assertEquals(smoke.getString(R.string.resident_edit_dialog_message), dialogMessage());
        assertFalse(smoke.isFinishing());
    }
}
