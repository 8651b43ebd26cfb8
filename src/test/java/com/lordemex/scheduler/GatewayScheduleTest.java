/*
 * Robolectric tests that drive the gateway's settings tab and week-schedule tab, opened from the
 * gateway row of the devices list, and check the result both on screen and in the JSON state the
 * fake portal keeps. Each test goes through openGateway, changes switches, delay dialogs or week
 * events, and presses Save. It then reads the stored gateway through gw() and week(), and reads
 * the portal's request log to check which PUTs were sent and in what order. The tall h1600dp
 * screen matters because week() and eventRow() only read list rows that are laid out.
 */
package com.lordemex.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lordemex.scheduler.gateway.GatewayScheduleActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The gateway's settings and week schedule, opened from the gateway row of the devices list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GatewayScheduleTest extends ScheduleScreens {

    @Test
    public void settingsAreSavedAndKeptByThePortal() throws Exception {
        Activity gateway = openGateway();
        assertTrue(gateway.findViewById(R.id.confirmation_beep_container).isShown());
        assertEquals("30 sec", textOf(gateway, R.id.arming_delay_time_txt));

        tap(gateway.findViewById(R.id.siren_activation_switch));                  // siren off
        tap(gateway.findViewById(R.id.beep_activation_switch));                   // confirmation beep off
        tap(gateway.findViewById(R.id.arming_delay_time_container));
        // The arming delay dialog opens with radio_3 checked, which matches the "30 sec" read just
        // before.
        assertTrue(((RadioButton) dialog().findViewById(R.id.radio_3)).isChecked());
        ((RadioButton) dialog().findViewById(R.id.radio_5)).setChecked(true);    // 50 s
        press(DialogInterface.BUTTON_POSITIVE);
        tap(gateway.findViewById(R.id.disarming_delay_time_container));
        ((RadioButton) dialog().findViewById(R.id.radio_8)).setChecked(true);    // none
        press(DialogInterface.BUTTON_POSITIVE);
        tap(gateway.findViewById(R.id.beep_arming_delay_switch));                 // no beep while arming
        // Both delay labels update as soon as each dialog is confirmed, before anything is saved.
        assertEquals("50 sec", textOf(gateway, R.id.arming_delay_time_txt));
        assertEquals("0 sec", textOf(gateway, R.id.disarming_delay_time_txt));

        tap(gateway.findViewById(R.id.gateway_schedule_activation_switch));       // scheduler on: offers the week
        // Switching the scheduler on asks whether to update the week. Accepting the prompt moves
        // the pager to page 1, which is the schedule tab.
        assertTrue(dialogText().contains(gateway.getString(R.string.update_splug_scheduler_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((ViewPager) gateway.findViewById(R.id.my_container)).getCurrentItem());

        menu(gateway, R.id.my_toolbar, R.id.menu_item_save);
        // Because the preference PUT goes last, once schedulerEnabled reads true the siren, sound
        // and delay values below can be checked without further waiting.
        awaitPortal("the scheduler preference, sent last", () -> gw().get("schedulerEnabled").getAsBoolean());
        assertFalse(gw().getAsJsonObject("siren").get("sirenOn").getAsBoolean());
        // A confirmation beep switched off is stored as the sound level "mute".
        assertEquals("mute", gw().getAsJsonObject("fullArmSound").get("soundLevel").getAsString());
        JsonObject delay = gw().getAsJsonObject("delay");
        assertEquals(50, delay.get("activationDelayTime").getAsInt());
        assertEquals(0, delay.get("deactivationDelayTime").getAsInt());
        // Only the arming beep switch was tapped, so activationSignalEnabled is false while
        // deactivationSignalEnabled keeps its true value.
        assertFalse(delay.get("activationSignalEnabled").getAsBoolean());
        assertTrue(delay.get("deactivationSignalEnabled").getAsBoolean());
        // Once the save has settled nothing is pending, so Save is disabled again.
        tick(300);
        assertFalse(menuEnabled(gateway, R.id.my_toolbar, R.id.menu_item_save));
    }

    @Test
    public void weekEventsAreAddedEditedDeletedAndSaved() throws Exception {
        Activity gateway = openGateway();
        tab(gateway, R.string.smart_plug_schedule_tab);
        // At the start, Monday has an armed event at 08:30 and a disarmed one at 17:30, and
        // Tuesday has none.
        assertEquals(Arrays.asList("Monday", "08:30 Armed", "17:30 Disarmed", "Tuesday", "No events"), week(gateway).subList(0, 5));

        menu(gateway, R.id.my_toolbar, R.id.menu_item_add);                       // partially armed at 22:00 on Wednesday
        Editor editor = openEditor(gateway);
        editor.day(R.id.wtv);
        Dialog event = editor.addRow();
        setTime(event, 22, 0);
        ((Spinner) event.findViewById(R.id.action_select_spinner)).setSelection(1);
        tick(100);
        event.findViewById(R.id.btn_yes).performClick();
        tick(100);
        editor.save();
        // Monday's header, its two events, Tuesday and "No events" take indices 0 to 4, so
        // Wednesday's header is at index 5.
        assertEquals(Arrays.asList("Wednesday", "22:00 Partially armed", "Thursday"), week(gateway).subList(5, 8));

        // Pressing OK without choosing a radio button edits only this day's copy. In the next
        // test, radio_2 widens the edit to all of the event's days.
        rowMenu(eventRow(gateway, "Monday", "08:30"), R.id.menu_edit);           // Monday's arming becomes disarming
        press(DialogInterface.BUTTON_POSITIVE);
        Editor edit = openEditor(gateway);
        edit.rowIcon(0);
        ((Spinner) dialog().findViewById(R.id.action_select_spinner)).setSelection(2);
        tick(100);
        dialog().findViewById(R.id.btn_yes).performClick();
        edit.save();

        // Choosing radio_2 in the delete dialog removes the event from every day it is on.
        // Sunday's list is then empty, which is the first thing waited for after Save.
        rowMenu(eventRow(gateway, "Sunday", "23:00"), R.id.menu_delete);         // Sunday's event, from all days
        ((RadioButton) dialog().findViewById(R.id.radio_2)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);

        tab(gateway, R.string.smart_plug_schedule_settings_tab);                  // and a setting: both are saved
        tap(gateway.findViewById(R.id.beep_disarming_delay_switch));
        // Only requests logged after this point belong to this Save, so requestsSince(before)
        // ignores those made while the screen loaded.
        int before = portal.requestLog().size();
        menu(gateway, R.id.my_toolbar, R.id.menu_item_save);
        awaitPortal("the schedule saved", () -> stored(week(), "SUN").isEmpty());
        assertEquals(Arrays.asList("08:30:00/disarmed", "17:30:00/disarmed"), stored(week(), "MON"));
        assertEquals(Collections.singletonList("22:00:00/partially"), stored(week(), "WED"));
        awaitPortal("then the settings", () -> !gw().getAsJsonObject("delay").get("deactivationSignalEnabled").getAsBoolean());
        // The order asserted next is: schedule, siren, fullArmSound, delay, then the scheduler
        // preferences.
        await("the preference last", () -> requestsSince(before).size() >= 5);
        assertEquals(Arrays.asList("PUT homeOauth/secure/v1/gateway/schedule", "PUT homeOauth/secure/v1/gateway/siren",
                "PUT homeOauth/secure/v1/gateway/fullArmSound", "PUT homeOauth/secure/v1/gateway/delay",
                "PUT homeOauth/secure/v1/gateway/schedule/preferences"), requestsSince(before).subList(0, 5));
    }

    @Test
    public void eventGivenNewDaysIsThenEditedOnOneOfThem() throws Exception {
        Activity gateway = openGateway();
        tab(gateway, R.string.smart_plug_schedule_tab);
        rowMenu(eventRow(gateway, "Monday", "17:30"), R.id.menu_edit);           // Monday's disarming, on all its days
        ((RadioButton) dialog().findViewById(R.id.radio_2)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        Editor all = openEditor(gateway);
        // wtv and ftv toggle Wednesday and Friday on the editor's day row.
        all.day(R.id.wtv);                                                       // now also Wednesday and Friday
        all.day(R.id.ftv);
        all.save();

        rowMenu(eventRow(gateway, "Wednesday", "17:30"), R.id.menu_edit);        // then just Wednesday's, later
        press(DialogInterface.BUTTON_POSITIVE);
        Editor one = openEditor(gateway);
        one.rowIcon(0);
        setTime(dialog(), 19, 0);
        dialog().findViewById(R.id.btn_yes).performClick();
        one.save();
        // Indices 5 to 10 are Wednesday with the moved 19:00 event, Thursday empty, and Friday
        // still at 17:30.
        assertEquals(Arrays.asList("Wednesday", "19:00 Disarmed", "Thursday", "No events", "Friday", "17:30 Disarmed"),
                week(gateway).subList(5, 11));
    }

    @Test
    public void settingsThatCannotBeLoadedAreReported() throws Exception {
        // Making the next siren request fail with HTTP 500 is enough for the gateway details error
        // to appear.
        portal.failNext("gateway/siren", 500, "gateway busy");
        Activity list = devicesList();
        Activity gateway = openRow(list, list.getString(R.string.gateway_text));
        await("the error", () -> shows(gateway, gateway.getString(R.string.gateway_details_error_message)));
    }

    @Test
    public void otherModelsFreemiumAndFailures() throws Exception {
        gw().addProperty("gatewayModel", 44);
        portal.state().getAsJsonObject("home").addProperty("freemium", true);
        portal.failNext("gateway/schedule", 500, "schedule down");
        Activity gateway = openGateway();
        tab(gateway, R.string.smart_plug_schedule_tab);                           // the week did not load: the user is told
        assertTrue(shows(gateway, gateway.getString(R.string.schedule_error_message)));
        tab(gateway, R.string.smart_plug_schedule_settings_tab);
        // For this model the confirmation beep row is GONE, not merely hidden.
        assertEquals(View.GONE, gateway.findViewById(R.id.confirmation_beep_container).getVisibility());

        Switch scheduler = gateway.findViewById(R.id.gateway_schedule_activation_switch);
        tap(scheduler);                                                           // not for a freemium account
        // The tap is refused: the switch stays unchecked and a dialog opens, which the negative
        // button closes. Save stays disabled because nothing changed.
        assertFalse(scheduler.isChecked());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menuEnabled(gateway, R.id.my_toolbar, R.id.menu_item_save));

        tap(gateway.findViewById(R.id.siren_activation_switch));
        portal.failNext("gateway/delay", 500, "gateway busy");
        int before = portal.requestLog().size();
        menu(gateway, R.id.my_toolbar, R.id.menu_item_save);
        await("the error", () -> shows(gateway, gateway.getString(R.string.gateway_settings_update_error_message)));
        // The save stops at the failing delay PUT. No fullArmSound PUT is logged for this model
        // and the preference PUT is never sent, so schedulerEnabled in the portal stays false.
        assertEquals(Arrays.asList("PUT homeOauth/secure/v1/gateway/siren", "PUT homeOauth/secure/v1/gateway/delay"), requestsSince(before));
        assertFalse(gw().get("schedulerEnabled").getAsBoolean());

        // The failed save leaves the siren change unsaved, so going back asks for confirmation,
        // and accepting lets the activity finish.
        gateway.onBackPressed();                                                 // still unsaved: asks before leaving
        assertTrue(dialogText().contains(gateway.getString(R.string.resident_edit_dialog_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(gateway.isFinishing());
    }

    /**
     * The settings count as loaded once the siren switch is shown. Tests that must fail a load set
     * that failure up before calling this.
     */
    private static Activity openGateway() throws Exception {
        Activity list = devicesList();
        Activity gateway = openRow(list, list.getString(R.string.gateway_text));
        assertTrue(gateway instanceof GatewayScheduleActivity);
        await("the settings", () -> gateway.findViewById(R.id.siren_activation_switch).isShown());
        return gateway;
    }

    /**
     * Returns the portal's own object, so properties added here before the screen opens change
     * what the screen loads, as in otherModelsFreemiumAndFailures.
     */
    private static JsonObject gw() {
        return portal.state().getAsJsonObject("gateway");
    }

    private static JsonObject week() {
        return gw().getAsJsonObject("weekSchedule");
    }
}
