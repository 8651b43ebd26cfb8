/*
 * Robolectric tests of the maintenance screen, reached from the drawer or from the dashboard's
 * issues icon. Each test first edits the fake portal's JSON state so that devices need firmware,
 * report a supervision failure or a low battery, or the account is freemium. The tests read row
 * names from device_list and accessory_list, press parts of a row, and check the dialogs, started
 * intents, toasts and the requests in the portal's log. The press helper sends raw touch events to
 * the upgrade button's inner container. The row and rows helpers reach the RecyclerView inside
 * each list through its accessory_device_list id.
 */
package com.lordemex.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lordemex.devices.AccessoryDialog;
import com.lordemex.settings.SettingsSteps;
import com.lordemex.settings.camera.camera_upgrade.CameraUpgradeActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawer → Maintenance (or the dashboard's issues icon): devices sorted by what they need, their pop-ups, firmware upgrades. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MaintenanceTest extends SettingsSteps {

    /**
     * Taken from the app's resources, so the expected gateway row follows the gateway_text string.
     */
    private static final String GATEWAY = RuntimeEnvironment.getApplication().getString(R.string.gateway_text);

    @Test
    public void devicesAreSortedByWhatTheyNeedAndTheirIconsExplain() throws Exception {
        // These portal edits are made before the screen opens, so its first load already returns
        // them. Accessory indices 1 and 4 are Living room and Kitchen, and their attributes are
        // set as strings.
        JsonObject garden = portal.state().getAsJsonArray("cameras").get(1).getAsJsonObject();
        garden.getAsJsonObject("firmwareInformation").addProperty("updateRequired", true);
        attributes(1).addProperty("supervisionFailure", "true");
        attributes(4).addProperty("CurrentBatteryLevel", "15");

        Activity maintenance = screen(fromDrawer(dashboard().get(), R.string.menu_maintenance));
        assertTrue(requested("GET homeOauth/secure/v1/alarmsystem/account"));
        // The three edited devices show in device_list. Everything else, including the gateway,
        // the plugs, the thermostat and a second Front door, shows in accessory_list in this
        // order.
        assertEquals(Arrays.asList("Garden", "Living room", "Kitchen"), rows(maintenance, R.id.device_list));
        assertEquals(Arrays.asList(GATEWAY, "Front door", "Living room lamp", "Coffee machine", "Hallway thermostat",
                "Front door", "Facade", "Back wall"), rows(maintenance, R.id.accessory_list));

        // the weak signal of the motion detector, with its "more info" page
        touch(row(maintenance, R.id.device_list, 1).findViewById(R.id.camera_status_layout));
        assertEquals(maintenance.getString(R.string.popup_accessory_error_title), title(dialog()));
        dialog().findViewById(R.id.btn_yes).performClick();
        Intent info = shadowOf(maintenance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        assertEquals(maintenance.getString(R.string.accessory_failur_url), info.getDataString());
        // Each pop-up is dismissed before the next tap, so the next dialog() read is of the new
        // pop-up.
        dialog().dismiss();
        // the smoke detector's low battery
        touch(row(maintenance, R.id.device_list, 2).findViewById(R.id.accessory_battery));
        assertEquals(maintenance.getString(R.string.popup_battery_almost_empty_title), title(dialog()));
        dialog().dismiss();
        // a camera with new firmware opens its upgrade screen
        press(row(maintenance, R.id.device_list, 0).findViewById(R.id.cam_upgrade_btn));
        Intent upgrade = shadowOf(maintenance).getNextStartedActivity();
        assertEquals(CameraUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("1002", upgrade.getStringExtra("camera_id_extra"));
    }

    @Test
    public void gatewayFirmwareUpgradeFromTheIssuesIconIsPostedOncePerCooldown() throws Exception {
        // With updateRequired on the gateway, the gateway row comes first in device_list and shows
        // its upgrade button.
        portal.state().getAsJsonObject("gateway").addProperty("updateRequired", true);
        Activity dashboard = dashboard().get();
        touch(dashboard.findViewById(R.id.menu_issues_container));
        Activity maintenance = screen(started(dashboard));
        assertEquals(GATEWAY, rows(maintenance, R.id.device_list).get(0));
        View button = row(maintenance, R.id.device_list, 0).findViewById(R.id.cam_upgrade_btn);
        assertEquals(View.VISIBLE, button.getVisibility());

        press(button);
        assertTrue(requested("POST homeOauth/secure/v1/firmwareUpgrade"));
        settle();
        // The portal clears updateRequired once it accepts the upgrade, so this reads the server's
        // state after the POST.
        assertFalse(portal.state().getAsJsonObject("gateway").get("updateRequired").getAsBoolean());
        assertEquals(maintenance.getString(R.string.camera_info_specific_warning_firmware_body, GATEWAY), message(dialog()));
        // After success, the button label shows camera_list_btn_update_firmware.
        assertEquals(maintenance.getString(R.string.camera_list_btn_update_firmware),
                ((TextView) button.findViewById(R.id.rec_label)).getText().toString());
        dialog().dismiss();

        // a second tap within five minutes only warns
        press(button);
        settle();
        assertEquals(maintenance.getString(R.string.camera_upgrade_recent_request_warning), message(dialog()));
        // firmwareUpgrade requests are counted over the whole log. A count of one means the second
        // press sent nothing and only showed camera_upgrade_recent_request_warning.
        assertEquals(1, requests().stream().filter(r -> r.endsWith("firmwareUpgrade")).count());
    }

    @Test
    public void aGatewayUpgradeTheServerRefusesIsReported() throws Exception {
        portal.state().getAsJsonObject("gateway").addProperty("updateRequired", true);
        Activity maintenance = screen(fromDrawer(dashboard().get(), R.string.menu_maintenance));
        // The 500 is queued after the screen has loaded, so only the upgrade POST fails. The toast
        // then reads failed_msg1 followed by " 500".
        portal.failNext("firmwareUpgrade", 500, "down");
        press(row(maintenance, R.id.device_list, 0).findViewById(R.id.cam_upgrade_btn));
        assertTrue(requested("POST homeOauth/secure/v1/firmwareUpgrade"));
        settle();
        assertEquals(maintenance.getString(R.string.camera_upgrade_update_failed_msg1) + " 500", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freemiumAccountSeesTheUpgradePanelInsteadOfTheLists() throws Exception {
        portal.state().getAsJsonObject("home").addProperty("freemium", true);
        Activity dashboard = dashboard().get();
        // The log size before opening marks where this screen's own requests begin.
        int before = portal.requestLog().size();
        Activity maintenance = screen(fromDrawer(dashboard, R.string.menu_maintenance));

        assertEquals(View.VISIBLE, maintenance.findViewById(R.id.freemium_container).getVisibility());
        // With freemium set, the freemium panel shows and the swipe-refresh layout that holds the
        // lists is gone.
        assertEquals(View.GONE, maintenance.findViewById(R.id.residents_swipe_refresh_layout).getVisibility());
        assertEquals(maintenance.getString(R.string.freemium_message, maintenance.getString(R.string.app_name)),
                ((TextView) maintenance.findViewById(R.id.freemium_tv)).getText().toString());
        List<String> made = portal.requestLog().subList(before, portal.requestLog().size());
        assertTrue(made.contains("GET homeOauth/secure/v1/alarmsystem/account"));
        // The screen requests the account but not the gateway; the message lists the requests that
        // were made.
        assertFalse(made.toString(), made.contains("GET homeOauth/secure/v1/gateway"));

        // The activate button opens freemium_upgrade_url in a view intent.
        maintenance.findViewById(R.id.freemium_activate).performClick();
        Intent browser = shadowOf(maintenance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(maintenance.getString(R.string.freemium_upgrade_url), browser.getDataString());
    }

    private static JsonObject attributes(int accessory) {
        // Returns the deviceAttributes object of the accessory at this index in the portal's
        // state. Changes to it take effect on the screen's next load.
        return portal.state().getAsJsonArray("accessories").get(accessory).getAsJsonObject().getAsJsonObject("deviceAttributes");
    }

    /** Presses the upgrade button as a finger does (it answers touches, not clicks). */
    private static void press(View button) throws InterruptedException {
        // The touches go to rec_container inside the button: a down and an up 80 ms apart at (1,
        // 1), then settle.
        View target = button.findViewById(R.id.rec_container);
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    private static RecyclerView list(Activity activity, int listId) {
        return activity.findViewById(listId).findViewById(R.id.accessory_device_list);
    }

    private static View row(Activity activity, int listId, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so row
        // throws there instead of returning a view.
        return list(activity, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = list(activity, listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Both maintenance lists keep each row's name in devices_name, so one view id serves
            // both lists.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.devices_name)).getText().toString());
        }
        return names;
    }

    private static String title(Dialog dialog) {
        // The dialog type is asserted first, so a dialog of another type fails with an assertion,
        // not a missing view.
        assertTrue(dialog instanceof AccessoryDialog);
        return ((TextView) dialog.findViewById(R.id.accessory_dialog_title)).getText().toString();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the platform id of an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
