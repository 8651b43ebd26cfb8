/*
 * Lets the user create or change a weekly schedule entry made of a set of weekdays and a list of
 * timed on/off events. onCreate reads the launch extras before building views, because initViews
 * depends on the edit flag, the days JSON and the edit action. onPostCreate then wires the day
 * toggles and binds the list. The list adapter and the add/edit dialog report back through
 * EventListListener and EventSaveListener. Each callback changes the events list, rebuilds the
 * adapter and enables Save. Save returns the events and checked days as JSON, plus the original
 * event, days and action when editing. Leaving with unsaved changes asks for confirmation.
 */
package com.lordemex.scheduler.smartplug.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.PinLockActivity;
import com.lordemex.api.Event;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEditActivity extends PinLockActivity implements EventSaveListener, EventListListener {

    /**
     * Taken from the "isEdit" extra. It sets the title, whether days are pre-checked, whether the
     * list shows edit icons instead of an add row, and whether previous values go into the result.
     */
    private boolean isEdit = false;

    /**
     * Raw JSON array of day names from the extras, returned unchanged as "prevDays"; it stays null
     * when adding.
     */
    private String days;
    /**
     * Value of the "addAction" extra; "JUST_THIS" locks the toggles to editDay, and the value is
     * returned as "editAction".
     */
    private String editAction = "";
    /**
     * Compared case-sensitively against lowercase day names in applyDayState.
     */
    private String editDay;

    private CheckedTextView mondayToggle;
    private CheckedTextView tuesdayToggle;
    private CheckedTextView wednesdayToggle;
    private CheckedTextView thursdayToggle;
    private CheckedTextView fridayToggle;
    private CheckedTextView saturdayToggle;
    private CheckedTextView sundayToggle;

    private EventListAdapter adapter;

    private RecyclerView eventsList;

    private MenuItem saveItem;

    /**
     * The list shown and changed by the callbacks; serialized as "result" on save.
     */
    private List<Event> events = new ArrayList<>();
    private List<String> selectedDays = new ArrayList<>();
    /**
     * Snapshot of the event as launched, returned as "prevEvents" so the caller can find what was
     * edited.
     */
    private List<Event> originalEvents = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.logScreenName = false;
        setContentView(R.layout.activity_schedule_event_edit);
        // Must run before initViews, which reads isEdit, days and editAction.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Bundle extras =  getIntent().getExtras();
        this.isEdit = extras.getBoolean("isEdit");
        if (this.isEdit) {
            String event = extras.getString("event");
            editAction = extras.getString("addAction");
            days = extras.getString("days");
            editAction = extras.getString("addAction");
            editDay = extras.getString("day");

            // Parsing twice gives two separate objects, so state changes made through events do
            // not alter the snapshot.
            originalEvents.add(parseEvent(event));
            events.add(parseEvent(event));
        }


    }

    /**
     * Applies each day name from the launch extras to its toggle in turn.
     */
    private void applyDayStates(boolean justThis, List<String> days, String editDay) {
        for (String day : days) {
            applyDayState(day, justThis, editDay);
        }
    }

    /**
     * Checks the toggle for this day. If the action is JUST_THIS and this is the edited day, the
     * other six are disabled, and isDayChecked treats disabled toggles as unchecked. For example,
     * days ["monday","friday"] with editDay "friday" check both, disable all but Friday, and save
     * as ["friday"].
     */
    private void applyDayState(String day, boolean justThis, String editDay) {

        if (day.equalsIgnoreCase("monday")) {
            setDayChecked(mondayToggle, true, R.color.colorWhite);
            if (justThis && editDay.equals("monday")) {
                tuesdayToggle.setEnabled(false);
                wednesdayToggle.setEnabled(false);
                thursdayToggle.setEnabled(false);
                fridayToggle.setEnabled(false);
                saturdayToggle.setEnabled(false);
                sundayToggle.setEnabled(false);
            }
        }

        if (day.equalsIgnoreCase("tuesday")) {
            setDayChecked(tuesdayToggle, true, R.color.colorWhite);
            if (justThis && editDay.equals("tuesday")) {
                mondayToggle.setEnabled(false);
                wednesdayToggle.setEnabled(false);
                thursdayToggle.setEnabled(false);
                fridayToggle.setEnabled(false);
                saturdayToggle.setEnabled(false);
                sundayToggle.setEnabled(false);
            }
        }

        if (day.equalsIgnoreCase("wednesday")) {
            setDayChecked(wednesdayToggle, true, R.color.colorWhite);
            if (justThis && editDay.equals("wednesday")) {
                mondayToggle.setEnabled(false);
                tuesdayToggle.setEnabled(false);
                thursdayToggle.setEnabled(false);
                fridayToggle.setEnabled(false);
                saturdayToggle.setEnabled(false);
                sundayToggle.setEnabled(false);
            }
        }

        if (day.equalsIgnoreCase("thursday")) {
            setDayChecked(thursdayToggle, true, R.color.colorWhite);
            if (justThis && editDay.equals("thursday")) {
                mondayToggle.setEnabled(false);
                tuesdayToggle.setEnabled(false);
                wednesdayToggle.setEnabled(false);
                fridayToggle.setEnabled(false);
                saturdayToggle.setEnabled(false);
                sundayToggle.setEnabled(false);
            }
        }

        if (day.equalsIgnoreCase("friday")) {
            setDayChecked(fridayToggle, true, R.color.colorWhite);
            if (justThis && editDay.equals("friday")) {
                mondayToggle.setEnabled(false);
                tuesdayToggle.setEnabled(false);
                thursdayToggle.setEnabled(false);
                wednesdayToggle.setEnabled(false);
                saturdayToggle.setEnabled(false);
                sundayToggle.setEnabled(false);
            }
        }

        if (day.equalsIgnoreCase("saturday")) {
            setDayChecked(saturdayToggle, true, R.color.colorWhite);
            if (justThis && editDay.equals("saturday")) {
                mondayToggle.setEnabled(false);
                tuesdayToggle.setEnabled(false);
                thursdayToggle.setEnabled(false);
                wednesdayToggle.setEnabled(false);
                fridayToggle.setEnabled(false);
                sundayToggle.setEnabled(false);
            }
        }

        if (day.equalsIgnoreCase("sunday")) {
            setDayChecked(sundayToggle, true, R.color.colorWhite);
            if (justThis && editDay.equals("sunday")) {
                mondayToggle.setEnabled(false);
                tuesdayToggle.setEnabled(false);
                thursdayToggle.setEnabled(false);
                wednesdayToggle.setEnabled(false);
                saturdayToggle.setEnabled(false);
                fridayToggle.setEnabled(false);
            }
        }

    }

    /**
     * Builds an Event from JSON with Gson, using a TypeToken for the target type.
     */
    private Event parseEvent(String event) {
        TypeToken<Event> typ = new TypeToken<Event>() {};
        Gson gson = new Gson();
        return gson.fromJson(event, typ.getType());
    }

    /**
     * Gson parse of a JSON string array, such as ["monday","friday"].
     */
    private List<String> parseDays(String days) {
        TypeToken<List<String>> typ = new TypeToken<List<String>>() {};
        Gson gson = new Gson();
        return gson.fromJson(days, typ.getType());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Toggles get click handlers here, after initViews has found them. In add mode this is the
        // first list binding, so the list shows only the add row.
        bindDayToggles();
        setupEventList(events);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        saveItem = menu.findItem(R.id.menu_item_save);
        // Save starts disabled and is enabled by any change, so its state also marks unsaved edits
        // for onBackPressed.
        saveItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's close button goes through the same unsaved-changes check as the
                // back key.
                onBackPressed();
                break;
            case R.id.menu_item_save:
                // At least one checked and enabled day is required; otherwise an info dialog asks
                // the user to pick one.
                if(hasCheckedDay()){
                    logFirebaseEvent("tapDoneScheduleTimes");
                    finishWithResult(serializeEvents(events), buildDaysJson(), isEdit, serializeEvents(originalEvents), getDays(), editAction);
                }
                else {
                    showInfoDialog(R.string.select_day_dialog_title,R.string.select_day_dialog_body,R.string.ok);
                }
                break;
        }
        return true;
    }

    private boolean hasCheckedDay() {
        return isDayChecked(mondayToggle) || isDayChecked(tuesdayToggle) || isDayChecked(wednesdayToggle) || isDayChecked(thursdayToggle) || isDayChecked(fridayToggle) || isDayChecked(saturdayToggle) || isDayChecked(sundayToggle);
    }

    private boolean isDayChecked(CheckedTextView ctv) {
        // Disabled toggles count as unchecked, so days locked out by JUST_THIS are never saved.
        if(ctv.isChecked() && ctv.isEnabled()){
            return true;
        }
        else {
            return false;
        }
    }


    private String serializeEvents(List<Event> events){
        Gson gson = new Gson();
        return gson.toJson(events);
    }

    /**
     * Returns the days JSON exactly as received at launch.
     */
    private String getDays() {
        return days;
    }

    /**
     * Adds checked days in fixed Monday-to-Sunday order, whatever order they were tapped in, and
     * serializes them as a JSON array.
     */
    private String buildDaysJson() {

        if (isDayChecked(mondayToggle)) {
            selectedDays.add("monday");
        }

        if (isDayChecked(tuesdayToggle)) {
            selectedDays.add("tuesday");
        }

        if (isDayChecked(wednesdayToggle)) {
            selectedDays.add("wednesday");
        }

        if (isDayChecked(thursdayToggle)) {
            selectedDays.add("thursday");
        }

        if (isDayChecked(fridayToggle)) {
            selectedDays.add("friday");
        }

        if (isDayChecked(saturdayToggle)) {
            selectedDays.add("saturday");
        }

        if (isDayChecked(sundayToggle)) {
            selectedDays.add("sunday");
        }

        Gson gson = new Gson();
        return gson.toJson(selectedDays);
    }

    /**
     * Previous events, previous days and edit action are added only when action is true; "result",
     * "days" and "isEdit" are always set.
     */
    private void finishWithResult(String serializedEvents, String daysJson, boolean action, String prevEvents, String prevDays, String editAction) {
        Intent result = new Intent();
        result.putExtra("result", serializedEvents);
        result.putExtra("days", daysJson);

        if(action){
            result.putExtra("prevEvents", prevEvents);
            result.putExtra("prevDays", prevDays);
            result.putExtra("editAction", editAction);
        }

        result.putExtra("isEdit", action);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_dark);
        }

        // Title reflects add or edit mode when an action bar exists.
        if(!isEdit){
            if(getSupportActionBar()!=null) {
                this.getSupportActionBar().setTitle(getString(R.string.add_event));
            }
        }
        else {
            if(getSupportActionBar()!=null) {
                this.getSupportActionBar().setTitle(getString(R.string.edit_event));
            }
        }

        mondayToggle = (CheckedTextView) findViewById(R.id.mtv);
        tuesdayToggle = (CheckedTextView) findViewById(R.id.ttv);
        wednesdayToggle = (CheckedTextView) findViewById(R.id.wtv);
        thursdayToggle = (CheckedTextView) findViewById(R.id.thtv);
        fridayToggle = (CheckedTextView) findViewById(R.id.ftv);
        saturdayToggle = (CheckedTextView) findViewById(R.id.stv);
        sundayToggle = (CheckedTextView) findViewById(R.id.sutv);

        // checked colors R.color.colorWhite
        // unchecked colors R.color.colorGreyLite

        eventsList = (RecyclerView) findViewById(R.id.events_list);

        if (isEdit) {
            // JUST_THIS restricts editing to editDay; any other action leaves every toggle
            // enabled.
            if (editAction.equals("JUST_THIS")) {
                applyDayStates(true, parseDays(days), editDay);
            }
            else {
                applyDayStates(false, parseDays(days), editDay);
            }
            // Binds the list early in edit mode; onPostCreate binds it again with a new adapter.
            setupEventList(events);
        }
    }

    private void setupEventList(List<Event> events) {

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));

        // A new adapter on every call re-binds every row, which keeps the positions captured by
        // row listeners in line with the list.
        adapter = new EventListAdapter(events, this, this, isEdit);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        eventsList.setLayoutManager(layoutManager);
        // The divider is added only once, although this method runs after every change.
        if (eventsList.getItemDecorationCount() == 0) {
            eventsList.addItemDecoration(divider);
        }
        eventsList.setAdapter(adapter);
    }


    private void bindDayToggles() {
        setupDayToggle(mondayToggle);
        setupDayToggle(tuesdayToggle);
        setupDayToggle(wednesdayToggle);
        setupDayToggle(thursdayToggle);
        setupDayToggle(fridayToggle);
        setupDayToggle(saturdayToggle);
        setupDayToggle(sundayToggle);
    }

    /**
     * Toggle day on or off. An off state is indicated by grey text color and a checked text view on, white text color.
     */
    private void setupDayToggle(final CheckedTextView toggle) {
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the toggle and sets its text color: white when checked, grey when not.
                if(toggle.isChecked()){
                    setDayChecked(toggle, false, R.color.colorGreyLite);
                }
                else {
                    setDayChecked(toggle, true, R.color.colorWhite);
                }

                // Any toggle tap counts as an unsaved change.
                setSaveEnabled(true);
            }
        });
    }


    private void setDayChecked(CheckedTextView day, boolean checked, int color){
        day.setChecked(checked);
        day.setTextColor(getResources().getColor(color));
    }

    @Override
    public void onBackPressed() {
        // An enabled Save means unsaved changes, so the user must confirm before leaving.
        if (saveItem.isEnabled()) {
            showConfirmDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message, R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
        } else {
            exitScreen();
        }
    }

    private void exitScreen() {
        // Leaves through the default back handling, then plays the slide-down transition.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }

    private void showConfirmDialog(int title, int message, int btnPositive, int btnNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);

        // Confirming leaves the screen and discards the changes; the negative button only closes
        // the dialog.
        builder.setPositiveButton(btnPositive, (dialog, which) -> confirmExit(dialog, which));

        builder.setNegativeButton(btnNegative, (dialog, which) -> dismissConfirmDialog(dialog, which));

        builder.show();
    }

    private static void dismissConfirmDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void confirmExit(DialogInterface dialog, int which) {
        this.exitScreen();
    }


    private void showInfoDialog(int title, int message,int btnPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(btnPositive, (dialog, which) -> dismissInfoDialog(dialog, which));

        builder.show();
    }

    private static void dismissInfoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showAddEventDialog() {
        new AddEventDialog.EventDialogFactory(this).createAddDialog(this).show();
    }

    private void showEditEventDialog(Event event) {
        // Opens the dialog in edit mode, so its result replaces the list in onEventSaved.
        new AddEventDialog.EventDialogFactory(this).createEditDialog(this,true,event).show();
    }


    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onEventDeleted(int position, Event event) {
        // Removes by the position the row was bound with, then rebuilds the list so later rows get
        // new positions.
        events.remove(position);
        setupEventList(events);
        setSaveEnabled(true);
    }

    @Override
    public void onStateChanged(int state, int position, Event event) {
        // Writes the new state onto the event at that position; the separate snapshot in
        // originalEvents keeps its old state.
        events.get(position).setState(state);
        setupEventList(events);
        setSaveEnabled(true);
    }

    @Override
    public void onAddEventClicked() {
        logFirebaseEvent("tapSetScheduleTime");
        showAddEventDialog();
    }


    @Override
    public void onEventEdited(int position, Event event) {
        showEditEventDialog(event);
    }

    @Override
    public void onEventSaved(Event event, boolean isEdit) {
        // Editing clears the list first, so the saved event replaces the one being edited; adding
        // appends it.
        if(isEdit){
            events.clear();
        }
        events.add(event);
        setupEventList(events);
        setSaveEnabled(true);
    }

    private void setSaveEnabled(boolean enabled) {
        // Also serves as the unsaved-changes flag read by onBackPressed.
        saveItem.setEnabled(enabled);
    }


}
