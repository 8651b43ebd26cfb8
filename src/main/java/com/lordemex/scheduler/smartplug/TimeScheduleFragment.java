/*
 * Shows one smart plug's weekly on/off schedule and lets the user add, edit and delete timed
 * events in it. The schedule object lives on the hosting SmartPlugScheduleActivity and is reached
 * through getActivityWeekSchedule; showSchedule stores it there, fills any missing day lists and
 * builds the list adapter. Adding and editing go through ScheduleEditActivity, whose JSON result
 * is parsed in onActivityResult and routed to append, replace or per-day edit logic. Deleting goes
 * through a two-choice dialog that removes an event from the tapped day or from all seven days.
 * Each change mutates the shared schedule in place, refreshes the list through updateList and
 * calls markChanged(1) on the activity.
 */
package com.lordemex.scheduler.smartplug;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.lordemex.api.Event;
import com.lordemex.api.WeekSchedule;
import com.lordemex.api.WeekSchedule_;
import com.lordemex.residents.MvpFragment;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.scheduler.smartplug.edit.ScheduleEditActivity;
import com.lordemex.ui.LoadingErrorView;
import com.lordemex.ui2.SmartPlugScheduleAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class TimeScheduleFragment extends MvpFragment implements PlugEventListener, ScheduleLoadView
{
	private ViewGroup rootLayout;
	private RecyclerView scheduleList;
	private LoadingErrorView loadingView;
	/**
	 * Created by the first updateList call that gets a schedule with a non-null inner week
	 * schedule; until then it stays null, and later calls reuse it.
	 */
	private SmartPlugScheduleAdapter adapter;
	private StickyHeaderLayoutManager layoutManager;
	/**
	 * Filled from the fragment arguments in onViewCreated, so it is null before that point.
	 */
	private String deviceId;
	/**
	 * Both the add flow and the edit flow start ScheduleEditActivity with code 1, so
	 * onActivityResult handles both in one branch and tells them apart by the isEdit extra.
	 */
	int requestCode = 1;
	
    @Override
    public MvpPresenter createPresenter() 
    {
        return newPresenter();
    }
	
	public static TimeScheduleFragment newInstance(String device_id)
	{
		Bundle args = new Bundle();
		// The key must match the one read in loadDeviceId, or deviceId ends up null.
		args.putString("device_id_extras", device_id);
		TimeScheduleFragment fragment = new TimeScheduleFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_time_schedule, container, false);
		bindViews(view);
		// Without this call the fragment is not asked for menu items and the add listener below is
		// never attached.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The device id has to be read from the arguments before the presenter call below, which
		// receives it.
		loadDeviceId();
		((ScheduleLoadPresenter)mPresenter).showError(deviceId);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// findItem returns null when the menu has no add item, so the listener is attached only
		// when that item exists.
		MenuItem item = menu.findItem(R.id.menu_item_add);
		if (item!=null)
		{
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem menuItem)
				{
					logFirebaseEvent("tapSetDaySchedule");
					Intent intent = new Intent(getActivity(), ScheduleEditActivity.class);
					intent.putExtra("isEdit", false);
					// isEdit false makes the result take the add path in onActivityResult.
					startActivityForResult(intent, requestCode);
					return true;
				}
			});
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==this.requestCode)
		{
			// A cancelled editor (any result other than RESULT_OK) leaves the schedule untouched
			// and does not mark the activity changed.
			if (resultCode==Activity.RESULT_OK)
			{
				// result and prevEvents hold JSON arrays of Event objects, and days and prevDays
				// hold JSON arrays of lowercase English day names such as "monday".
				String result = data.getStringExtra("result");
				String days = data.getStringExtra("days");
				String prevEvents = data.getStringExtra("prevEvents");
				String prevDays = data.getStringExtra("prevDays");
				String editAction = data.getStringExtra("editAction");
				boolean isEdit = data.getBooleanExtra("isEdit", false);

				TypeToken<List<Event>> tt = new TypeToken<List<Event>>() {};
				TypeToken<List<String>> sl = new TypeToken<List<String>>() {};
				Gson gson = new Gson();
				// Gson builds the typed lists from the two TypeTokens, because a plain List.class
				// would lose the element type.
				List<Event> eventResults = gson.fromJson(result, tt.getType());
				List<String> daysResults = gson.fromJson(days, sl.getType());

				if(isEdit)
				{
					// In an edit, only the first element of each event list is used: one old event
					// is swapped for one new event.
					List<Event> prevEventResults = gson.fromJson(prevEvents, tt.getType());
					List<String> prevDaysResults = gson.fromJson(prevDays, sl.getType());

					applyEdit(eventResults.get(0), daysResults, prevEventResults.get(0), prevDaysResults, editAction);
				}

				else addEventsToDays(eventResults, daysResults);

				((SmartPlugScheduleActivity)getActivity()).markChanged(1);
			}
		}
	}

	/**
	 * Appends copies of every event to each named day, then refreshes the list once after all days
	 * are done.
	 */
	private void addEventsToDays(List<Event> eventsToAdd, List<String> days)
	{
		for(String d: days) addEventsToDay(eventsToAdd, d);
		updateList(getActivityWeekSchedule());
	}

	/**
	 * With "ALL_EVENTS" and the same day set, the old event is replaced on each of its days. If
	 * the day set changed, each weekday is handled by applyEditToDay. Any other action replaces
	 * the event only on newDays.get(0). Example: old event on [monday, tuesday], new days
	 * [tuesday, monday] counts as the same set, so both days are replaced in place.
	 */
	private void applyEdit(Event newEvent, List<String> newDays, Event previousEvent, List<String> previousDays, String editAction)
	{
		if((editAction.equals("ALL_EVENTS")))
		{
			if(sameDays(newDays, previousDays))
				for(String d: previousDays) replaceEventOnDay(previousEvent, d, newEvent);

			else applyEditToAllDays(newDays, previousDays, previousEvent, newEvent);
		}

		else replaceEventOnDay(previousEvent, newDays.get(0), newEvent);
		updateList(getActivityWeekSchedule());
	}

	/**
	 * Each day's current list is fetched here and passed along, so that the removal branch of
	 * applyEditToDay can work on it directly.
	 */
	private void applyEditToAllDays(List<String> newDays, List<String> previousDays, Event prevEvent, Event newEvent)
	{
		applyEditToDay(newDays, previousDays, prevEvent, newEvent, "monday", getActivityWeekSchedule().getWeekSchedule().getMON());
		applyEditToDay(newDays, previousDays, prevEvent, newEvent, "tuesday", getActivityWeekSchedule().getWeekSchedule().getTUE());
		applyEditToDay(newDays, previousDays, prevEvent, newEvent, "wednesday", getActivityWeekSchedule().getWeekSchedule().getWED());
		applyEditToDay(newDays, previousDays, prevEvent, newEvent, "thursday", getActivityWeekSchedule().getWeekSchedule().getTHU());
		applyEditToDay(newDays, previousDays, prevEvent, newEvent, "friday", getActivityWeekSchedule().getWeekSchedule().getFRI());
		applyEditToDay(newDays, previousDays, prevEvent, newEvent, "saturday", getActivityWeekSchedule().getWeekSchedule().getSAT());
		applyEditToDay(newDays, previousDays, prevEvent, newEvent, "sunday", getActivityWeekSchedule().getWeekSchedule().getSUN());
	}

	/**
	 * Applies the per-day rule. A day in both sets is replaced, a day only in newDays gets
	 * newEvent appended, and a day only in previousDays loses the old event. Example: previous
	 * [monday, tuesday] and new [tuesday, friday] remove on monday, replace on tuesday and append
	 * on friday. Each added day gets its own copy of newEvent through addEventsToDay.
	 */
	private void applyEditToDay(List<String> newDays, List<String> previousDays, Event previousEvent, Event newEvent, String day, List<Event> scheduledEvents)
	{
		// Days that appear in neither list are skipped, so events on unrelated days are never
		// touched.
		if((previousDays.contains(day)) || (newDays.contains(day)))
		{
			if((previousDays.contains(day)) && (newDays.contains(day))) replaceEventOnDay(previousEvent, day, newEvent);
			else if(newDays.contains(day)) addEventsToDay(Collections.singletonList(newEvent), day);
			else if(previousDays.contains(day)) removeMatchingEvents(scheduledEvents, previousEvent);
		}
	}

	/**
	 * An event matches when its state is equal and its time of day, formatted by
	 * SmartPlugScheduleAdapter.formatTime, gives the same string as the old event's time.
	 */
	private void removeMatchingEvents(List<Event> scheduledEvents, Event previousEvent)
	{
		for(int i = 0; i < scheduledEvents.size(); i++)
		{
			Event event = scheduledEvents.get(i);
			if(event.getState() == previousEvent.getState())
			{
				String firstScheduledEventTime = SmartPlugScheduleAdapter.formatTime(event.getTimeOfDay());
				String previousTime = SmartPlugScheduleAdapter.formatTime(previousEvent.getTimeOfDay());
				if(firstScheduledEventTime.equals(previousTime)) scheduledEvents.remove(i);
			}
		}
	}

	/**
	 * Order is ignored: [friday, monday] and [monday, friday] have the same size and one contains
	 * all of the other, so they count as the same set.
	 */
	private boolean sameDays(List<String> newDays, List<String> previousDays)
	{
		return newDays.size() == previousDays.size() && previousDays.containsAll(newDays);
	}

	/**
	 * The day name must be lowercase English, because any other string matches no branch and
	 * changes nothing.
	 */
	private void replaceEventOnDay(Event previousEvent, String day, Event newEvent)
	{
		if(day.equals("monday")) replaceMatchingEvents(previousEvent, newEvent, getActivityWeekSchedule().getWeekSchedule().getMON());
		else if(day.equals("tuesday")) replaceMatchingEvents(previousEvent, newEvent, getActivityWeekSchedule().getWeekSchedule().getTUE());
		else if(day.equals("wednesday")) replaceMatchingEvents(previousEvent, newEvent, getActivityWeekSchedule().getWeekSchedule().getWED());
		else if(day.equals("thursday")) replaceMatchingEvents(previousEvent, newEvent, getActivityWeekSchedule().getWeekSchedule().getTHU());
		else if(day.equals("friday")) replaceMatchingEvents(previousEvent, newEvent, getActivityWeekSchedule().getWeekSchedule().getFRI());
		else if(day.equals("saturday")) replaceMatchingEvents(previousEvent, newEvent, getActivityWeekSchedule().getWeekSchedule().getSAT());
		else if(day.equals("sunday")) replaceMatchingEvents(previousEvent, newEvent, getActivityWeekSchedule().getWeekSchedule().getSUN());
	}

	/**
	 * Every matching event is changed in place rather than swapped for a new object, so the
	 * adapter's lists show the new state and time after updateList. The loop needs a non-null day
	 * list, which ensureWeekSchedule provides.
	 */
	private void replaceMatchingEvents(Event previousEvent, Event newEvent, List<Event> scheduledEvents)
	{
		for(Event ev: scheduledEvents)
		{
			if(ev.getState() == previousEvent.getState())
			{
				String currentEventTime = SmartPlugScheduleAdapter.formatTime(ev.getTimeOfDay());
				String prevTime = SmartPlugScheduleAdapter.formatTime(previousEvent.getTimeOfDay());
				if(currentEventTime.equals(prevTime))
				{
					ev.setState(newEvent.getState());
					ev.setTimeOfDay(newEvent.getTimeOfDay());
				}
			}
		}
	}

	private void addEventsToDay(List<Event> events, String day) 
	{
		// Each day gets its own Event objects, copying only time of day and state, so a later
		// in-place replace on one day cannot change the same event on another day.
		List<Event> deepCopys = new ArrayList<>();
		for(Event e: events)
		{
			Event eventCopy = new Event();
			eventCopy.setTimeOfDay(e.getTimeOfDay());
			eventCopy.setState(e.getState());
			deepCopys.add(eventCopy);
		}

		if(day.equals("monday"))
		{
			// A day whose list is still null is given the copy list itself, and an existing list
			// has the copies appended.
			if(getActivityWeekSchedule().getWeekSchedule().getMON() != null)
				getActivityWeekSchedule().getWeekSchedule().getMON().addAll(deepCopys);

			else getActivityWeekSchedule().getWeekSchedule().setMON(deepCopys);
		}	

		if(day.equals("tuesday"))
		{
			if(getActivityWeekSchedule().getWeekSchedule().getTUE() != null)
				getActivityWeekSchedule().getWeekSchedule().getTUE().addAll(deepCopys);

			else getActivityWeekSchedule().getWeekSchedule().setTUE(deepCopys);
		}				

		if(day.equals("wednesday"))
		{
			if(getActivityWeekSchedule().getWeekSchedule().getWED() != null)
				getActivityWeekSchedule().getWeekSchedule().getWED().addAll(deepCopys);

			else getActivityWeekSchedule().getWeekSchedule().setWED(deepCopys);
		}

		if(day.equals("thursday"))
		{
			if(getActivityWeekSchedule().getWeekSchedule().getTHU() != null)
				getActivityWeekSchedule().getWeekSchedule().getTHU().addAll(deepCopys);

			else getActivityWeekSchedule().getWeekSchedule().setTHU(deepCopys);
		}

		if(day.equals("friday"))
		{
			if(getActivityWeekSchedule().getWeekSchedule().getFRI() != null)
				getActivityWeekSchedule().getWeekSchedule().getFRI().addAll(deepCopys);

			else getActivityWeekSchedule().getWeekSchedule().setFRI(deepCopys);
		}

		if(day.equals("saturday"))
		{
			if(getActivityWeekSchedule().getWeekSchedule().getSAT() != null)
				getActivityWeekSchedule().getWeekSchedule().getSAT().addAll(deepCopys);

			else getActivityWeekSchedule().getWeekSchedule().setSAT(deepCopys);
		}

		if(day.equals("sunday"))
		{
			if(getActivityWeekSchedule().getWeekSchedule().getSUN() != null)
				getActivityWeekSchedule().getWeekSchedule().getSUN().addAll(deepCopys);

			else getActivityWeekSchedule().getWeekSchedule().setSUN(deepCopys);
		}
	}

	private void bindViews(View view)
	{
		// Runs in onCreateView, before any presenter callback, because the show and hide methods
		// below use these views.
		this.rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
		this.scheduleList = (RecyclerView) view.findViewById(R.id.schedule_list);
		this.loadingView = (LoadingErrorView) view.findViewById(R.id.schedule_loading_view);
	}

	private void loadDeviceId()
	{
		deviceId = getArguments().getString("device_id_extras");
	}

	/**
	 * Does nothing when the schedule or its inner week schedule is null. The first usable schedule
	 * creates the adapter and the sticky-header layout manager, and later calls only push the new
	 * data.
	 */
	private void updateList(WeekSchedule schedule)
	{
		if(schedule != null && schedule.getWeekSchedule() != null)
		{
			if(adapter == null)
			{
				adapter = new SmartPlugScheduleAdapter(getContext(), schedule, this, this);
				layoutManager = new StickyHeaderLayoutManager();
				scheduleList.setLayoutManager(layoutManager);
				scheduleList.setAdapter(adapter);
			}

			else 
			{
				// Scrolling to the top before the data swap keeps the view from staying at a
				// position the changed list may no longer have.
				scheduleList.scrollToPosition(0);
				adapter.updateSchedule(schedule);
			}
		}
	}

	public ScheduleLoadPresenter newPresenter()
	{
		return new ScheduleLoadPresenter(getContext());
	}

	@Override
	public void showUnavailable()
	{
			// Shows a no-connection message and icon in the loading view.
			loadingView.showCustomError(getString(R.string.error_no_internet_title),
							getString(R.string.error_no_internet_message),
							R.drawable.ic_baseline_wifi_off);
	}

	@Override
	public void showSchedule(WeekSchedule schedule) 
	{
		((SmartPlugScheduleActivity)getActivity()).weekSchedule = schedule;
    // Every day list is filled before the list is built, so later replace and remove loops never
    // meet a null day.
    ensureWeekSchedule();
		updateList(schedule);
	}

	/**
	 * Creates the inner week schedule if it is missing and gives each of the seven days an empty
	 * list when its list is null, leaving existing lists untouched.
	 */
	private void ensureWeekSchedule()
	{
		if(getActivityWeekSchedule().getWeekSchedule() == null)
		{
			WeekSchedule_ schedule = new WeekSchedule_();
			getActivityWeekSchedule().setWeekSchedule(schedule);
		}
		if(getActivityWeekSchedule().getWeekSchedule().getSAT()== null)
		{
			getActivityWeekSchedule().getWeekSchedule().setSAT(new ArrayList<>());
		}
		if(getActivityWeekSchedule().getWeekSchedule().getSUN() == null)
		{
			getActivityWeekSchedule().getWeekSchedule().setSUN(new ArrayList<>());
		}
		if(getActivityWeekSchedule().getWeekSchedule().getMON() == null)
		{
			getActivityWeekSchedule().getWeekSchedule().setMON(new ArrayList<>());
		}
		if(getActivityWeekSchedule().getWeekSchedule().getTUE() == null)
		{
			getActivityWeekSchedule().getWeekSchedule().setTUE(new ArrayList<>());
		}
		if(getActivityWeekSchedule().getWeekSchedule().getWED() == null)
		{
			getActivityWeekSchedule().getWeekSchedule().setWED(new ArrayList<>());
		}
		if(getActivityWeekSchedule().getWeekSchedule().getTHU() == null)
		{
			getActivityWeekSchedule().getWeekSchedule().setTHU(new ArrayList<>());
		}
		if(getActivityWeekSchedule().getWeekSchedule().getFRI() == null)
		{
			getActivityWeekSchedule().getWeekSchedule().setFRI(new ArrayList<>());
		}
	}

	@Override
	public void showError(String error)
	{
		loadingView.showServerError(error);
	}

	@Override
	public void showEmptyState()
	{
		// The list is hidden so that only the message in the loading view is visible.
		loadingView.setVisibility(View.VISIBLE);
		scheduleList.setVisibility(View.GONE);
		loadingView.showMessage(getString(R.string.schedule_error_message));
	}

	@Override
	public void showLoading()
	{
		loadingView.showLoading(true, getString(R.string.schedule_loading));
	}

	@Override
	public void hideLoading()
	{
		loadingView.setLoading(false);
	}

	/**
	 * The two-argument form comes from a delete tap and opens the delete dialog.
	 */
	@Override
	public void onEventChanged(Event event, String day)
	{
		showDeleteDialog(event, day);
	}

	/**
	 * Serializes the event so it can travel to ScheduleEditActivity as a string extra.
	 */
	private String toJson(Event e)
	{
		Gson gson = new Gson();
		return gson.toJson(e);
	}

	/**
	 * The three-argument form comes from an edit tap; allDays is passed on to the editor
	 * unchanged.
	 */
	@Override
	public void onEventChanged(Event event, String allDays, String day)
	{
		showEditDialog(event, allDays, day);
	}

	/**
	 * The chosen scope is sent to the editor as the "addAction" extra, together with the event
	 * JSON, the full day string and the tapped day.
	 */
	private void showEditDialog(Event event, String allDays, String day)
	{
		SmartPlugScheduleFragment.SettingsCallback callback = new SmartPlugScheduleFragment.SettingsCallback() 
		{
			@Override
			public void onNameEntered(String name) 
			{
				if(name == "ALL_EVENTS") logFirebaseEvent("tapEditMultiSchedule");
				else logFirebaseEvent("tapEditOneSchedule");
				Intent intent = new Intent(getActivity(), ScheduleEditActivity.class);
				intent.putExtra("isEdit", true);
				intent.putExtra("event", toJson(event));
				intent.putExtra("days", allDays);
				intent.putExtra("day", day);
				intent.putExtra("addAction", name);
				// The literal 1 equals the default requestCode field, so the result reaches the
				// edit branch of onActivityResult.
				startActivityForResult(intent, 1);
			}
		};

		showChoiceDialog(R.string.smart_plug_edit_event_dialog_title, R.string.smart_plug_edit_event_dialog_body, callback);
	}

	/**
	 * The tap is logged before the dialog opens, so a cancelled deletion is logged too.
	 */
	private void showDeleteDialog(Event event, String day)
	{
		logFirebaseEvent("tapDeleteSchedule");
		SmartPlugScheduleFragment.SettingsCallback callback = new SmartPlugScheduleFragment.SettingsCallback() 
		{
			@Override
			public void onNameEntered(String name)
			{
				// Only "JUST_THIS" limits removal to the tapped day, and any other result,
				// including an empty one, deletes the event from every day.
				if(name.equals("JUST_THIS")) removeEventFromDay(event, day);	
				else deleteEvent(event);
				((SmartPlugScheduleActivity)getActivity()).markChanged(1);
			}
		};

		showChoiceDialog(R.string.smart_plug_remove_event_dialog_title, R.string.smart_plug_remove_event_dialog_body, callback);
	}

	/**
	 * Removes the event from all seven days and then refreshes the list once.
	 */
	private void deleteEvent(Event event)
	{
		deleteEventFromDay(event, "monday", getActivityWeekSchedule().getWeekSchedule().getMON());
		deleteEventFromDay(event, "tuesday", getActivityWeekSchedule().getWeekSchedule().getTUE());
		deleteEventFromDay(event, "wednesday", getActivityWeekSchedule().getWeekSchedule().getWED());
		deleteEventFromDay(event,  "thursday", getActivityWeekSchedule().getWeekSchedule().getTHU());
		deleteEventFromDay(event,  "friday", getActivityWeekSchedule().getWeekSchedule().getFRI());
		deleteEventFromDay(event, "saturday", getActivityWeekSchedule().getWeekSchedule().getSAT());
		deleteEventFromDay(event, "sunday", getActivityWeekSchedule().getWeekSchedule().getSUN());

		updateList(getActivityWeekSchedule());
	}

	private void deleteEventFromDay(Event event, String day, List<Event> events)
	{
		// The day is passed as both name and day, so the name check in removeEventFromList always
		// passes.
		removeEventFromList(event, day, day, events);
	}

	private void removeEventFromDay(Event event, String day)
	{
		// An unknown day name matches no branch, but the list is still refreshed below.
		if(day.equals("monday")) removeEventFromList(event, day, "monday", getActivityWeekSchedule().getWeekSchedule().getMON());
		else if(day.equals("tuesday")) removeEventFromList(event, day, "tuesday", getActivityWeekSchedule().getWeekSchedule().getTUE());
		else if(day.equals("wednesday")) removeEventFromList(event, day, "wednesday", getActivityWeekSchedule().getWeekSchedule().getWED());
		else if(day.equals("thursday"))	removeEventFromList(event, day, "thursday", getActivityWeekSchedule().getWeekSchedule().getTHU());
		else if(day.equals("friday")) removeEventFromList(event, day, "friday", getActivityWeekSchedule().getWeekSchedule().getFRI());
		else if(day.equals("saturday")) removeEventFromList(event, day, "saturday", getActivityWeekSchedule().getWeekSchedule().getSAT());
		else if(day.equals("sunday")) removeEventFromList(event, day, "sunday", getActivityWeekSchedule().getWeekSchedule().getSUN());

		updateList(getActivityWeekSchedule());
	}

	/**
	 * Here an event matches on equal state and on equals() of the raw time-of-day values, not on
	 * the formatted time strings used by the replace and edit paths. A null or empty list is
	 * skipped.
	 */
	private void removeEventFromList(Event event, String day, String name, List<Event> scheduleList)
	{
		if(day.equals(name))
		{
			if(scheduleList != null && scheduleList.size() > 0)
			{
				for(int i=0; i<scheduleList.size(); i++)
				{
					if(scheduleList.get(i).getState() == event.getState())
					{
						if(scheduleList.get(i).getTimeOfDay().equals(event.getTimeOfDay()))
						{
							scheduleList.remove(i);
						}
					}
				}
			}
		}
	}

	private void showChoiceDialog(int title, int message, SmartPlugScheduleFragment.SettingsCallback callback)
	{
			// The same layout, with two radio buttons, serves both the edit and the delete
			// dialogs; only the title and the message text differ.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
			builder.setTitle(getActivity().getString(title));
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View v = inflater.inflate(R.layout.remove_event_radio_group_layout, null);
			TextView text = (TextView) v.findViewById(R.id.subtitle);
			text.setText(getActivity().getString(message));
			RadioGroup group = (RadioGroup) v.findViewById(R.id.radio_group);
			RadioButton radio1 = (RadioButton)v.findViewById(R.id.radio_1);
			RadioButton radio2 = (RadioButton)v.findViewById(R.id.radio_2);
			// The first option ("JUST_THIS") is checked beforehand, so confirming without a change
			// acts on the single event.
			radio1.setChecked(true);
			builder.setView(v);
			// The callback runs only on Continue; Cancel just closes the dialog and leaves the
			// schedule unchanged.
			builder.setPositiveButton(getActivity().getString(R.string.continue_label), (dialog, which) -> onChoiceConfirmed(group, callback, dialog, which));
			builder.setNegativeButton(getActivity().getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which));
			builder.create().show();
	}

	// Maps the checked radio button to the chosen edit scope
	private static void onChoiceConfirmed(RadioGroup group, SmartPlugScheduleFragment.SettingsCallback callback, DialogInterface dialogInterface, int which)
	{
			int id = group.getCheckedRadioButtonId();
			// When the checked id matches neither button, the empty string is still passed to the
			// callback.
			String result = "";
			switch (id)
			{
					case R.id.radio_1:
							result = "JUST_THIS";
							break;
					case R.id.radio_2:
							result = "ALL_EVENTS";
							break;
			}
			callback.onNameEntered(result);
			
	}

	/**
	 * Cancel closes the dialog without calling any callback.
	 */
	private static void dismissDialog(DialogInterface dialogInterface, int which)
	{
			dialogInterface.dismiss();
	}

	/**
	 * Casts the host to SmartPlugScheduleActivity, so this fragment only works inside that
	 * activity. The field it returns stays null until showSchedule stores a schedule in it.
	 */
	private WeekSchedule getActivityWeekSchedule()
	{
		return ((SmartPlugScheduleActivity)getActivity()).weekSchedule;
	}
}
