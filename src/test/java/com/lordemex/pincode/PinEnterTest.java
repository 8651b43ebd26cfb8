/*
 * Exercises the PIN screen shown to a linked user with a stored PIN, using the sign-in steps'
 * helpers and the shared fake portal. One test covers the token refresh at launch and a correct
 * PIN after two wrong ones. Another covers the logout after three wrong PINs. The last covers the
 * three dynamic shortcuts that arm, partially arm or disarm through PIN entry, including a failed
 * change and an expired token.
 */
package com.lordemex.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.lordemex.DashBoardActivity;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.login.SignInSteps;
import com.lordemex.pincode.screens.PinEnterActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PinEnterTest extends SignInSteps {

    @Test
    public void comingBackAsksPinRefreshesTokenAndOpensDashboard() throws Exception {
        linkedWithPin("1357");
        // Counting from here isolates the calls the PIN screen makes on its own, which must be
        // just one token refresh.
        int before = portal.requestLog().size();
        Activity pinScreen = launch();
        assertEquals(PinEnterActivity.class, pinScreen.getClass());
        assertTrue(waitFor(() -> portal.requestLog().size() > before));
        List<String> calls = portal.requestLog().subList(before, portal.requestLog().size());
        assertEquals(List.of("POST homeOauth/oauth/token"), calls);

        // Two wrong PINs start nothing, and the correct third one still opens the dashboard.
        typePin(pinScreen, "1111");
        typePin(pinScreen, "7531");
        assertNull(shadowOf(pinScreen).getNextStartedActivity());
        typePin(pinScreen, "1357");
        Activity dashboard = next(pinScreen);
        assertEquals(DashBoardActivity.class, dashboard.getClass());
        assertTrue(pinScreen.isFinishing());
    }

    @Test
    public void threeWrongPinsLogOutToTheLoginForm() throws Exception {
        linkedWithPin("1357");
        // The resident is set to AT_HOME first, so the logout's reset of this state to UNKNOWN on
        // the portal can be seen.
        portal.resident(1).addProperty("state", "AT_HOME");
        Activity pinScreen = launch();
        typePin(pinScreen, "0000");
        typePin(pinScreen, "1111");
        typePin(pinScreen, "2222");
        Intent login = started(pinScreen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly these two; clearing the task leaves no earlier screen under
        // the login form.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(QueryPreferences.getPinCode(pinScreen));
        assertNull(QueryPreferences.getStoredRefreshToken(pinScreen));
        assertTrue(waitFor(() -> "UNKNOWN".equals(portal.resident(1).get("state").getAsString())));
        Activity form = open(login);
        assertEquals(LoginActivity.class, form.getClass());
        assertFalse(form.isFinishing());
    }

    @Test
    public void shortcutsChangeTheAlarmThroughPinEntryRefreshingAnExpiredToken() throws Exception {
        linkedWithPin("1357");
        Activity pinScreen = launch();
        List<ShortcutInfo> shortcuts = pinScreen.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(3, shortcuts.size());
        // The next alarmsystem request fails with 500; the screen must show the unknown-error
        // toast and leave the alarm off.
        portal.failNext("alarmsystem", 500, "gateway busy");
        Activity failing = open(shortcuts.get(0).getIntent());
        typePin(failing, "1357");
        assertTrue(waitFor(() -> failing.getString(R.string.auto_arm_error_unknown).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(failing).getNextStartedActivity());
        assertFalse(portal.alarm().get("on").getAsBoolean());
        assertEquals(View.VISIBLE, failing.findViewById(R.id.pin_view).getVisibility());   // the pad is back: try again
        assertEquals(View.GONE, failing.findViewById(R.id.pin_progress).getVisibility());
        typePin(failing, "1357");
        assertEquals(DashBoardActivity.class.getName(), started(failing).getComponent().getClassName());

        // Each case is a shortcut id, then the expected on flag and atHome flag after the change;
        // partial arming is on and at home.
        String[][] cases = {{"alarm_arm", "true", "false"}, {"alarm_partially_arm", "true", "true"}, {"alarm_disarm", "false", "false"}};
        for (String[] c : cases) {
            ShortcutInfo shortcut = shortcuts.stream().filter(s -> s.getId().equals(c[0])).findFirst().get();
            assertTrue(shortcut.isEnabled());
            Activity entry = open(shortcut.getIntent());
            // Settling first lets the screen's launch-time requests finish before the first case
            // expires the tokens.
            settle();
            // A reference comparison picks out the first case only.
            boolean expired = c == cases[0];
            if (expired) {
                portal.expireTokens();
            }
            // Taken after any expiry, so only calls caused by typing the PIN are counted.
            int before = portal.requestLog().size();
            typePin(entry, "1357");
            assertEquals(DashBoardActivity.class.getName(), started(entry).getComponent().getClassName());
            JsonObject alarm = portal.alarm();
            // The shortcut id is the failure message, naming the case that broke.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), alarm.get("on").getAsBoolean());
            assertEquals(c[0], Boolean.parseBoolean(c[2]), alarm.get("atHome").getAsBoolean());
            // Only the authorisation check, token and alarmsystem calls are kept, and only the
            // first two or four are compared. With an expired token, the check is made, the token
            // refreshed and the check repeated before the PUT.
            List<String> calls = portal.requestLog().subList(before, portal.requestLog().size()).stream()
                    .filter(call -> call.endsWith("homeOauth/secure") || call.endsWith("token") || call.endsWith("alarmsystem"))
                    .collect(Collectors.toList());
            assertEquals(expired ? List.of("GET homeOauth/secure", "POST homeOauth/oauth/token", "GET homeOauth/secure",
                    "PUT homeOauth/secure/v1/alarmsystem")
                    : List.of("GET homeOauth/secure", "PUT homeOauth/secure/v1/alarmsystem"), calls.subList(0, expired ? 4 : 2));
        }

    }
}
