/*
 * Covers the house details screen and its edit screen: the title built from the portal's address,
 * a failed load with retry, and the edit screen keeping its address fields and map marker in step
 * through the PlacesGeocoder shadow. openHouse, title, map and markers have package access, so the
 * auto-arm and area tests open the same screen the same way. Markers are read by reflection:
 * markers calls GoogleMap's declared getMarkers, and mapNow reads MapView's map field, so await
 * can poll before the map exists. The save button's label tells the edit state: update the map,
 * update the address, or confirm the address.
 */
package com.lordemex.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lordemex.house.details.HouseDetailsActivity;
import com.lordemex.house.edit.HouseEditActivity;
import com.lordemex.worksWith.ScreenTestSupport;
import com.phonegap.lordemex.R;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Settings → House: the address from the portal, its error states, editing it next to the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp", shadows = PlacesGeocoder.class)
public class HouseDetailsTest extends ScreenTestSupport {

    @Before
    public void setUp() throws Exception {
        PlacesGeocoder.PLACES.clear();
        // Two known places; the second, at 52.09, lies south of the first, which the marker-drag
        // test relies on when it looks up the nearest place.
        PlacesGeocoder.add("Lindenlaan", "12", "1234 AB", "Amsterdam", 52.3600, 4.8800);
        PlacesGeocoder.add("Kerkstraat", "5", "3511 AA", "Utrecht", 52.0900, 5.1200);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    static HouseDetailsActivity openHouse() throws Exception {
        // Opens settings from the drawer, taps the house row and returns the activity that tap
        // started.
        Activity settings = fromDrawer(RuntimeEnvironment.getApplication().getString(R.string.menu_settings));
        tapRow(settings, settings.getString(R.string.settings_house_title));
        return (HouseDetailsActivity) follow(settings);
    }

    static String title(Activity house) {
        return String.valueOf(((CollapsingToolbarLayout) house.findViewById(R.id.toolbar_layout)).getTitle());
    }

    static GoogleMap map(Activity activity) throws Exception {
        // A one-element array holds the result, because the lambda cannot assign a local; tick(0)
        // lets the callback run, and the result stays null if it has not.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        tick(0);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        // setAccessible lets the declared method be called whatever its access.
        java.lang.reflect.Method m = GoogleMap.class.getDeclaredMethod("getMarkers");
        m.setAccessible(true);
        return (List<Marker>) m.invoke(map);
    }

    private static void type(Activity a, int field, String text) throws InterruptedException {
        ((EditText) a.findViewById(field)).setText(text);
        // tick(0) runs whatever the text change posted, such as the button label update, before
        // the caller checks it.
        tick(0);
    }

    private static String button(Activity a) {
        return ((Button) a.findViewById(R.id.home_edit_save_btn)).getText().toString();
    }

    @Test
    public void detailsShowTheAddressAndAnEditedAddressIsSaved() throws Exception {
        HouseDetailsActivity house = openHouse();
        // The title joins street and number, then zip and city, as "street number, zip city".
        assertEquals("Lindenlaan 12, 1234 AB Amsterdam", title(house));
        assertTrue(visibleTexts(house).contains(house.getString(R.string.house_auto_arm_msg, house.getString(R.string.app_name), house.getString(R.string.app_name))));

        tap(house.findViewById(R.id.house_details_img_container));
        HouseEditActivity edit = (HouseEditActivity) follow(house);
        assertEquals("Lindenlaan 12", ((EditText) edit.findViewById(R.id.home_edit_address_et)).getText().toString());
        // await polls until the map holds exactly one marker; markersOrEmpty turns a map that is
        // not ready yet into an empty list.
        await("the map", () -> markersOrEmpty(edit).size() == 1);
        GoogleMap map = map(edit);
        assertEquals(52.36, markers(map).get(0).getPosition().latitude, 1e-6);
        assertEquals(52.36, map.getCameraPosition().target.latitude, 1e-6);

        type(edit, R.id.home_edit_address_et, "Kerkstraat 5");
        type(edit, R.id.home_edit_zip_et, "3511 AA");
        type(edit, R.id.home_edit_city_et, "Utrecht");
        // Edited address fields turn the button into the update-map action.
        assertEquals(edit.getString(R.string.address_changed_update_map), button(edit));
        tap(edit.findViewById(R.id.home_edit_save_btn));
        // Tapping geocodes the typed text and moves the marker; the exact == 52.09 check holds
        // because the marker gets the double stored in PlacesGeocoder.
        await("the new place", () -> markersOrEmpty(edit).size() == 1 && markersOrEmpty(edit).get(0).getPosition().latitude == 52.09);
        // Once map and address agree, the button asks to confirm, and the next tap saves.
        assertEquals(edit.getString(R.string.confirm_address), button(edit));

        // Only the next home-details call fails, so the retry below succeeds.
        portal.failNext("alarmsystem/home-details", 500, "down");
        tap(edit.findViewById(R.id.home_edit_save_btn));
        tick(100);
        assertFalse(edit.isFinishing());
        assertTrue("a failed save can be retried", edit.findViewById(R.id.home_edit_save_btn).isEnabled());

        tap(edit.findViewById(R.id.home_edit_save_btn));
        await("the save", edit::isFinishing);
        JsonObject home = portal.state().getAsJsonObject("home");
        assertEquals("Kerkstraat 5", home.get("address").getAsString());
        assertEquals("3511 AA", home.get("zipCode").getAsString());
        assertEquals("Utrecht", home.get("city").getAsString());
        // tick(500) gives the details screen time to reload before its title shows the new
        // address.
        tick(500);
        assertEquals("Kerkstraat 5, 3511 AA Utrecht", title(house));
    }

    private static List<Marker> markersOrEmpty(Activity a) {
        try {
            // markers on a null map throws, as does any reflection failure, so every error means
            // no markers yet.
            return markers(mapNow(a));
        } catch (Exception e) {
            return java.util.Collections.emptyList();
        }
    }

    private static GoogleMap mapNow(Activity a) throws Exception {
        // The MapView's map field is read by reflection, without waiting for getMapAsync.
        java.lang.reflect.Field f = MapView.class.getDeclaredField("map");
        f.setAccessible(true);
        return (GoogleMap) f.get(a.findViewById(R.id.map));
    }

    /** Long press on the marker (it sits in the middle of the map), drag it by (dx, dy) pixels, let go. */
    static void dragMarker(Activity a, float dx, float dy) throws Exception {
        View mapView = a.findViewById(R.id.map);
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        // The move and up events carry this first downTime, so the map sees one continuous press.
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 700 ms passes the platform's 500 ms long-press timeout, so the press counts as a
        // long press on the marker.
        tick(700);
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        tick(0);
    }

    @Test
    public void loadErrorRetriesMovedMarkerFillsTheAddressAndLeavingAsks() throws Exception {
        // The first load fails, so the screen shows its error; the retry button reloads it.
        portal.failNext("alarmsystem/home-details", 500, "down");
        HouseDetailsActivity house = openHouse();
        assertTrue(visibleTexts(house).contains(house.getString(R.string.house_area_empty_response_error)));
        tap(house.findViewById(R.id.loading_view_btn));
        assertEquals("Lindenlaan 12, 1234 AB Amsterdam", title(house));

        tap(house.findViewById(R.id.house_details_img_container));
        HouseEditActivity edit = (HouseEditActivity) follow(house);
        await("the map", () -> markersOrEmpty(edit).size() == 1);
        dragMarker(edit, 0, 20000); // far south: nearer Utrecht than Amsterdam
        assertTrue(markersOrEmpty(edit).get(0).getPosition().latitude < 52.2);
        // A moved marker turns the button into the update-address action.
        assertEquals(edit.getString(R.string.location_changed_update_address), button(edit));
        // Tapping looks up the marker's position; getFromLocation returns the nearest known place,
        // whose street and city fill the fields.
        tap(edit.findViewById(R.id.home_edit_save_btn));
        assertEquals("Kerkstraat 5", ((EditText) edit.findViewById(R.id.home_edit_address_et)).getText().toString());
        assertEquals("Utrecht", ((EditText) edit.findViewById(R.id.home_edit_city_et)).getText().toString());

        // No known street is contained in this text, so geocoding finds nothing and the not-found
        // dialog shows.
        type(edit, R.id.home_edit_address_et, "Nowhere 1");
        tap(edit.findViewById(R.id.home_edit_save_btn));
        tick(100);
        assertTrue(dialogTexts().contains(edit.getString(R.string.location_not_found_according_address)));
        dialog().dismiss();

        edit.onBackPressed();
        assertTrue(dialogTexts().contains(edit.getString(R.string.resident_edit_dialog_message)));
        // The positive answer leaves without saving, so the portal keeps the original address.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals("Lindenlaan 12", portal.state().getAsJsonObject("home").get("address").getAsString());
    }
}
