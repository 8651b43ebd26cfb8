/*
 * Drives the login form through each of its outcomes against the fake portal. The outcomes are: a
 * first login through PIN setup, fingerprint and background choice to the dashboard; backing out
 * of PIN setup; field validation, a wrong password and no network; an account of another type; and
 * the demo and forgot-password links. Each screen that the login starts for a result is opened
 * from its request intent, and its result goes back with returnResult. next then opens whatever
 * the login starts in turn. The outcomes are checked through QueryPreferences and the portal's
 * request log.
 */
package com.lordemex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.lordemex.AppUtils;
import com.lordemex.DashBoardActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.pincode.screens.PinSetupActivity;
import com.lordemex.setup.ChoseBackgroundActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SignInSteps {

    private static Activity loginForm() throws Exception {
        // With the intro flag set first, the launcher goes straight to the login instead of the
        // intro chooser.
        QueryPreferences.setIntroShown(RuntimeEnvironment.getApplication(), true);
        Activity login = launch();
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    private static void fill(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        // Every call also taps the login button, so each fill is a full sign-in attempt, not just
        // typing.
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void firstLoginSetsPinAndBackgroundThenOpensDashboard() throws Exception {
        Activity login = loginForm();
        fill(login, RESIDENT, RESIDENT_PASSWORD);

        // The login starts PIN setup for a result. The request is kept so the setup's result is
        // returned to that same request.
        Intent setupRequest = started(login);
        Activity setup = open(setupRequest);
        assertEquals(PinSetupActivity.class, setup.getClass());
        TextView step = setup.findViewById(R.id.pin_setup_text);
        assertEquals(setup.getString(R.string.pin_code_step_create), step.getText().toString());
        typePin(setup, "2580");
        assertEquals(setup.getString(R.string.pin_code_step_enable_confirm), step.getText().toString());
        // A confirmation that differs from the first entry shows the mismatch toast and resets the
        // step to create. That is why the correct PIN is then typed twice more, first as the entry
        // and then as the confirmation.
        typePin(setup, "2581");
        assertEquals(setup.getString(R.string.error_pin_match), ShadowToast.getTextOfLatestToast());
        assertEquals(setup.getString(R.string.pin_code_step_create), step.getText().toString());
        typePin(setup, "2580");
        typePin(setup, "2580");
        // Only after two matching entries does the fingerprint panel appear. Enabling it finishes
        // the setup and stores the fingerprint flag.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.fingerprint_dialog).getVisibility());
        setup.findViewById(R.id.fingerprint_enable_btn).performClick();
        assertTrue(setup.isFinishing());
        assertTrue(QueryPreferences.isFingerprintEnabled(setup));
        returnResult(login, setupRequest, setup);

        Intent chooserRequest = started(login);
        Activity chooser = open(chooserRequest);
        assertEquals(ChoseBackgroundActivity.class, chooser.getClass());
        ((ViewPager) chooser.findViewById(R.id.choose_background_view_pager)).setCurrentItem(1);
        pass(Duration.ofSeconds(1));
        chooser.findViewById(R.id.go_to_homepage_button).performClick();
        returnResult(login, chooserRequest, chooser);

        Activity dashboard = next(login);
        settle();
        ImageView background = dashboard.findViewById(R.id.dashboard_bg_image);
        assertEquals(R.drawable.bg_dashboard_2, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(DashBoardActivity.class, dashboard.getClass());
        // The PIN is stored encrypted with the device name as the key, so decrypting it the same
        // way has to give back the PIN typed during setup.
        assertEquals("2580", LordemexRestClient.decryptStringSecure(AppUtils.getDeviceName(), QueryPreferences.getPinCode(dashboard)));
        assertEquals(R.drawable.bg_dashboard_2, QueryPreferences.getStoredBackgroundId(dashboard));
        // Log entries are "METHOD path" strings, so the account-type call is matched as one exact
        // entry.
        assertTrue(portal.requestLog().contains("GET homeOauth/secure/v1/alarmsystem/account-type"));
    }

    @Test
    public void leavingPinSetupLogsOutAndKeepsTheForm() throws Exception {
        Activity login = loginForm();
        fill(login, RESIDENT, RESIDENT_PASSWORD);
        Intent setupRequest = started(login);
        Activity setup = open(setupRequest);
        // A refresh token is already stored while PIN setup is showing, so leaving setup has to
        // remove it again, which the asserts below check.
        assertTrue(QueryPreferences.getStoredRefreshToken(login) != null);
        setup.onBackPressed();
        returnResult(login, setupRequest, setup);
        assertNull(QueryPreferences.getStoredRefreshToken(login));
        assertNull(QueryPreferences.getPinCode(login));
        assertFalse(login.isFinishing());
        // No further activity is started, so the login form stays the current screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void formErrorsWrongPasswordAndNoNetworkAreShown() throws Exception {
        Activity login = loginForm();
        TextInputLayout userLayout = login.findViewById(R.id.username_layout);
        TextInputLayout passwordLayout = login.findViewById(R.id.password_layout);
        // With both fields empty the username error shows. Filling in the username clears that
        // error and moves the complaint to the password field.
        fill(login, "", "");
        assertEquals(login.getString(R.string.username_error), String.valueOf(userLayout.getError()));
        fill(login, RESIDENT, "");
        assertNull(userLayout.getError());
        assertEquals(login.getString(R.string.password_error), String.valueOf(passwordLayout.getError()));

        fill(login, RESIDENT, "wrong");
        // The wrong-credentials text appears only after the portal answers, so it is waited for
        // rather than checked at once.
        assertTrue(waitFor(() -> visibleTexts(login).contains(login.getString(R.string.error_wrong_credentials))));
        assertNull(QueryPreferences.getStoredRefreshToken(login));

        ConnectivityManager connectivity = login.getSystemService(ConnectivityManager.class);
        // With no active network the login must show its no-internet message. The log size taken
        // before the attempt proves that no request reached the portal.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int requests = portal.requestLog().size();
        fill(login, RESIDENT, RESIDENT_PASSWORD);
        assertTrue(waitFor(() -> visibleTexts(login).contains(login.getString(R.string.error_no_internet_title))));
        assertEquals(requests, portal.requestLog().size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void otherAccountTypeIsLoggedOutWithDialog() throws Exception {
        Activity login = loginForm();
        fill(login, "installer@home.example", "secret2");
        // The dialog opens only after the portal reports the account type, so the test waits for
        // it before reading it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The expected message is built from the same format string with the app name filled in.
        assertEquals(login.getString(R.string.wrong_account_type_download_not_available_dialog_msg, login.getString(R.string.app_name)),
                message.getText().toString());
        assertNull(QueryPreferences.getStoredRefreshToken(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void demoLoginOpensDashboardWithoutPinAndForgotPasswordOpensItsPage() throws Exception {
        Activity login = loginForm();
        login.findViewById(R.id.forgot_password_text).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Forgot password hands its page to the system as an ACTION_VIEW intent for the URL from
        // the resources.
        assertEquals(login.getString(R.string.forgot_password_url), page.getDataString());

        login.findViewById(R.id.demo_button).performClick();
        Intent chooserRequest = started(login);
        Activity chooser = open(chooserRequest);
        assertEquals(ChoseBackgroundActivity.class, chooser.getClass());
        // Backing out of the background chooser still leads to the dashboard. In demo mode no PIN
        // is stored, and the first background is kept as the default.
        chooser.onBackPressed();
        returnResult(login, chooserRequest, chooser);
        Activity dashboard = next(login);
        assertEquals(DashBoardActivity.class, dashboard.getClass());
        assertTrue(QueryPreferences.isDemo(dashboard));
        assertNull(QueryPreferences.getPinCode(dashboard));
        assertEquals(R.drawable.bg_dashboard_1, QueryPreferences.getStoredBackgroundId(dashboard));
    }
}
