/*
 * Shows a gateway's weekly on/off schedule in a sticky-header list and applies the user's adds,
 * edits and deletes to that schedule in memory. The schedule object is held on the hosting
 * GatewayScheduleActivity in its weekSchedule field, so every change here goes through
 * currentWeekSchedule() and is then flagged to the activity with markPendingChange(1). A
 * GatewayScheduleLoadPresenter loads the data, and showSchedule stores it and fills in missing day
 * lists before the first bind. New and edited events come back as JSON extras from
 * GatewayScheduleEditActivity in onActivityResult. Deletes and edit requests arrive from the
 * adapter through the two onGatewayEvent overloads, each of which first asks, in a radio-button
 * dialog, whether to act on one day or on all days.
 */
package com.lordemex.scheduler.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.GatewayEvent;
import com.lordemex.api.GatewayWeekSchedule;
import com.lordemex.api.GatewayWeekSchedule_;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.MvpFragment;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.scheduler.gateway.edit.GatewayScheduleEditActivity;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleFragment;
import com.lordemex.ui.LoadingErrorView;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.lordemex.ui2.GatewayScheduleAdapter;
import com.lordemex.ui2.SmartPlugScheduleAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class GatewayScheduleFragment extends MvpFragment implements GatewayEventListener, GatewayScheduleLoadView {

    private ViewGroup rootLayout;
    private RecyclerView scheduleList;
    private LoadingErrorView loadingView;
    private GatewayScheduleAdapter adapter;
    private StickyHeaderLayoutManager layoutManager;
    private ViewGroup freemiumContainer;
    private TextView freemiumText;
    private AnalyticsButton freemiumActivateButton;
    /**
     * Request code for every launch of GatewayScheduleEditActivity; onActivityResult ignores
     * results whose code differs from this value.
     */
    int requestCode = 1;

    @Override
    public MvpPresenter createPresenter() {
        // The returned presenter becomes mPresenter, which onViewCreated casts back to
        // GatewayScheduleLoadPresenter, so the two methods must stay in agreement on the type.
        return buildPresenter();
    }


    public static GatewayScheduleFragment newInstance() {
        return new GatewayScheduleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_schedule, container, false);
        bindViews(view);
        setHasOptionsMenu(true);
        // The freemium banner starts hidden and is shown further down only when QueryPreferences
        // reports a freemium account, with the app name formatted into the banner text.
        freemiumContainer.setVisibility(View.GONE);
        freemiumActivateButton.setOnClickListener(v -> {
            onFreemiumActivateClick(v);
        });

        if (QueryPreferences.isFreemium(getActivity())) {
            freemiumText.setText(getString(R.string.freemium_message,getString(com.pedro.vlc.R.string.app_name)));
            freemiumContainer.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void onFreemiumActivateClick(View v) {
        // Opens the upgrade address from the string resources in whatever app handles ACTION_VIEW
        // for that URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url)));
        startActivity(browserIntent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // readArguments only calls getArguments and keeps nothing, so loadSchedule starts with no
        // per-instance input.
        readArguments();
        ((GatewayScheduleLoadPresenter) mPresenter).loadSchedule();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add item is looked up rather than inflated here, so the listener is attached only
        // when another menu owner has already put menu_item_add into this menu.
        MenuItem item = menu.findItem(R.id.menu_item_add);
        if (item !=null){
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override public boolean onMenuItemClick(MenuItem item) {
                    logFirebaseEvent("tapSetDaySchedule");
                    Intent intent = new Intent(getActivity(), GatewayScheduleEditActivity.class);
                    // isEdit false tells the edit screen to create events; the result then takes
                    // the addEventsToDays branch in onActivityResult.
                    intent.putExtra("isEdit",false);
                    startActivityForResult(intent,requestCode);

                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a RESULT_OK reply to this fragment's own request code; cancelled or foreign
        // results leave the schedule unchanged.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String resultSerialized = data.getStringExtra("result");
                String daysSerialized = data.getStringExtra("days");
                String prevEventSerialized = data.getStringExtra("prevEvents");
                String prevDaysSerialized = data.getStringExtra("prevDays");
                String editAction = data.getStringExtra("editAction");
                boolean isEdit = data.getBooleanExtra("isEdit", false);

                // Anonymous TypeToken subclasses keep the generic element types, so Gson builds
                // List<GatewayEvent> and List<String> rather than lists of untyped maps.
                TypeToken<List<GatewayEvent>> token = new TypeToken<List<GatewayEvent>>() {
                };
                TypeToken<List<String>> daysToken = new TypeToken<List<String>>() {
                };
                Gson gson = new Gson();
                List<GatewayEvent> events = gson.fromJson(resultSerialized, token.getType());
                List<String> days = gson.fromJson(daysSerialized, daysToken.getType());

                // When editing, only the first edited event and the first previous event are used,
                // so a single event is replaced per result; otherwise every returned event is
                // copied onto every returned day.
                if (isEdit) {
                    List<GatewayEvent> prevEvents = gson.fromJson(prevEventSerialized, token.getType());
                    List<String> prevDays = gson.fromJson(prevDaysSerialized, daysToken.getType());
                    updateEvents(events.get(0), days, prevEvents.get(0), prevDays, editAction);
                } else {
                    addEventsToDays(events, days);
                }
                ((GatewayScheduleActivity)getActivity()).markPendingChange(1);
            }
        }
    }

    /**
     * Each day gets its own copies of the events, then the list is rebound once after all days are
     * changed.
     */
    private void addEventsToDays(List<GatewayEvent> events, List<String> days) {
        for (String day : days) {
            addEventsToDay(events, day);
        }
        bindSchedule(currentWeekSchedule());
    }

    /**
     * With ALL_EVENTS, an unchanged day set means an in-place replace on each old day, while a
     * changed set is handled day by day across the week; any other action replaces the event only
     * on the first new day.
     */
    private void updateEvents(GatewayEvent newEvents, List<String> newDays, GatewayEvent oldEvent, List<String> oldDays, String action) {
        if (action.equals("ALL_EVENTS")) {
            if (hasSameDays(newDays, oldDays)) {
                //case for updating days to the same
                for (String day : oldDays) {
                    replaceEventOnDay(oldEvent, day, newEvents);
                }

            } else {
                //case for updating days to new days
                updateEventOnAllDays(newDays, oldDays, oldEvent, newEvents);
            }
        } else {
            //update selected day
            replaceEventOnDay(oldEvent, newDays.get(0), newEvents);
        }
        bindSchedule(currentWeekSchedule());
    }

    /**
     * Update entire week
     */
    private void updateEventOnAllDays(List<String> newDays, List<String> oldDays, GatewayEvent oldEvent, GatewayEvent newEvents) {
        // currentWeekSchedule() is read again for each day, so every call works on the list the
        // activity holds at that moment.
        updateEventOnDay(newDays, oldDays, oldEvent, newEvents, "monday", currentWeekSchedule().getWeekSchedule().getMON());
        updateEventOnDay(newDays, oldDays, oldEvent, newEvents, "tuesday", currentWeekSchedule().getWeekSchedule().getTUE());
        updateEventOnDay(newDays, oldDays, oldEvent, newEvents, "wednesday", currentWeekSchedule().getWeekSchedule().getWED());
        updateEventOnDay(newDays, oldDays, oldEvent, newEvents, "thursday", currentWeekSchedule().getWeekSchedule().getTHU());
        updateEventOnDay(newDays, oldDays, oldEvent, newEvents, "friday", currentWeekSchedule().getWeekSchedule().getFRI());
        updateEventOnDay(newDays, oldDays, oldEvent, newEvents, "saturday", currentWeekSchedule().getWeekSchedule().getSAT());
        updateEventOnDay(newDays, oldDays, oldEvent, newEvents, "sunday", currentWeekSchedule().getWeekSchedule().getSUN());

    }

    private void updateEventOnDay(List<String> newDays, List<String> oldDays, GatewayEvent oldEvent, GatewayEvent newEvents, String currentDay, List<GatewayEvent> eventsOnDay) {
        // Example with old days [monday, tuesday] and new days [tuesday, wednesday]: monday loses
        // the old event, tuesday has it replaced in place, wednesday gets a fresh copy of the new
        // event, and the other four days are untouched.
        if (oldDays.contains(currentDay) || newDays.contains(currentDay)) {
            if (oldDays.contains(currentDay) && newDays.contains(currentDay)) {
                ///update the given day
                replaceEventOnDay(oldEvent, currentDay, newEvents);

            } else if (newDays.contains(currentDay)) {
                // add the new event to this day
                GatewayEvent newEvent = new GatewayEvent();
                newEvent.setTimeOfDay(newEvents.getTimeOfDay());
                newEvent.setAction(newEvents.getAction());
                eventsOnDay.add(newEvent);
            } else if (oldDays.contains(currentDay)) {
                // remove old event from this day
                removeMatchingEvent(eventsOnDay, oldEvent);
            }
        }

    }

    private void removeMatchingEvent(List<GatewayEvent> events, GatewayEvent oldEvent) {
        // An event matches when its action equals the old one ignoring case and both times are the
        // same after SmartPlugScheduleAdapter.formatTime.
        for (int i = 0; i < events.size(); i++) {
            GatewayEvent event = events.get(i);
            if (event.getAction().equalsIgnoreCase(oldEvent.getAction())) {
                if (SmartPlugScheduleAdapter.formatTime(event.getTimeOfDay()).equals(SmartPlugScheduleAdapter.formatTime(oldEvent.getTimeOfDay()))) {
                    events.remove(i);
                }
            }
        }
    }

    private void replaceEventOnDay(GatewayEvent oldEvent, String day, GatewayEvent newEvents) {
        // Day keys are lowercase English day names; a string that matches none of the seven
        // branches changes nothing.
        if (day.equals("monday")) {
            //update monday
            replaceMatchingEvents(oldEvent, newEvents, currentWeekSchedule().getWeekSchedule().getMON());
        } else if (day.equals("tuesday")) {
            replaceMatchingEvents(oldEvent, newEvents, currentWeekSchedule().getWeekSchedule().getTUE());

        } else if (day.equals("wednesday")) {
            replaceMatchingEvents(oldEvent, newEvents, currentWeekSchedule().getWeekSchedule().getWED());

        } else if (day.equals("thursday")) {
            replaceMatchingEvents(oldEvent, newEvents, currentWeekSchedule().getWeekSchedule().getTHU());

        } else if (day.equals("friday")) {
            replaceMatchingEvents(oldEvent, newEvents, currentWeekSchedule().getWeekSchedule().getFRI());

        } else if (day.equals("saturday")) {
            replaceMatchingEvents(oldEvent, newEvents, currentWeekSchedule().getWeekSchedule().getSAT());

        } else if (day.equals("sunday")) {
            replaceMatchingEvents(oldEvent, newEvents, currentWeekSchedule().getWeekSchedule().getSUN());

        }
    }


    /**
     * Copies the given events and appends the copies to the given day.
     */
    private void addEventsToDay(List<GatewayEvent> events, String day) {
        // Copying time and action into new objects keeps the same event instance out of several
        // day lists, so a later in-place replace on one day does not change the others.
        List<GatewayEvent> eventCopy = new ArrayList<>();
        for (GatewayEvent event : events) {
            GatewayEvent newEvent = new GatewayEvent();
            newEvent.setTimeOfDay(event.getTimeOfDay());
            newEvent.setAction(event.getAction());
            eventCopy.add(newEvent);
        }

        if (day.equals("monday")) {
            // Appends to an existing day list, or installs the copy list itself when that day has
            // no list yet.
            if (currentWeekSchedule().getWeekSchedule().getMON() != null) {
                currentWeekSchedule().getWeekSchedule().getMON().addAll(eventCopy);
            } else {
                currentWeekSchedule().getWeekSchedule().setMON(eventCopy);
            }
        }
        if (day.equals("tuesday")) {
            if (currentWeekSchedule().getWeekSchedule().getTUE() != null) {
                currentWeekSchedule().getWeekSchedule().getTUE().addAll(eventCopy);
            } else {
                currentWeekSchedule().getWeekSchedule().setTUE(eventCopy);
            }
        }
        if (day.equals("wednesday")) {
            if (currentWeekSchedule().getWeekSchedule().getWED() != null) {
                currentWeekSchedule().getWeekSchedule().getWED().addAll(eventCopy);
            } else {
                currentWeekSchedule().getWeekSchedule().setWED(eventCopy);
            }
        }
        if (day.equals("thursday")) {
            if (currentWeekSchedule().getWeekSchedule().getTHU() != null) {
                currentWeekSchedule().getWeekSchedule().getTHU().addAll(eventCopy);
            } else {
                currentWeekSchedule().getWeekSchedule().setTHU(eventCopy);
            }
        }
        if (day.equals("friday")) {
            if (currentWeekSchedule().getWeekSchedule().getFRI() != null) {
                currentWeekSchedule().getWeekSchedule().getFRI().addAll(eventCopy);
            } else {
                currentWeekSchedule().getWeekSchedule().setFRI(eventCopy);
            }
        }
        if (day.equals("saturday")) {
            if (currentWeekSchedule().getWeekSchedule().getSAT() != null) {
                currentWeekSchedule().getWeekSchedule().getSAT().addAll(eventCopy);
            } else {
                currentWeekSchedule().getWeekSchedule().setSAT(eventCopy);
            }
        }
        if (day.equals("sunday")) {
            if (currentWeekSchedule().getWeekSchedule().getSUN() != null) {
                currentWeekSchedule().getWeekSchedule().getSUN().addAll(eventCopy);
            } else {
                currentWeekSchedule().getWeekSchedule().setSUN(eventCopy);
            }
        }

    }

    private void replaceMatchingEvents(GatewayEvent oldEvent, GatewayEvent newEvent, List<GatewayEvent> days) {
        // Updates the matching events in place instead of swapping objects, so the list keeps its
        // order and size; matching uses the same action and formatted-time test as
        // removeMatchingEvent.
        for (GatewayEvent event : days) {
            if (event.getAction().equalsIgnoreCase(oldEvent.getAction())) {
                if (SmartPlugScheduleAdapter.formatTime(event.getTimeOfDay()).equals(SmartPlugScheduleAdapter.formatTime(oldEvent.getTimeOfDay()))) {
                    event.setAction(newEvent.getAction());
                    event.setTimeOfDay(newEvent.getTimeOfDay());
                }
            }
        }
    }

    private boolean hasSameDays(List<String> days, List<String> oldDays) {
        // Compares as sets: [monday, friday] against [friday, monday] gives true, while [monday]
        // against [monday, friday] fails the size check and gives false.
        return days.size() == oldDays.size() && oldDays.containsAll(days);
    }

    private void bindViews(View view) {
        rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
        scheduleList = (RecyclerView) view.findViewById(R.id.schedule_list);
        loadingView = (LoadingErrorView) view.findViewById(R.id.schedule_loading_view);
        freemiumContainer = view.findViewById(R.id.freemium_container);
        freemiumText = view.findViewById(R.id.freemium_tv);
        freemiumActivateButton = view.findViewById(R.id.freemium_activate);
    }

    private void readArguments() {
        getArguments();
    }

    private void bindSchedule(GatewayWeekSchedule data) {
        // A null schedule or missing week body is skipped, leaving the list as it was.
        if (data != null && data.getWeekSchedule() != null) {
            if (adapter == null) {
                // The first bind creates the adapter with this fragment as both listener
                // arguments, which routes taps back into the two onGatewayEvent overloads; later
                // binds reuse the adapter, scroll to the top and push the new data.
                adapter = new GatewayScheduleAdapter(getContext(), data, this, this);
                layoutManager = new StickyHeaderLayoutManager();
                scheduleList.setLayoutManager(layoutManager);
                scheduleList.setAdapter(adapter);
            } else {
                scheduleList.scrollToPosition(0);
                adapter.updateSchedule(data);
            }
        }
    }

    public GatewayScheduleLoadPresenter buildPresenter() {
        // The presenter is built from getContext(), so it is created only once the fragment is
        // attached.
        return new GatewayScheduleLoadPresenter(getContext());
    }

    @Override
    public void showConnectionError() {
        // Shows a no-internet title, message and wifi-off icon in the loading view instead of the
        // list.
        loadingView.showCustomError(
                getString(R.string.error_no_internet_title),
                getString(R.string.error_no_internet_message),
                R.drawable.ic_baseline_wifi_off);
    }

    @Override
    public void showSchedule(GatewayWeekSchedule data) {
        ((GatewayScheduleActivity) getActivity()).weekSchedule = data;
        ensureWeekSchedule();
        bindSchedule(data);
    }

    private void ensureWeekSchedule() {
        // Creates the week body and an empty list for any missing day, so the later addAll,
        // replace and remove calls get non-null lists for every day.
        if (currentWeekSchedule().getWeekSchedule() == null) {
            GatewayWeekSchedule_ weekSchedule = new GatewayWeekSchedule_();
            currentWeekSchedule().setWeekSchedule(weekSchedule);
        }
        if (currentWeekSchedule().getWeekSchedule().getSAT() == null) {
            currentWeekSchedule().getWeekSchedule().setSAT(new ArrayList<>());
        }
        if (currentWeekSchedule().getWeekSchedule().getSUN() == null) {
            currentWeekSchedule().getWeekSchedule().setSUN(new ArrayList<>());
        }
        if (currentWeekSchedule().getWeekSchedule().getMON() == null) {
            currentWeekSchedule().getWeekSchedule().setMON(new ArrayList<>());
        }
        if (currentWeekSchedule().getWeekSchedule().getTUE() == null) {
            currentWeekSchedule().getWeekSchedule().setTUE(new ArrayList<>());
        }
        if (currentWeekSchedule().getWeekSchedule().getWED() == null) {
            currentWeekSchedule().getWeekSchedule().setWED(new ArrayList<>());
        }
        if (currentWeekSchedule().getWeekSchedule().getTHU() == null) {
            currentWeekSchedule().getWeekSchedule().setTHU(new ArrayList<>());
        }
        if (currentWeekSchedule().getWeekSchedule().getFRI() == null) {
            currentWeekSchedule().getWeekSchedule().setFRI(new ArrayList<>());
        }
    }

    private GatewayWeekSchedule currentWeekSchedule() {
        // The activity, not this fragment, owns the schedule object, so it stays available to the
        // activity as changes mark it pending.
        return ((GatewayScheduleActivity) getActivity()).weekSchedule;
    }

    @Override
    public void showError(String errorText) {
        loadingView.showServerError(errorText);
    }

    @Override
    public void showEmptyState() {
        // An empty result hides the list and shows the empty-schedule message in the loading view.
        loadingView.setVisibility(View.VISIBLE);
        scheduleList.setVisibility(View.GONE);
        loadingView.showMessage(getString(R.string.schedule_error_message));
    }

    @Override
    public void showLoading() {
        // Shows the loading state with its label; hideLoading turns it off again without changing
        // the list's visibility.
        loadingView.showLoading(true, getString(R.string.schedule_loading));
    }

    @Override
    public void hideLoading() {
        loadingView.setLoading(false);
    }

    @Override
    public void onGatewayEvent(GatewayEvent event, String day) {
        // The two-argument callback is the delete path; the three-argument overload below leads to
        // editing.
        confirmDelete(event, day);
    }

    private void confirmDelete(GatewayEvent event, String day) {
        logFirebaseEvent("tapDeleteSchedule");
        // The dialog answer is JUST_THIS for the first radio button and ALL_EVENTS for the second;
        // any value other than JUST_THIS, including the empty string, takes the all-days branch.
        showMessageDialog(R.string.smart_plug_remove_event_dialog_title, R.string.smart_plug_remove_event_dialog_body, new SmartPlugScheduleFragment.SettingsCallback() {

            @Override
            public void onNameEntered(String userArg) {
                if (userArg.equals("JUST_THIS")) {
                    //delete from that particular day
                    removeEventOnDay(event, day);
                } else {
                    removeEvent(event);

                }
                ((GatewayScheduleActivity) getActivity()).markPendingChange(1);

            }
        });
    }


    private void removeEvent(GatewayEvent params) {
        // Runs the same match-and-remove over all seven day lists, then rebinds once.
        removeEventFromDay(params, "monday", currentWeekSchedule().getWeekSchedule().getMON());
        removeEventFromDay(params, "tuesday", currentWeekSchedule().getWeekSchedule().getTUE());
        removeEventFromDay(params, "wednesday", currentWeekSchedule().getWeekSchedule().getWED());
        removeEventFromDay(params, "thursday", currentWeekSchedule().getWeekSchedule().getTHU());
        removeEventFromDay(params, "friday", currentWeekSchedule().getWeekSchedule().getFRI());
        removeEventFromDay(params, "saturday", currentWeekSchedule().getWeekSchedule().getSAT());
        removeEventFromDay(params, "sunday", currentWeekSchedule().getWeekSchedule().getSUN());
        bindSchedule(currentWeekSchedule());
    }

    private void removeEventFromDay(GatewayEvent params, String day, List<GatewayEvent> events) {

        // The day is passed as both day and expected day, so the day check always passes and only
        // the null and empty checks on the list remain.
        removeMatchingFromDay(params, day, day, events);
    }

    private void removeEventOnDay(GatewayEvent params, String day) {
        // Removes from the one named day's list, then rebinds even when the key matches no day.
        if (day.equals("monday")) {
            removeMatchingFromDay(params, day, "monday", currentWeekSchedule().getWeekSchedule().getMON());
        } else if (day.equals("tuesday")) {
            removeMatchingFromDay(params, day, "tuesday", currentWeekSchedule().getWeekSchedule().getTUE());
        } else if (day.equals("wednesday")) {
            removeMatchingFromDay(params, day, "wednesday", currentWeekSchedule().getWeekSchedule().getWED());
        } else if (day.equals("thursday")) {
            removeMatchingFromDay(params, day, "thursday", currentWeekSchedule().getWeekSchedule().getTHU());

        } else if (day.equals("friday")) {
            removeMatchingFromDay(params, day, "friday", currentWeekSchedule().getWeekSchedule().getFRI());
        } else if (day.equals("saturday")) {
            removeMatchingFromDay(params, day, "saturday", currentWeekSchedule().getWeekSchedule().getSAT());
        } else if (day.equals("sunday")) {
            removeMatchingFromDay(params, day, "sunday", currentWeekSchedule().getWeekSchedule().getSUN());
        }
        bindSchedule(currentWeekSchedule());
    }

    private void removeMatchingFromDay(GatewayEvent params, String day, String expectedDay, List<GatewayEvent> events) {
        // Matches on action ignoring case and on the raw time value compared with equals, without
        // the formatTime step used by replaceMatchingEvents and removeMatchingEvent.
        if (day.equals(expectedDay) && events != null && events.size() > 0) {
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).getAction().equalsIgnoreCase(params.getAction())) {
                    if (events.get(i).getTimeOfDay().equals(params.getTimeOfDay()))
                        events.remove(i);
                }
            }
        }
    }

    private void showMessageDialog(int title, int body, SmartPlugScheduleFragment.SettingsCallback callback) {
        // Both delete and edit go through this dialog; only title, body and callback differ.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);

        builder.setTitle(getActivity().getString(title));
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.remove_event_radio_group_layout, null);
        TextView subtitle = (TextView) dialogView.findViewById(R.id.subtitle);
        subtitle.setText(getActivity().getString(body));
        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radio_group);
        RadioButton justThis = (RadioButton) dialogView.findViewById(R.id.radio_1);
        RadioButton allEvents = (RadioButton) dialogView.findViewById(R.id.radio_2);
        // The single-day option starts checked, so pressing continue without touching the radios
        // sends JUST_THIS.
        justThis.setChecked(true);
        builder.setView(dialogView);
        // Continue forwards the checked option to the callback; cancel only dismisses, so no
        // callback runs and nothing changes.
        builder.setPositiveButton(getActivity().getString(R.string.continue_label), (dialog, which) -> continueWithSelection(radioGroup, callback, dialog, which));
        builder.setNegativeButton(getActivity().getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void continueWithSelection(RadioGroup radioGroup, SmartPlugScheduleFragment.SettingsCallback callback, DialogInterface dialog, int which) {
        // An id that is neither radio button leaves userArg as the empty string, and the callback
        // is still called with it.
        int selected = radioGroup.getCheckedRadioButtonId();
        String userArg = "";
        switch (selected) {
            case R.id.radio_1:
                userArg = "JUST_THIS";
                break;
            case R.id.radio_2:
                userArg = "ALL_EVENTS";
                break;
        }
        callback.onNameEntered(userArg);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private String serializeEvent(GatewayEvent event) {
        // Encodes the event to JSON so it can travel as a string extra to the edit screen.
        Gson gson = new Gson();
        return gson.toJson(event);
    }

    @Override
    public void onGatewayEvent(GatewayEvent event, String key, String value) {
        showEditDialog(event, key, value);
    }

    private void showEditDialog(GatewayEvent event, String key, String value) {
        showMessageDialog(R.string.smart_plug_edit_event_dialog_title, R.string.smart_plug_edit_event_dialog_body, new SmartPlugScheduleFragment.SettingsCallback() {

            @Override
            public void onNameEntered(String userArg) {
                // Logs whether the user chose to edit all days or one day, then opens the edit
                // screen in either case.
                if (userArg == "ALL_EVENTS") {
                    logFirebaseEvent("tapEditMultiSchedule");
                } else {
                    logFirebaseEvent("tapEditOneSchedule");
                }
                Intent intent = new Intent(getActivity(), GatewayScheduleEditActivity.class);
                // The edit screen receives the event as JSON, the key as "days", the value as
                // "day" and the dialog choice as "addAction", and returns through onActivityResult
                // under request code 1.
                intent.putExtra("isEdit", true);
                intent.putExtra("event", serializeEvent(event));
                intent.putExtra("days", key);
                intent.putExtra("day", value);
                intent.putExtra("addAction", userArg);

                startActivityForResult(intent, 1);
            }
        });
    }

}
