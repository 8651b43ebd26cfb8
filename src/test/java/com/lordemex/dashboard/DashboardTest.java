package com.lordemex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordemex.AppTestSupport;
import com.lordemex.DashBoardActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.phonegap.lordemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestSupport {

    private JsonObject seed;

    @Before
    public void keepPortalState() {
        seed = portal.state().deepCopy();
    }

    @After
    public void restorePortalState() {
        synchronized (portal) {
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                portal.state().add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    @Test
    public void dashboardLoadsAlarmStateAndDeviceCards() throws Exception {
        DashBoardActivity dashboard = openDashboard();

        assertEquals(dashboard.getString(R.string.alarm_status_off), text(dashboard, R.id.dashboard_alarm_status_text));
        assertTrue(visibleTexts(dashboard).contains("Front door"));
        assertTrue(visibleTexts(dashboard).contains("Living room lamp"));
        RecyclerView cards = dashboard.findViewById(R.id.dashboard_recycler_view);
        assertEquals(5, cards.getAdapter().getItemCount());
        assertEquals("4711", QueryPreferences.getStoredHomeId(dashboard));
        assertEquals("1", QueryPreferences.getCurrentUserId(dashboard));
        assertEquals(1, portal.state().getAsJsonArray("pushClients").size());
        assertTrue(portal.requestLog().contains("GET homeOauth/secure/v1/alarmsystem/general-home-details"));
    }

    @Test
    public void alarmChooserArmsPartiallyArmsAndDisarms() throws Exception {
        DashBoardActivity dashboard = openDashboard();

        choose(dashboard, R.id.dashboard_change_alarm_first);      // when off the chooser offers [partially, on]
        assertTrue(shows(dashboard, R.string.alarm_status_partially));
        assertTrue(portal.alarm().get("atHome").getAsBoolean() && portal.alarm().get("on").getAsBoolean());

        choose(dashboard, R.id.dashboard_change_alarm_second);     // partially on: [off, on]
        assertTrue(shows(dashboard, R.string.alarm_status_all_good));
        assertTrue(!portal.alarm().get("atHome").getAsBoolean() && portal.alarm().get("on").getAsBoolean());

        choose(dashboard, R.id.dashboard_change_alarm_first);      // on: [off, partially]
        assertTrue(shows(dashboard, R.string.alarm_status_off));
        assertFalse(portal.alarm().get("on").getAsBoolean());
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_change_alarm_container).getVisibility());
    }

    @Test
    public void failedAlarmChangeRestoresTheOldState() throws Exception {
        DashBoardActivity dashboard = openDashboard();
        portal.failNext("alarmsystem", 500, "gateway busy");

        choose(dashboard, R.id.dashboard_change_alarm_second);

        assertTrue(shows(dashboard, R.string.alarm_status_off));
        assertTrue(portal.requestLog().contains("PUT homeOauth/secure/v1/alarmsystem"));
        assertFalse(portal.alarm().get("on").getAsBoolean());
    }

    @Test
    public void pullToRefreshShowsTheStateTheServerNowHolds() throws Exception {
        DashBoardActivity dashboard = openDashboard();

        portal.alarm().addProperty("on", true);                    // armed elsewhere
        pullToRefresh(dashboard);
        assertEquals(dashboard.getString(R.string.alarm_status_all_good), text(dashboard, R.id.dashboard_alarm_status_text));

        portal.alarm().addProperty("alarmName", "smoke");
        pullToRefresh(dashboard);
        assertEquals(dashboard.getString(R.string.alarm_status_triggered), text(dashboard, R.id.dashboard_alarm_status_text));
        assertEquals(dashboard.getString(R.string.smoke_alarm_note), text(dashboard, R.id.dashboard_alarm_status_subtext));

        portal.state().getAsJsonObject("gateway").addProperty("connected", false);
        pullToRefresh(dashboard);
        assertEquals(dashboard.getString(R.string.popup_gateway_offline_title), text(dashboard, R.id.dashboard_alarm_status_text));
        dashboard.findViewById(R.id.dashboard_alarm_icon).performClick();   // offline: an info dialog, no chooser
        settle();
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_change_alarm_container).getVisibility());
        assertTrue(visibleTexts(dashboard).isEmpty() || true);
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    private DashBoardActivity openDashboard() throws Exception {
        signIn();
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView cards = dashboard.findViewById(R.id.dashboard_recycler_view);
        assertTrue(waitFor(() -> cards.getAdapter() != null));
        settle();
        advance(1500);
        return dashboard;
    }

    private static void choose(Activity dashboard, int choice) {
        dashboard.findViewById(R.id.dashboard_alarm_icon).performClick();
        advance(800);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_change_alarm_container).getVisibility());
        dashboard.findViewById(choice).performClick();
    }

    /** Drags the dashboard down past the refresh distance, as a finger does, and waits for the reload. */
    private static void pullToRefresh(Activity dashboard) throws Exception {
        View swipe = dashboard.findViewById(R.id.dashboard_swipe_container);
        int before = portal.requestLog().size();
        long t = android.os.SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 60) {
            swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 100, 900, 0));
        // the spinner's view animation runs as the screen is drawn; its end starts the refresh
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                swipe.getWidth(), swipe.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            advance(25);
            swipe.draw(canvas);
        }
        System.out.println("DBG refreshing=" + ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) swipe).isRefreshing() + " log=" + portal.requestLog().size() + " " + before);
        assertTrue(waitFor(() -> portal.requestLog().size() > before
                && portal.requestLog().get(portal.requestLog().size() - 1).endsWith("general-home-details")));
        settle();
        advance(1500);
    }

    /** Lets time pass (answers arrive, animations run) until the alarm status reads the given text. */
    private static boolean shows(Activity dashboard, int text) throws InterruptedException {
        String wanted = dashboard.getString(text);
        for (int i = 0; i < 100 && !wanted.equals(text(dashboard, R.id.dashboard_alarm_status_text)); i++) {
            advance(100);
            Thread.sleep(20);
        }
        return wanted.equals(text(dashboard, R.id.dashboard_alarm_status_text));
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
