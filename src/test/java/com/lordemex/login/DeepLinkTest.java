/*
 * Covers the launcher being opened by another app with deep-link extras that name a user. A link
 * for the user who is already linked with a PIN goes straight to PIN entry. A link for anyone else
 * shows a dialog on the login form. Its positive button keeps the current link and continues to
 * PIN entry. Its negative button unlinks the phone: it clears the stored token and PIN, prefills
 * the named user and makes the fake portal reset that resident's state.
 */
package com.lordemex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordemex.api.QueryPreferences;
import com.lordemex.pincode.screens.PinEnterActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends SignInSteps {

    private static Intent link(String user) {
        // launchWith copies these onto its launcher intent. "deep_link" marks the start as a link
        // and "user_name" says who the link is for.
        return new Intent().putExtra("deep_link", true).putExtra("user_name", user);
    }

    private static AlertDialog dialogOf(Activity login) {
        // Takes the latest dialog shown by any activity, so it must be called right after the
        // launch that should have raised it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.deep_link_dialog_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void linkForAnotherUserAsksContinueOrUnlink() throws Exception {
        linkedWithPin("1357");
        assertEquals(PinEnterActivity.class, launchWith(link(RESIDENT)).getClass());

        Activity login = launchWith(link("eva@home.example"));
        assertEquals(LoginActivity.class, login.getClass());
        dialogOf(login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PinEnterActivity.class, follow(login).getClass());

        // Resident 1 gets a known state first, so the wait below can tell that the unlink really
        // reset it to "UNKNOWN".
        portal.resident(1).addProperty("state", "AT_HOME");
        login = launchWith(link("eva@home.example"));
        dialogOf(login).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(login.isFinishing());
        assertEquals("eva@home.example", ((EditText) login.findViewById(R.id.username_edit)).getText().toString());
        assertNull(QueryPreferences.getStoredRefreshToken(login));
        assertNull(QueryPreferences.getPinCode(login));
        // The portal's state is polled with waitFor, because the unlink request may still be
        // pending after settle.
        assertTrue(waitFor(() -> "UNKNOWN".equals(portal.resident(1).get("state").getAsString())));
    }
}
