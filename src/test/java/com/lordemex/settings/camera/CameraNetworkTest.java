/*
 * Drives the camera's network screens from the devices list and checks both what they show and
 * what the portal ends up holding for camera 1002. Each test opens the Garden camera's settings,
 * taps the network row and follows the next started activity. row() finds a network's list item by
 * its shown name, and bars() reads back which drawable resource the row's signal icon was made
 * from. The 1000dp-tall screen qualifier gives the network list room to lay out its rows. row()
 * needs this because it only searches the list's attached children.
 */
package com.lordemex.settings.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.settings.camera.network.CameraNetworkActivity;
import com.lordemex.settings.camera.wifi_connection.CheckWifiConnectionActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The camera's Wi-Fi: the networks it sees, moving it to another one, and the connection check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CameraNetworkTest extends DeviceScreens {

    @Test
    public void cameraMovesToASecuredNetworkItSees() throws Exception {
        Activity settings = openRow(devicesList(), "Garden");
        tap(settings.findViewById(R.id.network_container));
        // openNext follows the intent the settings screen started, so the tap on the network row
        // has to come first.
        Activity network = openNext(settings);
        assertTrue(network instanceof CameraNetworkActivity);
        // The current network is camera 1002's ssid in the portal, which is HomeWiFi before any
        // change.
        assertEquals("HomeWiFi", textOf(network, R.id.network_current_ssid_tv));

        // All three rows must already be laid out, or row() fails and lists the texts it did find.
        View home = row(network, "HomeWiFi"), guest = row(network, "GuestWiFi"), attic = row(network, "Attic");
        assertEquals(View.VISIBLE, home.findViewById(R.id.network_security).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.network_security).getVisibility());
        // bars() compares drawable resource ids, so these lines pin the exact signal icon for each
        // network: four bars for HomeWiFi, one for GuestWiFi and none for Attic.
        assertEquals(R.drawable.ic_signal_wifi_4_bar, bars(home));
        assertEquals(R.drawable.ic_signal_wifi_1_bar, bars(guest));
        assertEquals(R.drawable.ic_signal_wifi_0_bar, bars(attic));

        tap(guest);                                                              // an open network is only warned about
        assertTrue(dialogText().contains(network.getString(R.string.ssid_not_secure_message, "GuestWiFi")));
        // Accepting the warning sends nothing the test checks; the move asserted later is to
        // Attic, not GuestWiFi.
        press(DialogInterface.BUTTON_POSITIVE);

        tap(attic);                                                              // a secured one asks for its password
        assertTrue(dialogText().contains(network.getString(R.string.network_dialog_title_connect_to, "Attic")));
        press(DialogInterface.BUTTON_POSITIVE);                                  // not without one
        // With the password field still empty, the positive button keeps the dialog open, so the
        // same dialog receives the password typed next.
        assertTrue(dialog().isShowing());
        typeInDialog(R.id.network_password_et, "attic-secret");
        press(DialogInterface.BUTTON_POSITIVE);
        // The change is first confirmed on the portal's copy of camera 1002, and only then is the
        // screen expected to close itself.
        awaitPortal("the camera on Attic", () -> "Attic".equals(camera("1002").get("ssid").getAsString()));
        await("the screen closes", network::isFinishing);

        // backTo resumes the settings screen through its stored controller, and the subtitle must
        // have picked up the new ssid on that return.
        backTo(settings);
        assertEquals(settings.getString(R.string.network_name_subtitle_with_ssid, "Attic"), textOf(settings, R.id.network_name));
    }

    @Test
    public void anOtherNetworkTheCameraDoesNotSeeIsRefused() throws Exception {
        Activity settings = openRow(devicesList(), "Garden");
        tap(settings.findViewById(R.id.network_container));
        Activity network = openNext(settings);

        // The manual entry dialog takes a name and a password instead of a listed row, and it
        // carries the other_network_btn text.
        tap(network.findViewById(R.id.network_chose_manual_btn));
        assertTrue(dialogText().contains(network.getString(R.string.other_network_btn)));
        typeInDialog(R.id.network_name_et, "Neighbours");
        typeInDialog(R.id.network_password_et, "guess");
        press(DialogInterface.BUTTON_POSITIVE);
        // A network the camera did not report is refused: the error appears, the screen stays open
        // and the portal still holds HomeWiFi.
        await("the error", () -> shows(network, network.getString(R.string.camera_network_error)));
        assertFalse(network.isFinishing());
        assertEquals("HomeWiFi", camera("1002").get("ssid").getAsString());

        portal.failNext("scan-wifi", 500, "camera busy");                        // a failed scan, then a working refresh
        tap(network.findViewById(R.id.network_list_refresh_btn));
        // failNext is expected to break only the next scan-wifi request, so the second refresh
        // gets a normal answer and the HomeWiFi row is shown again.
        await("the scan error", () -> shows(network, network.getString(R.string.wifi_networks_error_title)));
        tap(network.findViewById(R.id.network_list_refresh_btn));
        assertTrue(row(network, "HomeWiFi").isShown());
    }

    @Test
    public void connectionCheckSaysConnectedNotConnectedOrFailed() throws Exception {
        Activity settings = openRow(devicesList(), "Garden");
        tap(settings.findViewById(R.id.network_container));
        Activity network = openNext(settings);
        tap(network.findViewById(R.id.check_wifi_connection_container));
        Activity check = openNext(network);
        assertTrue(check instanceof CheckWifiConnectionActivity);

        // Camera 1002 starts online in the portal, so the first check reports success.
        tap(check.findViewById(R.id.btn_check_wifi_connection));
        await("connected", () -> shows(check, check.getString(R.string.camera_check_wifi_connection_success)));

        // Only the portal's state changes here; the screen already open must learn of it through
        // the next check.
        camera("1002").addProperty("cameraStatus", "offline");
        tap(check.findViewById(R.id.btn_check_wifi_connection));
        await("not connected", () -> shows(check, check.getString(R.string.camera_check_wifi_connection_not_connected)));

        // A 504 answer on the wifi-connection request must read as a failed check, a different
        // text from a camera reported not connected.
        portal.failNext("wifi-connection", 504, "camera did not answer");
        tap(check.findViewById(R.id.btn_check_wifi_connection));
        await("failed", () -> shows(check, check.getString(R.string.camera_check_wifi_connection_failed)));
    }

    /**
     * Compares each attached child's network_name text exactly with the ssid. A row scrolled out
     * of the list is not a child and cannot be found.
     */
    private static View row(Activity network, String ssid) {
        RecyclerView list = network.findViewById(R.id.network_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ssid.equals(String.valueOf(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.network_name)).getText()))) return list.getChildAt(i);
        }
        // visibleTexts in the message shows what the screen held when the row was missing.
        throw new AssertionError("no network " + ssid + " in " + visibleTexts(network));
    }

    private static int bars(View row) {
        // Robolectric's drawable shadow records the resource id the drawable was created from; the
        // cast requires network_signal to be an ImageView.
        return shadowOf(((ImageView) row.findViewById(R.id.network_signal)).getDrawable()).getCreatedFromResId();
    }
}
