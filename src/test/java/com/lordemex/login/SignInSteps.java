/*
 * Shared navigation steps for the sign-in area, built on AppTestSupport's launch, started, follow,
 * settle and waitFor. When an activity asks to start another, started returns that intent. open or
 * openController then builds the target activity through Robolectric and runs the main looper for
 * a second. Screens that return results are closed with returnResult. linkedWithPin and dashboard
 * chain these steps into ready-made states that later tests start from.
 */
package com.lordemex.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppTestSupport;
import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.phonegap.lordemex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Steps of the sign-in and PIN screens, shared by the tests of this area. */
public abstract class SignInSteps extends AppTestSupport {

    /** Opens the activity the given one started, as the system would. */
    protected static Activity open(Intent intent) throws Exception {
        return openController(intent).get();
    }

    /** Opens the activity the given one started and keeps its controller (for pausing and resuming it). */
    protected static ActivityController<? extends Activity> openController(Intent intent) throws Exception {
        // The class comes from the intent's component, so only explicit intents naming an app
        // activity can be opened. An implicit intent has no component and fails here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so the screen is fully
        // resumed before the looper runs.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        pass(Duration.ofSeconds(1));
        return controller;
    }

    protected static Activity next(Activity from) throws Exception {
        // Shorthand for opening whatever from asked to start last.
        return open(started(from));
    }

    /** Hands a finished activity's result back to the one that started it for a result. */
    protected static void returnResult(Activity caller, Intent request, Activity finished) throws InterruptedException {
        // The code and intent are read from the finished activity's shadow, so that activity must
        // already have set its result. The caller gets them through its onActivityResult for the
        // original request.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Lets the clock run on (delayed posts and animations of the screens). */
    protected static void pass(Duration time) {
        // Advances the main looper's clock by this much simulated time and runs everything posted
        // up to then.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Taps the digits on the PIN pad of the screen. */
    protected static void typePin(Activity activity, String pin) {
        // The first pass lets the pad be laid out before its cells are looked up.
        pass(Duration.ofSeconds(1));
        GridView grid = activity.findViewById(R.id.pin_view).findViewById(R.id.pinpad_grid);
        for (char digit : pin.toCharArray()) {
            // Digits 1 to 9 sit at positions 0 to 8 and 0 sits at position 10, so position 9 is
            // never pressed as a digit. For example, '5' gives 4 and '0' gives 10.
            int position = digit == '0' ? 10 : digit - '1';
            // A GridView's children are only its visible cells, counted from the first visible
            // one, so the adapter position is shifted by that offset.
            View key = grid.getChildAt(position - grid.getFirstVisiblePosition());
            assertNotNull("no key " + digit + " on the pad", key);
            key.findViewById(R.id.pin_item_container).performClick();
        }
        // The last pass lets the screen act on the complete PIN, so callers can check the next
        // step at once.
        pass(Duration.ofSeconds(1));
    }

    /** Signs in and stores a PIN, as a first login that went through PIN setup leaves the app. */
    protected static void linkedWithPin(String pin) throws InterruptedException {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        QueryPreferences.setLastUser(app, RESIDENT);
        // Encrypted with the device name as the key, the same way LoginTest finds the PIN stored
        // after setup, so PIN entry accepts the plain digits typed later.
        QueryPreferences.setPinCode(app, LordemexRestClient.encriptStringSecure(AppUtils.getDeviceName(), pin));
        QueryPreferences.setStoredBackgroundId(app, R.drawable.bg_dashboard_3);
    }

    /** From the launcher through PIN entry to the dashboard of a linked phone; its controller. */
    protected static ActivityController<? extends Activity> dashboard() throws Exception {
        linkedWithPin("1357");
        // With a signed-in user and a PIN stored, the launcher opens the PIN screen.
        Activity pinScreen = launch();
        typePin(pinScreen, "1357");
        ActivityController<? extends Activity> dashboard = openController(started(pinScreen));
        // loaded: the home's details and the current resident have arrived
        assertTrue(waitFor(() -> QueryPreferences.getStoredHomeId(pinScreen) != null && !QueryPreferences.getCurrentUser(pinScreen).isEmpty()));
        settle();
        return dashboard;
    }

    /** Starts the launcher activity with this intent's extras (another app linking here) and follows what it opens. */
    protected static Activity launchWith(Intent extras) throws Exception {
        // The extras ride on a normal launcher intent, as they would when another app opens the
        // launcher.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras);
        return follow(Robolectric.buildActivity(launcherActivity(), intent).setup().get());
    }

    /** Taps the entry of the dashboard's drawer menu with this label; the intent of the screen it opens. */
    protected static Intent fromDrawer(Activity dashboard, int label) throws Exception {
        // Opens the drawer by its menu icon and waits for it before looking up the entry.
        dashboard.findViewById(R.id.menu_icon_container).performClick();
        pass(Duration.ofMillis(500));
        tapText(dashboard.findViewById(R.id.navigation_list), dashboard.getString(label));
        pass(Duration.ofMillis(500));
        return started(dashboard);
    }

    /** Clicks the row (or view) that shows this text, as a finger on it would. */
    protected static void tapText(View root, String text) {
        View hit = find(root, text);
        // Only a RecyclerView is scrolled, by half its height at a time and for at most ten tries,
        // because rows that are off screen are not attached. Any other root has to show the text
        // already.
        for (int swipe = 0; hit == null && root instanceof RecyclerView && swipe < 10; swipe++) {
            root.scrollBy(0, root.getHeight() / 2);
            pass(Duration.ofMillis(100));
            hit = find(root, text);
        }
        assertNotNull("no \"" + text + "\" on screen", hit);
        // The text view itself is often not clickable, so the search climbs to the first clickable
        // ancestor, usually the row. If none is found, the topmost view reached is clicked.
        while (!hit.isClickable() && hit.getParent() instanceof View) {
            hit = (View) hit.getParent();
        }
        hit.performClick();
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose whole text equals the
     * given string, and returns null when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
