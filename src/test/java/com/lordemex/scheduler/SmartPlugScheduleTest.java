/*
 * Robolectric tests for a smart plug's settings and week schedule. Most use plug 201, "Living room
 * lamp", which starts with Monday events at 18:00 on and 23:00 off; one uses plug 202, "Coffee
 * machine", opened from its dashboard card. Changes made through dialogs and the event editor stay
 * local until Save. Save then sends the schedule PUT, followed by the plug PUT, which the tests
 * confirm through the portal's request log and stored JSON. The helpers plug201(), plug202() and
 * schedule() read live objects from the portal's plugs array, so editing them before a screen
 * opens changes what that screen loads.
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
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** A smart plug's settings and week schedule, opened from the devices list; Save sends the schedule, then the plug. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SmartPlugScheduleTest extends ScheduleScreens {

    @Test
    public void settingsAreSavedTogether() throws Exception {
        Activity plug = openRow(devicesList(), "Living room lamp");
        assertTrue(plug instanceof SmartPlugScheduleActivity);
        assertEquals("Living room lamp", title(plug));
        assertEquals(plug.getString(R.string.smart_plug_on), textOf(plug, R.id.alarm_on_device_state));
        // Save stays disabled until something changes.
        assertFalse(menuEnabled(plug, R.id.my_toolbar, R.id.menu_item_save));

        tap(plug.findViewById(R.id.camera_name_container));
        typeInDialog(R.id.camera_name_et, "Desk lamp");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Desk lamp", title(plug));
        choose(plug, R.id.alarm_on_container, R.id.radio_2);                      // armed: off
        choose(plug, R.id.alarm_partially_on_container, R.id.radio_1);            // partially: on
        choose(plug, R.id.alarm_off_container, R.id.radio_3);                     // disarmed: nothing
        choose(plug, R.id.on_during_alarm_container, R.id.radio_2);               // during an alarm: off
        // The state labels update as soon as each choice is confirmed: radio_2 reads "off" and
        // radio_3 reads "no action".
        assertEquals(plug.getString(R.string.smart_plug_off), textOf(plug, R.id.alarm_on_device_state));
        assertEquals(plug.getString(R.string.smart_plug_no_action), textOf(plug, R.id.alarm_off_device_state));

        menu(plug, R.id.my_toolbar, R.id.menu_item_save);
        awaitPortal("the plug saved", () -> "Desk lamp".equals(plug201().get("name").getAsString()));
        JsonObject settings = plug201().getAsJsonObject("settings");
        // The four choices are stored as radio_1 giving TURN_ON, radio_2 giving TURN_OFF and
        // radio_3 giving NO_ACTION.
        assertEquals("TURN_OFF", settings.get("actionWhenOn").getAsString());
        assertEquals("TURN_ON", settings.get("actionWhenPartially").getAsString());
        assertEquals("NO_ACTION", settings.get("actionWhenOff").getAsString());
        assertEquals("TURN_OFF", settings.get("switchOnDuringAlarm").getAsString());
        // Once saved, Save is disabled again and the label keeps the saved choice.
        tick(300);
        assertFalse(menuEnabled(plug, R.id.my_toolbar, R.id.menu_item_save));
        assertEquals(plug.getString(R.string.smart_plug_off), textOf(plug, R.id.alarm_on_device_state));
    }

    @Test
    public void eventsAreAddedForTheChosenDaysAndSaved() throws Exception {
        Activity plug = openRow(devicesList(), "Living room lamp");
        tab(plug, R.string.smart_plug_schedule_tab);
        assertEquals(Arrays.asList("Monday", "18:00 on", "23:00 off", "Tuesday", "No events"), week(plug).subList(0, 5));

        menu(plug, R.id.my_toolbar, R.id.menu_item_add);
        Editor editor = openEditor(plug);
        // Opened through the add menu item, the editor is titled add_event. When opened from a
        // row's edit menu it is titled edit_event instead.
        assertEquals(plug.getString(R.string.add_event), title(editor.screen));
        editor.day(R.id.ttv);
        editor.day(R.id.thtv);
        Dialog event = editor.addRow();
        setTime(event, 7, 15);
        // The off label sets the event's state to 0, which is why it is stored as "07:15:00/0".
        event.findViewById(R.id.smartplug_off_label).performClick();
        event.findViewById(R.id.btn_yes).performClick();
        tick(100);
        editor.save();
        assertTrue(editor.screen.isFinishing());
        // Monday's header and its two events take indices 0 to 2, so Tuesday's header is at index
        // 3 with the new event under it.
        assertEquals(Arrays.asList("Tuesday", "07:15 off", "Wednesday"), week(plug).subList(3, 6));
        // Save becomes enabled because the week changed locally, although nothing has been sent
        // yet.
        assertTrue(menuEnabled(plug, R.id.my_toolbar, R.id.menu_item_save));

        int before = portal.requestLog().size();
        menu(plug, R.id.my_toolbar, R.id.menu_item_save);
        // The one event is stored on both chosen days, Tuesday and Thursday, and Monday is left as
        // it was.
        awaitPortal("the schedule saved", () -> stored(schedule(), "THU").equals(Collections.singletonList("07:15:00/0")));
        assertEquals(Collections.singletonList("07:15:00/0"), stored(schedule(), "TUE"));
        assertEquals(Arrays.asList("18:00:00/1", "23:00:00/0"), stored(schedule(), "MON"));
        await("the plug saved after it", () -> requestsSince(before).size() >= 2);
        // The schedule goes first and the plug second, and the plug's schedulerOn ends up true
        // after this save.
        assertEquals(Arrays.asList("PUT homeOauth/secure/v1/plug/201/schedule", "PUT homeOauth/secure/v1/plug/201"),
                requestsSince(before).subList(0, 2));
        assertTrue(plug201().getAsJsonObject("settings").get("schedulerOn").getAsBoolean());
    }

    @Test
    public void eventsAreEditedOnAllTheirDaysOrOneAndDeleted() throws Exception {
        // Adding these before opening creates a Wednesday 18:00 "on" event that is shown as the
        // same event as Monday's, plus a Saturday 09:00 off and a Sunday 09:00 on.
        JsonObject week = plug201().getAsJsonObject("weekSchedule");
        week.getAsJsonArray("WED").add(event("18:00:00", 1));
        week.getAsJsonArray("SAT").add(event("09:00:00", 0));
        week.getAsJsonArray("SUN").add(event("09:00:00", 1));
        Activity plug = openRow(devicesList(), "Living room lamp");
        tab(plug, R.string.smart_plug_schedule_tab);

        rowMenu(eventRow(plug, "Monday", "18:00"), R.id.menu_edit);              // 18:00 on Monday and Wednesday
        ((RadioButton) dialog().findViewById(R.id.radio_2)).setChecked(true);    // all its days
        press(DialogInterface.BUTTON_POSITIVE);
        Editor editor = openEditor(plug);
        assertEquals(plug.getString(R.string.edit_event), title(editor.screen));
        // In edit mode the row icon opens the event's dialog instead of deleting it.
        editor.rowIcon(0);
        setTime(dialog(), 18, 30);
        dialog().findViewById(R.id.btn_yes).performClick();
        editor.day(R.id.wtv);                                                    // no longer on Wednesday, now Friday
        editor.day(R.id.ftv);
        editor.save();

        rowMenu(eventRow(plug, "Saturday", "09:00"), R.id.menu_edit);            // just this Saturday: other days locked
        press(DialogInterface.BUTTON_POSITIVE);
        Editor one = openEditor(plug);
        // When only one day's copy is edited, the other day toggles are disabled. Sunday is
        // checked here.
        assertFalse(one.screen.findViewById(R.id.sutv).isEnabled());
        one.rowIcon(0);
        setTime(dialog(), 9, 45);                                                // an off event: only its time changed
        dialog().findViewById(R.id.btn_yes).performClick();
        one.save();

        rowMenu(eventRow(plug, "Sunday", "09:00"), R.id.menu_delete);            // deleted from this day
        press(DialogInterface.BUTTON_POSITIVE);
        rowMenu(eventRow(plug, "Monday", "23:00"), R.id.menu_delete);
        press(DialogInterface.BUTTON_POSITIVE);

        menu(plug, R.id.my_toolbar, R.id.menu_item_save);
        // Expected results: Monday's 18:00 event became 18:30 and its 23:00 event was deleted,
        // Wednesday is empty, and Friday's existing 19:00 event comes before the appended 18:30
        // one.
        awaitPortal("the schedule saved", () -> stored(schedule(), "SUN").isEmpty());
        assertEquals(Collections.singletonList("18:30:00/1"), stored(schedule(), "MON"));
        assertEquals(Collections.emptyList(), stored(schedule(), "WED"));
        assertEquals(Arrays.asList("19:00:00/1", "18:30:00/1"), stored(schedule(), "FRI"));
        assertEquals(Collections.singletonList("09:45:00/0"), stored(schedule(), "SAT"));
    }

    @Test
    public void aWeekThatCannotBeLoadedIsReported() throws Exception {
        portal.failNext("plug/201/schedule", 500, "schedule down");
        Activity plug = openRow(devicesList(), "Living room lamp");
        tab(plug, R.string.smart_plug_schedule_tab);
        assertTrue(shows(plug, plug.getString(R.string.schedule_error_message)));
    }

    @Test
    public void anEventEditedOnAPhoneWithOtherDigitsKeepsItsTime() throws Exception {
        Activity plug = openRow(devicesList(), "Living room lamp");
        tab(plug, R.string.smart_plug_schedule_tab);
        rowMenu(eventRow(plug, "Monday", "23:00"), R.id.menu_edit);
        press(DialogInterface.BUTTON_POSITIVE);
        Editor one = openEditor(plug);
        Locale locale = Locale.getDefault();
        // The default locale is global, so the finally block restores it even if the tap fails,
        // keeping the change from leaking into later steps or tests.
        Locale.setDefault(new Locale("fa"));                                      // the event dialog opens in Persian
        try {
            one.rowIcon(0);
        } finally {
            Locale.setDefault(locale);
        }
        dialog().findViewById(R.id.smartplug_on_label).performClick();           // only its state changed
        dialog().findViewById(R.id.btn_yes).performClick();
        one.save();
        menu(plug, R.id.my_toolbar, R.id.menu_item_save);
        awaitPortal("the schedule saved", () -> stored(schedule(), "MON").equals(Arrays.asList("18:00:00/1", "23:00:00/1")));
    }

    @Test
    public void refusedAndUnsavedChanges() throws Exception {
        Activity plug = openRow(devicesList(), "Living room lamp");
        tab(plug, R.string.smart_plug_schedule_tab);

        menu(plug, R.id.my_toolbar, R.id.menu_item_add);                          // the editor wants a day
        Editor editor = openEditor(plug);
        // No day is toggled before the event is added, so the save below is refused and the editor
        // stays open.
        editor.addRow().findViewById(R.id.btn_yes).performClick();
        tick(100);
        editor.save();
        assertFalse(editor.screen.isFinishing());
        assertTrue(dialogText().contains(plug.getString(R.string.select_day_dialog_body)));
        press(DialogInterface.BUTTON_POSITIVE);
        editor.screen.onBackPressed();                                           // leaving it with changes asks first
        assertTrue(dialogText().contains(plug.getString(R.string.resident_edit_dialog_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.screen.isFinishing());

        menu(plug, R.id.my_toolbar, R.id.menu_item_add);                          // seven more on Monday: nine in all
        Editor many = openEditor(plug);
        many.day(R.id.mtv);
        for (int i = 0; i < 7; i++) {
            Dialog d = many.addRow();
            // The seven events are set to 08:00 through 14:00, one per hour. Together with
            // Monday's two, that makes nine.
            setTime(d, 8 + i, 0);
            d.findViewById(R.id.btn_yes).performClick();
            tick(0);
        }
        many.save();
        int before = portal.requestLog().size();
        menu(plug, R.id.my_toolbar, R.id.menu_item_save);
        // With nine events on Monday, Save shows the limit dialog. Pressing the negative button
        // sends no request at all.
        assertTrue(dialogText().contains(plug.getString(R.string.gateway_scheduler_update_reach_max_failed)));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(requestsSince(before).isEmpty());

        plug.onBackPressed();                                                    // unsaved: asks, and stays on "no"
        assertTrue(dialogText().contains(plug.getString(R.string.resident_edit_dialog_message)));
        // Pressing the negative button on the leave prompt keeps the screen open. A second back
        // press followed by the positive button closes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(plug.isFinishing());
        plug.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(plug.isFinishing());
        // The portal's Monday still holds its original two events, because nothing was sent.
        assertEquals(2, stored(schedule(), "MON").size());
    }

    @Test
    public void schedulerSwitchLeadsToTheWeekAndThePlugCanBeDeleted() throws Exception {
        Activity dashboard = openDashboard();                                    // this time from the plug's card
        View card = text(dashboard, "Coffee machine");
        while (!(card.getParent() instanceof RecyclerView)) card = (View) card.getParent();
        tap(card.findViewById(R.id.dashboard_item_settings));
        Activity plug = openNext(dashboard);
        assertEquals("Coffee machine", title(plug));
        Switch scheduler = plug.findViewById(R.id.plug_activation_switch);
        assertFalse(scheduler.isChecked());
        // Tapping the row container toggles the switch and brings up the same update prompt as on
        // the gateway. Accepting it moves to page 1, where plug 202's week starts empty.
        tap(plug.findViewById(R.id.schedule_activate_container));
        assertTrue(scheduler.isChecked());
        assertTrue(dialogText().contains(plug.getString(R.string.update_splug_scheduler_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) plug.findViewById(R.id.my_container)).getCurrentItem());
        assertEquals(Arrays.asList("Monday", "No events"), week(plug).subList(0, 2));

        tab(plug, R.string.smart_plug_schedule_settings_tab);
        portal.failNext("plug/202", 500, "gateway busy");                        // a failed save is reported
        menu(plug, R.id.my_toolbar, R.id.menu_item_save);
        await("the error", () -> shows(plug, plug.getString(R.string.update_plug_settings_error_message)));
        // The failed plug PUT leaves schedulerOn false in the portal, so the switch change is
        // still unsaved.
        assertFalse(plug202().getAsJsonObject("settings").get("schedulerOn").getAsBoolean());

        tap(plug.findViewById(R.id.accessory_delete_btn));
        // Deleting asks with the plug's name in the message. After the plug is removed from the
        // portal, the unsaved change is asked about before the screen closes.
        assertTrue(dialogText().contains(plug.getString(R.string.accessory_undo_dialog_message, "Coffee machine")));
        press(DialogInterface.BUTTON_POSITIVE);
        awaitPortal("the plug removed", () -> plug202() == null);
        await("the unsaved change asked about", () -> dialogText().contains(plug.getString(R.string.resident_edit_dialog_message)));
        press(DialogInterface.BUTTON_POSITIVE);
        await("the screen closes", plug::isFinishing);
    }

    /** Taps a row and picks a radio button in its dialog. */
    private static void choose(Activity plug, int row, int radio) throws InterruptedException {
        tap(plug.findViewById(row));
        ((RadioButton) dialog().findViewById(radio)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static JsonObject plug201() {
        return plug("201");
    }

    private static JsonObject plug202() {
        return plug("202");
    }

    /**
     * Searches the portal's plugs array by its string id and returns null when no plug matches,
     * which is how the removal of plug 202 is detected.
     */
    private static JsonObject plug(String id) {
        for (com.google.gson.JsonElement e : portal.state().getAsJsonArray("plugs")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject schedule() {
        return plug201().getAsJsonObject("weekSchedule");
    }

    /**
     * Builds a plug-format event with "timeOfDay" as "HH:mm:ss" and "state" as 1 for on or 0 for
     * off, the same form that stored() reads back.
     */
    private static JsonObject event(String time, int state) {
        JsonObject e = new JsonObject();
        e.addProperty("timeOfDay", time);
        e.addProperty("state", state);
        return e;
    }
}
