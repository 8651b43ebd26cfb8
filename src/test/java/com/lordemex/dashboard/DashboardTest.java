/*
 * Drives the dashboard screen end to end under Robolectric against the portal shared through the
 * base class, checking both what the screen shows and what the portal recorded. Each test signs in
 * and starts the dashboard, then acts as a user would, with taps, pull-to-refresh and push
 * broadcasts. It then lets the main looper run so that answers and animations land. Request-log
 * checks compare only a slice taken from a remembered start index, so only requests from the step
 * under test count. The base class reseeds portal state before every test, so edits made here
 * never reach the next test.
 */
package com.lordemex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.DashBoardActivity;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends DashboardTestBase {

    @Test
    public void dashboardLoadsAlarmStateAndDeviceCards() throws Exception {
        signIn();
        // The log keeps growing through sign-in and earlier steps, so the size taken here marks
        // where the dashboard's own requests begin; the subList below compares only those.
        int start = portal.requestLog().size();
        DashBoardActivity dashboard = startDashboard();

        String s = "homeOauth/secure/v1/";
        // Compared as an ordered list, so a reordered load chain, an extra request or a missing
        // one fails the test; push/client is the only POST the load is expected to make.
        assertEquals(Arrays.asList("GET homeOauth/secure", "GET " + s + "resident/basic/current", "GET " + s + "alarmsystem",
                "GET " + s + "gateway", "GET homeOauth/secure/v4/camera/list", "GET homeOauth/secure/v2/plug",
                "GET homeOauth/secure/v2/thermostat", "GET " + s + "alarmsystem/accessories", "GET " + s + "alarmlog/log/total",
                "GET " + s + "alarmsystem/account", "POST " + s + "push/client", "GET " + s + "alarmsystem/general-home-details"),
                portal.requestLog().subList(start, portal.requestLog().size()));

        assertEquals(dashboard.getString(R.string.alarm_status_off), text(dashboard, R.id.dashboard_alarm_status_text));
        assertTrue(visibleTexts(dashboard).contains("Front door"));
        assertTrue(visibleTexts(dashboard).contains("Living room lamp"));
        RecyclerView cards = dashboard.findViewById(R.id.dashboard_recycler_view);
        // The adapter's item count is checked rather than laid-out children, so cards scrolled off
        // screen still count towards the five.
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals("4711", QueryPreferences.getStoredHomeId(dashboard));
        assertEquals("1", QueryPreferences.getCurrentUserId(dashboard));
        // A single push client afterwards shows the POST push/client registered exactly once, and
        // with ANDROID as its osType.
        assertEquals(1, portal.state().getAsJsonArray("pushClients").size());
        assertEquals("ANDROID", portal.state().getAsJsonArray("pushClients").get(0).getAsJsonObject().get("osType").getAsString());
    }

    @Test
    public void alarmChooserArmsPartiallyArmsAndDisarms() throws Exception {
        DashBoardActivity dashboard = openDashboard();

        choose(dashboard, R.id.dashboard_change_alarm_first);      // when off the chooser offers [partially, on]
        assertTrue(shows(dashboard, R.string.alarm_status_partially));
        advance(1000);                                             // the chooser has closed: the new state, no spinner
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_alarm_icon).getVisibility());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.dashboard_change_alarm_progress).getVisibility());
        // Partial arming is held by the portal as on together with atHome; full arming is on
        // without atHome, as the next step checks.
        assertTrue(portal.alarm().get("atHome").getAsBoolean() && portal.alarm().get("on").getAsBoolean());

        choose(dashboard, R.id.dashboard_change_alarm_second);     // partially on: [off, on]
        assertTrue(shows(dashboard, R.string.alarm_status_all_good));
        assertTrue(!portal.alarm().get("atHome").getAsBoolean() && portal.alarm().get("on").getAsBoolean());

        choose(dashboard, R.id.dashboard_change_alarm_first);      // on: [off, partially]
        assertTrue(shows(dashboard, R.string.alarm_status_off));
        assertFalse(portal.alarm().get("on").getAsBoolean());
        // After disarming, the chooser container is GONE again, not just invisible.
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_change_alarm_container).getVisibility());
    }

    @Test
    public void failedAlarmChangeRestoresTheOldState() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        int start = portal.requestLog().size();
        // Queues a 500 with the message gateway busy for the next alarmsystem request, which is
        // the PUT made by the choice below.
        portal.failNext("alarmsystem", 500, "gateway busy");

        // From off the chooser offers partially then on, so this is full arming; had it succeeded
        // the status would read all good.
        choose(dashboard, R.id.dashboard_change_alarm_second);

        assertTrue(shows(dashboard, R.string.alarm_status_off));
        // Only the PUT is logged, so a failed change is not followed by a reload; the shown state
        // returns to off without asking the server again.
        assertEquals(Arrays.asList("PUT homeOauth/secure/v1/alarmsystem"), portal.requestLog().subList(start, portal.requestLog().size()));
        assertFalse(portal.alarm().get("on").getAsBoolean());
    }

    @Test
    public void pullToRefreshShowsTheStateTheServerNowHolds() throws Exception {
        DashBoardActivity dashboard = openDashboard();

        // The portal is changed directly, so the dashboard can learn of it only through the
        // refresh.
        portal.alarm().addProperty("on", true);                    // armed elsewhere
        pullToRefresh(dashboard);
        assertEquals(dashboard.getString(R.string.alarm_status_all_good), text(dashboard, R.id.dashboard_alarm_status_text));

        // An alarmName on an armed system turns the status into triggered, and the value smoke
        // selects the smoke subtext.
        portal.alarm().addProperty("alarmName", "smoke");
        pullToRefresh(dashboard);
        assertEquals(dashboard.getString(R.string.alarm_status_triggered), text(dashboard, R.id.dashboard_alarm_status_text));
        assertEquals(dashboard.getString(R.string.smoke_alarm_note), text(dashboard, R.id.dashboard_alarm_status_subtext));

        // The alarm is still on and triggered here, so the offline title shows that a disconnected
        // gateway outranks the alarm state.
        portal.state().getAsJsonObject("gateway").addProperty("connected", false);
        pullToRefresh(dashboard);
        assertEquals(dashboard.getString(R.string.popup_gateway_offline_title), text(dashboard, R.id.dashboard_alarm_status_text));
        dashboard.findViewById(R.id.dashboard_alarm_icon).performClick();   // offline: an info dialog, no chooser
        settle();
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_change_alarm_container).getVisibility());
        // The info dialog is the latest dialog shown; its decor view is searched recursively for
        // the offline message.
        android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(textsOf(info.getWindow().getDecorView()).contains(dashboard.getString(R.string.popup_gateway_offline_content)));
    }

    @Test
    public void expiredSessionIsRenewedAndARefusedOneReturnsToLogin() throws Exception {
        // Taken before signIn, so the token POSTs counted below cover sign-in as well as the
        // renewal forced by expireTokens; two are expected.
        int start = portal.requestLog().size();
        signIn();
        portal.expireTokens();
        DashBoardActivity dashboard = startDashboard();

        assertEquals(2, portal.requestLog().subList(start, portal.requestLog().size()).stream().filter(r -> r.equals("POST homeOauth/oauth/token")).count());
        assertTrue(shows(dashboard, R.string.alarm_status_off));

        portal.revokeTokens();
        // Plain pull instead of pullToRefresh, whose wait for general-home-details would not be
        // met once the tokens are refused.
        pull(dashboard);
        // Up to 50 rounds of 500 ms app time plus 50 ms real sleep, so answers arriving off the
        // main thread can take effect; peek leaves the started intent queued for the assertion
        // below.
        for (int i = 0; i < 50 && shadowOf(dashboard).peekNextStartedActivity() == null; i++) {
            advance(500);
            Thread.sleep(50);
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void withoutNetworkTheNetworkErrorViewShowsUntilARefreshSucceeds() throws Exception {
        signIn();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        // No active network info means the app sees no connection from its first check; the
        // connected info is kept so it can be restored later.
        network.setActiveNetworkInfo(null);
        // Built directly instead of through startDashboard, so there is no wait for the cards'
        // adapter while offline.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        settle();

        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_network_err_container).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_alarm_status_container).getVisibility());
        assertTrue(visibleTexts(dashboard).contains(dashboard.getString(R.string.error_no_internet_title)));

        network.setActiveNetworkInfo(connected);
        pullToRefresh(dashboard);
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_network_err_container).getVisibility());
        assertTrue(shows(dashboard, R.string.alarm_status_off));
    }

    @Test
    public void pushEventsUpdateAlarmStateIssuesBadgeOrLogOut() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        TextView issues = dashboard.findViewById(R.id.menu_issues_count);

        portal.alarm().addProperty("on", true);
        // No body is sent for this event; the armed state shown afterwards is the one set on the
        // portal just above.
        push("alarm_change_event", null);
        assertTrue(shows(dashboard, R.string.alarm_status_all_good));

        // The body is the accessory id; a low-battery event raises the issues count to one, and
        // its restore event hides the badge again.
        push("sensorbatterylow", "402");
        assertEquals(View.VISIBLE, issues.getVisibility());
        assertEquals("1", issues.getText().toString());
        push("sensorbatterylowrestore", "402");
        assertEquals(View.GONE, issues.getVisibility());

        int requests = portal.requestLog().size();
        // userRemoved for the current user id 1 leads straight to login, and unlike the drawer's
        // unlink no DELETE request follows.
        push("userRemoved", "1");
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        settle();
        assertFalse(portal.requestLog().subList(requests, portal.requestLog().size()).stream().anyMatch(r -> r.startsWith("DELETE")));
    }

    @Test
    public void backgroundIsTheStoredChoice() throws Exception {
        // Stored before the dashboard opens, so it is the first background the screen shows.
        QueryPreferences.setStoredBackgroundId(RuntimeEnvironment.getApplication(), R.drawable.bg_dashboard_3);
        DashBoardActivity dashboard = openDashboard();
        ImageView background = dashboard.findViewById(R.id.dashboard_bg_image);
        // The shadow records the resource id the drawable was created from, so the id is compared
        // instead of the pixels.
        assertEquals(R.drawable.bg_dashboard_3, shadowOf(background.getDrawable()).getCreatedFromResId());
    }
}
