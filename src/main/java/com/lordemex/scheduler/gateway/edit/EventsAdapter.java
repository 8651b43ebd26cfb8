/*
 * Shows scheduled alarm events as rows, each with a time, an action label and an icon, optionally
 * followed by one row that asks to add an event. Clicks are not acted on here: the per-row button
 * and the add row forward to an EventActionListener, which owns the list and, in the activity
 * shown, rebuilds the adapter after each change. Edit mode drops the add row and turns the row
 * button from delete into edit.
 */
package com.lordemex.scheduler.gateway.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.GatewayEvent;
import com.phonegap.lordemex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.BaseViewHolder> {

    /**
     * Shared with the caller, not copied, so positions handed to the listener index into this same
     * list.
     */
    private List<GatewayEvent> events;
    private EventActionListener listener;
    private boolean editMode = false;
    /**
     * Rows after the events: 1 adds the trailing add row, 0 in edit mode.
     */
    private int extraItemCount = 1;
    private Context context;

    EventsAdapter(List<GatewayEvent> events, EventActionListener listener, Context context, boolean isEdit) {
        this.events = events;
        this.listener = listener;
        this.context = context;
        this.editMode = isEdit;
        // In edit mode there is no trailing "add event" row
        if (isEdit == true) {
            extraItemCount = 0;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is an event row and any other type is the add row, matching getItemViewType.
        if (viewType == 0) {
            return new EventViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.gateway_add_event_list_item, parent, false));

        } else {
            return new AddEventViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.list_item_add_light, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ((EventViewHolder) holder).bind(events.get(position), position);
                break;
            case 1:
                ((AddEventViewHolder) holder).bind();
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Event count plus the add row: for example, two events in add mode give 3 rows, and one
        // event in edit mode gives 1.
        return events != null ? events.size() + extraItemCount : extraItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last event map to the add row; with two events, position 2 yields
        // type 1.
        if (position < events.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    class EventViewHolder extends BaseViewHolder {

        private TextView timeText;
        private ImageView deleteButton;
        private TextView actionText;
        private ImageView actionIcon;


        EventViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.schedule_time);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_event);
            actionText = (TextView) itemView.findViewById(R.id.schedule_action);
            actionIcon = (ImageView) itemView.findViewById(R.id.action_icon);
        }

        /**
         * position is captured here and handed back on click, so it matches the list only because
         * the activity rebuilds the adapter after every removal.
         */
        void bind(final GatewayEvent event, final int position) {

            // Stored times like "07:30:00" are shown as "07:30"; if parsing fails, the raw string
            // is shown instead.
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss");
            try {
                Date date = parseFormat.parse(event.getTimeOfDay());
                SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
                String dayText = displayFormat.format(date);
                timeText.setText(dayText);
            } catch (Exception ex) {
                timeText.setText(event.getTimeOfDay());
            }

            // Actions match case-insensitively; a value other than these three leaves the text and
            // icon untouched.
            if (event.getAction().equalsIgnoreCase("armed")) {
                actionText.setText(context.getString(R.string.gateway_schedule_event_action_armed));
                actionIcon.setImageResource(R.drawable.toon_alarm_on);
            } else if (event.getAction().equalsIgnoreCase("disarmed")) {
                actionText.setText(context.getString(R.string.gateway_schedule_event_action_disarmed));
                actionIcon.setImageResource(R.drawable.toon_alarm_off);
            } else if (event.getAction().equalsIgnoreCase("partially")) {
                actionText.setText(context.getString(R.string.gateway_schedule_event_action_partially));
                actionIcon.setImageResource(R.drawable.toon_alarm_partially_on);
            }

            // In edit mode the same button shows an edit icon, and its click opens the editor
            // instead of deleting.
            if (editMode == true) {
                deleteButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_edit));
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode == true) {
                        listener.onEventEdit(position, event);
                    } else {
                        listener.onEventDeleted(position, event);
                    }
                }
            });
        }

    }

    public class AddEventViewHolder extends BaseViewHolder {

        private TextView addText;

        AddEventViewHolder(View itemView) {
            super(itemView);
            addText = (TextView) itemView.findViewById(R.id.add_new_person);
        }

        /**
         * The whole row is clickable, not just the text.
         */
        void bind() {
            addText.setText(R.string.add_new_event);
            itemView.setOnClickListener(this::onAddClicked);
        }

        private void onAddClicked(View view) {
            listener.onAddEventRequested();
        }
    }
}
