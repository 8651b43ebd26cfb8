/*
 * Renders a gateway's week schedule as a sticky-header list with one section per weekday, Monday
 * first, and one row per scheduled event. rebuild turns the schedule into a multimap from
 * lowercase day key to events and adds a placeholder row for each day without events; the days
 * list maps section indexes back to those keys. Item rows format the time, pick a label and icon
 * from the action, and open a popup whose edit and delete choices go to the listener. formatTime
 * normalises times to hours and minutes for display and is also used to match equal events across
 * days.
 */
package com.lordemex.ui2;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lordemex.api.GatewayEvent;
import com.lordemex.api.GatewayWeekSchedule;
import com.lordemex.scheduler.gateway.GatewayEventListener;
import com.google.common.collect.ArrayListMultimap;
import com.google.gson.Gson;
import com.phonegap.lordemex.R;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GatewayScheduleAdapter extends SectioningAdapter {
    /**
     * Fixed Monday-to-Sunday keys; section i shows days.get(i), so this order is the display
     * order.
     */
    private List<String> days;
    /**
     * Keyed by the same lowercase strings as days; after a rebuild with a non-null week schedule
     * each of the seven keys holds at least one event, real or placeholder.
     */
    private ArrayListMultimap<String, GatewayEvent> eventsByDay;
    private Context context;
    private GatewayWeekSchedule schedule;
    private Fragment fragment;
    /**
     * Receives the edit and delete choices made in the row menus.
     */
    GatewayEventListener listener;

    public GatewayScheduleAdapter(Context context, GatewayWeekSchedule schedule, Fragment fragment, GatewayEventListener listener) {
        this.context = context;
        this.schedule = schedule;
        // context is assigned before rebuild runs because placeholder rows read their text through
        // it; fragment and listener are only needed later, at bind and click time.
        rebuild(schedule);
        this.fragment = fragment;
        this.listener = listener;
    }

    private void rebuild(GatewayWeekSchedule schedule) {
        // The multimap is created on the first rebuild and cleared on later ones, so the same
        // instance serves every update.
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

    private void populateEvents(GatewayWeekSchedule schedule) {
        // With no week schedule nothing is added, the key set stays empty and the list shows zero
        // sections instead of seven placeholder days.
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

    private void addDayEvents(String key, List<GatewayEvent> events) {
        // A null list and an empty list both take the placeholder branch, so each day handled here
        // gets at least one row.
        if (events != null && events.size() > 0) {
            for (GatewayEvent event : events) {
                eventsByDay.put(key, event);
            }
        } else {
            // Placeholder entry so that an empty day still shows a row
            GatewayEvent event = new GatewayEvent();
            // The no_events text doubles as a marker: bindEvent compares timeOfDay against it to
            // hide the action label, icon and menu button.
            event.setTimeOfDay(context.getString(R.string.no_events));
            // An empty action matches none of the armed, disarmed or partially branches in
            // bindEvent, so no action label or icon is set for the placeholder.
            event.setAction("");
            eventsByDay.put(key, event);
        }
    }

    public void updateSchedule(GatewayWeekSchedule schedule) {
        rebuild(schedule);
        // The multimap was refilled in place, so the sticky-header adapter is told to re-query
        // every section and item count.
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
        // Counts keys actually present rather than days.size(): 7 after a populated rebuild, 0
        // when the week schedule was null.
        return eventsByDay.keySet().size();
    }

    @Override
    public int getNumberOfItemsInSection(int i) {
        // Maps the section index to its day key; for example section 2 reads the events stored
        // under wednesday.
        return eventsByDay.get(days.get(i)).size();
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.gateway_list_item_schedule, viewGroup, false);

        return new GatewayEventViewHolder(view);
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.schedule_header_item, viewGroup, false);

        return new GatewayHeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder holder, int section, int itemIndex, int itemType) {
        // Uses the same section-to-key mapping as getNumberOfItemsInSection, so itemIndex stays
        // within that day's list.
        GatewayEvent event = eventsByDay.get(days.get(section)).get(itemIndex);
        ((GatewayEventViewHolder) holder).bindEvent(event, days.get(section));
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder holder, int section, int headerType) {
        ((GatewayHeaderViewHolder) holder).bindDay(section);
    }

    /**
     * Binds one event row; as an inner class it reads context, listener and eventsByDay from the
     * enclosing adapter.
     */
    public class GatewayEventViewHolder extends SectioningAdapter.ItemViewHolder {
        private TextView timeLabel;
        private TextView actionLabel;
        private ImageView actionIcon;
        private ImageView menuButton;


        GatewayEventViewHolder(View itemView) {
            super(itemView);

            timeLabel = itemView.findViewById(R.id.schedule_time);
            actionLabel = itemView.findViewById(R.id.schedule_action);
            actionIcon = itemView.findViewById(R.id.action_icon);
            menuButton = itemView.findViewById(R.id.event_menu);

        }

        /**
         * day is the key of the section this row sits in; it is captured for the menu so edit and
         * delete know which day was tapped.
         */
        void bindEvent(GatewayEvent event, String day) {
            actionLabel.setVisibility(event.getTimeOfDay().equals(context.getString(R.string.no_events)) ? View.GONE : View.VISIBLE);
            menuButton.setVisibility(event.getTimeOfDay().equals(context.getString(R.string.no_events)) ? View.GONE : View.VISIBLE);
            actionIcon.setVisibility(event.getTimeOfDay().equals(context.getString(R.string.no_events)) ? View.GONE : View.VISIBLE);

            if (event.getTimeOfDay().equals(context.getString(R.string.no_events))) {
                timeLabel.setText(context.getString(R.string.no_events));
            } else {
                // formatTime turns "07:30:00" or "07:30" into "07:30" and returns an empty string
                // instead of throwing when the text cannot be parsed.
                try {
                    timeLabel.setText(formatTime(event.getTimeOfDay()));
                } catch (Exception ex) {
                    timeLabel.setText(event.getTimeOfDay());
                }
            }

            // Matching ignores case, so "ARMED" and "armed" give the same label and icon.
            if (event.getAction().equalsIgnoreCase("armed")) {
                actionLabel.setText(context.getString(R.string.gateway_schedule_event_action_armed));
                actionIcon.setImageResource(R.drawable.toon_alarm_on);
            } else if (event.getAction().equalsIgnoreCase("disarmed")) {
                actionLabel.setText(context.getString(R.string.gateway_schedule_event_action_disarmed));
                actionIcon.setImageResource(R.drawable.toon_alarm_off);
            } else if (event.getAction().equalsIgnoreCase("partially")) {
                actionLabel.setText(context.getString(R.string.gateway_schedule_event_action_partially));
                actionIcon.setImageResource(R.drawable.toon_alarm_partially_on);
            }

            // A new lambda is set on each bind, so a recycled holder's menu acts on the event it
            // currently shows.
            menuButton.setOnClickListener((view) -> onMenuClicked(event, day, view));
        }

        private void onMenuClicked(GatewayEvent event, String day, View view) {
            showEventMenu(view, event, day);
        }

        private void showEventMenu(View view, GatewayEvent event, String day) {
            // Wrapping the row's context applies the ListContextMenu style to the popup.
            Context wrapper = new ContextThemeWrapper(view.getContext(), R.style.ListContextMenu);
            PopupMenu popup = new PopupMenu(wrapper, view);
            popup.inflate(R.menu.schedule_event_actions);
            popup.setOnMenuItemClickListener((item) -> onMenuItemSelected(event, day, item));
            popup.show();
        }

        private boolean onMenuItemSelected(GatewayEvent event, String day, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_edit:
                    // Edit passes the event, a JSON array of every day holding an equal event, and
                    // the tapped day; delete uses the two-argument overload with just the event
                    // and day.
                    listener.onGatewayEvent(event, findMatchingDaysJson(event), day);
                    break;

                case R.id.menu_delete:
                    listener.onGatewayEvent(event, day);
                    break;
            }
            // Returning false reports the click as not consumed by this listener.
            return false;
        }

        // JSON list of all days that hold an event with the same action and time
        private String findMatchingDaysJson(GatewayEvent event) {
            // Times are compared after formatTime, so "07:30:00" on one day matches "07:30" on
            // another; a day holding two matching events is added twice, and days come in the
            // multimap's key-set order.
            List<String> results = new ArrayList<>();

            for (String key : eventsByDay.keySet()) {
                for (GatewayEvent e : eventsByDay.get(key)) {
                    if (e.getAction().equalsIgnoreCase(event.getAction())
                            && formatTime(e.getTimeOfDay()).equals(formatTime(event.getTimeOfDay()))) {
                        results.add(key);
                    }
                }
            }

            // Gson writes the list as a JSON array of day strings, for example armed at 07:30 on
            // monday and friday gives ["monday","friday"] in key-set order.
            return new Gson().toJson(results);
        }
    }

    public class GatewayHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView dayLabel;

        GatewayHeaderViewHolder(View itemView) {
            super(itemView);

            dayLabel = itemView.findViewById(R.id.schedule_header_text);
        }

        /**
         * day is a section index; it is turned into a key through days and then into a localized
         * day name, and since every key in days is one of the seven checked here each header gets
         * a label.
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
     * the result is HH:mm, e.g. "18:05:00" gives "18:05" and "7:30" gives "07:30". Any exception,
     * including a null time, yields "".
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
