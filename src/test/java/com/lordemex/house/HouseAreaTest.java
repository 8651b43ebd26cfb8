/*
 * Robolectric tests of the home area screen, opened from the house details screen, with
 * PlacesGeocoder installed so the home address resolves to one known point. setUp registers that
 * address, turns location on, grants fine and background location, and sets the auto-arm and
 * battery-dialog preferences. That way the screen starts past those prompts. The touch helpers
 * build MotionEvents with explicit down and event times and then advance time, so the map reads
 * double taps and drags as real gestures. One test follows the radius counter through zoom, reset,
 * an unsaved pan and save, then runs GeofenceService by hand and reads the fence it registers.
 */
package com.lordemex.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.maps.model.LatLng;
import com.lordemex.api.QueryPreferences;
import com.lordemex.house.area.HouseAreaActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Settings → House → Home area: the map around the home, the radius from the zoom, reset, save re-registers the fence. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class HouseAreaTest extends ScreenTestSupport {

    /**
     * Set in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PLACES is static and shared by every test in the run, so it is cleared before each test
        // and refilled with the one address these tests use.
        PlacesGeocoder.PLACES.clear();
        PlacesGeocoder.add("Lindenlaan", "12", "1234 AB", "Amsterdam", 52.3600, 4.8800);
        AutoArmTest.location(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // auto arm was switched on earlier, and the battery question answered
        QueryPreferences.setAutoArmEnabled(app, true);
        // Marks the battery question as answered, so it does not show in place of the explanation
        // dialog the test waits for.
        QueryPreferences.setBatteryDialogShow(app, false);
    }

    private static String counter(HouseAreaActivity area) {
        return ((TextView) area.findViewById(R.id.house_area_counter)).getText().toString();
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        // down is the gesture's start time and must be the same for every event of one gesture; at
        // is the time of this event.
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /** Two quick taps in the middle of the map: it zooms in one level. */
    private static void doubleTap(View map) throws InterruptedException {
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(map, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(map, t, t + 50, MotionEvent.ACTION_UP, x, y);
        // The second tap starts 100 ms after the first lift, inside the platform's default 300 ms
        // double-tap timeout, so the map reads the pair as one double tap.
        touch(map, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y);
        touch(map, t + 150, t + 200, MotionEvent.ACTION_UP, x, y);
        // Time is advanced so the zoom and the counter update finish before the caller reads them.
        tick(2000);
    }

    /** A finger drags the map by dx pixels. */
    private static void pan(View map, float dx) throws InterruptedException {
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(map, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Five moves at 20 ms steps each advance dx/5. For dx = -200 the finger passes x-40, x-80
        // and on to x-200, then lifts at x+dx at 120 ms.
        for (int i = 1; i <= 5; i++) touch(map, t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y);
        touch(map, t, t + 120, MotionEvent.ACTION_UP, x + dx, y);
        tick(2000);
    }

    @Test
    public void areaRadiusFollowsTheZoomResetsAndSaveMovesTheFence() throws Exception {
        HouseDetailsActivity house = HouseDetailsTest.openHouse();
        tap(house.findViewById(R.id.house_area_container));
        HouseAreaActivity area = (HouseAreaActivity) follow(house);
        tick(600);
        // The explanation dialog appears only after the screen has loaded, so the test polls for
        // it instead of reading it at once.
        await("the explanation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // lookupThread is written by PlacesGeocoder.getFromLocationName. This check shows that the
        // home address was looked up on a thread other than the main looper's.
        assertNotEquals("the address is looked up off the main thread", Looper.getMainLooper().getThread(), PlacesGeocoder.lookupThread);
        // first visit: the explanation, hidden for next time
        assertTrue(dialogTexts().contains(area.getString(R.string.house_area_dialog_msg, area.getString(R.string.app_name))));
        // The no button dismisses the explanation, and the preference then stops it showing on
        // later visits.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
        assertFalse(QueryPreferences.shouldGeofenceDialogShow(app));
        tick(2000);
        // The default reads 500 m. One double tap zooms in one level, which halves it to 250 m and
        // shows the warning; reset returns to 500 m and hides the warning.
        assertEquals("500 m", counter(area)); // the default area
        View map = area.findViewById(R.id.map);
        View warning = area.findViewById(R.id.house_area_warning_container);
        assertEquals(View.GONE, warning.getVisibility());

        doubleTap(map);
        assertEquals("250 m", counter(area));
        assertEquals(View.VISIBLE, warning.getVisibility());

        tap(area.findViewById(R.id.house_area_reset_btn));
        tick(2000);
        assertEquals("500 m", counter(area));
        assertEquals(View.GONE, warning.getVisibility());

        // A horizontal drag of 200 px moves the map center sideways only. That is why the saved
        // latitude must stay at 52.36 while the longitude must move away from 4.88.
        pan(map, -200);
        // Back with an unsaved change asks whether to leave; the negative answer keeps the screen
        // open, so save can still run.
        area.onBackPressed();
        assertTrue(dialogTexts().contains(area.getString(R.string.resident_edit_dialog_message)));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(area.isFinishing());

        shadowOf(area).clickMenuItem(R.id.menu_item_save);
        tick(0);
        assertTrue(area.isFinishing());
        LatLng saved = QueryPreferences.getStoredGeofenceTarget(app);
        assertEquals(52.36, saved.latitude, 1e-3);
        assertNotEquals(4.88, saved.longitude, 1e-4);
        // Save starts GeofenceService with an intent that Robolectric only records. The test
        // builds the service from that intent and starts it by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GeofenceService.class, service).create().startCommand(0, 1);
        tick(0);
        List<Geofence> fences = GeofencingClient.getRegisteredGeofences(app);
        assertEquals(1, fences.size());
        // The one fence sits at the saved longitude with the 500 m radius that reset restored,
        // within a 5 m tolerance.
        assertEquals(saved.longitude, fences.get(0).getLongitude(), 1e-6);
        assertEquals(500, fences.get(0).getRadius(), 5);
    }

    @Test
    public void resetTappedWhileTheMapIsStillLoadingIsIgnored() throws Exception {
        // a later visit: the home is known, so the map's container shows at once and the map loads after it
        QueryPreferences.setGeofenceTarget(app, new LatLng(52.36, 4.88));
        QueryPreferences.setHomeTarget(app, new LatLng(52.36, 4.88));
        HouseDetailsActivity house = HouseDetailsTest.openHouse();
        tap(house.findViewById(R.id.house_area_container));
        // The activity is only created, not started, so the map has not loaded when reset is
        // clicked on the next lines.
        ActivityController<HouseAreaActivity> opening = Robolectric.buildActivity(HouseAreaActivity.class, shadowOf(house).getNextStartedActivity()).create();
        HouseAreaActivity area = opening.get();
        area.findViewById(R.id.house_area_reset_btn).performClick();
        // The remaining lifecycle runs after the click. The counter then shows the default 500 m,
        // just as if reset had never been clicked.
        opening.start().postCreate(null).resume().visible();
        tick(600);
        assertEquals("500 m", counter(area));
    }
}
