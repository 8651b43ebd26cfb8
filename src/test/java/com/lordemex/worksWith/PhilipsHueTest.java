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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordemex.worksWith.menu.WorksWithActivity;
import com.lordemex.worksWith.philips.hue.PhilipsHueActivity;
import com.lordemex.worksWith.philips.list.PhilipsLightListActivity;
import com.phonegap.lordemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Works with → Philips Hue: connect through Triggi and the browser, the three light rules, disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class PhilipsHueTest extends ScreenTestSupport {

    private JsonObject savedPortal;
    private JsonObject savedTriggi;

    @Before
    public void keepState() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        savedPortal = new JsonObject();
        savedPortal.add("partners", portal.state().get("partners").deepCopy());
        savedPortal.add("homePartners", portal.state().get("homePartners").deepCopy());
        savedTriggi = triggi.state().deepCopy();
        signIn();
    }

    @After
    public void restoreState() {
        System.out.println("PORTAL " + portal.requestLog() + "\nTRIGGI " + triggi.requestLog());
        for (String k : savedPortal.keySet()) portal.state().add(k, savedPortal.get(k));
        for (String k : savedTriggi.keySet()) triggi.state().add(k, savedTriggi.get(k));
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject rule(String name) {
        return find(triggi.state().getAsJsonArray("triggsets"), "name", name);
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** From the menu: connect, the partner's page in the browser, back in the app. */
    private PhilipsHueActivity connect(Activity menu) throws Exception {
        tapRow(menu, menu.getString(R.string.philips_hue_title));
        PhilipsHueActivity hue = (PhilipsHueActivity) follow(menu);
        tick(600);
        assertTrue(visible(hue, R.id.philips_hue_connect_block));
        tap(hue.findViewById(R.id.philips_connect_button));
        Intent link = started(hue);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString(), link.getDataString().startsWith(triggi.baseUrl() + "/link/philips-hue?token="));

        Activity redirect = browse(link);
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
        assertEquals(account.get("token").getAsString(), integration.get("partnerToken").getAsString());
        assertTrue(find(portal.state().getAsJsonArray("partners"), "id", "2").get("integrated").getAsBoolean());
        // the menu behind marks the partner connected (Homey was already)
        assertEquals(2, visibleTexts(menu).stream().filter(menu.getString(R.string.works_with_connected)::equals).count());

        tap(hue.findViewById(R.id.philips_disconnect_button));
        await("the disconnect", () -> visible(hue, R.id.philips_hue_connect_block));
        assertNotNull(portal.requestLog().stream().filter(("DELETE homeOauth/secure/v1/integration/homepartner/" + integration.get("id").getAsString())::equals).findAny().orElse(null));
        assertFalse(find(portal.state().getAsJsonArray("partners"), "id", "2").get("integrated").getAsBoolean());
        assertEquals(0, triggi.state().getAsJsonArray("channelAccounts").size());
        assertFalse(hue.findViewById(R.id.presence_switch).isEnabled());
        tick(0);
        assertEquals(1, visibleTexts(menu).stream().filter(menu.getString(R.string.works_with_connected)::equals).count());
    }
}
