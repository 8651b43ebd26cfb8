/*
 * Stand-in for SingleDateAndTimePicker of the florent37 single-date-and-time-picker library
 * (com.github.florent37.singledateandtimepicker), which no registry here serves: the members the app
 * calls. It shows an hour wheel and a minute wheel (plus an AM/PM wheel in 12-hour mode) for the
 * time of the date it holds; the day itself is kept from the default date. Every change made on the
 * wheels is reported to the listeners with the displayed text and the new date.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final Calendar calendar = Calendar.getInstance();
    private final List<OnDateChangedListener> listeners = new ArrayList<>();

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker amPmPicker;

    private boolean isAmPm;
    private int stepMinutes = 1;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        hourPicker = new NumberPicker(context);
        minutePicker = new NumberPicker(context);
        amPmPicker = new NumberPicker(context);
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(1);
        amPmPicker.setDisplayedValues(new String[]{"AM", "PM"});

        addView(hourPicker);
        addView(minutePicker);
        addView(amPmPicker);

        hourPicker.setOnValueChangedListener((picker, oldValue, newValue) -> onWheelChanged());
        minutePicker.setOnValueChangedListener((picker, oldValue, newValue) -> onWheelChanged());
        amPmPicker.setOnValueChangedListener((picker, oldValue, newValue) -> onWheelChanged());

        setupWheels();
    }

    public void setIsAmPm(boolean isAmPm) {
        this.isAmPm = isAmPm;
        setupWheels();
    }

    public void setStepMinutes(int stepMinutes) {
        this.stepMinutes = stepMinutes > 0 ? stepMinutes : 1;
        setupWheels();
    }

    /**
     * Selects the date on the wheels without telling the listeners.
     */
    public void setDefaultDate(Date date) {
        if (date != null) {
            calendar.setTime(date);
            showDate();
        }
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void setupWheels() {
        hourPicker.setDisplayedValues(null);
        if (isAmPm) {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
        } else {
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
        }
        hourPicker.setFormatter(value -> String.format(Locale.ENGLISH, "%02d", value));

        int count = (60 + stepMinutes - 1) / stepMinutes;
        String[] minutes = new String[count];
        for (int i = 0; i < count; i++) {
            minutes[i] = String.format(Locale.ENGLISH, "%02d", i * stepMinutes);
        }
        minutePicker.setDisplayedValues(null);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(count - 1);
        minutePicker.setDisplayedValues(minutes);

        amPmPicker.setVisibility(isAmPm ? VISIBLE : GONE);
        showDate();
    }

    private void showDate() {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (isAmPm) {
            int h12 = hour % 12;
            hourPicker.setValue(h12 == 0 ? 12 : h12);
            amPmPicker.setValue(hour < 12 ? 0 : 1);
        } else {
            hourPicker.setValue(hour);
        }
        minutePicker.setValue(Math.min(calendar.get(Calendar.MINUTE) / stepMinutes, minutePicker.getMaxValue()));
    }

    private void onWheelChanged() {
        int hour = hourPicker.getValue();
        if (isAmPm) {
            hour = hour % 12 + (amPmPicker.getValue() == 1 ? 12 : 0);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutePicker.getValue() * stepMinutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String displayed = String.format(Locale.ENGLISH, "%02d:%02d", hourPicker.getValue(), minutePicker.getValue() * stepMinutes);
        if (isAmPm) {
            displayed += amPmPicker.getValue() == 1 ? " PM" : " AM";
        }
        Date date = calendar.getTime();
        for (OnDateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onDateChanged(displayed, date);
        }
    }
}
