/*
 * Checks the dashboard's navigation drawer: opening and closing it, the screen each entry starts,
 * the notification and issues badges, and the unlink flow back to login. Entries are tapped
 * through tapEntry, which opens the drawer, taps a row and peeks at the started intent. Because it
 * only peeks, a test must take that intent off the queue itself before the next tap. The header is
 * row 0, so entries are numbered from 1. Drawer and list motion is stepped by hand with advance
 * and computeScroll, since the paused main looper never runs on its own.
 */
package com.lordemex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.DashBoardActivity;
import com.lordemex.api.QueryPreferences;
import com.lordemex.camera.list.CameraRecordsActivity;
import com.lordemex.login.LoginActivity;
import com.lordemex.maintenance.MaintenanceActivity;
import com.lordemex.notifications.list.NotificationsListActivity;
import com.lordemex.rating.PreRatingActivity;
import com.lordemex.settings.SettingsActivity;
import com.lordemex.worksWith.menu.WorksWithActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends DashboardTestBase {

    @Test
    public void menuButtonOpensTheDrawerAndBackClosesIt() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);

        dashboard.findViewById(R.id.menu_icon_container).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(dashboard.findViewById(R.id.navigation)));
        assertTrue(textsOf(dashboard.findViewById(R.id.navigation)).containsAll(java.util.Arrays.asList(
                dashboard.getString(R.string.menu_notifications), dashboard.getString(R.string.menu_maintenance))));
        // Nine adapter items: the header plus the eight entries tapped by row number in these
        // tests.
        assertEquals(9, ((RecyclerView) dashboard.findViewById(R.id.navigation_list)).getAdapter().getItemCount());

        // Back pressed with the drawer open closes the drawer and leaves the activity running.
        dashboard.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(dashboard.findViewById(R.id.navigation)));
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        ShadowActivity shadow = shadowOf(dashboard);

        assertEquals(NotificationsListActivity.class.getName(), tapEntry(dashboard, 1).getComponent().getClassName());
        // The notifications list is started for a result with request code 3; taking it with
        // getNextStartedActivityForResult also removes it from the queue.
        assertEquals(3, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(MaintenanceActivity.class.getName(), tapEntry(dashboard, 2).getComponent().getClassName());
        // Each started intent is drained, so the peek in the next tapEntry sees the new one and
        // not this one.
        shadow.getNextStartedActivity();
        assertEquals(CameraRecordsActivity.class.getName(), tapEntry(dashboard, 3).getComponent().getClassName());
        shadow.getNextStartedActivity();
        assertEquals(WorksWithActivity.class.getName(), tapEntry(dashboard, 4).getComponent().getClassName());
        shadow.getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), tapEntry(dashboard, 5).getComponent().getClassName());
        // Settings is started for a result with request code 2; its OK result later brings the new
        // background, as a later test checks.
        assertEquals(2, shadow.getNextStartedActivityForResult().requestCode);
        Intent support = tapEntry(dashboard, 6);
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        // Support opens a view intent on the client service URL rather than a screen of the app.
        assertEquals(dashboard.getString(R.string.client_service_url), support.getDataString());
        shadow.getNextStartedActivity();
        assertEquals(PreRatingActivity.class.getName(), tapEntry(dashboard, 7).getComponent().getClassName());
        shadow.getNextStartedActivity();

        // The issues container in the top bar opens maintenance directly, without the drawer.
        dashboard.findViewById(R.id.menu_issues_container).performClick();
        assertEquals(MaintenanceActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationsEntryShowsTheNewCountUntilTheListWasSeen() throws Exception {
        // Read before opening, because with nothing yet seen both badges are expected to show the
        // full count of the portal's alarm log.
        int total = portal.state().getAsJsonArray("alarmLog").size();
        DashBoardActivity dashboard = openDashboard();

        TextView badge = row(dashboard, 1).findViewById(R.id.nav_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(total), badge.getText().toString());
        TextView top = dashboard.findViewById(R.id.menu_new_notifications);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(String.valueOf(total), top.getText().toString());

        Intent list = tapEntry(dashboard, 1);
        // An OK result from the list is what stores the total as seen; the row is then fetched
        // afresh and its badge must be INVISIBLE, not GONE.
        shadowOf(dashboard).receiveResult(list, Activity.RESULT_OK, null);
        advance(100);
        assertEquals(total, QueryPreferences.getNotificationsQuantity(dashboard));
        assertEquals(View.INVISIBLE, ((TextView) row(dashboard, 1).findViewById(R.id.nav_badge)).getVisibility());
    }

    @Test
    public void issuesBadgeCountsTheDevicesThatNeedMaintenance() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        assertEquals(View.GONE, dashboard.findViewById(R.id.menu_issues_container).getVisibility());

        // The second accessory's battery level drops to 15, which must make exactly one device
        // count as needing maintenance after the refresh.
        portal.state().getAsJsonArray("accessories").get(1).getAsJsonObject()
                .getAsJsonObject("deviceAttributes").addProperty("CurrentBatteryLevel", "15");
        pullToRefresh(dashboard);

        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.menu_issues_container).getVisibility());
        TextView count = dashboard.findViewById(R.id.menu_issues_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void backFromSettingsShowsTheNewlyChosenBackground() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        Intent settings = tapEntry(dashboard, 5);

        // Stored before the result arrives, standing in for the choice made on the settings
        // screen; the dashboard reads it back on the OK result.
        QueryPreferences.setStoredBackgroundId(dashboard, R.drawable.bg_dashboard_4);    // chosen there
        shadowOf(dashboard).receiveResult(settings, Activity.RESULT_OK, null);

        ImageView background = dashboard.findViewById(R.id.dashboard_bg_image);
        assertEquals(R.drawable.bg_dashboard_4, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unlinkAsksAndThenLogsOutToTheLoginForm() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        // The push client id registered at load is read first so that the DELETE sent by unlink
        // can be matched exactly.
        String pushClient = portal.state().getAsJsonArray("pushClients").get(0).getAsJsonObject().get("clientId").getAsString();

        // Unlink starts no screen by itself; it only shows a confirmation dialog, which is checked
        // next.
        assertEquals(null, tapEntry(dashboard, 8));
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();          // cancel keeps the session
        settle();
        // After cancel nothing is started and the session is kept.
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());

        tapEntry(dashboard, 8);
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        // The server-side effects may lag the switch to login, so they are waited for: the push
        // client list empties and resident 1's state becomes UNKNOWN.
        assertTrue(waitFor(() -> portal.state().getAsJsonArray("pushClients").size() == 0
                && "UNKNOWN".equals(portal.resident(1).get("state").getAsString())));
        assertTrue(portal.requestLog().contains("DELETE homeOauth/secure/v1/push/client/" + pushClient));
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    /** Opens the drawer, taps the entry at the given row (the header is row 0) and returns what it started. */
    private static Intent tapEntry(DashBoardActivity dashboard, int row) {
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        dashboard.findViewById(R.id.menu_icon_container).performClick();
        slide(drawer);
        // The tap is followed by a second slide so the closing drawer gets frames to run.
        row(dashboard, row).performClick();
        slide(drawer);
        advance(250);                                              // the entry's screen opens once the drawer is closing
        // The drawer must be closed by now, so the peek below sees the entry's start.
        assertFalse(drawer.isDrawerOpen(dashboard.findViewById(R.id.navigation)));
        // Peek leaves the intent queued; callers that tap again must take it off the queue first.
        return shadowOf(dashboard).peekNextStartedActivity();
    }

    private static View row(DashBoardActivity dashboard, int row) {
        RecyclerView entries = dashboard.findViewById(R.id.navigation_list);
        entries.scrollToPosition(row);                             // the lower entries are scrolled to
        advance(50);
        // Gives null when the row is not laid out; the scroll and the 50 ms before this prevent
        // that.
        return entries.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The drawer slides as frames are drawn. */
    private static void slide(DrawerLayout drawer) {
        // A fixed 40 frames of 16 ms, about 640 ms, with no check of the drawer's state; callers
        // assert the state they expect.
        for (int i = 0; i < 40; i++) {
            advance(16);
            drawer.computeScroll();
        }
    }
}
