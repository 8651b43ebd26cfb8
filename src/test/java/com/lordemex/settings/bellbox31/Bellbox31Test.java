/*
 * Checks the bellbox 3.1 screen: eight level rows read in LEVELS order, switches for arming and
 * strobe, level dialogs driven by choose(), and saves that POST the bellbox settings before the
 * PUT of the sensor record. Loading likewise reads the bellbox settings before the sensor record.
 * The class runs on a taller screen qualifier than the other settings tests. A failed save keeps
 * the edit pending, so a later delete still ends at the unsaved-changes question.
 */
package com.lordemex.settings.bellbox31;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.lordemex.settings.SettingsSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Devices list → a bellbox 3.1: its setting and name load, the switches and level dialogs, save in turn, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class Bellbox31Test extends SettingsSteps {

    /**
     * Gives the order of the level rows that levels() reads, and the expected lists in the tests
     * follow it: index 2 is the confirmation beep when disarmed, index 3 the delay when armed, and
     * index 7 the siren sound.
     */
    private static final int[] LEVELS = {R.id.bell_31_confirmation_beep_on_text, R.id.bell_31_confirmation_beep_partially_text,
            R.id.bell_31_confirmation_beep_off_text, R.id.bell_31_delay_time_active_on_text, R.id.bell_31_delay_time_acive_partially_text,
            R.id.bell_31_delay_time_deacive_on_text, R.id.bell_31_delay_time_deacive_partially_text, R.id.bell_31_siren_sound_text};

    /**
     * Accessory 404 "Back wall" loads its bellbox setting before its sensor record, and the screen
     * opens unchanged with save disabled.
     */
    @Test
    public void bellboxSettingThenTheNewNameAreSaved() throws Exception {
        Activity bell = accessory("Back wall");
        List<String> made = requests();
        assertTrue(made.indexOf("GET homeOauth/secure/v1/device/bellbox/404") >= 0);
        assertTrue(made.indexOf("GET homeOauth/secure/v1/device/bellbox/404") < made.indexOf("GET homeOauth/secure/v1/device/sensor/404"));
        // Levels map to labels: the portal's HIGH shows as "Loud", MIDDLE as "Medium" and LOW as
        // "Low", as the saves below and in the next test confirm.
        assertEquals(Arrays.asList("Medium", "Low", "Off", "Loud", "Off", "Medium", "Low", "Loud"), levels(bell));
        assertTrue(sw(bell, R.id.other_accessory_active_when_on_switch).isChecked());
        assertFalse(sw(bell, R.id.other_accessory_active_when_partially_on_switch).isChecked());
        assertTrue(sw(bell, R.id.bell_31_strobe_during_alarm_switch).isChecked());
        assertFalse(sw(bell, R.id.bell_31_strobe_confirmation_delay_deactivate_switch).isChecked());
        assertFalse(menuEnabled(bell, R.id.menu_item_save));

        // Here the switches are toggled with performClick directly, not through the touch path the
        // other tests use.
        sw(bell, R.id.other_accessory_active_when_partially_on_switch).performClick();
        sw(bell, R.id.bell_31_strobe_confirmation_delay_deactivate_switch).performClick();
        // Worked through the radios: siren sound shows radio_4 checked for "Loud", and radio_2
        // turns it to "Low". The disarmed beep shows radio_1 for "Off", and radio_3 turns it to
        // "Medium". Only indexes 7 and 2 of the list change.
        choose(bell, R.id.bell_31_siren_sound_container, R.id.radio_4, R.id.radio_2);
        choose(bell, R.id.bell_31_confirmation_beep_off_container, R.id.radio_1, R.id.radio_3);
        assertEquals(Arrays.asList("Medium", "Low", "Medium", "Loud", "Off", "Medium", "Low", "Low"), levels(bell));
        bell.findViewById(R.id.camera_name_container).performClick();
        rename("Rear wall");
        assertEquals("Rear wall", title(bell));

        // The save POSTs bellbox/404 before the PUT to sensor/404, so waiting for the PUT and
        // settling leaves both in the log.
        menu(bell, R.id.menu_item_save);
        assertTrue(requested("PUT homeOauth/secure/v1/device/sensor/404"));
        settle();
        made = requests();
        assertTrue(made.indexOf("POST homeOauth/secure/v1/device/bellbox/404") >= 0);
        assertTrue(made.indexOf("POST homeOauth/secure/v1/device/bellbox/404") < made.indexOf("PUT homeOauth/secure/v1/device/sensor/404"));
        JsonObject box = held(404).getAsJsonObject("bellbox31");
        // The partially-armed switch is expected to come back as AT_HOME true in
        // activeDuringAlarm, and the strobe switch as strobeExitFlash true.
        assertTrue(box.getAsJsonObject("activeDuringAlarm").get("AT_HOME").getAsBoolean());
        assertTrue(box.getAsJsonObject("activeDuringAlarm").get("AWAY").getAsBoolean());
        assertEquals("LOW", box.get("sirenSound").getAsString());
        assertEquals("MIDDLE", box.getAsJsonObject("confirmationBeep").get("DISARM").getAsString());
        // AWAY stays MIDDLE: the unchanged first row, shown as "Medium".
        assertEquals("MIDDLE", box.getAsJsonObject("confirmationBeep").get("AWAY").getAsString());
        assertTrue(box.get("strobeExitFlash").getAsBoolean());
        assertEquals("Rear wall", held(404).get("location").getAsString());

        bell.onBackPressed();
        assertTrue(bell.isFinishing());
    }

    /**
     * The delay when armed moves from "Loud" (radio_4) to "Off" (radio_1), but the bellbox save
     * fails, so the portal keeps HIGH and the screen stays dirty.
     */
    @Test
    public void failedSaveKeepsTheServerAndDeleteAsksThenRemoves() throws Exception {
        Activity bell = accessory("Back wall");
        choose(bell, R.id.bell_31_delay_active_on_container, R.id.radio_4, R.id.radio_1);
        portal.failNext("device/bellbox/404", 500, "down");
        menu(bell, R.id.menu_item_save);
        settle();
        assertTrue(visibleTexts(bell).contains(bell.getString(R.string.player_unexpected_error)));
        assertEquals("HIGH", held(404).getAsJsonObject("bellbox31").getAsJsonObject("activationDelayTime").get("AWAY").getAsString());

        bell.findViewById(R.id.accessory_delete_btn).performClick();
        assertEquals(bell.getString(R.string.accessory_undo_dialog_message, "Back wall"),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(requested("DELETE homeOauth/secure/v1/device/404"));
        settle();
        // After the delete the screen does not finish at once: the pending failed edit raises the
        // unsaved-changes question, and its positive answer closes the screen.
        assertNull(held(404));
        assertEquals(bell.getString(R.string.resident_edit_dialog_message),             // the failed edit is still pending
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(bell.isFinishing());
    }

    /** Opens a level row's dialog, checks the level shown as chosen, picks another and saves it. */
    private static void choose(Activity bell, int row, int current, int pick) throws InterruptedException {
        bell.findViewById(row).performClick();
        Dialog levels = dialog();
        assertTrue(((RadioButton) levels.findViewById(current)).isChecked());
        ((RadioButton) levels.findViewById(pick)).setChecked(true);
        answer(Dialog.BUTTON_POSITIVE);
    }

    /**
     * Collects texts in LEVELS order, and throws if an id is not on the screen.
     */
    private static List<String> levels(Activity bell) {
        String[] texts = new String[LEVELS.length];
        for (int i = 0; i < LEVELS.length; i++) {
            texts[i] = ((TextView) bell.findViewById(LEVELS[i])).getText().toString();
        }
        return Arrays.asList(texts);
    }

    /**
     * The id must name a SwitchCompat, because the generic findViewById cast throws otherwise.
     */
    private static SwitchCompat sw(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
