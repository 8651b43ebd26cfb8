/*
 * Checks passcode settings, which are reached through the dashboard drawer, the settings list and
 * PinSettingsActivity. While the hardware allows it, the fingerprint switch can be turned on.
 * Changing the passcode opens PinSetupActivity as a change rather than a first setup, needs the
 * new PIN twice and leaves the fingerprint setting as it was. When biometrics are then reported
 * unavailable, a pause and resume disables the switch and turns the preference off.
 */
package com.lordemex.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.Switch;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.SignInSteps;
import com.lordemex.pincode.screens.PinSettingsActivity;
import com.lordemex.pincode.screens.PinSetupActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class PinSettingsTest extends SignInSteps {

    @Test
    public void passcodeChangesAndFingerprintSwitchFollowsTheHardware() throws Exception {
        Activity dashboard = dashboard().get();
        Activity settings = open(fromDrawer(dashboard, R.string.menu_settings));
        tapText(settings.findViewById(R.id.settings_list), settings.getString(R.string.settings_passcode_title));
        ActivityController<? extends Activity> pinSettings = openController(started(settings));
        assertEquals(PinSettingsActivity.class, pinSettings.get().getClass());

        Switch fingerprint = pinSettings.get().findViewById(R.id.passcode_settings_fingerprint_sw);
        // The switch starts enabled because the shadowed biometric manager still allows
        // authentication at this point.
        assertTrue(fingerprint.isEnabled());
        fingerprint.performClick();
        assertTrue(QueryPreferences.isFingerprintEnabled(dashboard));

        pinSettings.get().findViewById(R.id.passcode_settings_btn).performClick();
        Intent changeRequest = started(pinSettings.get());
        // True is passed as the default, so a missing extra would fail the check just as a wrong
        // value would.
        assertFalse(changeRequest.getBooleanExtra("is_initial_setup", true));
        Activity change = open(changeRequest);
        assertEquals(PinSetupActivity.class, change.getClass());
        typePin(change, "2468");
        // The second entry confirms the first; the screen finishes only after both match.
        typePin(change, "2468");
        assertTrue(change.isFinishing());
        assertEquals(change.getString(R.string.pin_set_success), ShadowToast.getTextOfLatestToast());
        // The PIN is stored encrypted; decrypting it with the device name as key gives back the
        // typed digits.
        assertEquals("2468", LordemexRestClient.decryptStringSecure(AppUtils.getDeviceName(), QueryPreferences.getPinCode(change)));
        // Changing the passcode does not reset the fingerprint choice made above.
        assertTrue(QueryPreferences.isFingerprintEnabled(dashboard));

        ShadowBiometricManager biometrics = Shadow.extract(dashboard.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        // The activity is paused and resumed, not recreated, so the screen checks the hardware
        // again and the Switch read earlier is still the one on screen.
        pinSettings.pause().resume();
        assertFalse(fingerprint.isEnabled());
        assertFalse(fingerprint.isChecked());
        // Losing the hardware also clears the stored preference, not only the switch.
        assertFalse(QueryPreferences.isFingerprintEnabled(dashboard));
    }
}
