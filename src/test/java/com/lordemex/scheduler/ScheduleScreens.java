/*
 * Shared helpers for the smart plug and gateway schedule tests. They read the visible week list
 * row by row as text, find an event row by its day header and time, open a row's pop-up menu, and
 * switch tabs. They also wrap the event editor activity in an Editor, which hands its result back
 * to the host when it closes, turn the time picker wheels, and flatten the portal's stored week
 * into short strings. The list helpers only see the children the RecyclerView has attached, so
 * rows scrolled out of view are never read. The Editor must be obtained through openEditor right
 * after the host starts the editor, because that call takes the next started intent.
 */
package com.lordemex.scheduler;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lordemex.settings.camera.DeviceScreens;
import com.phonegap.lordemex.R;

import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The week-schedule screens of the smart plugs and the gateway: their lists, row menus and event editors. */
public abstract class ScheduleScreens extends DeviceScreens {

    /** The week as the list shows it: day headers and the rows' texts ("Monday", "18:00 On", "No events", ...). */
    public static List<String> week(Activity host) {
        // Rows come from the first shown schedule_list found by visibleList. A hidden tab's list
        // is never used.
        RecyclerView list = visibleList(host);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.schedule_header_text);
            // A child that contains schedule_header_text is a day header, and its text is used as
            // is. Every other child is an event row and goes through describe().
            rows.add(header != null ? header.getText().toString() : describe(row));
        }
        return rows;
    }

    private static String describe(View row) {
        String time = ((TextView) row.findViewById(R.id.schedule_time)).getText().toString();
        TextView action = row.findViewById(R.id.schedule_action);
        // Gateway rows carry schedule_action and give "08:30 Armed". Plug rows instead use the
        // selection state of smartplug_on_label, so a selected label at 18:00 gives "18:00 on". In
        // both cases a hidden label leaves just the time.
        if (action != null) return action.isShown() ? time + " " + action.getText() : time;
        View onLabel = row.findViewById(R.id.smartplug_on_label);
        return onLabel.isShown() ? time + (onLabel.isSelected() ? " on" : " off") : time;
    }

    /** The row of this day (its header text) and time. */
    public static View eventRow(Activity host, String day, String time) {
        RecyclerView list = visibleList(host);
        String current = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.schedule_header_text);
            // current holds the last header seen, so a time only matches under its own day's
            // header. For example, "09:00" under Sunday is not confused with "09:00" under
            // Saturday.
            if (header != null) current = header.getText().toString();
            else if (day.equals(current) && time.equals(((TextView) row.findViewById(R.id.schedule_time)).getText().toString())) return row;
        }
        // The failure message includes the whole week as read, to show what was on screen.
        throw new AssertionError("no " + day + " " + time + " in " + week(host));
    }

    /** The row's menu button, then Edit or Delete in the pop-up. */
    public static void rowMenu(View row, int item) throws InterruptedException {
        tap(row.findViewById(R.id.event_menu));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no pop-up menu", popup);
        // Calls the pop-up's click listener with the chosen item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        tick(300);
    }

    private static RecyclerView visibleList(Activity host) {
        List<RecyclerView> found = new ArrayList<>();
        collect(host.getWindow().getDecorView(), found);
        // The search is depth-first from the decor view, so found.get(0) is the first shown
        // schedule_list in view-tree order.
        if (found.isEmpty()) throw new AssertionError("no schedule list shown");
        return found.get(0);
    }

    private static void collect(View view, List<RecyclerView> out) {
        // A view that is not shown prunes its whole subtree, which keeps pages of the pager that
        // are out of view out of the search.
        if (!view.isShown()) return;
        // Matching on the schedule_list id leaves out other RecyclerViews, such as the editor's
        // events_list.
        if (view instanceof RecyclerView && view.getId() == R.id.schedule_list) out.add((RecyclerView) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The tab with this title. */
    public static void tab(Activity host, int title) throws InterruptedException {
        tap(text(host, host.getString(title)));
        tick(300);
    }

    /** The event editor the host started (for its result); the result goes back to the host as the system does. */
    public static final class Editor {
        public final Activity host;
        public final Intent started;
        public final Activity screen;

        Editor(Activity host, Intent started, Activity screen) {
            this.host = host;
            this.started = started;
            this.screen = screen;
        }

        /** Save in the editor's menu; when it closes, its result reaches the host. */
        public void save() throws InterruptedException {
            menu(screen, R.id.toolbar, R.id.menu_item_save);
            // The result is delivered only if the editor actually finished. An editor that refuses
            // to save, for example with no day chosen, stays open and its host receives nothing.
            if (screen.isFinishing()) {
                // Passes the editor's result code and data to the host as the result for the
                // intent that started it, which is how the host's list gets updated.
                shadowOf(host).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                tick(300);
            }
        }

        /** Toggles the day (mtv, ttv, wtv, thtv, ftv, stv, sutv). */
        public void day(int id) throws InterruptedException {
            tap(screen.findViewById(id));
        }

        /** The trailing "add new event" row: opens the event dialog. */
        public Dialog addRow() throws InterruptedException {
            View row = text(screen, screen.getString(R.string.add_new_event));
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            tap(row);
            return dialog();
        }

        /** The rows' icon (delete, or edit in edit mode) of the n-th event. */
        public void rowIcon(int n) throws InterruptedException {
            RecyclerView list = screen.findViewById(R.id.events_list);
            // n counts the children currently attached to events_list, so 0 is the first event
            // shown.
            tap(list.getChildAt(n).findViewById(R.id.delete_event));
        }
    }

    public static Editor openEditor(Activity host) throws Exception {
        // getNextStartedActivity consumes the intent, so each call takes the next activity the
        // host started. It fails if the host started nothing.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("no editor started", started);
        return new Editor(host, started, open(started));
    }

    /** Turns the dialog's time wheels to this time, as a finger does. */
    public static void setTime(Dialog dialog, int hour, int minute) throws InterruptedException {
        SingleDateAndTimePicker picker = dialog.findViewById(R.id.presence_sunset_time_picker);
        // The picker's child 0 is turned as the hour wheel and child 1 as the minute wheel.
        turn((NumberPicker) picker.getChildAt(0), hour);
        turn((NumberPicker) picker.getChildAt(1), minute);
    }

    /** The stored events of one day, as "HH:mm:ss/state-or-action". */
    public static List<String> stored(JsonObject weekSchedule, String day) {
        List<String> out = new ArrayList<>();
        // A day code missing from weekSchedule makes getAsJsonArray return null, and the loop then
        // throws.
        JsonArray events = weekSchedule.getAsJsonArray(day);
        for (JsonElement e : events) {
            JsonObject o = e.getAsJsonObject();
            // Gateway events carry a text "action", such as "22:00:00/partially". Plug events
            // carry a numeric "state", such as "18:00:00/1".
            out.add(o.get("timeOfDay").getAsString() + "/" + (o.has("action") ? o.get("action").getAsString() : o.get("state").getAsString()));
        }
        return out;
    }
}
