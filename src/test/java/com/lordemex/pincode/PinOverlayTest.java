package com.lordemex.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordemex.DashBoardActivity;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.login.SignInSteps;
import com.lordemex.pincode.screens.PinOveralyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinOverlayTest extends SignInSteps {

    @Test
    public void afterThirtySecondsInBackgroundThePinIsAskedAgain() throws Exception {
        linkedWithPin("1357");
        Activity pinScreen = launch();
        typePin(pinScreen, "1357");
        ActivityController<? extends Activity> dashboard = openController(started(pinScreen));
        assertEquals(DashBoardActivity.class, dashboard.get().getClass());

        dashboard.pause().stop();
        pass(Duration.ofSeconds(20));
        dashboard.restart().resume();
        assertNull(shadowOf(dashboard.get()).getNextStartedActivity());

        dashboard.pause().stop();
        pass(Duration.ofSeconds(31));
        int before = portal.requestLog().size();
        dashboard.restart().resume();
        Activity overlay = next(dashboard.get());
        assertEquals(PinOveralyActivity.class, overlay.getClass());
        assertTrue(portal.requestLog().subList(before, portal.requestLog().size()).contains("POST homeOauth/oauth/token"));
        overlay.onBackPressed();
        assertFalse(overlay.isFinishing());
        typePin(overlay, "1357");
        assertTrue(overlay.isFinishing());
        assertFalse(dashboard.get().isFinishing());

        dashboard.pause().stop();
        pass(Duration.ofSeconds(40));
        dashboard.restart().resume();
        overlay = next(dashboard.get());
        typePin(overlay, "0000");
        typePin(overlay, "1111");
        typePin(overlay, "2222");
        Intent login = started(overlay);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(QueryPreferences.getPinCode(overlay));
    }
}
