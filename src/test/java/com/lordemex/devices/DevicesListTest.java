/*
 * Robolectric tests of the devices list screen, built on steps inherited from SettingsSteps and on
 * a fake portal whose JSON state and queued failures each test edits before or while the screen is
 * open. Each test opens the screen and reads row names from its two lists. Both device_list and
 * accessory_list wrap an inner RecyclerView with the same id, accessory_device_list. The tests
 * then tap, pull, retry or recreate and check the rows, the started intents and the error panels.
 * The rows helper picks the name view by adapter type, and error reads the error container that
 * both list types carry.
 */
package com.lordemex.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.lordemex.CameraSettingsActivity;
import com.lordemex.model.Accessory;
import com.lordemex.scheduler.gateway.GatewayScheduleActivity;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleActivity;
import com.lordemex.settings.SettingsSteps;
import com.lordemex.settings.accessories.AccessorySettingsActivity;
import com.lordemex.settings.bellbox16.Bellbox16SettingsActivity;
import com.lordemex.settings.bellbox31.Bellbox31SettingsActivity;
import com.lordemex.settings.otherAccessories.OtherAccessoriesSettingsActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings → Your devices: the gateway, supported cameras and plugs, then the accessories; each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DevicesListTest extends SettingsSteps {

    /**
     * Read from the app's resources, so the expected gateway row follows whatever the gateway_text
     * string resource holds.
     */
    private static final String GATEWAY = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.gateway_text);

    @Test
    public void listsTheHomesDevicesAndEachRowOpensItsSettings() throws Exception {
        Activity devices = devicesList();
        // CAM-01 has no settings here and thermostats are left out
        assertEquals(Arrays.asList(GATEWAY, "Garden", "Living room lamp", "Coffee machine"), rows(devices, R.id.device_list));
        // The accessory rows must come in exactly this order, so a change in how the adapter sorts
        // or filters fails here before any row is tapped.
        assertEquals(Arrays.asList("Front door", "Living room", "Facade", "Back wall", "Kitchen"), rows(devices, R.id.accessory_list));

        // Pairs of row text and the class name of the activity that tapping the row must start;
        // only three of the four device rows are tapped here.
        String[][] opens = {
                {GATEWAY, GatewayScheduleActivity.class.getName()},
                {"Garden", CameraSettingsActivity.class.getName()},
                {"Coffee machine", SmartPlugScheduleActivity.class.getName()}};
        for (String[] row : opens) {
            touchText(devices.findViewById(R.id.device_list), row[0]);
            // The row text is the assertion message, so a failure names the row that opened the
            // wrong screen.
            assertEquals(row[0], row[1], started(devices).getComponent().getClassName());
        }
        // The third column is the device id the started intent's accessory must carry. Ids 401 to
        // 405 follow the list order, and the two plain accessories share
        // AccessorySettingsActivity.
        String[][] accessories = {
                {"Front door", AccessorySettingsActivity.class.getName(), "401"},
                {"Living room", AccessorySettingsActivity.class.getName(), "402"},
                {"Facade", Bellbox16SettingsActivity.class.getName(), "403"},
                {"Back wall", Bellbox31SettingsActivity.class.getName(), "404"},
                {"Kitchen", OtherAccessoriesSettingsActivity.class.getName(), "405"}};
        for (String[] row : accessories) {
            touchText(devices.findViewById(R.id.accessory_list), row[0]);
            Intent intent = started(devices);
            assertEquals(row[0], row[1], intent.getComponent().getClassName());
            // Both the id and the location are compared, so each row must hand over its own
            // accessory record, not only open the right screen.
            Accessory accessory = intent.getParcelableExtra("com.lordemex.accessory_details");
            assertEquals(row[2], String.valueOf(accessory.getDeviceId()));
            assertEquals(row[0], accessory.getLocation());
        }
    }

    @Test
    public void pullToRefreshShowsWhatTheServerNowHolds() throws Exception {
        Activity devices = devicesList();
        // Index 4 of the portal's accessories is Kitchen. Renaming it and removing a plug changes
        // only the server's answers, so the screen keeps its old rows until the pull reloads them.
        JsonObject kitchen = portal.state().getAsJsonArray("accessories").get(4).getAsJsonObject();
        kitchen.addProperty("location", "Scullery");
        portal.state().getAsJsonArray("plugs").remove(1);

        pull(devices);

        assertEquals(Arrays.asList(GATEWAY, "Garden", "Living room lamp"), rows(devices, R.id.device_list));
        assertEquals(Arrays.asList("Front door", "Living room", "Facade", "Back wall", "Scullery"), rows(devices, R.id.accessory_list));
        // After the reload the refresh spinner must have stopped; a refresh that never clears
        // isRefreshing leaves it spinning.
        assertFalse(((SwipeRefreshLayout) devices.findViewById(R.id.residents_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void loadErrorsShowTheirRetryAndAnOfflineGatewayLocksItsRows() throws Exception {
        Activity settings = settings();
        // Only the next v2/plug call fails with 500. The device list then shows the devices_error
        // text followed by the status, e.g. "<devices_error> 500".
        portal.failNext("v2/plug", 500, "down");
        Activity devices = devicesList(settings);
        DeviceList deviceList = devices.findViewById(R.id.device_list);
        assertEquals(devices.getString(R.string.devices_error) + " 500", error(deviceList));
        // While the device load has failed, the accessory list is expected to show no rows either.
        assertTrue(rows(devices, R.id.accessory_list).isEmpty());

        // The gateway is marked offline before the retry, so the reloaded list reflects an offline
        // gateway, which the tap checks below rely on.
        portal.state().getAsJsonObject("gateway").addProperty("connected", false);
        touch(deviceList.findViewById(R.id.accessory_device_err_btn));
        settle();
        assertNull(error(deviceList));
        assertEquals(Arrays.asList(GATEWAY, "Garden", "Living room lamp", "Coffee machine"), rows(devices, R.id.device_list));
        assertEquals(5, rows(devices, R.id.accessory_list).size());
        // while the gateway is offline its row and the plugs take no tap; cameras still open
        for (String locked : new String[]{GATEWAY, "Living room lamp"}) {
            touchText(deviceList, locked);
            // A null next started activity means the tap on the row started nothing; the row name
            // is the failure message.
            assertNull(locked, shadowOf(devices).getNextStartedActivity());
        }

        // The 503 is queued for the accessories call that the pull makes. pull waits until that
        // path appears in the request log, so the failure has been served before the error is
        // read.
        portal.failNext("alarmsystem/accessories", 503, "busy");
        pull(devices);
        AccessoryList accessoryList = devices.findViewById(R.id.accessory_list);
        assertEquals(devices.getString(R.string.accessories_error) + " 503", error(accessoryList));
        // Each list has a retry button with the same id, so it is looked up under the accessory
        // list to press that list's button.
        touch(accessoryList.findViewById(R.id.accessory_device_err_btn));
        settle();
        assertNull(error(accessoryList));
        assertEquals(5, rows(devices, R.id.accessory_list).size());
    }

    @Test
    public void turningThePhoneWhileTheListShowsAnErrorReloadsIt() throws Exception {
        Activity settings = settings();
        portal.failNext("v2/plug", 500, "down");
        // The controller is kept instead of the activity so the test can recreate the screen, as a
        // rotation does.
        org.robolectric.android.controller.ActivityController<? extends Activity> devices = devicesListController(settings);
        // The screen is recreated while the plug error shows. The one-second pass and settle give
        // it time to load again, and all four rows are expected afterwards.
        devices.recreate();
        pass(java.time.Duration.ofSeconds(1));
        settle();
        assertEquals(Arrays.asList(GATEWAY, "Garden", "Living room lamp", "Coffee machine"), rows(devices.get(), R.id.device_list));
    }

    /** Drags the list down past the refresh distance, as a finger does, and waits for the reload. */
    private static void pull(Activity devices) throws Exception {
        // The log size before the pull marks where this pull's requests begin, so an accessories
        // request from the first load cannot end the wait.
        int before = portal.requestLog().size();
        pull((SwipeRefreshLayout) devices.findViewById(R.id.residents_swipe_refresh_layout));
        waitFor(() -> portal.requestLog().subList(before, portal.requestLog().size()).stream()
                .anyMatch(r -> r.contains("alarmsystem/accessories")));
        settle();
    }

    private static List<String> rows(Activity activity, int listId) {
        // The outer id chooses which list is read, because both lists use the same inner
        // RecyclerView id.
        RecyclerView list = activity.findViewById(listId).findViewById(R.id.accessory_device_list);
        List<String> names = new ArrayList<>();
        // getChildCount counts only the rows that are laid out, so a row outside the window is not
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            // DevicesAdapter rows keep their name in devices_name and other rows in
            // accessory_name, which lets one helper read both lists.
            TextView name = list.getChildAt(i).findViewById(list.getAdapter() instanceof DevicesAdapter ? R.id.devices_name : R.id.accessory_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The error text the list shows, or null. */
    private static String error(BaseDeviceList list) {
        View container = list.findViewById(R.id.accessory_device_err_container);
        // The container's visibility decides the result, so text left in the label while the
        // container is hidden reads as null.
        return container.getVisibility() == View.VISIBLE ? ((TextView) list.findViewById(R.id.accessory_device_err_label)).getText().toString() : null;
    }
}
