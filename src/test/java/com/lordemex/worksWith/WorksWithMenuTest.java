/*
 * Drives WorksWithActivity against the portal's JSON state, whose partners array decides which
 * rows appear, which carry the connected label and what a delete changes. The first test expires
 * one partner and follows rows to their screens, then deletes Homey's integration through the
 * label's confirmation dialog. The second test makes the partner load fail once and then a delete
 * fail once. The third opens the info screens of Conrad, Homey and Olisto and checks the links
 * their url_button starts. The 1400dp-tall qualifier lets the RecyclerView lay out more rows than
 * a default device would; text and tapRow only find rows that are laid out.
 */
package com.lordemex.worksWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordemex.worksWith.conrad.ConradActivity;
import com.lordemex.worksWith.homey.HomeyActivity;
import com.lordemex.worksWith.menu.WorksWithActivity;
import com.lordemex.worksWith.olisto.OlistoActivity;
import com.lordemex.worksWith.philips.hue.PhilipsHueActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Drawer → Works with: the partner menu, its rows, deleting an integration, load errors; the info-only partners (Veiligebuurt: VeiligebuurtTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class WorksWithMenuTest extends ScreenTestSupport {

    /**
     * Returns the entry held in portal.state() itself, so an edit to it changes what the menu
     * loads next. An unknown id fails the test instead of returning null.
     */
    private static JsonObject partner(int id) {
        for (JsonElement e : portal.state().getAsJsonArray("partners")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no partner " + id);
    }

    @Test
    public void menuListsValidPartnersOpensTheirScreensAndDeletesAnIntegration() throws Exception {
        // Set before the screen opens so the first load already sees an expired partner, which the
        // menu must leave out.
        partner(1).addProperty("validUntil", "2001/01/01"); // Conrad has expired
        Activity menu = open(WorksWithActivity.class, new Intent());

        List<String> texts = visibleTexts(menu);
        assertFalse(texts.contains(menu.getString(R.string.conrad_connect_title)));
        assertTrue(texts.contains(menu.getString(R.string.philips_hue_title)));
        assertTrue(texts.contains(menu.getString(R.string.veiligebuurt_title)));

        tapRow(menu, menu.getString(R.string.philips_hue_title));
        Intent philips = started(menu);
        assertEquals(PhilipsHueActivity.class.getName(), philips.getComponent().getClassName());
        assertNull(philips.getStringExtra("works_with_token")); // not connected yet

        // Homey is connected: its row carries the label; tapping the label asks, and yes deletes the integration
        tapRow(menu, menu.getString(R.string.homey_title));
        // A connected partner's row passes its token from the server entry to the started screen,
        // while an unconnected one passes none.
        assertEquals("homey-token-4711", started(menu).getStringExtra("works_with_token"));
        tap(text(menu, menu.getString(R.string.works_with_connected)));
        // The dialog body is the delete string formatted with the partner's title, so it must name
        // Homey.
        assertTrue(dialogTexts().contains(menu.getString(R.string.works_with_delete_dialog_body, menu.getString(R.string.homey_title))));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The delete finishes in the background, so the test waits until the server state shows
        // partner 3 no longer integrated. The tick afterwards lets the menu handle the reply
        // before it is checked.
        await("the delete", () -> !partner(3).get("integrated").getAsBoolean());
        tick(0);
        // Partner 3 is Homey's entry, and the log must hold the DELETE on exactly that path.
        assertTrue(portal.requestLog().contains("DELETE homeOauth/secure/v1/integration/partner/3"));
        assertFalse(visibleTexts(menu).contains(menu.getString(R.string.works_with_connected)));
    }

    @Test
    public void loadErrorShowsBannerThatReloadsAndFailedDeleteKeepsTheConnection() throws Exception {
        // The first partner-list request answers 500, so the menu opens in its error state.
        portal.failNext("integration/partner", 500, "down");
        Activity menu = open(WorksWithActivity.class, new Intent());
        // The banner is looked up before the tick and kept, so the same view is checked both when
        // it shows and when it hides after the reload.
        View banner = menu.findViewById(R.id.works_with_error_container);
        tick(200);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(visibleTexts(menu).contains(menu.getString(R.string.works_with_integration_load_error)));
        assertFalse(visibleTexts(menu).contains(menu.getString(R.string.homey_title)));

        // Tapping the banner reloads the list, which now succeeds: the banner goes GONE and the
        // rows appear.
        tap(banner);
        tick(200);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(visibleTexts(menu).contains(menu.getString(R.string.homey_title)));

        // Only the delete request fails this time, so the menu stays loaded while the confirmation
        // runs.
        portal.failNext("integration/partner/3", 500, "down");
        tap(text(menu, menu.getString(R.string.works_with_connected)));
        answer(DialogInterface.BUTTON_POSITIVE);
        tick(0);
        // The toast text is compared exactly, so a change to that message breaks this assertion.
        assertEquals("Failed to delete partner", toast());
        // After a failed delete, neither the server state nor the row's connected label may
        // change.
        assertTrue(partner(3).get("integrated").getAsBoolean());
        assertTrue(visibleTexts(menu).contains(menu.getString(R.string.works_with_connected)));

        // an empty list leaves the menu empty, without a banner
        portal.state().add("partners", new JsonArray());
        Activity empty = open(WorksWithActivity.class, new Intent());
        assertEquals(View.GONE, empty.findViewById(R.id.works_with_error_container).getVisibility());
        assertFalse(visibleTexts(empty).contains(empty.getString(R.string.homey_title)));
    }

    @Test
    public void infoPartnersShowTheirPagesAndOpenTheirLinks() throws Exception {
        Activity menu = open(WorksWithActivity.class, new Intent());

        // The same menu stays open for all three rows, and each follow must open the screen of the
        // row just tapped.
        tapRow(menu, menu.getString(R.string.conrad_connect_title));
        Activity conrad = follow(menu);
        assertTrue(conrad instanceof ConradActivity);
        tap(conrad.findViewById(R.id.url_button));
        Intent browser = started(conrad);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link is an implicit VIEW intent whose data is exactly the URL string resource,
        // parsed the same way.
        assertEquals(Uri.parse(conrad.getString(R.string.conrad_connect_url)), browser.getData());

        tapRow(menu, menu.getString(R.string.homey_title));
        Activity homey = follow(menu);
        assertTrue(homey instanceof HomeyActivity);
        tap(homey.findViewById(R.id.url_button));
        assertEquals(Uri.parse(homey.getString(R.string.homey_url)), started(homey).getData());

        tapRow(menu, menu.getString(R.string.olisto_title));
        Activity olisto = follow(menu);
        assertTrue(olisto instanceof OlistoActivity);
        tap(olisto.findViewById(R.id.url_button));
        // the app is not installed: its store page
        assertEquals("market://details?id=" + olisto.getString(R.string.olisto_app_package_name), started(olisto).getData().toString());
    }
}
