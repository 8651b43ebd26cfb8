/*
 * Shows a dialog for picking a time of day and an on or off state for one scheduled event, and
 * hands the result to an EventSaveListener. The constructor picks the mode: add mode opens at
 * 01:00 with ON selected, and edit mode fills the picker, label and switch from the given event.
 * Picker changes are written to the time label as "HH:mm". On confirm, that label text plus ":00"
 * and the current state value become a new Event, which is passed to the listener along with the
 * edit flag. The dialog then closes, so the saved time is whatever the label shows at that moment.
 */
package com.lordemex.scheduler.smartplug.edit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.api.Event;
import com.lordemex.api.SmartPlugState;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.phonegap.lordemex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

public class AddEventDialog extends Dialog implements android.view.View.OnClickListener {

    private Button yesButton;
    private Button noButton;

    private EventSaveListener listener;
    /**
     * Chooses whether initViews fills the views from editedEvent, and is passed back with the
     * saved event so the receiver can replace an entry instead of appending one.
     */
    private boolean isEdit = false;
    /**
     * Read only when isEdit is true; its time and state fill the dialog.
     */
    private Event editedEvent;

    /**
     * Shows the chosen time, and its text is exactly what onClick stores in the new event.
     */
    private TextView scheduleTimeText;

    private LinearLayout switchButton;
    private TextView onLabel;
    private TextView offLabel;
    private ImageView powerIcon;
    private ViewGroup buttonFrame;


    private SingleDateAndTimePicker timePicker;

    /**
     * 1 = on, 0 = off; sent as the event state on save; taken from the edited event and changed by selectState.
     */
    private int state = 1;

    public AddEventDialog(Context context, EventSaveListener listener) {
        super(context);
        this.listener = listener;
    }

    public AddEventDialog(Context context, EventSaveListener listener,boolean isEdit,Event editedEvent) {
        super(context);
        this.listener = listener;
        this.isEdit = isEdit;
        this.editedEvent = editedEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_event_dialog_layout);
        // Makes the window background transparent so only the layout's own background is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        initViews();
        setupListeners();
    }

    private void initViews() {
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        scheduleTimeText = (TextView) findViewById(R.id.schedule_time);

        switchButton = (LinearLayout) findViewById(R.id.smartplug_switch_button);
        onLabel = (TextView) findViewById(R.id.smartplug_on_label);
        offLabel = (TextView) findViewById(R.id.smartplug_off_label);
        powerIcon = (ImageView) findViewById(R.id.smartplug_power_icon);
        buttonFrame = (ViewGroup) findViewById(R.id.smart_plug_button_frame);
        timePicker = (SingleDateAndTimePicker) findViewById(R.id.presence_sunset_time_picker);
        timePicker.setIsAmPm(false);
        timePicker.setStepMinutes(1);

        if(isEdit){
            SimpleDateFormat localFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat shortFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            Date date = null;
            String time = editedEvent.getTimeOfDay();
            try {
                // Accepts both stored forms: "07:05:00" (8 characters) is parsed with seconds, and
                // "07:05" with the short format.
                if(time.length()==8){
                    date = localFormat.parse(time);
                }
                else {
                    date = shortFormat.parse(time);
                }
                // Copies only hour and minute onto the current date, so the picker opens today at
                // the event's time; the parsed date alone would fall on the format's default day.
                Date defaultDate = new Date();
                defaultDate.setHours(date.getHours());
                defaultDate.setMinutes(date.getMinutes());
                timePicker.setDefaultDate(defaultDate);
                String shortTime = shortFormat.format(date);
                scheduleTimeText.setText(shortTime);
            } catch (Exception e) {
                 scheduleTimeText.setText(time);
            }
            // Keeps the event's raw state value; any value other than 1 is drawn as OFF but is
            // sent back unchanged unless the user taps a label.
            state = editedEvent.getState();
            if(editedEvent.getState()==1){
                updateStateViews(SmartPlugState.ON);
            }
            else {
                updateStateViews(SmartPlugState.OFF);
            }
        }
        else{
            // Add mode opens the picker at 01:00 today, and the switch shows ON to match the
            // initial state of 1.
            Date date = new Date();
            date.setHours(1);
            date.setMinutes(0);
            timePicker.setDefaultDate(date);
            updateStateViews(SmartPlugState.ON);
        }

    }

    private void setupListeners() {
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this::onCancelClicked);
        // Every picker change rewrites the label, which is the path from the picker to the saved
        // event.
        timePicker.addOnDateChangedListener((displayed, selected) -> showPickedTime(displayed, selected));
        offLabel.setOnClickListener(this::onOffClicked);
        onLabel.setOnClickListener(this::onOnClicked);
    }

    private void onCancelClicked(View v) {
        this.dismiss();
    }

    private void showPickedTime(String displayed, Date selected) {
        // Converts the picked instant to wall-clock time in the device zone; for example 7:05
        // local becomes "07:05", and seconds are dropped.
        LocalTime time = Instant.ofEpochMilli(selected.getTime()).atZone(ZoneId.systemDefault()).toLocalTime();
        int h = time.getHour();
        int m = time.getMinute();
        time.getSecond();
        String timeString = String.format(Locale.ENGLISH, "%02d:%02d", h, m);
        scheduleTimeText.setText(timeString);
    }

    private void onOffClicked(View v) {
        selectState(false);
    }

    private void onOnClicked(View v) {
        selectState(true);
    }


    /**
     * Keeps the int sent on save and the switch views in step.
     */
    private void selectState(boolean turnOn) {
        SmartPlugState newState;
        if (turnOn) {
            newState = SmartPlugState.ON;
            state = 1;
        } else {
            newState = SmartPlugState.OFF;
            state = 0;
        }
        updateStateViews(newState);
    }


    private void updateStateViews(SmartPlugState state) {
        if (state.isEnabled()) {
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

    @Override
    public void onClick(View v) {
        // Without a listener a tap on yes does nothing and the dialog stays open.
        if (listener != null) {
            Event newEvent = new Event();
            // Turns the label's "HH:mm" into "HH:mm:ss"; for example "07:05" becomes "07:05:00".
            newEvent.setTimeOfDay(scheduleTimeText.getText().toString()+":00");
            newEvent.setState(state);
            // Passes the constructor's edit flag through so the receiver can tell an edited event
            // from a new one.
            listener.onEventSaved(newEvent,isEdit);
            this.dismiss();
        }
    }



    /**
     * Keeps one Context so callers can create add or edit dialogs without passing it each time.
     */
    public static class EventDialogFactory {
        private Context context;

        public EventDialogFactory(Context context) {
            this.context = context;
        }

        public AddEventDialog createAddDialog(EventSaveListener listener) {
            return new AddEventDialog(context, listener);
        }

        public AddEventDialog createEditDialog(EventSaveListener listener,boolean isEdit,Event event) {
            return new AddEventDialog(context, listener,isEdit,event);
        }
    }


}
