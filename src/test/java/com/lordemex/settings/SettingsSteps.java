/*
 * Drives the app from sign-in to the settings screens and imitates the user there, for the
 * settings tests to extend. settings() goes from the dashboard through the drawer to Settings,
 * devicesListController() then taps "Your devices", and accessory() taps a row of that list;
 * screenController() builds each new screen from the intent the previous one started.
 * addAccessory() and held() write and read portal.state() directly, so an added accessory must be
 * in place before the list loads. requests() and requested() see only calls made after
 * markRequestLog() ran for the current test.
 */
package com.lordemex.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lordemex.login.SignInSteps;
import com.phonegap.lordemex.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The way in to the settings screens (launcher, PIN, dashboard, drawer, Settings, Devices) and the user's gestures there. */
public abstract class SettingsSteps extends SignInSteps {

    /**
     * Holds the size of the shared portal request log when the current test began. It is static
     * because the steps are static, and markRequestLog resets it before each test so requests()
     * never includes an earlier test's calls.
     */
    private static int logMark;

    /**
     * JUnit runs this before each test method of every subclass.
     */
    @org.junit.Before
    public void markRequestLog() {
        logMark = portal.requestLog().size();
    }

    /** From the launcher through the PIN to the dashboard, its drawer and the settings menu. */
    protected static Activity settings() throws Exception {
        Activity dashboard = dashboard().get();
        return screen(fromDrawer(dashboard, R.string.menu_settings));
    }

    /** Settings → "Your devices", once its lists have loaded. */
    protected static Activity devicesList() throws Exception {
        return devicesList(settings());
    }

    /**
     * This overload serves tests that already hold the settings screen.
     */
    protected static Activity devicesList(Activity settings) throws Exception {
        return devicesListController(settings).get();
    }

    /**
     * Returns the controller rather than the activity so a caller can pause and resume the list
     * later; the one-second pass and settle after the screen opens are there for its lists to
     * load.
     */
    protected static ActivityController<? extends Activity> devicesListController(Activity settings) throws Exception {
        touchText(settings.findViewById(R.id.settings_list), settings.getString(R.string.your_devices));
        ActivityController<? extends Activity> devices = screenController(started(settings));
        pass(Duration.ofSeconds(1));
        settle();
        return devices;
    }

    /** Devices list → the row of the accessory at this location; the settings screen it opens, loaded. */
    protected static Activity accessory(String location) throws Exception {
        return accessory(devicesList(), location);
    }

    protected static Activity accessory(Activity devices, String location) throws Exception {
        touchText(devices.findViewById(R.id.accessory_list), location);
        return screen(started(devices));
    }

    /** An accessory of this type added to the home on the portal (before the devices list loads). */
    protected static void addAccessory(int deviceId, int typeId, String location) {
        // Attribute values are strings: battery "80" and supervisionFailure "false". The record is
        // appended to the portal's accessories array, where held() finds it by deviceId.
        com.google.gson.JsonObject a = new com.google.gson.JsonObject();
        a.addProperty("deviceId", deviceId);
        a.addProperty("typeId", typeId);
        a.addProperty("location", location);
        com.google.gson.JsonObject attributes = new com.google.gson.JsonObject();
        attributes.addProperty("CurrentBatteryLevel", "80");
        attributes.addProperty("supervisionFailure", "false");
        a.add("deviceAttributes", attributes);
        portal.state().getAsJsonArray("accessories").add(a);
    }

