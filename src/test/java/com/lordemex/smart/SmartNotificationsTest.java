/*
 * Tests the smart notifications screen reached from settings. It loads this device's push messages
 * from the portal, keyed by the Firebase token, and opens a door/window screen that saves the
 * armed and partially armed choices back in one POST. A second test covers a load that fails and
 * is repeated on resume, the unsaved-changes dialog on Back, and a save the portal refuses.
 * visibility() reads what the portal holds for one message type of this push client, so saves are
 * checked in the portal's state and not only on screen.
 */
package com.lordemex.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordemex.api.PushMessage;
import com.lordemex.settings.SettingsSteps;
import com.phonegap.lordemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings → Smart notifications → open door/window: the door-open pushes load from the portal and are saved back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SmartNotificationsTest extends SettingsSteps {

    /**
     * Read once when the class loads; the same token builds the request paths and picks this app's
     * client out of the portal state.
     */
    private static final String TOKEN = FirebaseInstanceId.getInstance().getToken();

    @Test
    public void doorOpenPushesLoadAndTheChosenOnesAreSaved() throws Exception {
        Activity smart = smartList();
        assertTrue(requested("GET homeOauth/secure/v1/push/client/" + TOKEN + "/message"));
        RecyclerView list = smart.findViewById(R.id.settings_list);
        // The portal's messages group into a single row, the open door/window header.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(smart.getString(R.string.smart_open_door_window_header), ((TextView) row.findViewById(R.id.settings_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.active_layout).getVisibility());

        touch(row);
        Activity door = screen(started(smart));
        // The door screen gets the armed message as a parcelable extra; its visibility 2 goes with
        // a checked armed switch.
        PushMessage armed = door.getIntent().getParcelableExtra("DOOR_OPEN_ARMED_KEY");
        assertEquals(2, armed.getVisibility());
        SwitchCompat armedSwitch = door.findViewById(R.id.armed_switch);
        SwitchCompat partiallySwitch = door.findViewById(R.id.partially_switch);
        assertTrue(armedSwitch.isChecked());
        assertFalse(partiallySwitch.isChecked());
        // Save stays disabled until a switch changes.
        assertFalse(menuEnabled(door, R.id.menu_item_save));

        armedSwitch.performClick();
        partiallySwitch.performClick();
        // Turning armed off and partially on enables save.
        assertTrue(menuEnabled(door, R.id.menu_item_save));
        menu(door, R.id.menu_item_save);
        assertTrue(requested("POST homeOauth/secure/v1/push/client/" + TOKEN + "/message"));
        settle();
        // The single POST stores both choices: unchecked armed as 0 and checked partially as 2.
        assertEquals(0, visibility("doorOpenArmed"));
        assertEquals(2, visibility("doorOpenPartially"));

        door.onBackPressed();
        // With everything saved, Back closes the screen without asking.
        assertTrue(door.isFinishing());
    }

    @Test
    public void loadErrorsShowAndUnsavedOrFailedChangesAreKept() throws Exception {
        Activity settings = settings();
        // The failure is set before the list opens, so the screen's first load fails and its error
        // message carries the status code 500.
        portal.failNext("/message", 500, "down");
        touchText(settings.findViewById(R.id.settings_list), settings.getString(R.string.settings_smart_title));
        // The controller is kept so the screen can be paused and resumed below.
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = screenController(started(settings));
        Activity smart = controller.get();
        assertTrue(visibleTexts(smart).contains(smart.getString(R.string.error_push_messages, 500)));
        assertEquals(0, ((RecyclerView) smart.findViewById(R.id.settings_list)).getChildCount());

        // coming back to the screen loads again
        controller.pause().resume();
        // The resume loads the messages again, and this time the single row appears.
        settle();
        RecyclerView list = smart.findViewById(R.id.settings_list);
        assertEquals(1, list.getChildCount());
        touch(list.getChildAt(0));
        Activity door = screen(started(smart));

        ((SwitchCompat) door.findViewById(R.id.partially_switch)).performClick();
        // Back with an unsaved switch change asks first; the negative answer keeps the screen open
        // with the change.
        door.onBackPressed();
        assertEquals(door.getString(R.string.resident_edit_dialog_message), message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(door.isFinishing());

        // The pending change is now saved into a refused request.
        portal.failNext("/message", 500, "down");
        menu(door, R.id.menu_item_save);
        settle();
        assertTrue(visibleTexts(door).contains(door.getString(R.string.error_update_push_preferences)));
        // After the refused save the portal still holds 0 for partially armed, and the screen
        // shows the update error.
        assertEquals(0, visibility("doorOpenPartially"));
    }

    /**
     * Opens Settings, then the smart notifications row, and returns the list screen it starts.
     */
    private static Activity smartList() throws Exception {
        Activity settings = settings();
        touchText(settings.findViewById(R.id.settings_list), settings.getString(R.string.settings_smart_title));
        return screen(started(settings));
    }

    /**
     * Reads the text of the current dialog's standard message view.
     */
    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The visibility the portal holds for this push type of the app's push client. */
    private static int visibility(String type) {
        // Searches every push client for the one whose clientId is this app's token, then searches
        // that client's messages for the type.
        for (JsonElement client : portal.state().getAsJsonArray("pushClients")) {
            if (TOKEN.equals(client.getAsJsonObject().get("clientId").getAsString())) {
                for (JsonElement m : client.getAsJsonObject().getAsJsonArray("pushMessages")) {
                    if (type.equals(m.getAsJsonObject().get("type").getAsString())) {
                        return m.getAsJsonObject().get("visibility").getAsInt();
                    }
                }
            }
        }
        // Reached when either this client or the type is not in the portal's state.
        throw new AssertionError("no " + type + " for the app's push client");
    }
}
