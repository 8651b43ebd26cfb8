/*
 * Robolectric tests for the recordings screen. Each test shapes a fake portal's JSON state, opens
 * the page, and acts through taps and popup menu items. It then checks the views, the intents the
 * activity started and the portal state left behind. The page holds a ViewPager with one fragment
 * per camera, so most lookups go through currentPage, which reads the front fragment's view, and
 * tiles, which walks that view for visible recording containers. Tests call tick(300) after a tap
 * or tab change before reading views, and use failNext to make one matching portal request fail.
 */
package com.lordemex.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordemex.api.QueryPreferences;
import com.lordemex.videoplayer.media_player.LordemexMediaPlayerActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Drawer → Video recordings: a tab per camera, its recordings by date; play, download, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class CameraRecordingsTest extends CameraTestSupport {

    @Test
    public void oneTabPerCameraEachWithItsRecordingsByDate() throws Exception {
        // Only Front door's list for that day fails with status 500, so its tab shows the error
        // text while the Garden tab, checked next, still lists its recordings.
        portal.failNext("1001/video/2016-01-01", 500, "storage down");
        Activity page = openRecordings();
        assertEquals(page.getString(R.string.recordings_title), title(page));
        assertTrue(shows(page, "Front door"));
        assertTrue(shows(page, page.getString(R.string.recordings_error_message)));   // Front door's list failed

        // Tabs are switched by tapping the camera name; tick(300) lets the pager finish its move
        // before the current item is read.
        tap(text(page, "Garden"));
        tick(300);
        assertEquals(1, ((ViewPager) page.findViewById(R.id.my_container)).getCurrentItem());
        List<String> garden = texts(currentPage(page));
        // The first two texts on Garden's page are its day headers, written as day, short month
        // and year.
        assertEquals(List.of("03 May 2024", "02 May 2024"), garden.subList(0, 2));   // newest day first
        // Garden has one recording on each of the two days, so two visible tiles.
        assertEquals(2, tiles(page).size());
    }

    @Test
    public void noCameraOneCameraAndFreemiumAccounts() throws Exception {
        // Each remove takes index 0, so the first call takes Front door and the second Garden;
        // both are kept to be added back later.
        JsonArray cameras = portal.state().getAsJsonArray("cameras");
        JsonElement frontDoor = cameras.remove(0);
        JsonElement garden = cameras.remove(0);
        Activity page = openRecordings();
        // With no cameras the page shows the empty message, and the freemium button stays hidden.
        assertTrue(shows(page, page.getString(R.string.no_cameras_found)));
        assertFalse(page.findViewById(R.id.freemium_activate).isShown());

        cameras.add(garden);
        page = openRecordings();
        // With a single camera the title names it and the tab strip is hidden, as there is nothing
        // to switch between.
        assertEquals(page.getString(R.string.recordings_from_title, "Garden"), title(page));
        assertFalse(page.findViewById(R.id.my_tabs).isShown());
        assertEquals(2, tiles(page).size());

        cameras.add(frontDoor);
        // The freemium flag in the portal's home object replaces the recordings with the freemium
        // message, formatted with the app name.
        portal.state().getAsJsonObject("home").addProperty("freemium", true);
        page = openRecordings();
        assertTrue(shows(page, page.getString(R.string.freemium_message, page.getString(R.string.app_name))));
        tap(page.findViewById(R.id.freemium_activate));
        // The activate button opens the upgrade address with a plain ACTION_VIEW intent.
        Intent upgrade = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals(Uri.parse(page.getString(R.string.freemium_upgrade_url)), upgrade.getData());

        QueryPreferences.setFreemium(page, false);                                     // upgraded meanwhile
        // Driving the activity through stop and restart makes the page read the cleared flag
        // again; the hidden error container and the two tiles show it reloaded.
        controller(page).pause().stop().restart().start().resume();
        tick(300);
        assertFalse(page.findViewById(R.id.error_container).isShown());
        assertEquals(2, tiles(page).size());
    }

    @Test
    public void aTileAsksForStorageThenPlaysAndItsMenuDownloadsOrShares() throws Exception {
        Activity page = gardenPage();
        // Without storage permission, the first tap only requests it.
        tap(tiles(page).get(0));                                                       // 3 May
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with the
        // request-permissions action, which must be taken off the queue before checking for a
        // player intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
        assertNull(shadowOf(page).getNextStartedActivity());                           // the system asks; nothing plays
        // Granting at the application level lets the next tap go straight to playback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tap(tiles(page).get(0));
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(LordemexMediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The 3 May tile carries auth key rec603, and the Garden camera's model CAM-08 is passed
        // alongside.
        assertEquals("rec603", play.getStringExtra("recording_auth_key"));
        assertEquals("CAM-08", play.getStringExtra("camera_model_extra"));
        assertTrue(play.getBooleanExtra("started_from_recordings_page", false));
        // The default is true, so the check fails if the extra is missing as well as if it is
        // true.
        assertFalse(play.getBooleanExtra("recording_is_download_key", true));
        // The path extra must be a URI the content resolver can actually open, not just a non-null
        // value.
        assertNotNull(page.getContentResolver().openInputStream(play.getParcelableExtra("recording_path_extra")));

        choose(page, 1, R.id.menu_item_download);                                      // 2 May
        // The download lands in the public Pictures folder, in a subfolder named after the app, as
        // the recording's auth key plus .mp4.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                page.getString(R.string.app_name) + "/rec602.mp4");
        assertTrue(saved.exists());
        // The open action on the download confirmation starts the player for rec602, flagged as a
        // local download.
        tap(text(page, page.getString(R.string.video_download_open)));
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("rec602", open.getStringExtra("recording_auth_key"));
        assertTrue(open.getBooleanExtra("recording_is_download_key", false));

        choose(page, 1, R.id.menu_item_share);
        // Sharing goes through a chooser, so the send intent is unwrapped from EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertNotNull(page.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void aPageBuiltAgainFromItsSavedStatePlaysWithItsCameraModel() throws Exception {
        JsonArray cameras = portal.state().getAsJsonArray("cameras");
        // Six copies of Garden with ids 1003 to 1008 give eight cameras; deepCopy keeps each new
        // entry apart from Garden's object before its id is changed.
        for (int id = 1003; id <= 1008; id++) {                                        // more pages than the pager keeps
            JsonObject camera = cameras.get(1).getAsJsonObject().deepCopy();
            camera.addProperty("id", String.valueOf(id));
            cameras.add(camera);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity page = openRecordings();
        ViewPager pager = page.findViewById(R.id.my_container);
        pager.setCurrentItem(7, false);                                                // Front door's page is dropped
        tick(300);
        pager.setCurrentItem(0, false);                                                // and built from its saved state
        tick(300);
        tap(tiles(page).get(0));
        // CAM-01 is Front door's model; reading it from the rebuilt page shows the model came
        // through the saved state.
        assertEquals("CAM-01", shadowOf(page).getNextStartedActivity().getStringExtra("camera_model_extra"));
    }

    @Test
    public void deleteModeDeletesTheCheckedRecordingsOrAWholeDay() throws Exception {
        Activity page = gardenPage();
        // The delete menu item turns on delete mode and shows its header.
        choose(page, 0, R.id.menu_item_delete);                                        // 3 May, checked
        assertTrue(currentPage(page).findViewById(R.id.remove_records_header).isShown());
        // The next request on Garden's video path fails with 500, so the delete must leave all
        // three portal recordings in place and show an error dialog.
        portal.failNext("1002/video", 500, "storage down");
        tap(currentPage(page).findViewById(R.id.recordings_delete_button));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());                        // the delete failed
        assertEquals(3, portal.state().getAsJsonArray("recordings").size());
        // Dismissing the dialog keeps delete mode and the check, so the same button is tapped
        // again below.
        ShadowDialog.getLatestDialog().dismiss();

        tap(currentPage(page).findViewById(R.id.recordings_delete_button));
        // Recording 603, the 3 May one, is gone; leaving delete mode hides the header and one tile
        // remains.
        assertEquals(List.of("601", "602"), recordingIds());
        assertFalse(currentPage(page).findViewById(R.id.remove_records_header).isShown());
        assertEquals(1, tiles(page).size());

        choose(page, 0, R.id.menu_item_delete);                                        // 2 May: the whole day
        // Only one day header is left, so the first check-all box found is 2 May's.
        tap(currentPage(page).findViewById(R.id.check_all_checkbox));
        tap(currentPage(page).findViewById(R.id.recordings_delete_button));
        // A whole checked day goes through the per-date endpoint rather than per recording.
        assertTrue(portal.requestLog().contains("POST homeOauth/secure/v1/camera/1002/video/date"));
        assertEquals(List.of("601"), recordingIds());
        assertTrue(shows(page, page.getString(R.string.no_recordings_message)));
    }

    @Test
    public void deletingTwoCheckedDaysKeepsTheDayBetween() throws Exception {
        // Adds a Garden recording on 1 May, so the page has three days with 2 May between the two
        // that get checked.
        portal.state().getAsJsonArray("recordings").add(JsonParser.parseString("{\"videoId\": 604, \"cameraId\": \"1002\","
                + " \"name\": \"Garden\", \"date\": \"2024-05-01 07:30:00\", \"authKey\": \"rec604\", \"snapshotIds\": [704]}"));
        Activity page = gardenPage();
        choose(page, 0, R.id.menu_item_delete);
        tap(checkAll(page, "03 May 2024"));
        tap(checkAll(page, "01 May 2024"));
        tap(currentPage(page).findViewById(R.id.recordings_delete_button));
        assertEquals(List.of("601", "602"), recordingIds());                           // 2 May was not checked
    }

    @Test
    public void aDeletedDayIsNotSentAgainWithTheNextDeletion() throws Exception {
        Activity page = gardenPage();
        choose(page, 0, R.id.menu_item_delete);
        // Checking all of 3 May and deleting it clears that day before delete mode is entered
        // again.
        tap(checkAll(page, "03 May 2024"));
        tap(currentPage(page).findViewById(R.id.recordings_delete_button));
        choose(page, 0, R.id.menu_item_delete);                                        // 2 May's recording alone
        tap(currentPage(page).findViewById(R.id.recordings_delete_button));
        // Only 601 remains, so both deletions went through and 602 went with the second.
        assertEquals(List.of("601"), recordingIds());
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    private static Activity gardenPage() throws Exception {
        // Opens the recordings and switches to the Garden tab, waiting out the pager's move.
        Activity page = openRecordings();
        tap(text(page, "Garden"));
        tick(300);
        return page;
    }

    private static String title(Activity page) {
        // String.valueOf turns a null title into the text null instead of throwing, so a missing
        // title fails the comparison.
        return String.valueOf(((AppCompatActivity) page).getSupportActionBar().getTitle());
    }

    /** The recordings page in front (the pager keeps its neighbours laid out beside it). */
    private static View currentPage(Activity page) {
        ViewPager pager = page.findViewById(R.id.my_container);
        // Asking the adapter for the fragment at the current item and taking its view keeps
        // searches to the page in front.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** The recording tiles of the page in front, in grid order. */
    private static List<View> tiles(Activity page) {
        List<View> found = new ArrayList<>();
        collect(currentPage(page), found);
        return found;
    }

    private static void collect(View view, List<View> found) {
        // Looks for recording tile containers.
        collect(view, R.id.recording_container, found);
    }

    private static void collect(View view, int id, List<View> found) {
        // A hidden view ends the search of its whole subtree, so tiles in hidden sections are not
        // counted; children are visited in order, giving layout order.
        if (!view.isShown()) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The check-all box in the header of a day, on the page in front. */
    private static View checkAll(Activity page, String day) {
        List<View> boxes = new ArrayList<>();
        // Only visible check-all boxes are gathered, each matched by the header text in the same
        // parent.
        collect(currentPage(page), R.id.check_all_checkbox, boxes);
        for (View box : boxes) {
            if (day.equals(((TextView) ((View) box.getParent()).findViewById(R.id.recordings_header_text)).getText().toString())) return box;
        }
        // No matching visible header fails the test with the day named.
        throw new AssertionError("no header " + day);
    }

    /** The tile's ⋮ menu, and one of its items. */
    private static void choose(Activity page, int tile, int item) throws InterruptedException {
        tap(tiles(page).get(tile).findViewById(R.id.recordings_item_more));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is chosen by calling the popup's click listener with it rather than tapping a
        // menu view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // tick(300) lets the chosen action's results reach the page.
        tick(300);
    }

    private static List<String> recordingIds() {
        List<String> ids = new ArrayList<>();
        // videoId is read as a string, so a numeric 601 compares equal to the text 601.
        for (JsonElement e : portal.state().getAsJsonArray("recordings")) ids.add(e.getAsJsonObject().get("videoId").getAsString());
        return ids;
    }
}
