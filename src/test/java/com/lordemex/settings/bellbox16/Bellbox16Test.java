/*
 * Checks the bellbox 1.6 screen: a bell setting picked in a radio dialog, a rename, and a save
 * that sends the bell setting before the sensor record. The indoor siren test shows the same
 * dialog with fewer options, and the last test shows the screen still usable for renaming after
 * its sensor load failed.
 */
package com.lordemex.settings.bellbox16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordemex.settings.SettingsSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Devices list → a bellbox 1.6 (or indoor siren): the bell setting dialog, rename, save in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class Bellbox16Test extends SettingsSteps {

    /**
     * Accessory 403 "Facade" is opened through a fresh sign-in path, and its sensor record is
     * awaited before the dialog is used.
     */
    @Test
    public void bellSettingThenTheNewNameAreSaved() throws Exception {
        Activity bell = accessory("Facade");
        assertTrue(requested("GET homeOauth/secure/v1/device/sensor/403"));

        // select with no option checked: nothing is chosen
        bell.findViewById(R.id.bell_16_setting_container).performClick();
        answer(Dialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, bell.findViewById(R.id.bell_16_setting_value).getVisibility());
        assertFalse(menuEnabled(bell, R.id.menu_item_save));

        bell.findViewById(R.id.bell_16_setting_container).performClick();
        Dialog options = dialog();
        // The dialog subtitle carries the accessory's location as its format argument.
        assertEquals(bell.getString(R.string.bell_16_setting_dialog_body, "Facade"), text(options, R.id.subtitle));
        for (int radio : new int[]{R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5, R.id.radio_6}) {
            assertEquals(View.VISIBLE, options.findViewById(radio).getVisibility());
        }
        ((RadioButton) options.findViewById(R.id.radio_4)).setChecked(true);
        answer(Dialog.BUTTON_POSITIVE);
        assertEquals(bell.getString(R.string.bell_16_confirmation_when_deactivate_title), text(bell, R.id.bell_16_setting_text));
        assertEquals(bell.getString(R.string.bell_16_confirmation_when_deactivate_body), text(bell, R.id.bell_16_setting_value));
        assertTrue(menuEnabled(bell, R.id.menu_item_save));

        bell.findViewById(R.id.camera_name_container).performClick();
        rename("Front wall");
        assertEquals("Front wall", title(bell));
        // The bellbox-legacy PUT must appear in the log before the sensor PUT, so waiting for the
        // sensor PUT and settling covers both.
        menu(bell, R.id.menu_item_save);
        assertTrue(requested("PUT homeOauth/secure/v1/device/sensor/403"));
        settle();
        List<String> made = requests();
        assertTrue(made.indexOf("PUT homeOauth/secure/v1/device/bellbox-legacy/403") >= 0);
        assertTrue(made.indexOf("PUT homeOauth/secure/v1/device/bellbox-legacy/403") < made.indexOf("PUT homeOauth/secure/v1/device/sensor/403"));
        JsonObject held = held(403);
        assertFalse(held.getAsJsonObject("bell16").get("confirmationSignal").getAsBoolean());
        assertTrue(held.getAsJsonObject("bell16").get("sirenWhenTampered").getAsBoolean());
        assertEquals("Front wall", held.get("location").getAsString());
        // A success toast follows the save, and back then leaves without asking.
        assertEquals(bell.getString(R.string.bell_16_setting_update_success), ShadowToast.getTextOfLatestToast());

        bell.onBackPressed();
        assertTrue(bell.isFinishing());
    }

    @Test
    public void indoorSirenOffersNoTamperOptionAndAFailedSaveKeepsTheServer() throws Exception {
        // Accessory 407 is added to the portal before accessory() builds the list. For it, radio_1
        // and radio_2 are hidden while radio_5 is offered.
        addAccessory(407, 30, "Hallway siren");
        Activity siren = accessory("Hallway siren");
        siren.findViewById(R.id.bell_16_setting_container).performClick();
        Dialog options = dialog();
        assertEquals(View.GONE, options.findViewById(R.id.radio_1).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.radio_2).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.radio_5).getVisibility());
        ((RadioButton) options.findViewById(R.id.radio_5)).setChecked(true);
        answer(Dialog.BUTTON_POSITIVE);

        // When the bellbox-legacy save fails, the portal gets no bell16 block, the error text
        // shows and the screen stays open.
        portal.failNext("bellbox-legacy/407", 500, "down");
        menu(siren, R.id.menu_item_save);
        settle();
        assertTrue(visibleTexts(siren).contains(siren.getString(R.string.player_unexpected_error)));
        assertFalse(held(407).has("bell16"));
        assertFalse(siren.isFinishing());
    }

    @Test
    public void aFailedLoadSaysSoAndARenameStillWorks() throws Exception {
        Activity devices = devicesList();
        portal.failNext("device/sensor/403", 500, "down");
        Activity bell = accessory(devices, "Facade");
        assertTrue(visibleTexts(bell).contains(bell.getString(R.string.player_unexpected_error)));

        bell.findViewById(R.id.camera_name_container).performClick();
        rename("Front wall");
        assertEquals("Front wall", title(bell));
        assertTrue(menuEnabled(bell, R.id.menu_item_save));
    }

    /**
     * Both overloads read text from a view by id, and both throw if the id is absent or not a
     * TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
