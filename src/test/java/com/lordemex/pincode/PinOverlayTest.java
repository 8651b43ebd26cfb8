/*
 * Checks the PIN overlay that locks the app after it has been in the background. The test links
 * the account with a PIN, unlocks into the dashboard, then uses background() to fake absences of
 * 20, 31 and 45 seconds. A short absence starts nothing. A longer one opens the overlay, which
 * asks for a new token, ignores back and closes on the right PIN. Three wrong PINs send the user
 * to login and clear the stored PIN.
 */
package com.lordemex.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordemex.DashBoardActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.login.SignInSteps;
import com.lordemex.pincode.screens.PinOveralyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinOverlayTest extends SignInSteps {

    /**
     * Sends the screen to the background for the given time. The app measures it with the wall clock, which a test
     * cannot move on, so the moment stored when the screen paused is moved back instead.
     */
    private static void background(ActivityController<? extends Activity> screen, int seconds) {
        // Pausing and stopping first makes the app store its pause moment, which the next line
        // reads back.
        screen.pause().stop();
        long pausedAt = LordemexRestClient.getLastTimeShown(screen.get());
        // For 31 seconds the stored moment moves back by 31000 ms, so the app measures 31 seconds
        // when the screen resumes.
        LordemexRestClient.setLastTimeShown(screen.get(), pausedAt - seconds * 1000L);
        // Restarting and resuming replays the return to the foreground, which is where the elapsed
        // time is checked.
        screen.restart().resume();
    }

    @Test
    public void afterThirtySecondsInBackgroundThePinIsAskedAgain() throws Exception {
        linkedWithPin("1357");
        Activity pinScreen = launch();
        typePin(pinScreen, "1357");
        ActivityController<? extends Activity> dashboard = openController(started(pinScreen));
        assertEquals(DashBoardActivity.class, dashboard.get().getClass());

        background(dashboard, 20);
        // Twenty seconds is below the limit, so the dashboard starts no screen.
        assertNull(shadowOf(dashboard.get()).getNextStartedActivity());

        // Only requests made after this point are checked, so a token request from the first
        // unlock cannot pass the check below.
        int before = portal.requestLog().size();
        background(dashboard, 31);
        Activity overlay = next(dashboard.get());
        // The dashboard is paused as it would be under the overlay, so resuming it later is a real
        // return to the foreground.
        dashboard.pause();
        assertEquals(PinOveralyActivity.class, overlay.getClass());
        assertTrue(waitFor(() -> portal.requestLog().subList(before, portal.requestLog().size()).contains("POST homeOauth/oauth/token")));
        overlay.onBackPressed();
        // Back does not dismiss the overlay; only a correct PIN closes it.
        assertFalse(overlay.isFinishing());
        typePin(overlay, "1357");
        assertTrue(overlay.isFinishing());
        dashboard.resume();
        assertFalse(dashboard.get().isFinishing());
        // Returning from the overlay must not open it a second time.
        assertNull(shadowOf(dashboard.get()).getNextStartedActivity());

        background(dashboard, 45);
        overlay = next(dashboard.get());
        typePin(overlay, "0000");
        typePin(overlay, "1111");
        typePin(overlay, "2222");
        // After the third wrong PIN, the overlay starts the login screen.
        Intent login = started(overlay);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(QueryPreferences.getPinCode(overlay));
    }
}
