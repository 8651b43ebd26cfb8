/*
 * Checks the settings menu reached from the dashboard drawer: the rows it lists, the screen each
 * row starts, and how portal state changes those rows. Each test edits portal.state() before or
 * after the dashboard loads, opens settings through the steps inherited from SettingsSteps, and
 * reads the rows back with rows(). The freemium test relies on the settings screen fetching the
 * account itself, so its change must come after dashboard() has loaded and before the drawer opens
 * settings.
 */
package com.lordemex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.LanguageActivity;
import com.lordemex.contacts.list.ContactsListActivity;
import com.lordemex.devices.AccessoryDialog;
import com.lordemex.devices.DevicesListActivity;
import com.lordemex.house.details.HouseDetailsActivity;
import com.lordemex.pincode.screens.PinSettingsActivity;
import com.lordemex.residents.list.ResidentsListActivity;
import com.lordemex.setup.ChoseBackgroundActivity;
import com.lordemex.smart.SmartNotificationsActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawer → Settings: its rows, what each opens, and the gates on them (freemium, gateway offline, gateway model). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SettingsMenuTest extends SettingsSteps {

    /**
     * Walks every row in display order and expects the started intent to name the class at the
     * same index of screens, so the array must follow the row list asserted first; for example,
     * index 5 "Passcode" must start PinSettingsActivity.
     */
    @Test
    public void eachRowOpensItsScreen() throws Exception {
        Activity dashboard = dashboard().get();
        // The log size is marked before settings opens, so the sublist below holds only requests
        // made while opening settings; this shows the screen asks for the account itself.
        int before = portal.requestLog().size();
        Activity settings = screen(fromDrawer(dashboard, R.string.menu_settings));
        assertTrue(portal.requestLog().subList(before, portal.requestLog().size()).contains("GET homeOauth/secure/v1/alarmsystem/account"));
        assertEquals(Arrays.asList("Your devices", "Smart notifications", "Contacts", "Residents", "House", "Passcode", "Theme", "Language"),
                rows(settings));

        Class<?>[] screens = {DevicesListActivity.class, SmartNotificationsActivity.class, ContactsListActivity.class,
                ResidentsListActivity.class, HouseDetailsActivity.class, PinSettingsActivity.class, ChoseBackgroundActivity.class,
                LanguageActivity.class};
        List<String> titles = rows(settings);
        for (int i = 0; i < titles.size(); i++) {
            // All taps go to the one settings activity, and the started screen is checked right
            // after each tap, before the next row is touched.
            touchText(settings.findViewById(R.id.settings_list), titles.get(i));
            assertEquals(titles.get(i), screens[i].getName(), started(settings).getComponent().getClassName());
        }
    }

    /**
     * Tapping the row opens the upgrade dialog instead of navigating: no activity starts on the
     * tap, and only the dialog's yes button starts a VIEW intent for the upgrade URL.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured as on a phone
    public void freemiumAccountGetsTheUpgradeDialogInsteadOfSmartNotifications() throws Exception {
        Activity dashboard = dashboard().get();
        // the account turns freemium after the dashboard loaded: the settings screen asks the portal itself
        portal.state().getAsJsonObject("home").addProperty("freemium", true);
        Activity settings = screen(fromDrawer(dashboard, R.string.menu_settings));
        touchText(settings.findViewById(R.id.settings_list), "Smart notifications");

        Dialog dialog = dialog();
        assertTrue(dialog instanceof AccessoryDialog);
        assertEquals(settings.getString(R.string.function_not_available), ((TextView) dialog.findViewById(R.id.accessory_dialog_title)).getText().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Equal tops mean the two buttons share one line rather than being stacked, which needs
        // the measured layout that native graphics mode gives.
        assertEquals(dialog.findViewById(R.id.btn_no).getTop(), dialog.findViewById(R.id.btn_yes).getTop());   // Cancel beside Upgrade
        dialog.findViewById(R.id.btn_yes).performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(settings.getString(R.string.freemium_upgrade_url), browser.getDataString());
    }

    @Test
    public void offlineGatewayLocksResidentsAndHouseAndAnOldGatewayHasNoSmartRow() throws Exception {
        // The gateway is marked offline and given model 819 before settings() opens, so the
        // settings screen reads both when it loads; the row list expected for this model has no
        // "Smart notifications".
        portal.state().getAsJsonObject("gateway").addProperty("connected", false);
        portal.state().getAsJsonObject("gateway").addProperty("gatewayModel", 819);
        Activity settings = settings();
        assertEquals(Arrays.asList("Your devices", "Contacts", "Residents", "House", "Passcode", "Theme", "Language"), rows(settings));

        // The locked rows are still listed and tapped like any other, but each tap starts nothing.
        for (String locked : new String[]{"Residents", "House"}) {
            touchText(settings.findViewById(R.id.settings_list), locked);
            assertNull(locked, shadowOf(settings).getNextStartedActivity());
        }
        touchText(settings.findViewById(R.id.settings_list), "Contacts");
        assertEquals(ContactsListActivity.class.getName(), started(settings).getComponent().getClassName());
        // After the locked taps and the Contacts start, the settings screen is still open.
        assertFalse(settings.isFinishing());
    }

    /**
     * Reads settings_title from each child the RecyclerView currently holds, in child order, so
     * the result holds only rows laid out at the configured screen size.
     */
    private static List<String> rows(Activity settings) {
        RecyclerView list = settings.findViewById(R.id.settings_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.settings_title)).getText().toString());
        }
        return titles;
    }
}
