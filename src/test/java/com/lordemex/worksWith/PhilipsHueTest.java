/*
 * Tests the light-rule partner screen against the servers behind portal and triggi: connecting
 * through a browser link, the presence and alarm-light rules with lights picked in a list, the
 * sunset time, deleting a rule by switching it off, renewing an expired token and keeping a rule
 * whose removal failed. connect goes from the works-with menu through the browser and back. linked
 * seeds the state a finished connect leaves, so openLinked can skip the browser. chooseLights
 * turns a rule's switch on if needed, opens the light list, taps rows by title and waits until the
 * list has saved and closed.
 */
package com.lordemex.worksWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordemex.worksWith.menu.WorksWithActivity;
import com.lordemex.worksWith.philips.hue.PhilipsHueActivity;
import com.lordemex.worksWith.philips.list.PhilipsLightListActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Works with → Philips Hue: connect through Triggi and the browser, the three light rules, disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PhilipsHueTest extends ScreenTestSupport {

    /** From the menu: connect, the partner's page in the browser, back in the app. */
    private PhilipsHueActivity connect(Activity menu) throws Exception {
        tapRow(menu, menu.getString(R.string.philips_hue_title));
        PhilipsHueActivity hue = (PhilipsHueActivity) follow(menu);
        tick(600);
        assertTrue(visible(hue, R.id.philips_hue_connect_block));
        tap(hue.findViewById(R.id.philips_connect_button));
        Intent link = started(hue);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link must point at triggi's link page for this partner and carry a token query; the
        // data string is the message printed on failure.
        assertTrue(link.getDataString(), link.getDataString().startsWith(triggi.baseUrl() + "/link/philips-hue?token="));

        Activity redirect = browse(link);
        // The activity handling the browser's return must finish; the screen is then awaited until
        // its connected block shows, and tick(600) lets its rule loading advance.
        assertTrue(redirect.isFinishing());
        await("the connected screen", () -> visible(hue, R.id.philips_disconnect_block));
        tick(600);
        return hue;
    }

    @Test
    public void connectThroughTheBrowserThenDisconnect() throws Exception {
        Activity menu = fromDrawer(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.menu_works_with));
        assertTrue(menu instanceof WorksWithActivity);
        PhilipsHueActivity hue = connect(menu);

        assertFalse(visible(hue, R.id.philips_hue_connect_block));
        assertTrue(hue.findViewById(R.id.presence_switch).isEnabled());
        JsonObject channel = find(triggi.state().getAsJsonArray("channelAccounts"), "channel", "philips-hue");
        assertNotNull(channel);
        JsonObject account = find(triggi.state().getAsJsonArray("accounts"), "userId", "4711");
        JsonObject integration = find(portal.state().getAsJsonArray("homePartners"), "partnerId", "2");
        // Connect stores user 4711's triggi token as the partner token on partner 2's home-partner
        // entry and marks that partner integrated.
        assertEquals(account.get("token").getAsString(), integration.get("partnerToken").getAsString());
        assertTrue(find(portal.state().getAsJsonArray("partners"), "id", "2").get("integrated").getAsBoolean());
        // the menu behind marks the partner connected (Homey was already)
        assertEquals(2, visibleTexts(menu).stream().filter(menu.getString(R.string.works_with_connected)::equals).count());

        tap(hue.findViewById(R.id.philips_disconnect_button));
        await("the disconnect", () -> visible(hue, R.id.philips_hue_connect_block));
        // The log must contain exactly this DELETE for the integration id; findAny gives null
        // otherwise, which fails assertNotNull.
        assertNotNull(portal.requestLog().stream().filter(("DELETE homeOauth/secure/v1/integration/homepartner/" + integration.get("id").getAsString())::equals).findAny().orElse(null));
        assertFalse(find(portal.state().getAsJsonArray("partners"), "id", "2").get("integrated").getAsBoolean());
        // Disconnect removes the only channel account, leaving triggi with none.
        assertEquals(0, triggi.state().getAsJsonArray("channelAccounts").size());
        assertFalse(hue.findViewById(R.id.presence_switch).isEnabled());
        // tick(0) lets the menu behind refresh, after which only one partner still shows as
        // connected.
        tick(0);
        assertEquals(1, visibleTexts(menu).stream().filter(menu.getString(R.string.works_with_connected)::equals).count());
    }

    /** The state a finished connect leaves: the home's Triggi account with Hue linked, the partner integrated. */
    private static void linked() {
        // Unlike a bare account, this one is marked confirmed, matching what a finished connect
        // leaves.
        JsonObject account = new JsonObject();
        account.addProperty("userId", "4711");
        account.addProperty("token", "hue-token-1");
        account.addProperty("confirmed", true);
        triggi.state().getAsJsonArray("accounts").add(account);
        JsonObject channel = new JsonObject();
        channel.addProperty("_id", "ca-hue");
        channel.addProperty("channel", "philips-hue");
        channel.addProperty("userId", "4711");
        triggi.state().getAsJsonArray("channelAccounts").add(channel);
        find(portal.state().getAsJsonArray("partners"), "id", "2").addProperty("integrated", true);
    }

    private PhilipsHueActivity openLinked() throws Exception {
        linked();
        Activity menu = fromDrawer(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.menu_works_with));
        tapRow(menu, menu.getString(R.string.philips_hue_title));
        PhilipsHueActivity hue = (PhilipsHueActivity) follow(menu);
        // The disconnect block is awaited because the rules load after the screen opens.
        await("the rules", () -> visible(hue, R.id.philips_disconnect_block));
        return hue;
    }

    /** Turns on a rule's switch, picks lights in the list it opens and applies them. */
    private void chooseLights(PhilipsHueActivity hue, int switchId, int selectId, String... lights) throws Exception {
        Switch toggle = hue.findViewById(switchId);
        // The switch is tapped only when off, because tapping an on switch turns the rule off, as
        // the alarm switch shows later.
        if (!toggle.isChecked()) tap(toggle);
        // Once the switch is on, the rule's select-lights button must be visible.
        assertTrue(visible(hue, selectId));
        tap(hue.findViewById(selectId));
        Activity list = follow(hue);
        assertTrue(list instanceof PhilipsLightListActivity);
        for (String light : lights) tapRow(list, light);
        tap(list.findViewById(R.id.philips_apply_button));
        // The list finishes only after the apply button's save; tick(0) then lets the screen
        // update its label.
        await("the saved rule", list::isFinishing);
        tick(0);
    }

    @Test
    public void rulesGetTheLightsChosenInTheListAndPresenceTimes() throws Exception {
        PhilipsHueActivity hue = openLinked();
        assertEquals(hue.getString(R.string.no_lights_selected_title), ((TextView) hue.findViewById(R.id.presence_lights_text)).getText().toString());

        chooseLights(hue, R.id.presence_switch, R.id.presence_select_lights_button, "Hue living room");
        // The presence rule saves the chosen endpoint together with the home id, the home's
        // location and a morning on time of 06:30.
        JsonObject presence = rule("lordemex_presence").getAsJsonObject("params");
        assertEquals("[\"hue-light-1\"]", presence.get("hueLightEndpoints").toString());
        assertEquals("4711", presence.get("homeId").getAsString());
        assertEquals("1234 AB, Amsterdam, Netherlands", presence.get("location").getAsString());
        assertEquals("06:30", presence.get("morningTimeOn").getAsString());
        assertEquals(hue.getString(R.string.lights_selected_label, 1), ((TextView) hue.findViewById(R.id.presence_lights_text)).getText().toString());
        assertEquals("22:30", ((TextView) hue.findViewById(R.id.presence_sunset_time)).getText().toString());

        tap(hue.findViewById(R.id.presence_sunset_button));
        View picker = hue.findViewById(R.id.presence_sunset_time_picker);
        assertTrue(picker.getVisibility() == View.VISIBLE);
        // Turning the hour column to 23 makes both the shown time and the rule's eveningTimeOff
        // 23:30, keeping the minutes.
        turn((NumberPicker) ((android.view.ViewGroup) picker).getChildAt(0), 23);
        assertEquals("23:30", ((TextView) hue.findViewById(R.id.presence_sunset_time)).getText().toString());
        assertEquals("23:30", rule("lordemex_presence").getAsJsonObject("params").get("eveningTimeOff").getAsString());

        chooseLights(hue, R.id.light_alarm_switch, R.id.light_alarm_select_lights_button, "Hue living room", "Hue hallway");
        // Two chosen lights give both endpoints in the alarm rule and a label of two selected
        // lights.
        assertEquals("[\"hue-light-1\",\"hue-light-2\"]", rule("lordemex_alarm").getAsJsonObject("params").get("hueLightEndpoints").toString());
        assertEquals(hue.getString(R.string.lights_selected_label, 2), ((TextView) hue.findViewById(R.id.light_alarm_select_lights_text)).getText().toString());

        tap(hue.findViewById(R.id.light_alarm_switch)); // off deletes the rule
        await("the deleted rule", () -> rule("lordemex_alarm") == null);
        tick(0);
        // With its rule deleted, the alarm's select-lights button is hidden.
        assertFalse(visible(hue, R.id.light_alarm_select_lights_button));
    }

    @Test
    public void expiredTriggiTokenIsRenewedAndAFailedRemovalKeepsTheRule() throws Exception {
        PhilipsHueActivity hue = openLinked();
        // expireTokens makes the next call answer 401; before marks the log length so only the
        // requests of the coming chooseLights are examined.
        triggi.expireTokens();
        int before = triggi.requestLog().size();
        chooseLights(hue, R.id.presence_switch, R.id.presence_select_lights_button, "Hue hallway");
        java.util.List<String> calls = triggi.requestLog().subList(before, triggi.requestLog().size());
        // The second call after the mark must be the sign-in POST and the third must repeat the
        // first, so the refused call is retried once after signing in.
        assertEquals("401, then signed in again with the stored partner key, then the same call", "POST api/v1/user/account", calls.get(1));
        assertEquals(calls.get(0), calls.get(2));
        assertEquals("[\"hue-light-2\"]", rule("lordemex_presence").getAsJsonObject("params").get("hueLightEndpoints").toString());

        // failNext on the presence rule makes switching it off fail with 500: the error toast
        // shows, the switch stays checked, the settings stay visible and the rule still exists.
        triggi.failNext("triggsets/lordemex_presence", 500, "down");
        tap(hue.findViewById(R.id.presence_switch));
        tick(0);
        assertEquals(hue.getString(R.string.presence_simulation_set_error, 500), toast());
        assertTrue(((Switch) hue.findViewById(R.id.presence_switch)).isChecked());
        assertTrue(visible(hue, R.id.presence_settings_container));
        assertNotNull(rule("lordemex_presence"));
    }
}
