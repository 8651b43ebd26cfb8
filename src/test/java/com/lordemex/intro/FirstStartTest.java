/*
 * Checks the very first launch of the app. The launcher must land on the intro chooser, and its
 * skip button must open the login form with the intro flag stored. launch and follow come from
 * AppTestSupport. follow turns the activity that the chooser started into a live activity, so the
 * test can inspect the login's views directly.
 */
package com.lordemex.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordemex.AppTestSupport;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestSupport {

    @Test
    public void firstStartShowsIntroChooserAndSkipLeadsToLoginForm() throws Exception {
        Activity chooser = launch();
        assertEquals(IntroChooserActivity.class, chooser.getClass());

        chooser.findViewById(R.id.skip_tour_button).performClick();
        Activity login = follow(chooser);

        assertEquals(LoginActivity.class, login.getClass());
        // The flag is read through the login's own context after the switch, so skipping has to
        // have stored it by the time the login is running.
        assertTrue(QueryPreferences.getIntroShown(login));
        assertTrue(login.findViewById(R.id.username_edit) instanceof EditText);
        assertTrue(login.findViewById(R.id.password_edit) instanceof EditText);
        String appName = login.getString(R.string.app_name);
        // The login button's text only has to contain the app name, not equal it, so other wording
        // around the name in that label can change without breaking this check.
        assertTrue(((Button) login.findViewById(R.id.login_button)).getText().toString().contains(appName));
        assertEquals(login.getString(R.string.demo_button), ((Button) login.findViewById(R.id.demo_button)).getText().toString());
        assertEquals(login.getString(R.string.forgot_password), ((TextView) login.findViewById(R.id.forgot_password_text)).getText().toString());
        // The version label is compared with a literal, so this line has to change whenever the
        // version shown on the form changes.
        assertEquals("2.6.5", ((TextView) login.findViewById(R.id.version_text)).getText().toString());
    }
}
