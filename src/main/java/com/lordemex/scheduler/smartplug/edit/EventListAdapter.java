/*
 * Feeds a RecyclerView with one row per event, showing its time and an on/off switch, followed by
 * one "add" row when not in edit mode. In edit mode the trailing row is dropped and each row's
 * delete icon becomes an edit icon. Each row reports taps to an EventListListener with the
 * position and event it was bound with. The adapter never changes the list itself; the listener
 * changes it and builds a new adapter.
 */
package com.lordemex.scheduler.smartplug.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.Event;
import com.phonegap.lordemex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ItemViewHolder>  {

    private List<Event> events;

    private Context context;

    private EventListListener listener;

    private boolean editMode;

    /**
     * Number of trailing "add" rows: 1 normally, 0 in edit mode.
     */
    private int extraItemCount = 1;


    EventListAdapter(List<Event> events, EventListListener listener, Context context,boolean editMode) {
        this.events = events;
        this.listener = listener;
        this.context = context;
        this.editMode = editMode;
        if(editMode){
            extraItemCount = 0;
        }
    }

    /**
     * View type 0 gets an event row, and any other type gets the add row.
     */
    public ItemViewHolder createHolder(ViewGroup parent, int type) {
        if (type == 0) {
            return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_event_list_item, parent, false));
        } else {
            return new AddViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_light, parent, false));
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    public void bindHolder(ItemViewHolder holder, int position) {
        // The casts hold because createHolder built each holder for the same view type.
        switch (holder.getItemViewType()) {
            case 0:
                ((EventViewHolder) holder).bind(events.get(position),position);
                break;
            case 1:
                ((AddViewHolder) holder).bindAddButton();
                break;
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        if (events != null) {
            // For example, two events outside edit mode give three items, the last being the add
            // row.
            return events.size() + extraItemCount;
        } else {
            return extraItemCount;
        }
    }

    // 0: event row, 1: trailing "add" row
    @Override
    public int getItemViewType(int position) {
        // With three events, positions 0–2 are events and position 3 is the add row.
        if (position < events.size()) {
            return 0;
        } else {
            return 1;
        }
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View view) {
            super(view);
        }
    }

    class EventViewHolder extends ItemViewHolder {

        private TextView timeText;
        private LinearLayout switchButton;
        private TextView onLabel;
        private TextView offLabel;
        private ImageView powerIcon;
        private ImageView deleteIcon;
        private ViewGroup buttonFrame;


        EventViewHolder(View v) {
            super(v);
            timeText = (TextView) v.findViewById(R.id.schedule_time);
            switchButton = (LinearLayout) v.findViewById(R.id.smartplug_switch_button);
            onLabel = (TextView) v.findViewById(R.id.smartplug_on_label);
            offLabel = (TextView) v.findViewById(R.id.smartplug_off_label);
            powerIcon = (ImageView) v.findViewById(R.id.smartplug_power_icon);
            buttonFrame = (ViewGroup) v.findViewById(R.id.smart_plug_button_frame);
            deleteIcon = (ImageView) v.findViewById(R.id.delete_event);
        }

        void bind(Event event, int position) {

            // A row whose time text equals the "no events" string is a placeholder, so its switch
            // is hidden.
            if(event.getTimeOfDay().equals(context.getString(R.string.no_events))){
                switchButton.setVisibility(android.view.View.GONE);
            }
            else {
                switchButton.setVisibility(android.view.View.VISIBLE);
            }

            // Shortens "07:05:00" to "07:05"; a string in any other form, such as "07:05", fails
            // to parse and is shown as it is.
            SimpleDateFormat localFormat = new SimpleDateFormat("HH:mm:ss");
            Date date = null;
            try {
                date = localFormat.parse(event.getTimeOfDay());
                SimpleDateFormat shortFormat = new SimpleDateFormat("HH:mm");
                String time = shortFormat.format(date);
                timeText.setText(time);
            } catch (Exception e) {
                timeText.setText(event.getTimeOfDay());
            }
            updateSwitchView(event.getState());
            // Edit mode reuses the delete icon's view as an edit button, and the click below
            // follows the same flag.
            if(editMode){
                deleteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_edit));
            }

            // The position is captured at bind time; this stays correct because the listener
            // rebuilds the adapter after each change.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editMode) {
                        listener.onEventEdited(position, event);
                    }
                    else {
                        listener.onEventDeleted(position, event);
                    }
                }
            });

            offLabel.setOnClickListener(view -> onOffClick(event, position, view));
            onLabel.setOnClickListener(view -> onOnClick(event, position, view));
        }

        private void onOffClick(Event event, int position, View view) {
            sendState(false, event, position);
        }

        private void onOnClick(Event event, int position, View view) {
            sendState(true, event, position);
        }

        /**
         * Redraws the switch right away, then tells the listener the new state (1 on, 0 off) for
         * the bound position.
         */
        private void sendState(boolean turnOn, Event event, int position) {
            if (turnOn) {
                updateSwitchView(1);
                listener.onStateChanged(1, position, event);
            } else {
                updateSwitchView(0);
                listener.onStateChanged(0, position, event);
            }
        }

        private void updateSwitchView(int state) {
            // Only 1 draws ON; every other value draws OFF.
            if (state==1) {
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

    /**
     * Trailing row that asks the listener to start adding an event.
     */
    public class AddViewHolder extends ItemViewHolder {

        private TextView addText;

        AddViewHolder(View v) {
            super(v);
            addText = (TextView) v.findViewById(R.id.add_new_person);
        }

        void bindAddButton() {
            addText.setText(R.string.add_new_event);
            // The whole row is clickable, not just its text.
            itemView.setOnClickListener(this::onAddClick);
        }

        private void onAddClick(View v) {
            listener.onAddEventClicked();
        }
    }

}