    /** The accessory the portal holds under this id (null when it is gone). */
    protected static com.google.gson.JsonObject held(int deviceId) {
        // Linear scan that returns the first match by deviceId. Every element must carry deviceId,
        // because otherwise get returns null and the call throws.
        for (com.google.gson.JsonElement e : portal.state().getAsJsonArray("accessories")) {
            if (e.getAsJsonObject().get("deviceId").getAsInt() == deviceId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The title the screen's toolbar shows. */
    protected static String title(Activity activity) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /** The message of the alert dialog in front. */
    protected static String dialogMessage() {
        // Reads the view with android.R.id.message, the one alert dialogs use for their message;
        // dialog() first asserts that one is showing.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Opens a screen as the system does, with its window (and so its options menu) up before the first answers
     * of the server arrive: the screens use their save item as soon as a setting has loaded.
     */
    protected static Activity screen(Intent intent) throws Exception {
        return screenController(intent).get();
    }

    protected static ActivityController<? extends Activity> screenController(Intent intent) throws Exception {
        // The screen class comes from the intent's component, so intents must be explicit; a class
        // that is not an Activity fails asSubclass with ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Creating the activity and making its window visible before start and resume puts the
        // options menu up early, and the 100 ms idle lets posted work run before the lifecycle
        // continues.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.start().postCreate(null).resume();
        // After resume, settle and then half a second of clock time let the first server answers
        // arrive before the caller inspects the screen.
        settle();
        pass(Duration.ofMillis(500));
        return controller;
    }

    /** Chooses an item of the screen's toolbar menu. */
    protected static void menu(Activity activity, int item) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction goes through the menu's own handling, so a disabled item does
        // nothing, as with a real tap.
        toolbar.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    protected static boolean menuEnabled(Activity activity, int item) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // findItem returns null for an id the menu lacks, so this throws NullPointerException
        // instead of reporting false.
        return toolbar.getMenu().findItem(item).isEnabled();
    }

    /** The dialog in front. */
    protected static Dialog dialog() {
        // Only the latest dialog Robolectric recorded is checked; if that one was dismissed, the
        // assertion fails even when an older dialog is still up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog showing", dialog != null && dialog.isShowing() ? dialog : null);
        return dialog;
    }

    /** Taps a button of the alert dialog in front (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE). */
    protected static void answer(int which) throws InterruptedException {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        // Settling after the click lets the answer's effects, such as a request or a finish, run
        // before the next assertion.
        settle();
    }

    /** Types a name into the rename dialog in front and taps its save button. */
    protected static void rename(String name) throws InterruptedException {
        // The dialog must hold a camera_name_et view. An empty name is typed like any other, which
        // leaves it to the screen to refuse it.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) dialog();
        ((TextView) dialog.findViewById(R.id.camera_name_et)).setText(name);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Waits for a request of this test to the portal whose "METHOD path" ends with this text. */
    protected static boolean requested(String methodAndPath) throws InterruptedException {
        // Matches on the end of each "METHOD path" entry, and only entries made after logMark
        // count.
        return waitFor(() -> requests().stream().anyMatch(r -> r.endsWith(methodAndPath)));
    }

    /** The requests this test made, "METHOD path". */
    protected static java.util.List<String> requests() {
        java.util.List<String> log = portal.requestLog();
        // Returns a view from logMark onward; callers that expect later requests call requests()
        // again, as the bellbox tests do after saving.
        return log.subList(logMark, log.size());
    }

    /** Touches the row (or view) that shows this text, as a finger does: a disabled row takes no tap. */
    protected static void touchText(View root, String text) {
        View hit = find(root, text);
        assertNotNull("no \"" + text + "\" on screen", hit);
        // The matching TextView is often not clickable itself. Climbing to the first clickable
        // ancestor sends the tap to the row; if no ancestor is clickable, the climb stops at the
        // top of the view tree.
        while (!hit.isClickable() && hit.getParent() instanceof View) {
            hit = (View) hit.getParent();
        }
        touch(hit);
    }

    protected static void touch(View view) {
        // Both events share one downTime, and the up comes 50 ms later, well inside the long-press
        // timeout. The point (1,1) lies inside any view larger than a pixel.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling the main looper runs the click that the view posts on ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A hidden or gone view removes its whole subtree from the search, so text found only on
        // an invisible branch is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the whole text, searching depth first in child order; the first hit wins, so a
        // duplicate text resolves to the earliest view in the tree.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
