/*
 * Robolectric tests for the dashboard cards of cameras, smart plugs and thermostats. Each test
 * opens the dashboard over a fake portal, clicks views inside a card found by its device key such
 * as cam_1001, and then checks portal state, toasts and started intents. Requests finish
 * asynchronously, so checks wait through waitFor or eventually, and time-based behaviour uses
 * advance to move the clock. upgradeRunningFor seeds a firmware upgrade in both the portal's
 * camera entry and the local preferences before the dashboard opens; thermostat returns the first
 * thermostat's portal entry.
 */
package com.lordemex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.DashBoardActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.settings.camera.camera_upgrade.CameraUpgradeActivity;
import com.lordemex.videoplayer.live_stream_player.mjpeg.LordemexMJPEGPlayerActivity;
import com.lordemex.videoplayer.live_stream_player.rtsp.LordemexRTSPPlayerActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardCardsTest extends DashboardTestBase {

    @Test
    public void cameraCardRecordsForFortySecondsAndOpensTheLivePlayers() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        // Counted before the clicks, so each check is a change against this baseline.
        int recordings = portal.state().getAsJsonArray("recordings").size();

        card(dashboard, "cam_1001").findViewById(R.id.dashboard_start_recording).performClick();
        // The first click starts a recording: the started toast appears and the portal holds one
        // more recording.
        assertTrue(waitFor(() -> dashboard.getString(R.string.recording_started).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(recordings + 1, portal.state().getAsJsonArray("recordings").size());
        card(dashboard, "cam_1001").findViewById(R.id.dashboard_start_recording).performClick();   // still recording
        // settle lets any request from the second click finish before the count is checked again.
        settle();
        assertEquals(recordings + 1, portal.state().getAsJsonArray("recordings").size());
        advance(40_000);                                          // the recording time is over
        card(dashboard, "cam_1001").findViewById(R.id.dashboard_start_recording).performClick();
        // After 40 seconds the button works again, bringing the total to two new recordings.
        assertTrue(waitFor(() -> portal.state().getAsJsonArray("recordings").size() == recordings + 2));

        card(dashboard, "cam_1001").findViewById(R.id.dashboard_play_stream).performClick();
        // Front door opens the MJPEG player with its id and name.
        Intent mjpeg = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LordemexMJPEGPlayerActivity.class.getName(), mjpeg.getComponent().getClassName());
        assertEquals("1001", mjpeg.getStringExtra("camera_id_extra"));
        assertEquals("Front door", mjpeg.getStringExtra("camera_name_extra"));

        card(dashboard, "cam_1002").findViewById(R.id.dashboard_play_stream).performClick();
        // Garden opens the RTSP player instead and also passes its camera model.
        Intent rtsp = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LordemexRTSPPlayerActivity.class.getName(), rtsp.getComponent().getClassName());
        assertEquals("1002", rtsp.getStringExtra("camera_id_extra"));
        assertEquals("CAM-08", rtsp.getStringExtra("camera_model_extra"));
    }

    @Test
    public void refusedRecordingIsToldAndTheButtonCanBeUsedAgain() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        int recordings = portal.state().getAsJsonArray("recordings").size();
        // The next video start request fails with 409 as if the camera were offline.
        portal.failNext("video/start", 409, "camera offline");

        card(dashboard, "cam_1002").findViewById(R.id.dashboard_start_recording).performClick();
        assertTrue(waitFor(() -> dashboard.getString(R.string.recording_not_started).equals(ShadowToast.getTextOfLatestToast())));
        // Nothing was recorded, and the second click below shows the button was not left blocked.
        assertEquals(recordings, portal.state().getAsJsonArray("recordings").size());

        card(dashboard, "cam_1002").findViewById(R.id.dashboard_start_recording).performClick();
        assertTrue(waitFor(() -> portal.state().getAsJsonArray("recordings").size() == recordings + 1));
    }

    @Test
    public void runningFirmwareUpgradeShowsOnTheCardAndOpensTheUpgradeScreen() throws Exception {
        // Garden's upgrade began 60 seconds before the dashboard opens.
        upgradeRunningFor("1002", 60);
        DashBoardActivity dashboard = openDashboard();

        View camera = card(dashboard, "cam_1002");
        // While upgrading, the card swaps its camera view for the upgrade view, which names the
        // camera.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.upgrade_container).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.camera_container).getVisibility());
        assertEquals("Garden", text(camera, R.id.upgrade_camera_name));
        camera.findViewById(R.id.upgrade_container).performClick();

        Intent upgrade = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CameraUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // Tapping the upgrade view opens the upgrade screen for camera 1002.
        assertEquals("1002", upgrade.getStringExtra("camera_id_extra"));
    }

    @Test
    public void anUpgradeOnACardStaysShownWhenAnotherCamerasCountdownRunsOut() throws Exception {
        upgradeRunningFor("1002", 14 * 60);                                        // Garden's times out in a minute
        upgradeRunningFor("1001", 0);                                              // Front door's has just begun
        DashBoardActivity dashboard = openDashboard();
        card(dashboard, "ts_301").findViewById(R.id.thermostat_eco_button).performClick();   // the cards are bound again
        assertTrue(waitFor(() -> "ecoTemperature".equals(thermostat().get("mode").getAsString())));
        View camera = card(dashboard, "cam_1001");                                     // scrolled back up
        // 65 seconds take Garden past its countdown; Front door's upgrade view must still be
        // shown.
        advance(65_000);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.upgrade_container).getVisibility());
    }

    @Test
    public void aFinishedUpgradeIsNotTakenBackWhenItsCountdownRunsOut() throws Exception {
        upgradeRunningFor("1002", 14 * 60);
        DashBoardActivity dashboard = openDashboard();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        java.util.List<Boolean> finished = new java.util.ArrayList<>();
        // Records the finished flag for 1002 at every preference change, to catch a write back to
        // false.
        android.content.SharedPreferences.OnSharedPreferenceChangeListener watch = (prefs, key) -> finished.add(QueryPreferences.getCamUpdated(app, "1002"));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(watch);
        QueryPreferences.setCamUpdated(app, true, "1002");                             // the camera reports it finished
        advance(65_000);
        // After the countdown the finished upgrade's view is gone, and no change ever stored the
        // flag as false.
        assertEquals(View.GONE, card(dashboard, "cam_1002").findViewById(R.id.upgrade_container).getVisibility());
        assertFalse(finished.contains(false));
    }

    /** A camera in the middle of a firmware upgrade that began the given seconds ago. */
    private static void upgradeRunningFor(String cameraId, long seconds) {
        // Sets a download step on the camera's firmware information in the portal.
        com.google.gson.JsonObject firmware = portal.camera(cameraId).getAsJsonObject("firmwareInformation");
        firmware.addProperty("updateStep", "CAM_FW_020_DOWNLOAD");
        // The start time is in epoch seconds, now minus the given age, so 14 * 60 means 840
        // seconds, fourteen minutes ago.
        firmware.addProperty("updateStartedAt", String.valueOf(System.currentTimeMillis() / 1000 - seconds));
        // The same step is also stored in the local preferences for that camera.
        QueryPreferences.setCamUpgradeStep(org.robolectric.RuntimeEnvironment.getApplication(), "CAM_FW_020_DOWNLOAD", cameraId);
    }

    @Test
    public void smartPlugSwitchesOffAndAFailedSwitchKeepsItsState() throws Exception {
        DashBoardActivity dashboard = openDashboard();

        card(dashboard, "sp_201").findViewById(R.id.smartplug_switch_button).performClick();
        // The first plug switches off in the portal, and a toast names it as Living room lamp.
        assertTrue(waitFor(() -> "OFF".equals(portal.state().getAsJsonArray("plugs").get(0).getAsJsonObject().get("currentState").getAsString())));
        assertTrue(eventually(() -> dashboard.getString(R.string.smartplug_message_off, "Living room lamp").equals(ShadowToast.getTextOfLatestToast())));
        View plug = card(dashboard, "sp_201");
        // The off label is selected and the progress indicator is invisible again.
        assertTrue(plug.findViewById(R.id.smartplug_off_label).isSelected());
        assertEquals(View.INVISIBLE, plug.findViewById(R.id.smart_plug_progress).getVisibility());

        // The next request to plug 201 fails with 500.
        portal.failNext("plug/201", 500, "plug unreachable");
        plug.findViewById(R.id.smartplug_switch_button).performClick();
        assertTrue(eventually(() -> dashboard.getString(R.string.smartplug_switch_error).equals(ShadowToast.getTextOfLatestToast())));
        // Looked up again, the card still shows off with no progress, and the portal still holds
        // OFF.
        plug = card(dashboard, "sp_201");
        assertTrue(plug.findViewById(R.id.smartplug_off_label).isSelected());
        assertEquals(View.INVISIBLE, plug.findViewById(R.id.smart_plug_progress).getVisibility());
        assertEquals("OFF", portal.state().getAsJsonArray("plugs").get(0).getAsJsonObject().get("currentState").getAsString());
    }

    @Test
    public void plugAndThermostatListedWithoutTheirConnectedFlagGetTheirCards() throws Exception {
        // Without the connected field, the second plug and the thermostat still get cards with
        // their names.
        portal.state().getAsJsonArray("plugs").get(1).getAsJsonObject().remove("connected");
        thermostat().remove("connected");
        DashBoardActivity dashboard = openDashboard();

        assertEquals("Coffee machine", text(card(dashboard, "sp_202"), R.id.smart_plug_name));
        assertEquals("Hallway thermostat", text(card(dashboard, "ts_301"), R.id.dashboard_item_label));
    }

    @Test
    public void thermostatSwitchesEcoAndComfort() throws Exception {
        DashBoardActivity dashboard = openDashboard();

        card(dashboard, "ts_301").findViewById(R.id.thermostat_eco_button).performClick();
        // Eco mode reaches the portal, the toast names the thermostat and the mode, and the
        // loading overlay is gone.
        assertTrue(waitFor(() -> "ecoTemperature".equals(thermostat().get("mode").getAsString())));
        assertTrue(eventually(() -> dashboard.getString(R.string.thermostat_mode_changed, "Hallway thermostat", "ecoTemperature")
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, card(dashboard, "ts_301").findViewById(R.id.thermostat_loading_container).getVisibility());

        card(dashboard, "ts_301").findViewById(R.id.thermostat_comfort_button).performClick();
        // Comfort switches the mode back the same way.
        assertTrue(waitFor(() -> "comfortTemperature".equals(thermostat().get("mode").getAsString())));
    }

    @Test
    public void thermostatScaleSendsTheTemperatureItStopsAtAfterThePause() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        // The request log size before the drag, so only requests after it are counted.
        int start = portal.requestLog().size();
        View card = card(dashboard, "ts_301");
        RecyclerView scale = card.findViewById(R.id.item_list);
        // Two seconds let the scale come to rest before the drag.
        advance(2000);

        // Ten moves of 20 pixels, 50 ms apart, take x from 200 to 0 by t+500; the lift comes a
        // second later at t+1500.
        long t = SystemClock.uptimeMillis();                 // a slow drag to the left, then let go
        int y = scale.getHeight() / 2;
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        for (int i = 1; i <= 10; i++) {
            scale.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 200 - i * 20, y, 0));
        }
        scale.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 0, y, 0));
        // The setpoint mode appears once the pause after the drag has passed.
        assertTrue(eventually(() -> "setpointTemperature".equals(thermostat().get("mode").getAsString())));

        String shown = text(card, R.id.thermostat_current_value);
        // The value shown on the card equals the stored setpoint.
        assertEquals(Float.parseFloat(shown), thermostat().get("setpointTemperature").getAsFloat(), 0f);
        // Exactly one temperature request is sent across the whole drag, for the value the scale
        // stopped at.
        assertEquals(1, portal.requestLog().subList(start, portal.requestLog().size()).stream().filter(r -> r.contains("/temperature/")).count());
        assertTrue(eventually(() -> dashboard.getString(R.string.thermostat_new_temperature_set, "Hallway thermostat", shown)
                .equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void cardsReorderedByDragKeepTheirOrderOnTheNextLoad() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        LordemexRestClient client = LordemexRestClient.getClient(dashboard);
        // Front door is first before the drag.
        assertEquals(0, client.getDevicePosition("cam_1001"));
        openPanel(dashboard);

        RecyclerView cards = dashboard.findViewById(R.id.dashboard_recycler_view);
        // Looking the first card up brings the top of the list into view before positions are
        // read.
        card(dashboard, "cam_1001");
        advance(3000);                                             // the thermostat scale has come to rest
        View first = cards.findViewHolderForAdapterPosition(0).itemView;
        View second = cards.findViewHolderForAdapterPosition(1).itemView;
        float x = second.getX() + second.getWidth() / 2f, from = second.getY() + 40;   // the second card, up above the first
        float to = from - (second.getY() - first.getY()) - 2;     // its top just past the first card's top
        long t = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        advance(1000);                                             // long press picks the card up
        for (int i = 1; i <= 10; i++) {
            // Ten steps of a tenth of the distance each, 50 ms apart, move the card from its start
            // to the target.
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + i * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            advance(50);
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
        advance(500);

        // The stored order is a semicolon-separated list of device keys and now begins with
        // Garden, then Front door.
        assertTrue(QueryPreferences.getStoredDeviceOrder(dashboard).startsWith("cam_1002;cam_1001;"));
        pullToRefresh(dashboard);
        // After a reload the client places devices in the stored order.
        assertEquals(0, client.getDevicePosition("cam_1002"));
        assertEquals(1, client.getDevicePosition("cam_1001"));
    }

    private static com.google.gson.JsonObject thermostat() {
        // The first thermostat entry in the portal state.
        return portal.state().getAsJsonArray("thermostats").get(0).getAsJsonObject();
    }
}
