/*
 * Dialog for choosing a time of day and an alarm action (armed, partially or disarmed) for one
 * schedule event. The picker writes the chosen time into timeText and the spinner sets action; the
 * confirm button builds a new GatewayEvent from those two and passes it to the EventSaveListener
 * together with isEditing. When editing, the given event presets the picker, the text and the
 * spinner; otherwise the picker starts at 01:00. The nested factory supplies the context, so
 * callers pass only the listener and, for edits, the event.
 */
package com.lordemex.scheduler.gateway.edit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordemex.api.GatewayEvent;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.phonegap.lordemex.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

public class ScheduleEventDialog extends Dialog implements View.OnClickListener {

    private Button yesButton;
    private Button noButton;
    private TextView timeText;
    private SingleDateAndTimePicker timePicker;
    LayoutInflater inflater;
    Spinner actionSpinner;
    /**
     * Matches spinner position 0, so confirming without touching the spinner saves "armed".
     */
    private String action = "armed";
    /**
     * Set only by the edit constructor; initViews reads event whenever this is true, so event must
     * then be non-null.
     */
    private boolean isEditing = false;
    private GatewayEvent event;

    public ScheduleEventDialog(Context context, EventSaveListener listener) {
        super(context);
        this.listener = listener;
    }

    public ScheduleEventDialog(Context context, EventSaveListener listener, boolean isEditing, GatewayEvent event) {
        super(context);
        this.listener = listener;
        this.isEditing = isEditing;
        this.event = event;

    }

    /**
     * A null listener makes the confirm button do nothing and leaves the dialog open.
     */
    private EventSaveListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gateway_add_event_dialog_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews();
        bindListeners();
    }

    private void initViews() {
        yesButton = (Button) findViewById(R.id.btn_yes);
        noButton = (Button) findViewById(R.id.btn_no);
        timeText = (TextView) findViewById(R.id.schedule_time);
        actionSpinner = (Spinner) findViewById(R.id.action_select_spinner);
        actionSpinner.setAdapter(new SpinnerActionAdapter());
        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the order in SpinnerActionAdapter: 0 armed, 1 partially, 2
                // disarmed.
                switch (i) {
                    case 0:
                        action = "armed";
                        break;
                    case 1:
                        action = "partially";
                        break;
                    case 2:
                        action = "disarmed";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Used by SpinnerActionAdapter.getView, which runs when the spinner is laid out, after
        // this assignment.
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        timePicker = (SingleDateAndTimePicker) findViewById(R.id.presence_sunset_time_picker);
        timePicker.setIsAmPm(false);
        timePicker.setStepMinutes(1);

        if (isEditing) {
            SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

            String time = event.getTimeOfDay();

            try {
                Date date = null;
                // Eight characters means "HH:mm:ss", such as "07:30:00"; anything else is parsed
                // as "HH:mm".
                if (time.length() == 8) {
                    date = parseFormat.parse(time);
                } else {
                    date = format.parse(time);
                }

                // Only hour and minute are copied onto today's date, since the picker shows a time
                // of day.
                Date defaultDate = new Date();
                defaultDate.setHours(date.getHours());
                defaultDate.setMinutes(date.getMinutes());
                timePicker.setDefaultDate(defaultDate);
                String timeString = format.format(date);


                timeText.setText(timeString);

                if (event.getAction().equalsIgnoreCase("armed")) {
                    actionSpinner.setSelection(0);
                } else if (event.getAction().equalsIgnoreCase("partially")) {
                    actionSpinner.setSelection(1);
                } else if (event.getAction().equalsIgnoreCase("disarmed")) {
                    actionSpinner.setSelection(2);
                }
            } catch (Exception ex) {
                timeText.setText(time);
            }

        } else {
            // New events start at 01:00 today on the picker.
            Date date = new Date();
            date.setHours(1);
            date.setMinutes(0);
            timePicker.setDefaultDate(date);
        }
    }

    private void bindListeners() {
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this::onCancelClicked);
        timePicker.addOnDateChangedListener((displayed, date) -> onTimeChanged(displayed, date));
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onTimeChanged(String s, Date date) {
        // The picked instant is converted in the device time zone, so 07:05 local becomes "07:05".
        LocalTime time = Instant
                .ofEpochMilli(date.getTime())
                .atZone(ZoneId.systemDefault())
                .toLocalTime();
        int hours = time.getHour();
        int minutes = time.getMinute();
        time.getSecond();

        // Zero-padded 24-hour text, to which onClick appends ":00".
        String formatted = String.format(Locale.ENGLISH, "%02d:%02d", hours, minutes);
        timeText.setText(formatted);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            GatewayEvent event = new GatewayEvent();
            // Whatever timeText holds is saved rather than the picker value, so "07:05" becomes
            // "07:05:00".
            event.setTimeOfDay(timeText.getText().toString() + ":00");
            event.setAction(action);
            listener.onEventSaved(event, isEditing);
            dismiss();
        }
    }

    /**
     * Holds the context so both constructors can be reached with only a listener and, for edits,
     * the event.
     */
    public static class ScheduleEventDialogFactory {

        private Context context;

        public ScheduleEventDialogFactory(Context context) {
            this.context = context;
        }

        public ScheduleEventDialog create(EventSaveListener listener) {
            return new ScheduleEventDialog(context, listener);
        }

        public ScheduleEventDialog createForEdit(EventSaveListener listener, boolean isEdit, GatewayEvent event) {
            return new ScheduleEventDialog(context, listener, isEdit, event);
        }
    }

    /**
     * A fixed three rows, ordered to match the selection listener and the edit presets.
     */
    class SpinnerActionAdapter extends BaseAdapter {

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            // Reuses convertView when one is given; a new view is inflated without a parent.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_layout, null);
            }

            ImageView image = (ImageView) convertView
                    .findViewById(R.id.action_icon);
            TextView name = (TextView) convertView
                    .findViewById(R.id.action_text);

            switch (i) {
                case 0:
                    image.setImageResource(R.drawable.toon_alarm_on);
                    name.setText(R.string.gateway_schedule_dialog_arming);
                    break;
                case 1:
                    image.setImageResource(R.drawable.toon_alarm_partially_on);
                    name.setText(R.string.gateway_schedule_dialog_partially);
                    break;
                case 2:
                    image.setImageResource(R.drawable.toon_alarm_off);
                    name.setText(R.string.gateway_schedule_dialog_disarming);
                    break;
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data, and only the position matters to the selection listener.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
