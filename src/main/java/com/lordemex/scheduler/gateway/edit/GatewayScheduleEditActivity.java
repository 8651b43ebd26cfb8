/*
 * Screen for adding or editing one alarm schedule entry, made of a set of weekday toggles plus a
 * list of time-and-action events. Launch extras decide the mode; in edit mode they carry the event
 * JSON, the saved days and an edit action, which loadExtras reads before initViews uses them. The
 * list adapter and ScheduleEventDialog report back through the two listener interfaces, and each
 * change rebuilds the adapter and enables the save menu item, whose state is also the
 * unsaved-changes flag for the back button. Saving returns the events and the checked days as JSON
 * in the result intent and finishes.
 */
package com.lordemex.scheduler.gateway.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.lordemex.api.GatewayEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phonegap.lordemex.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GatewayScheduleEditActivity extends PinLockActivity implements EventSaveListener, EventActionListener {

    private CheckedTextView mondayToggle;
    private CheckedTextView tuesdayToggle;
    private CheckedTextView wednesdayToggle;
    private CheckedTextView thursdayToggle;
    private CheckedTextView fridayToggle;
    private CheckedTextView saturdayToggle;
    private CheckedTextView sundayToggle;
    private MenuItem saveItem;
    private RecyclerView eventsList;
    private EventsAdapter eventsAdapter;
    /**
     * Set from the isEdit extra; it controls the title, the adapter mode, day locking and which
     * result extras are added.
     */
    private boolean editMode = false;
    /**
     * Events being built; in edit mode the list starts with the one event passed in.
     */
    private List<GatewayEvent> events = new ArrayList<>();
    /**
     * Filled only when saving; serializeSelectedDays appends to it.
     */
    private List<String> selectedDays = new ArrayList<>();
    /**
     * JSON list of the days saved for this entry, returned as prevDays.
     */
    private String scheduleDays;
    /**
     * The single day being edited, compared against lowercase day names in applySavedDays.
     */
    private String scheduleDay;
    /**
     * Original event kept apart from the edited list and returned as prevEvents next to the new
     * result.
     */
    private List<GatewayEvent> previousEvents = new ArrayList<>();
    /**
     * Edit choice from the addAction extra, where "JUST_THIS" locks the other days; it stays empty
     * in add mode.
     */
    private String editAction = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logScreenName = false;
        setContentView(R.layout.activity_schedule_event_edit);
        // Must run before initViews, which reads editMode, editAction and the schedule days set
        // here.
        loadExtras();
        initViews();

    }

    private void loadExtras() {
        Bundle extras = getIntent().getExtras();
        // A missing isEdit extra reads as false, which means add mode.
        this.editMode = extras.getBoolean("isEdit");

            if (extras.getBoolean("isEdit", false) == true) {

                String eventString = extras.getString("event");

                editAction = extras.getString("addAction");

                this.scheduleDays = extras.getString("days");

                editAction = extras.getString("addAction");

                this.scheduleDay = extras.getString("day");

                // The JSON is parsed twice so previousEvents and events hold separate objects, and
                // events can be cleared and refilled without touching the original.
                this.previousEvents.add(parseEvent(eventString));

                this.events.add(parseEvent(eventString));


            }

        }

        // Checks the saved days; when only this day is edited, all other days are locked
        private void applySavedDays (boolean justThis, List < String > days, String oldDay){
            // Each saved day gets checked. In JUST_THIS mode the toggle matching oldDay stays
            // enabled and the other six are disabled. Example: with days [monday, friday] and
            // oldDay monday, both are checked but friday is disabled, so isDayChecked skips it and
            // only monday is saved.
            for (String day : days) {
                if (day.equalsIgnoreCase("monday")) {
                    setDayChecked(mondayToggle, true, R.color.colorWhite);
                    if (editMode == true) {
                        if (justThis == true) {
                            // oldDay must match exactly in lowercase, unlike the case-insensitive
                            // day test above.
                            if (oldDay.equals("monday")) {
                                tuesdayToggle.setEnabled(false);
                                wednesdayToggle.setEnabled(false);
                                thursdayToggle.setEnabled(false);
                                fridayToggle.setEnabled(false);
                                saturdayToggle.setEnabled(false);
                                sundayToggle.setEnabled(false);

                            }
                        }
                    }

                }
                if (day.equalsIgnoreCase("tuesday")) {
                    setDayChecked(tuesdayToggle, true, R.color.colorWhite);
                    if (editMode == true) {
                        if (justThis == true) {
                            if (oldDay.equals("tuesday")) {
                                mondayToggle.setEnabled(false);
                                wednesdayToggle.setEnabled(false);
                                thursdayToggle.setEnabled(false);
                                fridayToggle.setEnabled(false);
                                saturdayToggle.setEnabled(false);
                                sundayToggle.setEnabled(false);
                            }
                        }
                    }
                }
                if (day.equalsIgnoreCase("wednesday")) {
                    setDayChecked(wednesdayToggle, true, R.color.colorWhite);
                    if (editMode == true) {
                        if (justThis == true) {
                            if (oldDay.equals("wednesday")) {
                                mondayToggle.setEnabled(false);
                                tuesdayToggle.setEnabled(false);
                                thursdayToggle.setEnabled(false);
                                fridayToggle.setEnabled(false);
                                saturdayToggle.setEnabled(false);
                                sundayToggle.setEnabled(false);
                            }
                        }
                    }
                }
                if (day.equalsIgnoreCase("thursday")) {
                    setDayChecked(thursdayToggle, true, R.color.colorWhite);
                    if (editMode == true) {
                        if (justThis == true) {
                            if (oldDay.equals("thursday")) {
                                mondayToggle.setEnabled(false);
                                tuesdayToggle.setEnabled(false);
                                wednesdayToggle.setEnabled(false);
                                fridayToggle.setEnabled(false);
                                saturdayToggle.setEnabled(false);
                                sundayToggle.setEnabled(false);
                            }
                        }
                    }
                }
                if (day.equalsIgnoreCase("friday")) {
                    setDayChecked(fridayToggle, true, R.color.colorWhite);
                    if (editMode == true) {
                        if (justThis == true) {
                            if (oldDay.equals("friday")) {
                                mondayToggle.setEnabled(false);
                                tuesdayToggle.setEnabled(false);
                                thursdayToggle.setEnabled(false);
                                wednesdayToggle.setEnabled(false);
                                saturdayToggle.setEnabled(false);
                                sundayToggle.setEnabled(false);
                            }
                        }
                    }
                }
                if (day.equalsIgnoreCase("saturday")) {
                    setDayChecked(saturdayToggle, true, R.color.colorWhite);
                    if (editMode == true) {
                        if (justThis == true) {
                            if (oldDay.equals("saturday")) {
                                mondayToggle.setEnabled(false);
                                tuesdayToggle.setEnabled(false);
                                thursdayToggle.setEnabled(false);
                                wednesdayToggle.setEnabled(false);
                                fridayToggle.setEnabled(false);
                                sundayToggle.setEnabled(false);
                            }
                        }
                    }
                }
                if (day.equalsIgnoreCase("sunday")) {
                    setDayChecked(sundayToggle, true, R.color.colorWhite);
                    if (editMode == true) {
                        if (justThis == true) {
                            if (oldDay.equals("sunday")) {
                                mondayToggle.setEnabled(false);
                                tuesdayToggle.setEnabled(false);
                                thursdayToggle.setEnabled(false);
                                wednesdayToggle.setEnabled(false);
                                saturdayToggle.setEnabled(false);
                                fridayToggle.setEnabled(false);
                            }
                        }
                    }
                }
            }

        }

        private GatewayEvent parseEvent (String eventString){
            Type type = new TypeToken<GatewayEvent>() {
            }.getType();
            return new Gson().fromJson(eventString, type);
        }

        /**
         * Expects a JSON string array such as ["monday","friday"].
         */
        private List<String> parseDayList (String days){
            Type type = new TypeToken<List<String>>() {
            }.getType();
            return new Gson().fromJson(days, type);
        }

        @Override
        protected void onPostCreate (Bundle savedInstanceState){
            super.onPostCreate(savedInstanceState);

            // Runs after onCreate, so the toggles exist; the adapter is built here in both modes,
            // and in edit mode it was already built once by initViews.
            bindDayClicks();
            setupEventList(events);
        }

        @Override
        public boolean onCreateOptionsMenu (Menu menu){
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_save, menu);
            // Save starts disabled and is enabled by any day click, event save or delete;
            // onBackPressed reads this state as the unsaved-changes flag.
            saveItem = menu.findItem(R.id.menu_item_save);
            saveItem.setEnabled(false);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            int id = item.getItemId();

            if (id == android.R.id.home) {
                onBackPressed();
            } else if (id == R.id.menu_item_save) {
                // At least one checked and enabled day is required; otherwise an info dialog is
                // shown and no result is returned.
                if (hasCheckedDay()) {
                    logFirebaseEvent("tapDoneScheduleTimes");

                    // previousEvents and scheduleDays are passed in both modes but only put into
                    // the intent in edit mode.
                    finishWithResult(serializeEvents(events), serializeSelectedDays(), editMode, serializeEvents(previousEvents), getScheduleDays(), editAction);
                } else {
                    showInfoDialog(R.string.select_day_dialog_title, R.string.select_day_dialog_body, R.string.ok);
                }
            }

            return true;
        }

        private boolean hasCheckedDay () {
            return (isDayChecked(mondayToggle)) ||
                    (isDayChecked(tuesdayToggle)) ||
                    (isDayChecked(wednesdayToggle)) ||
                    (isDayChecked(thursdayToggle)) ||
                    (isDayChecked(fridayToggle)) ||
                    (isDayChecked(saturdayToggle)) ||
                    (isDayChecked(sundayToggle));
        }

        private boolean isDayChecked (CheckedTextView day) {
            // Disabled toggles never count, so days locked by applySavedDays are left out of the
            // result even when they show as checked.
            return (day.isChecked()) && (day.isEnabled());
        }

        private String serializeEvents (List < GatewayEvent > events) {
            return new Gson().toJson(events);
        }

        private String getScheduleDays () {
            return scheduleDays;
        }

        private String serializeSelectedDays () {
            // Days are added in Monday-to-Sunday order, giving JSON such as
            // ["monday","wednesday"].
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
            return new Gson().toJson(selectedDays);
        }

        private void finishWithResult (String result, String days,boolean isEdit, String event, String day, String action){
            Intent data = new Intent();
            // result holds the events JSON and days holds the checked-days JSON.
            data.putExtra("result", result);
            data.putExtra("days", days);
            // The prev extras and editAction are sent only for edits; isEdit is sent every time.
            if (isEdit) {
                data.putExtra("prevEvents", event);
                data.putExtra("prevDays", day);
                data.putExtra("editAction", action);
            }
            data.putExtra("isEdit", isEdit);

            setResult(Activity.RESULT_OK, data);
            finish();
        }

        private void initViews () {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_dark);
            }

            if (!editMode) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.add_event));
                }
            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.edit_event));
                }
            }

            mondayToggle = (CheckedTextView) findViewById(R.id.mtv);
            tuesdayToggle = (CheckedTextView) findViewById(R.id.ttv);
            wednesdayToggle = (CheckedTextView) findViewById(R.id.wtv);
            thursdayToggle = (CheckedTextView) findViewById(R.id.thtv);
            fridayToggle = (CheckedTextView) findViewById(R.id.ftv);
            saturdayToggle = (CheckedTextView) findViewById(R.id.stv);
            sundayToggle = (CheckedTextView) findViewById(R.id.sutv);

            eventsList = (RecyclerView) findViewById(R.id.events_list);
            // Saved days are restored only when editing; JUST_THIS also locks the other days,
            // while any other action only checks the saved days.
            if (editMode) {
                if (editAction.equals("JUST_THIS")) {
                    applySavedDays(true, parseDayList(scheduleDays), scheduleDay);
                } else {
                    applySavedDays(false, parseDayList(scheduleDays), scheduleDay);
                }
                setupEventList(events);
            }
        }

        private void setupEventList (List < GatewayEvent > events){
            DividerItemDecoration verticalDecoration = new DividerItemDecoration(this,
                    DividerItemDecoration.VERTICAL);
            Drawable verticalDivider = getResources().getDrawable(R.drawable.list_item_divider_interrupted);
            verticalDecoration.setDrawable(verticalDivider);
            // Each call creates a new adapter bound to the current events list and mode, replacing
            // the old one.
            eventsAdapter = new EventsAdapter(events, this, this, editMode);
            eventsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // Removes earlier dividers so repeated calls do not stack decorations.
            while (eventsList.getItemDecorationCount() > 0) {
                eventsList.removeItemDecorationAt(0);
            }
            eventsList.addItemDecoration(verticalDecoration);
            eventsList.setAdapter(eventsAdapter);
        }

        private void bindDayClicks () {
            setDayClickListener(mondayToggle);
            setDayClickListener(tuesdayToggle);
            setDayClickListener(wednesdayToggle);
            setDayClickListener(thursdayToggle);
            setDayClickListener(fridayToggle);
            setDayClickListener(saturdayToggle);
            setDayClickListener(sundayToggle);
        }

        private void setDayClickListener (final CheckedTextView toggle){
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the check state with a matching text colour; any click, even one that
                    // flips a day back, marks the screen as changed.
                    if (toggle.isChecked()) {
                        setDayChecked(toggle, false, R.color.colorGreyLite);
                    } else {
                        setDayChecked(toggle, true, R.color.colorWhite);
                    }
                    setSaveEnabled(true);
                }
            });
        }

        private void setDayChecked (CheckedTextView toggle,boolean isChecked, int color){
            toggle.setChecked(isChecked);
            toggle.setTextColor(getResources().getColor(color));
        }

        @Override
        public void onBackPressed () {
            // Unsaved changes bring up a confirm dialog, and only its positive button leaves the
            // screen.
            if (saveItem.isEnabled()) {
                showConfirmDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message,
                        R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
            } else {
                exitWithAnimation();
            }
        }

        private void exitWithAnimation () {
            // Calls the base back handling directly, skipping the unsaved-changes check above,
            // then plays the slide-down transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
        }

        private void showConfirmDialog ( int title, int message, int positiveButton, int negativeButton){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveButton, (dialog, which) -> onLeaveConfirmed(dialog, which));
            builder.setNegativeButton(negativeButton, (dialog, which) -> dismissDialog(dialog, which));
            builder.show();
        }

        private void onLeaveConfirmed (DialogInterface dialog,int which){
            exitWithAnimation();
        }

        private static void dismissDialog (DialogInterface dialog,int which){
            dialog.dismiss();
        }

        private void showInfoDialog ( int title, int message, int button){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(button, (dialog, which) -> dismissInfoDialog(dialog, which));
            builder.show();
        }

        private static void dismissInfoDialog (DialogInterface dialog,int which){
            dialog.dismiss();
        }

        private void showAddEventDialog () {
            // The activity is both the context and the save listener, so the result arrives in
            // onEventSaved.
            ScheduleEventDialog.ScheduleEventDialogFactory dialogFactory = new ScheduleEventDialog.ScheduleEventDialogFactory(this);
            ScheduleEventDialog eventDialog = dialogFactory.create(this);
            eventDialog.show();
        }

        private void showEditEventDialog (GatewayEvent event){
            ScheduleEventDialog.ScheduleEventDialogFactory dialogFactory = new ScheduleEventDialog.ScheduleEventDialogFactory(this);
            // Opened with isEdit true, so onEventSaved replaces the list contents.
            ScheduleEventDialog eventDialog = dialogFactory.createForEdit(this, true,event);
            eventDialog.show();
        }

        @Override
        public String getActivityName () {
            return this.getClass().getSimpleName();
        }

        @Override
        public void onEventDeleted ( int position, GatewayEvent gatewayEvent){
            // position comes from the row's bind; rebuilding the adapter afterwards gives the
            // remaining rows fresh positions.
            events.remove(position);
            setupEventList(events);
            setSaveEnabled(true);
        }

        @Override
        public void onAddEventRequested () {
            logFirebaseEvent("tapSetScheduleTime");
            showAddEventDialog();
        }

        @Override
        public void onEventEdit ( int position, GatewayEvent event){
            // position is unused because saving the edit replaces the whole list.
            showEditEventDialog(event);
        }

        @Override
        public void onEventSaved (GatewayEvent event, boolean isEdit){
            // An edit clears the list first, so the edited event replaces the only entry; an add
            // appends, so two events plus one add give three.
            if (isEdit) {
                events.clear();
            }
            events.add(event);
            setupEventList(events);
            setSaveEnabled(true);
        }

        private void setSaveEnabled ( boolean enabled){
            saveItem.setEnabled(enabled);
        }
    }
