/*
 * Renders a smart plug's week schedule as a sticky-header list with one section per weekday,
 * Monday first, and one row per switching event. rebuild fills a multimap from lowercase day key
 * to events, adding a placeholder row with state 0 for any day without events, and the days list
 * maps section indexes back to those keys. Item rows show the formatted time and an on or off
 * switch look derived from the event state, and a popup menu passes edit and delete choices to the
 * listener. formatTime normalises times to hours and minutes for display and for matching equal
 * events across days.
 */
package com.lordemex.ui2;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordemex.api.Event;
import com.lordemex.api.WeekSchedule;
import com.lordemex.scheduler.smartplug.PlugEventListener;
import com.google.common.collect.ArrayListMultimap;
import com.google.gson.Gson;
import com.phonegap.lordemex.R;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartPlugScheduleAdapter extends SectioningAdapter {
    /**
     * Fixed Monday-to-Sunday keys; section i shows days.get(i), so this order is the display
     * order.
     */
    private List<String> days;
    /**
     * Keyed by the same lowercase strings as days; after a rebuild with a non-null week schedule
     * each of the seven keys holds at least one event, real or placeholder.
     */
    private ArrayListMultimap<String, Event> eventsByDay;
    private Context context;
    private WeekSchedule schedule;
    private Fragment fragment;
    /**
     * Receives the edit and delete choices made in the row menus.
     */
    PlugEventListener listener;

    public SmartPlugScheduleAdapter(Context context, WeekSchedule schedule, Fragment fragment, PlugEventListener listener) {
        this.context = context;
        this.schedule = schedule;
        // context is assigned before rebuild runs because placeholder rows read their text through
        // it.
        rebuild(schedule);
        this.fragment = fragment;
        this.listener = listener;
    }

    private void rebuild(WeekSchedule schedule) {
        // Created on the first rebuild and cleared on later ones, so the same multimap instance
        // serves every update.
        if (eventsByDay == null) {
            eventsByDay = ArrayListMultimap.create();
        } else {
            eventsByDay.clear();
        }
        initDays();
        populateEvents(schedule);
    }

    private void initDays() {
        days = new ArrayList<String>();
        days.add("monday");
        days.add("tuesday");
        days.add("wednesday");
        days.add("thursday");
        days.add("friday");
        days.add("saturday");
        days.add("sunday");
    }

    private void populateEvents(WeekSchedule schedule) {
        // With no week schedule nothing is added, the key set stays empty and no sections are
        // shown.
        if (schedule.getWeekSchedule() != null) {
            addDayEvents("monday", schedule.getWeekSchedule().getMON());
            addDayEvents("tuesday", schedule.getWeekSchedule().getTUE());
            addDayEvents("wednesday", schedule.getWeekSchedule().getWED());
            addDayEvents("thursday", schedule.getWeekSchedule().getTHU());
            addDayEvents("friday", schedule.getWeekSchedule().getFRI());
            addDayEvents("saturday", schedule.getWeekSchedule().getSAT());
            addDayEvents("sunday", schedule.getWeekSchedule().getSUN());
        }
    }

    private void addDayEvents(String key, List<Event> events) {
        // A null list and an empty list both take the placeholder branch, so each day handled here
        // gets at least one row.
        if (events != null && events.size() > 0) {
            for (Event event : events) {
                eventsByDay.put(key, event);
            }
        } else {
            // Placeholder entry so that an empty day still shows a row
            Event event = new Event();
            // The no_events text is the marker bindEvent checks to hide the switch and menu for
            // this row.
            event.setTimeOfDay(context.getString(R.string.no_events));
            // State 0 makes applyState use the off styling for the placeholder row.
            event.setState(0);
            eventsByDay.put(key, event);
        }
    }

    public void updateSchedule(WeekSchedule schedule) {
        rebuild(schedule);
        // The multimap was refilled in place, so every section and item count must be re-queried.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public boolean doesSectionHaveHeader(int i) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int i) {
        return false;
    }

    @Override
    public int getNumberOfSections() {
        // Counts keys actually present: 7 after a populated rebuild, 0 when the week schedule was
        // null.
        return eventsByDay.keySet().size();
    }

    @Override
    public int getNumberOfItemsInSection(int i) {
        // Maps the section index to its day key; section 0 reads the events stored under monday.
        return eventsByDay.get(days.get(i)).size();
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_schedule, viewGroup, false);

        return new SmartPlugEventViewHolder(view);
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.schedule_header_item, viewGroup, false);

        return new SmartPlugHeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder holder, int section, int itemIndex, int itemType) {
        // Uses the same section-to-key mapping as getNumberOfItemsInSection, so itemIndex stays
        // within that day's list.
        Event event = eventsByDay.get(days.get(section)).get(itemIndex);
        ((SmartPlugEventViewHolder) holder).bindEvent(event, days.get(section));
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder holder, int section, int headerType) {
        ((SmartPlugHeaderViewHolder) holder).bindDay(section);
    }

    /**
     * Binds one event row; as an inner class it reads context, listener and eventsByDay from the
     * enclosing adapter.
     */
    public class SmartPlugEventViewHolder extends SectioningAdapter.ItemViewHolder {
        private TextView timeLabel;
        private LinearLayout switchButton;
        private TextView onLabel;
        private TextView offLabel;
        private ImageView powerIcon;
        private ViewGroup buttonFrame;
        private ImageView menuButton;


        SmartPlugEventViewHolder(View itemView) {
            super(itemView);

            timeLabel = itemView.findViewById(R.id.schedule_time);
            switchButton = itemView.findViewById(R.id.smartplug_switch_button);
            onLabel = itemView.findViewById(R.id.smartplug_on_label);
            offLabel = itemView.findViewById(R.id.smartplug_off_label);
            powerIcon = itemView.findViewById(R.id.smartplug_power_icon);
            buttonFrame = itemView.findViewById(R.id.smart_plug_button_frame);
            menuButton = itemView.findViewById(R.id.event_menu);

        }

        /**
         * day is the key of the section this row sits in; it is captured for the menu so edit and
         * delete know which day was tapped.
         */
        void bindEvent(Event event, String day) {
            switchButton.setVisibility(event.getTimeOfDay().equals(context.getString(R.string.no_events)) ? View.GONE : View.VISIBLE);
            menuButton.setVisibility(event.getTimeOfDay().equals(context.getString(R.string.no_events)) ? View.GONE : View.VISIBLE);

            if (event.getTimeOfDay().equals(context.getString(R.string.no_events))) {
                timeLabel.setText(context.getString(R.string.no_events));
            } else {
                // formatTime turns "21:00:00" or "21:00" into "21:00" and returns an empty string
                // instead of throwing on unparseable text.
                try {
                    timeLabel.setText(formatTime(event.getTimeOfDay()));
                } catch (Exception ex) {
                    timeLabel.setText(event.getTimeOfDay());
                }
            }

            // A new lambda is set on each bind, so a recycled holder's menu acts on the event it
            // currently shows.
            menuButton.setOnClickListener((view) -> onMenuClicked(event, day, view));

            // Applied on every bind, including placeholders, so a recycled row never keeps the
            // previous event's switch look.
            applyState(event.getState());
        }

        private void onMenuClicked(Event event, String day, View view) {
            showEventMenu(view, event, day);
        }

        private void showEventMenu(View view, Event event, String day) {
            // Wrapping the row's context applies the ListContextMenu style to the popup.
            Context wrapper = new ContextThemeWrapper(view.getContext(), R.style.ListContextMenu);
            PopupMenu popup = new PopupMenu(wrapper, view);
            popup.inflate(R.menu.schedule_event_actions);
            popup.setOnMenuItemClickListener((item) -> onMenuItemSelected(event, day, item));
            popup.show();
        }

        private boolean onMenuItemSelected(Event event, String day, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_edit:
                    // Edit passes the event, a JSON array of every day holding an equal event, and
                    // the tapped day; delete uses the two-argument overload with just the event
                    // and day.
                    listener.onEventChanged(event, findMatchingDaysJson(event), day);
                    break;

                case R.id.menu_delete:
                    listener.onEventChanged(event, day);
                    break;
            }
            // Returning false reports the click as not consumed by this listener.
            return false;
        }

        // JSON list of all days that hold an event with the same state and time
        private String findMatchingDaysJson(Event event) {
            // Times are compared after formatTime, so "21:00:00" matches "21:00"; a day holding
            // two matching events is added twice, and days come in the multimap's key-set order.
            List<String> results = new ArrayList<>();

            for (String key : eventsByDay.keySet()) {
                for (Event e : eventsByDay.get(key)) {
                    if (e.getState() == event.getState()
                            && formatTime(e.getTimeOfDay()).equals(formatTime(event.getTimeOfDay()))) {
                        results.add(key);
                    }
                }
            }

            // Gson writes the list as a JSON array, e.g. an on-event at 21:00 on saturday and
            // sunday gives ["saturday","sunday"] in key-set order.
            return new Gson().toJson(results);
        }

        /**
         * Only state 1 counts as on; 0 and any other value get the off styling, so the frame
         * activation, the selected label and the icon are each set in both branches.
         */
        private void applyState(int state) {
            if (state == 1) {
                buttonFrame.setActivated(true);
                onLabel.setSelected(true);
                offLabel.setSelected(false);
                powerIcon.setImageResource(R.drawable.icon_smartplug_switch_on);
            } else {
                buttonFrame.setActivated(false);
                onLabel.setSelected(false);
                offLabel.setSelected(true);
                powerIcon.setImageResource(R.drawable.icon_smartplug_switch_off);
            }
        }
    }

    public class SmartPlugHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView dayLabel;

        SmartPlugHeaderViewHolder(View itemView) {
            super(itemView);

            dayLabel = itemView.findViewById(R.id.schedule_header_text);
        }

        /**
         * day is a section index; it is turned into a key through days and then into a localized
         * day name, and each key in days matches one of these branches.
         */
        void bindDay(int day) {
            if (days.get(day).equalsIgnoreCase("monday")) {
                dayLabel.setText(context.getString(R.string.schedule_day_monday));
            } else if (days.get(day).equalsIgnoreCase("tuesday")) {
                dayLabel.setText(context.getString(R.string.schedule_day_tuesday));
            } else if (days.get(day).equalsIgnoreCase("wednesday")) {
                dayLabel.setText(context.getString(R.string.schedule_day_wednesday));
            } else if (days.get(day).equalsIgnoreCase("thursday")) {
                dayLabel.setText(context.getString(R.string.schedule_day_thursday));
            } else if (days.get(day).equalsIgnoreCase("friday")) {
                dayLabel.setText(context.getString(R.string.schedule_day_friday));
            } else if (days.get(day).equalsIgnoreCase("saturday")) {
                dayLabel.setText(context.getString(R.string.schedule_day_saturday));
            } else if (days.get(day).equalsIgnoreCase("sunday")) {
                dayLabel.setText(context.getString(R.string.schedule_day_sunday));
            }
        }
    }

    /**
     * A string of exactly 8 characters is read as HH:mm:ss and anything else as HH:mm; on success
     * the result is HH:mm, e.g. "06:15:00" gives "06:15". Any exception, including a null time,
     * yields "".
     */
    public static String formatTime(String time) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

        try {
            Date date2;
            if (time.length() == 8)
                date2 = sdf1.parse(time);
            else
                date2 = sdf2.parse(time);

            return sdf2.format(date2);
        } catch (Exception ex) {
            return "";
        }
    }
}
