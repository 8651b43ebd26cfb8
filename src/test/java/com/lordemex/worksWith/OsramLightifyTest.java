/*
 * Tests the lighting partner screen against the servers behind portal and mozaiq. Connecting goes
 * through a browser login, after which the app creates devices on mozaiq and marks partner 5
 * integrated; the tests then cover scenes with chosen lights, the sunset time picker, a refused
 * disconnect, a refused time update and a failed device load. connect is shared by two tests and
 * returns only once the disconnect block is visible. chooseLights opens the light list from the
 * screen, taps rows by title and waits for the list to close. device and sunset read mozaiq's
 * state, so time assertions check what the server stored, not only the screen.
 */
package com.lordemex.worksWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordemex.api.QueryPreferences;
import com.lordemex.worksWith.osram.lightify.OsramLightifyActivity;
import com.lordemex.worksWith.osram.list.OsramLightsListActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Works with → Osram Lightify: connect through Mozaiq and the browser, the setup steps, scenes with chosen lights, times, disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class OsramLightifyTest extends ScreenTestSupport {

    /** From the drawer: Osram's row, connect, the provider's login in the browser, back in the app; the setup then runs. */
    private static OsramLightifyActivity connect() throws Exception {
        Activity menu = fromDrawer(RuntimeEnvironment.getApplication().getString(R.string.menu_works_with));
        tapRow(menu, menu.getString(R.string.osram_title));
        OsramLightifyActivity osram = (OsramLightifyActivity) follow(menu);
        tick(600);
        // Before connecting, the connect block shows and the presence switch is disabled.
        assertTrue(visible(osram, R.id.osram_connect_block));
        assertFalse(osram.findViewById(R.id.presence_switch).isEnabled());

        tap(osram.findViewById(R.id.osram_connect_button));
        Intent login = started(osram);
        assertEquals(Intent.ACTION_VIEW, login.getAction());
        // browse opens the login link, and the activity handling the return must finish, showing
        // the app accepted it.
        assertTrue(browse(login).isFinishing());
        await("the scenes", () -> visible(osram, R.id.osram_disconnect_block));
        return osram;
    }

    private static JsonObject device(String id) {
        return find(mozaiq.state().getAsJsonArray("devices"), "id", id);
    }

    private static String sunset() {
        // The sunset time is the second feature (index 1) of home 4711's daily-plan device; after
        // connect the tests expect "22:30" there.
        return device("com.lordemex.DailyPlanAdapter-4711").getAsJsonArray("features").get(1).getAsJsonObject().get("value").getAsString();
    }

    @Test
    public void connectRunsTheSetupThenLightsAndTimesThenDisconnect() throws Exception {
        OsramLightifyActivity osram = connect();
        // After setup, mozaiq holds the alarm adapter titled with the home id, a countdown timer
        // device and a state cache device, and portal holds partner 5's home-partner entry.
        assertEquals("Lordemex Alarm 4711", device("com.lordemex.LordemexAdapter-4711").get("title").getAsString());
        assertNotNull(device("io.mozaiq.CountdownTimerAdapter-4711"));
        assertNotNull(device("io.mozaiq.StateCacheAdapter-4711"));
        assertEquals("22:30", sunset());
        assertEquals("22:30", ((TextView) osram.findViewById(R.id.presence_sunset_time)).getText().toString());
        assertNotNull(find(portal.state().getAsJsonArray("homePartners"), "partnerId", "5"));
        assertTrue(find(portal.state().getAsJsonArray("partners"), "id", "5").get("integrated").getAsBoolean());

        tap(osram.findViewById(R.id.presence_switch));
        // Two names are tapped but only osram-1 lands in the scene, so the label reports one
        // selected light.
        chooseLights(osram, "Lightify garden", "Lightify hall"); // the garden light is offline: it cannot be chosen
        JsonObject scene = find(mozaiq.state().getAsJsonArray("scenes"), "name", "ScenePresenceSimulation");
        // The presence scene must carry this logic unit id and list only the choosable light among
        // its devices.
        assertEquals("5b92a64936d1a00001709f0b", scene.get("logicUnitId").getAsString());
        assertTrue(scene.get("devices").toString().contains("\"osram-1\""));
        assertFalse(scene.get("devices").toString().contains("osram-2"));
        assertEquals(osram.getString(R.string.lights_selected_label, 1), ((TextView) osram.findViewById(R.id.presence_lights_text)).getText().toString());

        tap(osram.findViewById(R.id.presence_sunset_button));
        // The picker's first child is turned as the hour column; setting it to 21 turns 22:30 into
        // 21:30 and keeps the minutes.
        turn((NumberPicker) ((ViewGroup) osram.findViewById(R.id.presence_sunset_time_picker)).getChildAt(0), 21);
        assertEquals("21:30", sunset());

        tap(osram.findViewById(R.id.osram_disconnect_button));
        tick(600);
        await("the disconnect", () -> visible(osram, R.id.osram_connect_block));
        // Disconnect clears partner 5's integrated flag and its home-partner entry and disables
        // the presence switch again.
        assertFalse(find(portal.state().getAsJsonArray("partners"), "id", "5").get("integrated").getAsBoolean());
        assertNull(find(portal.state().getAsJsonArray("homePartners"), "partnerId", "5"));
        assertFalse(osram.findViewById(R.id.presence_switch).isEnabled());
    }

    @Test
    public void sceneSwitchOffDeletesItAndARefusedTimeIsPutBack() throws Exception {
        // Seeds an alarm-light scene with one light and the alarm adapter before connecting, so
        // the screen opens with that switch on and one light selected.
        JsonObject scene = new JsonObject();
        scene.addProperty("id", "scene-alarm");
        scene.addProperty("userId", "4711");
        scene.addProperty("name", "SceneAlarmWarningLight");
        scene.addProperty("logicUnitId", "5b92a8d036d1a00001709f0d");
        JsonArray devices = new JsonArray();
        devices.add("osram-1");
        devices.add("com.lordemex.LordemexAdapter-4711");
        scene.add("devices", devices);
        mozaiq.state().getAsJsonArray("scenes").add(scene);
        OsramLightifyActivity osram = connect();
        Switch alarmLight = osram.findViewById(R.id.light_alarm_switch);
        assertTrue(alarmLight.isChecked());
        assertEquals(osram.getString(R.string.lights_selected_label, 1), ((TextView) osram.findViewById(R.id.light_alarm_select_lights_text)).getText().toString());

        // a refused disconnect leaves the scene and its switch on
        portal.failNext("integration/homepartner", 500, "down");
        tap(osram.findViewById(R.id.osram_disconnect_button));
        tick(600);
        // After the refused disconnect the alarm switch must be on again and the scene must still
        // exist on mozaiq.
        await("the switch back on", alarmLight::isChecked);
        assertNotNull(find(mozaiq.state().getAsJsonArray("scenes"), "id", "scene-alarm"));

        tap(alarmLight);
        // Switching the alarm light off deletes its scene on mozaiq, and the label then falls back
        // to no lights selected.
        await("the deleted scene", () -> find(mozaiq.state().getAsJsonArray("scenes"), "id", "scene-alarm") == null);
        tick(0);
        assertEquals(osram.getString(R.string.no_lights_selected_title), ((TextView) osram.findViewById(R.id.light_alarm_select_lights_text)).getText().toString());

        // presence needs lights before its times can be changed
        tap(osram.findViewById(R.id.presence_switch));
        // The sunset button stays disabled until presence has lights.
        assertFalse(osram.findViewById(R.id.presence_sunset_button).isEnabled());
        chooseLights(osram, "Lightify hall");
        // failNext on "rest" makes the next time update fail; the toast must report it, and both
        // the shown time and the stored feature must stay at 22:30.
        mozaiq.failNext("rest", 500, "down");
        tap(osram.findViewById(R.id.presence_sunset_button));
        turn((NumberPicker) ((ViewGroup) osram.findViewById(R.id.presence_sunset_time_picker)).getChildAt(0), 20);
        assertEquals("Failed to update Presence Simulation time", toast());
        assertEquals("22:30", ((TextView) osram.findViewById(R.id.presence_sunset_time)).getText().toString());
        assertEquals("22:30", sunset());

        // the failed request does not hold back the next one
        tap(osram.findViewById(R.id.presence_sunset_button));
        // The repeat with hour 20 succeeds and stores 20:30, so the earlier failure left nothing
        // blocking.
        turn((NumberPicker) ((ViewGroup) osram.findViewById(R.id.presence_sunset_time_picker)).getChildAt(0), 20);
        assertEquals("20:30", sunset());
    }

    @Test
    public void lightsThatCannotBeLoadedStillLeaveTheDisconnect() throws Exception {
        fromDrawer(RuntimeEnvironment.getApplication().getString(R.string.menu_works_with)); // the home's details are loaded
        // A stored token plus the home details loaded above let the screen open directly; with the
        // devices call failing with 500, the disconnect block must still show and the progress bar
        // must be hidden.
        QueryPreferences.setStoredMozaiqToken(RuntimeEnvironment.getApplication(), "stored-token");
        mozaiq.failNext("devices", 500, "down");
        OsramLightifyActivity osram = open(OsramLightifyActivity.class, new Intent());
        await("the disconnect block", () -> visible(osram, R.id.osram_disconnect_block));
        assertFalse(visible(osram, R.id.toolbar_progress_bar));
        // The last mozaiq request must be the devices GET, so nothing further was sent after the
        // failure.
        assertTrue(mozaiq.requestLog().get(mozaiq.requestLog().size() - 1).startsWith("GET devices"));
    }

    private static void chooseLights(OsramLightifyActivity osram, String... lights) throws Exception {
        tap(osram.findViewById(R.id.presence_select_lights_button));
        Activity list = follow(osram);
        assertTrue(list instanceof OsramLightsListActivity);
        // Each name is tapped as a row of the list; the list's connect button applies the choice,
        // and the await waits for the list to close after saving.
        for (String light : lights) tapRow(list, light);
        tap(list.findViewById(R.id.osram_connect_button));
        await("the saved scene", list::isFinishing);
        tick(0);
    }
}
