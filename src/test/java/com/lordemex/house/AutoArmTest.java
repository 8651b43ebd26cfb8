/*
 * Drives the house details screen's auto-arm switch through Robolectric, using the portal and
 * dialog helpers inherited from ScreenTestSupport. setUp seeds the PlacesGeocoder shadow with one
 * known place at 52.36, 4.88 and turns device location on; location is public and static so the
 * other house and geofence tests can reuse it. The first test grants permission, switches auto-arm
 * on, then runs the started GeofenceService itself, because Robolectric only records a start. It
 * then checks the registered fence, the foreground notification and the battery dialog before
 * switching off again. The second test walks each guard that must keep the switch off and the
 * server untouched until permission is finally granted.
 */
package com.lordemex.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Switch;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.house.details.HouseDetailsActivity;
import com.lordemex.house.geofence.GeofenceService;
import com.lordemex.worksWith.ScreenTestSupport;
import com.phonegap.lordemex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Settings → House → the auto-arm switch: its guards, turning it on (fence, service, battery dialog) and off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class AutoArmTest extends ScreenTestSupport {

    /**
     * The application of the current test, fetched in setUp because Robolectric builds a new one
     * for each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PLACES is static, so places added by another test class could still be present; clearing
        // it leaves the geocoder with only the place below.
        PlacesGeocoder.PLACES.clear();
        PlacesGeocoder.add("Lindenlaan", "12", "1234 AB", "Amsterdam", 52.3600, 4.8800);
        // Location starts on, so only the second test's deliberate switch-off reaches the location
        // guard.
        location(true);
    }

    /** The device's location switch, with both providers (high accuracy). */
    public static void location(boolean on) {
        // Both the master location switch and each provider are set, so a check of either one sees
        // the same answer.
        org.robolectric.shadows.ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(on);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    private void grantLocation() {
        // Fine and background location are granted together; these are the two permissions the
        // second test expects the screen to request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private static Switch autoArm(HouseDetailsActivity house) {
        return house.findViewById(R.id.house_auto_arm_sw);
    }

    /** Runs a service the app started, as the system does. */
    private static <T extends Service> T run(Class<T> cls, Intent intent) {
        // create then startCommand mirrors the calls the system makes on a started service, with
        // flags 0 and startId 1, and the built instance is returned for inspection.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void switchedOnItRegistersTheHomeFenceAndOffRemovesIt() throws Exception {
        grantLocation();
        HouseDetailsActivity house = HouseDetailsTest.openHouse();
        // Nothing has enabled auto-arm yet, so the switch starts unchecked.
        assertFalse(autoArm(house).isChecked());

        tap(autoArm(house));
        tick(500);
        // The switch must reach the portal first; the server's home state now carries autoArm
        // true.
        assertTrue(portal.state().getAsJsonObject("home").get("autoArm").getAsBoolean());
        assertTrue(QueryPreferences.isAutoArmEnabled(app));
        // The stored fence target is the geocoded home from setUp, latitude 52.36.
        assertEquals(52.36, QueryPreferences.getStoredGeofenceTarget(app).latitude, 1e-6);
        // The screen only asks for the service to start; getNextStartedService pops that recorded
        // intent so the test can run it below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceService.class.getName(), started.getComponent().getClassName());

        GeofenceService service = run(GeofenceService.class, started);
        tick(0);
        List<Geofence> fences = GeofencingClient.getRegisteredGeofences(app);
        assertEquals(1, fences.size());
        assertEquals("house_area_new_geofence", fences.get(0).getRequestId());
        assertEquals(52.36, fences.get(0).getLatitude(), 1e-6);
        // A tolerance of 5 m around 500 lets the radius round-trip through the stored zoom without
        // an exact match.
        assertEquals(500, fences.get(0).getRadius(), 5); // the default area
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // the battery dialog, then its settings screen
        assertTrue(dialogTexts().contains(house.getString(R.string.battery_optimization_dialog_text, house.getString(R.string.app_name))));
        // Answering yes must open the system's battery-optimization request, addressed to this
        // app's package.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        Intent battery = started(house);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + app.getPackageName(), battery.getDataString());

        // A second tap switches auto-arm off and must undo every effect of switching on.
        tap(autoArm(house));
        tick(500);
        assertFalse(portal.state().getAsJsonObject("home").get("autoArm").getAsBoolean());
        // Switching off also reports resident 1's state as UNKNOWN to the portal.
        assertEquals("UNKNOWN", portal.resident(1).get("state").getAsString());
        assertTrue(GeofencingClient.getRegisteredGeofences(app).isEmpty());
        // getNextStoppedService proves the service itself was stopped, not only that its fences
        // were removed.
        assertEquals(GeofenceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(QueryPreferences.isAutoArmEnabled(app));
    }

    @Test
    public void freemiumLocationOffNoPermissionAndARefusalKeepItOff() throws Exception {
        // Marking the server's home as freemium makes the tap show the freemium message instead of
        // enabling anything.
        portal.state().getAsJsonObject("home").addProperty("freemium", true);
        HouseDetailsActivity house = HouseDetailsTest.openHouse();
        // The request count is taken after opening, so the comparison at the end counts only calls
        // caused by the taps below.
        int calls = portal.requestLog().size();
        tap(autoArm(house));
        assertTrue(dialogTexts().contains(house.getString(R.string.freemium_message, house.getString(R.string.app_name))));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(autoArm(house).isChecked());

        // Clearing the stored freemium flag lets the next tap pass that guard and reach the
        // location check.
        QueryPreferences.setFreemium(app, false);
        location(false);
        tap(autoArm(house));
        assertTrue(dialogTexts().contains(house.getString(R.string.location_check_message, house.getString(R.string.app_name))));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(house).getAction());
        assertFalse(autoArm(house).isChecked());

        // no permission yet: the disclosure, then the system's permission request; refused, the app settings are offered
        location(true);
        tap(autoArm(house));
        assertTrue(dialogTexts().contains(house.getString(R.string.location_prominent_disclosure_dialog_msg)));
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(house).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(java.util.Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), java.util.Arrays.asList(request.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED, so both requested permissions come back refused.
        house.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{-1, -1});
        tick(0);
        assertTrue(dialogTexts().contains(house.getString(R.string.house_location_dialog_msg, house.getString(R.string.app_name))));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(house).getAction());
        assertFalse(autoArm(house).isChecked());
        // Every refusal above must stop before the server, so the log has not grown since the
        // count was taken.
        assertEquals("no auto-arm call for any of these", calls, portal.requestLog().size());

        // allowed in the app's settings: now the server refuses
        grantLocation();
        // failNext makes the next auto-arm request answer 500, so the switch, the stored flag, the
        // fences and the server state must all stay off.
        portal.failNext("alarmsystem/auto-arm", 500, "down");
        tap(autoArm(house));
        tick(500);
        assertFalse(autoArm(house).isChecked());
        assertFalse(QueryPreferences.isAutoArmEnabled(app));
        assertTrue(GeofencingClient.getRegisteredGeofences(app).isEmpty());
        assertFalse(portal.state().getAsJsonObject("home").get("autoArm").getAsBoolean());
    }
}
