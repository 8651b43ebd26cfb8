/*
 * Robolectric tests drive the notifications screen against the fake `portal` from
 * `AppTestSupport`. Each test seeds the portal's alarm log, opens the list through the dashboard
 * drawer, then checks the rows, the requests the portal logged and the detail sheet. `setUp`
 * records where the request log stands, so `requests()` sees only the current test's traffic. The
 * helpers walk view trees to collect shown text or click it, and move the main looper forward in
 * virtual time with `advance`, `settle` and `waitFor`.
 */
package com.lordemex.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lordemex.AppTestSupport;
import com.lordemex.DashBoardActivity;
import com.lordemex.notifications.details.NoticeDetailsDialog;
import com.lordemex.notifications.list.NotificationsListActivity;
import com.lordemex.videoplayer.media_player.LordemexMediaPlayerActivity;
import com.phonegap.lordemex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTypeface;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Runs on the JVM with shadowed Android classes; nothing on the main looper runs unless a helper
 * idles it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestSupport {

    /**
     * Static because the static helpers read it; reassigned before every test, so it never carries
     * over between tests.
     */
    private static int firstRequest;

    @Before
    public void setUp() throws Exception {
        // Taken before the test does anything, so `contains` checks on `requests()` cannot be
        // satisfied by an earlier test's calls.
        firstRequest = portal.requestLog().size();
        // The resource is read as UTF-8 and closed by try-with-resources even if parsing fails.
        try (java.io.Reader in = new java.io.InputStreamReader(getClass().getResourceAsStream("/portal_seed.json"),
                java.nio.charset.StandardCharsets.UTF_8)) {            // the sample home's four log entries
            JsonObject file = new Gson().fromJson(in, JsonObject.class);
            // Locks `portal` as every other writer of its state here does.
            synchronized (portal) {
                // `JsonObject.add` replaces the existing `alarmLog`, so every test starts from the
                // same seeded entries whatever earlier tests inserted.
                portal.state().add("alarmLog", file.getAsJsonObject("portal").getAsJsonArray("alarmLog"));
            }
        }
        // the device: shared storage holds the public Pictures folder (as on a phone), and the app's FileProvider
        // starts without the folders an earlier test's process resolved
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // `FileProvider` caches its path strategies per authority in a static map; clearing it
        // makes the next lookup resolve paths against the storage directory set just above.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void drawerOpensTheAlarmLogWhichPagesToItsEnd() throws Exception {
        // 4 seeded + 25 = 29 entries, so with pages of 15 the list requests offsets 0, 15 and 30.
        addMotionEntries(25);                                     // 29 entries on the portal
        NotificationsListActivity list = openFromDrawer();
        RecyclerView rows = rows(list);

        // Only the first page has loaded: 15 rows plus a trailing loading row gives 16.
        assertEquals(16, rows.getAdapter().getItemCount());        // a page of 15 and the loading row
        assertTrue(visibleTexts(list).contains("Jan Jansen"));
        assertTrue(visibleTexts(list).contains("04 May 2024, 00:30"));   // stored 2024-05-03 22:30 UTC, shown in Amsterdam
        assertTrue(requests().contains("GET homeOauth/secure/v1/alarmlog/log/start/0/amount/15"));

        scrollToEnd(rows);
        // The second page brings 29 - 15 = 14 more rows, so 29 entries plus the loading row gives
        // 30.
        assertTrue(waitFor(() -> rows.getAdapter().getItemCount() == 30));   // 29 and the loading row
        assertTrue(requests().contains("GET homeOauth/secure/v1/alarmlog/log/start/15/amount/15"));

        scrollToEnd(rows);
        // The page at offset 30 comes back empty, which ends paging and removes the loading row,
        // leaving 29.
        assertTrue(waitFor(() -> requests().contains("GET homeOauth/secure/v1/alarmlog/log/start/30/amount/15")));
        settle();
        assertEquals(29, rows.getAdapter().getItemCount());        // nothing more: the loading row is gone
    }

    @Test
    public void filterReloadsWithTheObjectTypeAndEntriesSinceTheLastVisitAreBold() throws Exception {
        NotificationsListActivity list = openFromDrawer();
        RecyclerView rows = rows(list);
        // Only the seeded entries, since this test adds none before the first visit.
        assertEquals(4, rows.getAdapter().getItemCount());
        // Closing this screen ends the first visit, so anything added afterwards counts as new on
        // the next open.
        list.finish();

        portal.alarm().addProperty("on", false);
        // `addEntry` inserts at index 0, so this becomes row 0 of the next list.
        addEntry(805, "Piet Peters", "2024-05-04 09:00:00", 2003, null);   // arrived after that visit
        list = openFromDrawer();
        rows = rows(list);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Piet Peters", title(rows, 0).getText().toString());
        // Row 0 arrived after the earlier visit and is bold; row 1 was already shown then and is
        // not.
        assertTrue(isBold(title(rows, 0)));
        assertFalse(isBold(title(rows, 1)));

        ((Spinner) list.findViewById(R.id.toolbar_spinner)).setSelection(1);     // Armed
        // Lets the spinner's selection reach the screen, which reloads from offset 0 with
        // `objectType=2003`.
        settle();
        // An effectively final copy of `rows` for the lambda; the same `RecyclerView` is reused
        // for the filtered list.
        RecyclerView armed = rows;
        // Two rows match the filter: the added 805 entry and the seeded Jan Jansen entry.
        assertTrue(waitFor(() -> armed.getAdapter().getItemCount() == 2));
        assertTrue(requests().contains("GET homeOauth/secure/v1/alarmlog/log/start/0/amount/15?objectType=2003"));
        assertTrue(visibleTexts(list).containsAll(List.of("Piet Peters", "Jan Jansen")));
    }

    @Test
    public void freemiumAccountNoNetworkAndAnEmptyLogShowTheirStates() throws Exception {
        portal.state().getAsJsonObject("home").addProperty("freemium", true);
        NotificationsListActivity list = openFromDrawer();
        assertTrue(waitFor(() -> list.findViewById(R.id.freemium_container).getVisibility() == View.VISIBLE));
        // A freemium home must not fetch any log page at all.
        assertFalse(requests().stream().anyMatch(r -> r.contains("alarmlog/log/start")));
        list.findViewById(R.id.freemium_activate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());

        portal.state().getAsJsonObject("home").addProperty("freemium", false);
        // An empty log array, so the next open gets no entries back.
        portal.state().add("alarmLog", new JsonArray());
        Activity list2 = openFromDrawer();
        String empty = list.getString(R.string.get_notifications_error, 1);
        assertTrue(waitFor(() -> visibleTexts(list2).contains(empty)));

        android.net.ConnectivityManager connectivity = list.getSystemService(android.net.ConnectivityManager.class);
        // With no active network the screen treats the device as offline, and `list3` shows the
        // no-internet title instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity list3 = openFromDrawer();
        String offline = list.getString(R.string.error_no_internet_title);
        assertTrue(waitFor(() -> visibleTexts(list3).contains(offline)));
    }

    @Test
    public void tappingAMotionEntryShowsItsEventsAndItsRecordingDownloadsAndPlays() throws Exception {
        // Two events and three clips; rec603 is listed first, so clip row 0 is rec603 on camera
        // 1002.
        JsonObject details = new Gson().fromJson("{\"noticeDetailsList\": [{\"name\": \"Motion detected\", \"date\": \"2024-05-04 12:00:00\"},"
                + " {\"name\": \"Siren on\", \"date\": \"2024-05-04 12:00:05\"}], \"videoDetailsList\": ["
                + clip(603, "rec603", "Garden", 1002) + ", " + clip(601, "rec601", "Front door", 1001) + ", "
                + clip(602, "rec602", "Garden", 1002) + "]}", JsonObject.class);
        // Type 3037 is the motion type that `addMotionEntries` also uses; the details travel
        // inside the log entry, which is served at `alarmlog/log/806`.
        addEntry(806, "Hall sensor", "2024-05-04 10:00:00", 3037, details);
        NotificationsListActivity list = openFromDrawer();
        RecyclerView rows = rows(list);
        // Row 0 is the entry just inserted at index 0.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();

        View sheet = sheet(list).getView();
        assertTrue(waitFor(() -> texts(sheet).containsAll(List.of("Hall sensor", "Motion detected", "Siren on"))));
        // the entry's date is UTC, its events' dates are the home's local time: both read 12:00 on the sheet
        assertTrue(texts(sheet).stream().anyMatch(text -> text.endsWith("04 May 2024, 12:00")));
        assertTrue(texts(sheet).containsAll(List.of("12:00:00", "12:00:05")));
        assertTrue(requests().contains("GET homeOauth/secure/v1/alarmlog/log/806"));
        RecyclerView clips = sheet.findViewById(R.id.recordings_list);
        // Three clips come back, two of them from the same Garden camera, and all three get their
        // own row.
        assertEquals(3, clips.getAdapter().getItemCount());                         // every clip is listed

        clips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recordings_context_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric does not show the popup, so the download item is passed to the menu's click
        // listener directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_download));
        assertTrue(waitFor(() -> texts(sheet).contains(list.getString(R.string.video_download_success))));
        // The expected file sits under Pictures, in a folder named after the app, named by the
        // clip's auth key.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                list.getString(R.string.app_name) + "/rec603.mp4");
        assertTrue(saved.exists());
        assertTrue(requests().contains("GET homeOauth/secure/v1/camera/1002/download/rec603"));
        // Taps the open action shown with the success message; `clickText` finds it by its exact
        // text.
        clickText(sheet, list.getString(R.string.video_download_open));
        assertPlayerStarted(list);

        // Tapping the clip row itself must start the same player for the same recording.
        clips.findViewHolderForAdapterPosition(0).itemView.performClick();        // play
        assertPlayerStarted(list);
    }

    private static void assertPlayerStarted(Activity list) throws InterruptedException {
        // Peeks first so the wait does not consume the intent; `getNextStartedActivity` then
        // removes it, so each call needs a fresh start.
        assertTrue(waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(LordemexMediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("rec603", player.getStringExtra("recording_auth_key"));
        // The camera id goes to the player as a string extra, not a number.
        assertEquals("1002", player.getStringExtra("camera_id_extra"));
    }

    private static void clickText(View view, String text) {
        // Clicks every shown `TextView` whose text matches exactly, not just the first, so two
        // matching views would both be clicked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void alarmStateEntriesHaveNoDetailsAndAFailedRequestSaysSo() throws Exception {
        NotificationsListActivity list = openFromDrawer();
        RecyclerView rows = rows(list);
        // With no entries added, row 0 is seeded entry 804.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();      // partially armed (2011)
        settle();
        View sheet = sheet(list).getView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.no_details_container).getVisibility());
        // No details request is made for this kind of entry.
        assertFalse(requests().stream().anyMatch(r -> r.endsWith("alarmlog/log/804")));
        // The sheet is closed before the next tap so `sheet()` finds the new one.
        sheet.findViewById(R.id.notification_details_close_icon).performClick();
        settle();

        // Only the next request to this path fails, with status 500.
        portal.failNext("alarmlog/log/802", 500, "broken");
        // Row 2 is seeded entry 802, which does have a details request.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();      // motion in the garden
        settle();
        View failed = sheet(list).getView();
        // Waits until loading has ended before checking which containers the failure left visible.
        assertTrue(waitFor(() -> failed.findViewById(R.id.loading_container).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.no_details_container).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.events_container).getVisibility());
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    /** The dashboard after sign-in, its drawer's first row (Notifications) tapped, and the screen it starts. */
    private static NotificationsListActivity openFromDrawer() throws Exception {
        // A fresh sign-in and a new dashboard on every call, so one test may open the list several
        // times.
        signIn();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView drawer = dashboard.findViewById(R.id.navigation_list);
        // Waits until the drawer has bound position 1, the row tapped next.
        assertTrue(waitFor(() -> drawer.findViewHolderForAdapterPosition(1) != null));
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Gives 300 ms of virtual time so a delayed start from the drawer can run before the
        // intent is read.
        advance(300);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NotificationsListActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the started intent but does not launch it, so the screen is built
        // from that intent here.
        NotificationsListActivity list = Robolectric.buildActivity(NotificationsListActivity.class, next).setup().get();
        settle();
        return list;
    }

    /** Older motion entries below the seeded ones. */
    private static void addMotionEntries(int count) {
        // Appended at the end, so these rows come after every seeded entry.
        synchronized (portal) {
            JsonArray log = portal.state().getAsJsonArray("alarmLog");
            for (int i = 0; i < count; i++) {
                JsonObject e = new JsonObject();
                // Ids count down from 700 and days from 28 April, so entry i is older than entry i
                // - 1; the dates stay valid days only while `count` is at most 28.
                e.addProperty("id", 700 - i);
                e.addProperty("name", "Motion " + i);
                e.addProperty("date", String.format("2024-04-%02d 12:00:00", 28 - i));
                e.addProperty("location", "Hall");
                e.addProperty("objectType", 3037);
                log.add(e);
            }
        }
    }

    private static void addEntry(long id, String name, String date, int objectType, JsonObject details) {
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("name", name);
        e.addProperty("date", date);
        e.addProperty("location", "App");
        e.addProperty("objectType", objectType);
        // Entries without details get no `details` key at all.
        if (details != null) {
            e.add("details", details);
        }
        synchronized (portal) {
            // `asList` is a mutable view backed by the array, so inserting at 0 puts the new entry
            // at the top of the log.
            portal.state().getAsJsonArray("alarmLog").asList().add(0, e);
        }
    }

    /** The requests the portal got during this test. */
    private static List<String> requests() {
        List<String> log = portal.requestLog();
        // Everything logged since `setUp` recorded the size.
        return log.subList(firstRequest, log.size());
    }

    private static String clip(long id, String key, String camera, long cameraId) {
        // Every clip carries the same timestamp; only the id, key and camera differ.
        return "{\"id\": " + id + ", \"authkey\": \"" + key + "\", \"cameraCommonName\": \"" + camera
                + "\", \"cameraId\": " + cameraId + ", \"timestamp\": 1714816800000}";
    }

    private static NoticeDetailsDialog sheet(NotificationsListActivity list) {
        // Found by the class's simple name as tag; the assertion fails the test when no sheet is
        // showing.
        NoticeDetailsDialog sheet = (NoticeDetailsDialog) list.getSupportFragmentManager()
                .findFragmentByTag(NoticeDetailsDialog.class.getSimpleName());
        assertNotNull(sheet);
        return sheet;
    }

    private static List<String> texts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        // A view that is not `VISIBLE` hides its whole subtree, so text inside a gone container is
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so the texts come back in view-tree order.
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The list's rows once the first page has arrived. */
    private static RecyclerView rows(Activity list) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.notifications_list);
        // Waits for an adapter and at least one laid-out child, meaning the first page has
        // arrived.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0));
        settle();
        return rows;
    }

    private static TextView title(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notification_title);
    }

    private static boolean isBold(TextView title) {
        ShadowTypeface typeface = Shadow.extract(title.getTypeface());
        // Robolectric's shadow records a font description for each typeface; a family name
        // containing "bold" is what this check counts as bold.
        return typeface.getFontDescription().getFamilyName().contains("bold");
    }

    private static void scrollToEnd(RecyclerView rows) throws InterruptedException {
        // At most 100 steps of 150 px, stopping as soon as the list cannot move further down; the
        // 20 ms pauses let scroll listeners run between steps.
        for (int i = 0; i < 100 && rows.canScrollVertically(1); i++) {   // a finger's drag: many small steps
            rows.scrollBy(0, 150);
            advance(20);
        }
        // Time for the next-page request that reaching the end triggers.
        advance(300);
        settle();
    }

    private static void advance(long millis) {
        // Runs every main-looper task that falls due within this much virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
