/*
 * Tests the thermostat partner screen against the servers behind portal and triggi: connecting
 * through a browser link, the three rule rows with their temperatures, turning rules on and off, a
 * refused rule save, leaving before an account check answers, and the upgrade dialog for a
 * freemium home. Each test first arranges JSON in portal.state() or triggi.state(), opens the
 * screen with openToon or directly, and then checks both the views and the server state the app
 * changed. ruleSwitch and temperature search inside one rule row by its row id, because the away,
 * asleep and home rows reuse the same child ids.
 */
package com.lordemex.worksWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordemex.worksWith.eneco.EnecoToonActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Works with → Toon: connect through Triggi and the browser, the thermostat's temperatures, the three rules, disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EnecoToonTest extends ScreenTestSupport {

    /**
     * The switch id is shared by all rule rows, so it is looked up inside the given row, not on
     * the whole activity.
     */
    private static Switch ruleSwitch(Activity toon, int ruleView) {
        return toon.findViewById(ruleView).findViewById(R.id.toon_rule_switch);
    }

    private static String temperature(Activity toon, int ruleView) {
        return ((TextView) toon.findViewById(ruleView).findViewById(R.id.toon_rule_temperature_text)).getText().toString();
    }

    private static EnecoToonActivity openToon() throws Exception {
        Activity menu = fromDrawer(RuntimeEnvironment.getApplication().getString(R.string.menu_works_with));
        tapRow(menu, menu.getString(R.string.eneco_toon_title));
        // follow gives the activity started from the menu row; tick(600) lets the screen's startup
        // work advance before anything is asserted.
        EnecoToonActivity toon = (EnecoToonActivity) follow(menu);
        tick(600);
        return toon;
    }

    @Test
    public void connectShowsTheThermostatTemperaturesThenDisconnect() throws Exception {
        EnecoToonActivity toon = openToon();
        assertTrue(visible(toon, R.id.eneco_toon_connect_block));
        // Before connecting, the connect block shows and the rule switches are disabled.
        assertFalse(ruleSwitch(toon, R.id.enecoAwayView).isEnabled());

        tap(toon.findViewById(R.id.eneco_toon_connect_button));
        Intent link = started(toon);
        // The link must start with triggi's base URL, the partner's link path and a token query;
        // the data string is the assertion message, so a mismatch prints the actual link.
        assertTrue(link.getDataString(), link.getDataString().startsWith(triggi.baseUrl() + "/link/eneco-toon?token="));
        // The activity that handles the browser's return must finish; the await then waits until
        // the connected block appears.
        assertTrue(browse(link).isFinishing());
        await("the thermostat", () -> visible(toon, R.id.eneco_toon_disconnect_block));

        assertFalse(visible(toon, R.id.eneco_toon_connect_block));
        assertTrue(ruleSwitch(toon, R.id.enecoAwayView).isEnabled());
        // The expected texts are built from the same string resource with each rule's name and the
        // temperature the server reports: 12.0 away, 16.0 asleep, 19.5 home.
        assertEquals(toon.getString(R.string.eneco_toon_temperature, toon.getString(R.string.eneco_rule_away_name), 12.0), temperature(toon, R.id.enecoAwayView));
        assertEquals(toon.getString(R.string.eneco_toon_temperature, toon.getString(R.string.eneco_rule_asleep_name), 16.0), temperature(toon, R.id.enecoAsleepView));
        assertEquals(toon.getString(R.string.eneco_toon_temperature, toon.getString(R.string.eneco_rule_home_name), 19.5), temperature(toon, R.id.enecoHomeView));
        JsonObject integration = find(portal.state().getAsJsonArray("homePartners"), "partnerId", "7");
        // The partner token stored on portal's home-partner entry for partner 7 must equal the
        // token of user 4711's triggi account.
        assertEquals(find(triggi.state().getAsJsonArray("accounts"), "userId", "4711").get("token").getAsString(), integration.get("partnerToken").getAsString());
        assertNotNull(find(triggi.state().getAsJsonArray("channelAccounts"), "channel", "eneco-toon"));

        tap(toon.findViewById(R.id.eneco_toon_disconnect_button));
        await("the disconnect", () -> visible(toon, R.id.eneco_toon_connect_block));
        // Disconnect must send a DELETE for that integration's id, remove the channel account and
        // clear partner 7's integrated flag.
        assertTrue(portal.requestLog().contains("DELETE homeOauth/secure/v1/integration/homepartner/" + integration.get("id").getAsString()));
        assertNull(find(triggi.state().getAsJsonArray("channelAccounts"), "channel", "eneco-toon"));
        assertFalse(find(portal.state().getAsJsonArray("partners"), "id", "7").get("integrated").getAsBoolean());
    }

    @Test
    public void rulesSwitchOnAndOffAndARefusedRuleTurnsItsSwitchBackOff() throws Exception {
        // Seeds the connected state directly (account, channel account, partner 7 integrated), so
        // this test skips the browser connect.
        addToonAccount();
        JsonObject channel = new JsonObject();
        channel.addProperty("_id", "ca-toon");
        channel.addProperty("channel", "eneco-toon");
        channel.addProperty("userId", "4711");
        triggi.state().getAsJsonArray("channelAccounts").add(channel);
        find(portal.state().getAsJsonArray("partners"), "id", "7").addProperty("integrated", true);
        EnecoToonActivity toon = openToon();
        await("the thermostat", () -> visible(toon, R.id.eneco_toon_disconnect_block));

        tap(ruleSwitch(toon, R.id.enecoAwayView));
        // The rule is polled for because the switch saves it in the background.
        await("the away rule", () -> rule("lordemex_toon_away") != null);
        JsonObject params = rule("lordemex_toon_away").getAsJsonObject("params");
        assertEquals("4711", params.get("homeId").getAsString());
        // The rule params carry the home id and one endpoint and one unit id, compared as their
        // serialized JSON array text.
        assertEquals("[\"toon-1\"]", params.get("enecoToonEndpoints").toString());
        assertEquals("[\"toon-unit-1\"]", params.get("enecoToonUnitIds").toString());
        assertTrue(visible(toon.findViewById(R.id.enecoAwayView), R.id.toon_rule_temperature_container));

        tap(ruleSwitch(toon, R.id.enecoAwayView));
        await("the removed rule", () -> rule("lordemex_toon_away") == null);

        // failNext makes the next call on that path answer 500; the toast must end with "(error
        // 500)", the switch must be unchecked again and no home rule may exist.
        triggi.failNext("triggsets/lordemex_toon_home", 500, "down");
        tap(ruleSwitch(toon, R.id.enecoHomeView));
        tick(0);
        assertTrue(toast(), toast().endsWith("(error 500)"));
        assertFalse(ruleSwitch(toon, R.id.enecoHomeView).isChecked());
        assertNull(rule("lordemex_toon_home"));
    }

    @Test
    public void leavingBeforeTheAccountCheckAnswersIsQuiet() throws Exception {
        addToonAccount();
        fromDrawer(RuntimeEnvironment.getApplication().getString(R.string.menu_works_with)); // the home's details are loaded
        // The intent is built by hand with the works_with_token extra, so the screen starts
        // without going through the menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnecoToonActivity.class).putExtra("works_with_token", "triggi-partner-key-toon");
        // The log length is recorded so the await below searches only requests made after this
        // point.
        int calls = triggi.requestLog().size();
        synchronized (triggi) { // the stand-in answers only once the screen is gone
            Robolectric.buildActivity(EnecoToonActivity.class, intent).setup().pause().stop().destroy();
        }
        // The test has no assertion on the screen, which is already destroyed; it passes when the
        // account check is logged and tick(300) runs its late reply without throwing.
        await("the account check", () -> triggi.requestLog().stream().skip(calls).anyMatch(line -> line.startsWith("GET api/v1/user/account")));
        tick(300);
    }

    @Test
    public void freemiumAccountGetsTheUpgradeDialogInsteadOfConnecting() throws Exception {
        portal.state().getAsJsonObject("home").addProperty("freemium", true);
        EnecoToonActivity toon = openToon();
        // The triggi request count is kept to prove that tapping connect on a freemium home sends
        // no triggi request at all.
        int triggiCalls = triggi.requestLog().size();
        tap(toon.findViewById(R.id.eneco_toon_connect_button));
        assertTrue(dialogTexts().contains(toon.getString(R.string.freemium_message, toon.getString(R.string.app_name))));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens the upgrade URL from resources.
        assertEquals(Uri.parse(toon.getString(R.string.freemium_upgrade_url)), started(toon).getData());
        assertEquals(triggiCalls, triggi.requestLog().size());
    }

    private static boolean visible(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Gives the home's user a Triggi account. */
    private static void addToonAccount() {
        // Gives user 4711 a triggi account whose token is "toon-token-1".
        JsonObject account = new JsonObject();
        account.addProperty("userId", "4711");
        account.addProperty("token", "toon-token-1");
        triggi.state().getAsJsonArray("accounts").add(account);
    }
}
