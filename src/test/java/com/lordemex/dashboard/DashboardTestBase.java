/*
 * Provides the shared setup and user gestures for the dashboard and device tests; before each
 * test, portal state is replaced with a copy of the seed file. The main looper is paused under
 * Robolectric, so helpers move it forward with advance to run delayed posts and animations.
 * Waiting helpers loop a bounded number of times, advancing app time and sleeping briefly in real
 * time, because answers may arrive from other threads while their effects wait on the looper.
 * Screens are read back as text by view id, so tests compare strings rather than view internals.
 */
package com.lordemex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordemex.AppTestSupport;
import com.lordemex.DashBoardActivity;
import com.lordemex.api.LordemexRestClient;
import com.phonegap.lordemex.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the dashboard tests share: the signed-in dashboard, the user's gestures, and the portal put back after each test. */
abstract class DashboardTestBase extends AppTestSupport {

    /** Each test starts from the sample home of the seed file. */
    @Before
    public void startFromTheSeededHome() throws Exception {
        // The seed is read from the test classpath as UTF-8, and only its portal object is used.
        try (Reader seed = new InputStreamReader(AppTestSupport.class.getResourceAsStream("/portal_seed.json"), StandardCharsets.UTF_8)) {
            replaceState(JsonParser.parseReader(seed).getAsJsonObject().getAsJsonObject("portal"));
        }
    }

    private static void replaceState(JsonObject state) {
        // Locked on the shared portal so the swap happens under the same monitor as any other code
        // that synchronizes on it.
        synchronized (portal) {
            for (Map.Entry<String, JsonElement> e : state.entrySet()) {
                // Each value is deep-copied so that edits made by a test never reach the parsed
                // seed; add replaces matching keys only, so keys absent from the seed stay as they
                // were.
                portal.state().add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    /** Signs in and opens the screen the login leads to, once its load chain has run. */
    static DashBoardActivity openDashboard() throws Exception {
        signIn();
        return startDashboard();
    }

    static DashBoardActivity startDashboard() throws Exception {
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView cards = dashboard.findViewById(R.id.dashboard_recycler_view);
        // setup() runs the activity up to resumed, but the adapter only appears once the load
        // answers arrive, so this waits for it. It then settles and runs 1.5 s of app time for the
        // animations.
        assertTrue(waitFor(() -> cards.getAdapter() != null));
        settle();
        advance(1500);
        return dashboard;
    }

    /** Lets the app's clock run (delayed posts, animations). */
    static void advance(long millis) {
        // Runs every task due within the span on the paused main looper and moves its clock
        // forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets time pass (answers arrive, animations run) until the alarm status reads the given text. */
    static boolean shows(Activity dashboard, int text) throws InterruptedException {
        String wanted = dashboard.getString(text);
        // At most 100 rounds of 100 ms app time and 20 ms real time, about 10 s of app time,
        // stopping as soon as the text matches; the caller asserts the returned result.
        for (int i = 0; i < 100 && !wanted.equals(text(dashboard, R.id.dashboard_alarm_status_text)); i++) {
            advance(100);
            Thread.sleep(20);
        }
        return wanted.equals(text(dashboard, R.id.dashboard_alarm_status_text));
    }

    /** Runs time until the condition holds, for answers whose effect waits on the app's clock. */
    static boolean eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Same bounded loop as shows: about 10 s of app time at most, with the final check
        // returned rather than asserted.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            advance(100);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Drags the dashboard down past the refresh distance, as a finger does, and waits for the reload. */
    static void pullToRefresh(Activity dashboard) throws Exception {
        int before = portal.requestLog().size();
        pull(dashboard);
        // The reload counts as done once a new request has arrived and the latest one logged ends
        // with general-home-details, the last request of the dashboard's load chain.
        assertTrue(waitFor(() -> portal.requestLog().size() > before
                && portal.requestLog().get(portal.requestLog().size() - 1).endsWith("general-home-details")));
        settle();
        advance(1500);
    }

    static void pull(Activity dashboard) throws Exception {
        // The inherited pull drives a given refresh layout; this overload picks the dashboard's.
        pull((SwipeRefreshLayout) dashboard.findViewById(R.id.dashboard_swipe_container));
    }

    /** A push message as the messaging service passes it on inside the app. */
    static void push(String type, String body) throws InterruptedException {
        // The action and extra names must match what the app's receiver filters on; body may be
        // null.
        Intent event = new Intent("com.lordemex.events.push").putExtra("event_type", type).putExtra("event_body", body);
        // Sent through the local broadcast manager, then settled so the receiver's work runs
        // before the caller asserts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(event);
        settle();
    }

    /** Taps the alarm icon and, once the chooser is up, one of its choices. */
    static void choose(Activity dashboard, int choice) {
        // Asserted visible first, so a tap on a hidden icon cannot pass silently.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_alarm_icon).getVisibility());
        dashboard.findViewById(R.id.dashboard_alarm_icon).performClick();
        // 800 ms lets the chooser open before one of its choices is tapped; the outcome of the
        // choice is left for the caller to wait for.
        advance(800);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_change_alarm_container).getVisibility());
        dashboard.findViewById(choice).performClick();
    }

    /** Opens the device panel with its pull button; the panel slides as frames are drawn. */
    static void openPanel(Activity dashboard) {
        SlidingUpPanelLayout panel = dashboard.findViewById(R.id.dashboard_sliding_layout);
        dashboard.findViewById(R.id.dashboard_pull_menu_button).performClick();
        // Steps 16 ms frames, at most 100 of them, calling computeScroll each frame so the slide
        // advances without a real draw pass.
        for (int i = 0; i < 100 && panel.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED; i++) {
            advance(16);
            panel.computeScroll();
        }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        advance(1200);
    }

    /** The card of a device ("cam_1001", "sp_201", "ts_301"), scrolled into view. */
    static View card(Activity dashboard, String key) {
        RecyclerView cards = dashboard.findViewById(R.id.dashboard_recycler_view);
        // The position comes from the app's own client, so the key must be one that the client has
        // loaded.
        int position = LordemexRestClient.getClient(dashboard).getDevicePosition(key);
        cards.scrollToPosition(position);
        advance(50);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and that
        // would throw here; the scroll and the 50 ms before it are there to prevent that.
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, in child order: TextViews and their subclasses give their text, and ViewGroups
     * give only their children's texts.
     */
    static List<String> textsOf(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
