/*
 * Shared navigation and gesture helpers for the camera settings tests, built on
 * CameraTestSupport's portal and waiting helpers. Screens are started through Robolectric
 * ActivityControllers. open() builds and runs an activity from an intent, openNext() follows
 * whatever intent the previous screen started, and openRow() taps a devices-list row and follows
 * it. Each controller is kept in CONTROLLERS so that backTo() can later resume that screen. The
 * dialog helpers always act on the latest dialog Robolectric recorded, which must still be
 * showing.
 */
package com.lordemex.settings.camera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lordemex.camera.CameraTestSupport;
import com.lordemex.devices.DevicesListActivity;
import com.phonegap.lordemex.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The way a signed-in user reaches a device's settings: the dashboard (which also caches the cameras), then the
 * devices list (drawer → Settings → Your devices) and a tap on the device's row; plus the user's gestures on
 * dialogs and menus. The portal's state is put back after each test (CameraTestSupport).
 */
public abstract class DeviceScreens extends CameraTestSupport {

    /** Dashboard first (as after the login), then the devices list with its rows loaded. */
    public static Activity devicesList() throws Exception {
        openDashboard();
        Activity list = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DevicesListActivity.class));
        RecyclerView devices = list.findViewById(R.id.device_list).findViewById(R.id.accessory_device_list);
        // devices is looked up once, before the wait, so the null check guards that lookup; the
        // wait then polls the adapter until it reports at least one row.
        await("the devices list", () -> devices != null && devices.getAdapter() != null && devices.getAdapter().getItemCount() > 0);
        tick(300);
        return list;
    }

    /** A tap on the devices-list row (smart devices, not accessories) showing this name; returns the screen it opens. */
    public static Activity openRow(Activity list, String name) throws Exception {
        RecyclerView devices = list.findViewById(R.id.device_list).findViewById(R.id.accessory_device_list);
        View row = null;
        // Only attached children are searched, and the first match wins. Children without a
        // devices_name view are skipped.
        for (int i = 0; i < devices.getChildCount() && row == null; i++) {
            TextView label = devices.getChildAt(i).findViewById(R.id.devices_name);
            if (label != null && name.equals(String.valueOf(label.getText()))) row = devices.getChildAt(i);
        }
        assertNotNull("no device row " + name, row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap(row);
        return openNext(list);
    }

    /** Opens the screen the activity started last, as the system does. */
    public static Activity openNext(Activity from) throws Exception {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call on
        // the same screen gives the next started intent or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return open(intent);
    }

    /**
     * Starts a screen the way the system does, but lets the window (and so the options menu) come up before the
     * fast local answers arrive: the screens use their menu items unchecked.
     */
    public static Activity open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so the intent must name an
        // explicit Activity subclass.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create().visible();
        // Idling 100 ms between visible() and start() lets the window and its options menu come up
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.start().postCreate(null).resume();
        // The map is keyed by the activity instance, so backTo can find the controller again from
        // the activity alone.
        CONTROLLERS.put(controller.get(), controller);
        tick(300);
        return controller.get();
    }

    /**
     * With weak keys, finished activities can still be collected. backTo needs its activity to
     * have come from open(); otherwise the lookup gives null.
     */
    private static final java.util.Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** The user comes back to a screen after the one above it closed. */
    public static void backTo(Activity activity) throws Exception {
        ActivityController<? extends Activity> c = CONTROLLERS.get(activity);
        // Runs the lifecycle of a return from the screen above: pause, stop, restart, start,
        // resume.
        c.pause().stop().restart().start().resume();
        tick(300);
    }

    /** Chooses an item of the screen's toolbar menu (as a tap does: the item's own listener, then the activity). */
    public static void menu(Activity activity, int toolbarId, int itemId) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(toolbarId);
        // Tapping a disabled item would do nothing, so this fails loudly instead of letting the
        // test go on unnoticed.
        assertTrue("menu item disabled", toolbar.getMenu().findItem(itemId).isEnabled());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        tick(300);
    }

    public static boolean menuEnabled(Activity activity, int toolbarId, int itemId) {
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu().findItem(itemId).isEnabled();
    }

    public static CharSequence title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle();
    }

    /** The dialog in front. */
    public static Dialog dialog() {
        // Robolectric's latest dialog may already be dismissed, which is why isShowing is asserted
        // too.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue("dialog not showing", d.isShowing());
        return d;
    }

    /** Taps a button of the alert dialog in front (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    public static void press(int which) throws InterruptedException {
        ((AlertDialog) dialog()).getButton(which).performClick();
        // The cast limits press to androidx AlertDialogs, and the tick lets the click's work run
        // before the test continues.
        tick(300);
    }

    /** Taps the view with this id inside the dialog in front. */
    public static void tapInDialog(int id) throws InterruptedException {
        dialog().findViewById(id).performClick();
        tick(0);
    }

    public static void typeInDialog(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    public static String dialogText() {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // For example, a dialog showing a title "A" and one button "B" gives "A|B", so a contains
        // check can match any single text.
        collect(dialog().getWindow().getDecorView(), texts);
        return String.join("|", texts);
    }

    private static void collect(View view, java.util.List<String> out) {
        // A view that is not visible takes its whole subtree with it, so no hidden text is
        // collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    public static String textOf(Activity activity, int id) {
        // String.valueOf makes a null text read as "null" instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** Waits until the portal's state holds what the app sent. */
    public static void awaitPortal(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        await(what, () -> {
            // The condition runs while holding the portal object's monitor, so it never runs in
            // the middle of another block synchronized on the same object.
            synchronized (portal) {
                return condition.getAsBoolean();
            }
        });
    }

    public static JsonObject camera(String id) {
        // This is the portal's state for the given camera id; tests read it and also change it
        // directly, as with cameraStatus.
        return portal.camera(id);
    }
}
