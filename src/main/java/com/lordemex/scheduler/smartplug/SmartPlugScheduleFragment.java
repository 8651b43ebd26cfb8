/*
 * Displays one smart plug's automation settings and lets the user edit them, delete the plug or
 * turn its scheduler on. onViewCreated reads the device id and asks the presenter to load the
 * plug, and the presenter answers through showProgress, hideProgress, showPlug, showError and
 * onPlugDeleted. applyPlug stores the loaded plug in the host SmartPlugScheduleActivity's
 * editedPlug field, and every later edit goes through getSmartPlug, so the fragment and the
 * activity change one shared object. Each edit calls notifyScheduleChanged, click listeners are
 * attached only after a plug is applied, and the code requires its host activity to be a
 * SmartPlugScheduleActivity.
 */
package com.lordemex.scheduler.smartplug;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordemex.api.QueryPreferences;
import com.lordemex.api.SmartPlug;
import com.lordemex.devices.BaseDeviceList;
import com.lordemex.dto.smatplug.SmartPlugAction;
import com.lordemex.resources.InputValidator;
import com.lordemex.residents.MvpFragment;
import com.phonegap.lordemex.R;

/**
 * Implements the SmartPlugView callbacks that SmartPlugSchedulePresenter invokes when a load or a
 * delete finishes.
 */
public class SmartPlugScheduleFragment extends MvpFragment<SmartPlugSchedulePresenter> implements SmartPlugView {

    private TextView deviceNameText;
    private TextView scheduleActiveText;
    /**
     * Shown by showProgress and hidden by hideProgress around each load.
     */
    ProgressBar progressBar;
    /**
     * The plug last passed to applyPlug. After applyPlug it is the same object as the activity's
     * editedPlug, so a rename made through getSmartPlug also appears in the delete dialog's
     * message, which reads this field.
     */
    SmartPlug smartPlug;
    private ViewGroup alarmOnContainer;
    private ViewGroup alarmOffContainer;
    private ViewGroup alarmPartiallyOnContainer;
    private ViewGroup onDuringAlarmContainer;
    private ViewGroup scheduleActivateContainer;
    private ViewGroup cameraNameContainer;
    private Switch plugActivationSwitch;
    /**
     * Read from the fragment arguments in onViewCreated and reused by reloadDetails for each
     * retry.
     */
    private String deviceId;

    private Button accessoryDeleteButton;
    public ViewGroup container; // Container is visible when data is available

    ViewGroup errorContainer;   // Error container is visible when error happens
    TextView errorLabel;
    Button errorButton;

    private final int DELAY_LONG_MS = 600;
    /**
     * Fade-in length in milliseconds for the error container in showErrorWithRetry.
     */
    private final int DELAY_SHORT_MS = 200;

    // Ignores listener callbacks while the views are filled from a loaded plug
    private boolean suppressListeners = false;
    TextView alarmOnStateText;
    TextView alarmOffStateText;
    TextView alarmPartiallyOnStateText;
    /**
     * Bound to the same view id as deviceNameText, so a rename replaces the text that applyPlug
     * set.
     */
    TextView nameLabel;
    TextView alarmSwitchOnStateText;

    @Override
    public SmartPlugSchedulePresenter createPresenter() {
        // Delegates to newPresenter, which builds the presenter with this fragment's context.
        return newPresenter();
    }

    /**
     * Fragments for this screen must be created here, because readDeviceId reads the id under the
     * same argument key; without these arguments getArguments returns null and onViewCreated
     * fails.
     */
    public static SmartPlugScheduleFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("device_id_extras", deviceId);

        SmartPlugScheduleFragment smartPlugScheduleFragment = new SmartPlugScheduleFragment();
        smartPlugScheduleFragment.setArguments(args);
        return smartPlugScheduleFragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_schedule, container, false);
        bindViews(view);
        // Lets onCreateOptionsMenu run so it can hide the add item.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id has to be read before loading, since the load and any later retry use this field.
        readDeviceId();
        // Starts the load; the result arrives later through showPlug or showError.
        mPresenter.loadPlugDetails(deviceId);
    }

    /**
     * Only looks up views; listeners are attached in setUpListeners once a plug is loaded, so taps
     * on the rows before the first successful load do nothing.
     */
    private void bindViews(View view) {
        deviceNameText = view.findViewById(R.id.device_name_tv);
        scheduleActiveText = view.findViewById(R.id.smart_plug_schedule_active_text);
        progressBar = view.findViewById(R.id.plug_schedule_loading);
        errorLabel = view.findViewById(R.id.plug_schedule_err_label);
        errorContainer = view.findViewById(R.id.plug_schedule_err_container);
        errorButton = view.findViewById(R.id.plug_schedule_err_btn);
        container = view.findViewById(R.id.container);
        alarmOnContainer = view.findViewById(R.id.alarm_on_container);
        alarmOffContainer = view.findViewById(R.id.alarm_off_container);
        alarmPartiallyOnContainer = view.findViewById(R.id.alarm_partially_on_container);
        alarmOnStateText = view.findViewById(R.id.alarm_on_device_state);
        alarmOffStateText = view.findViewById(R.id.alarm_off_device_state);
        alarmPartiallyOnStateText = view.findViewById(R.id.alarm_partially_on_device_state);
        cameraNameContainer = view.findViewById(R.id.camera_name_container);
        nameLabel = view.findViewById(R.id.device_name_tv);
        plugActivationSwitch = view.findViewById(R.id.plug_activation_switch);
        alarmSwitchOnStateText = view.findViewById(R.id.alarm_switch_on_device_state);
        onDuringAlarmContainer = view.findViewById(R.id.on_during_alarm_container);
        scheduleActivateContainer = view.findViewById(R.id.schedule_activate_container);
        accessoryDeleteButton = view.findViewById(R.id.accessory_delete_btn);

        // Freemium accounts do not get the switch-on-during-alarm row, and hiding it also keeps
        // its click listener out of reach.
        if(QueryPreferences.isFreemium(getActivity())) {
            onDuringAlarmContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Called from applyPlug after the views are filled, so no listener sees the initial values; on
     * a reload it replaces the same listeners again.
     */
    private void setUpListeners() {
        alarmOnContainer.setOnClickListener(this::onAlarmOnClick);
        alarmOffContainer.setOnClickListener(this::onAlarmOffClick);
        alarmPartiallyOnContainer.setOnClickListener(this::onPartiallyOnClick);
        cameraNameContainer.setOnClickListener(this::onCameraNameClick);
        onDuringAlarmContainer.setOnClickListener(this::onDuringAlarmClick);
        scheduleActivateContainer.setOnClickListener(this::onScheduleActivateClick);
        // Unlike the row clicks, this listener also fires on a programmatic setChecked, which is
        // why applyPlug and updateSchedulerOn depend on suppressListeners.
        plugActivationSwitch.setOnCheckedChangeListener(this::onPlugSwitchChanged);
        accessoryDeleteButton.setOnClickListener(this::onDeleteClick);
    }

    /**
     * Opens the state dialog for the alarm-on action; the chosen option updates the label, marks
     * the activity changed and then stores the matching SmartPlugAction. An option that matches
     * none of the three names, such as the empty string from onStateSelected, leaves the setting
     * unchanged while the label reads no action.
     */
    private void onAlarmOnClick(View view) {
        showStateDialog("on", new SettingsCallback() {
            @Override
            public void onOptionChosen(String content, String selectedOption) {
                logFirebaseEvent("tapSPlugAutoActOn");
                setStateText(selectedOption, alarmOnStateText);
                notifyScheduleChanged();

                if (selectedOption.equalsIgnoreCase("TURN_ON")) {
                    getSmartPlug().getSettings().setActionWhenOn(SmartPlugAction.TURN_ON);
                }
                else if (selectedOption.equalsIgnoreCase("TURN_OFF")) {
                    getSmartPlug().getSettings().setActionWhenOn(SmartPlugAction.TURN_OFF);
                }
                else if (selectedOption.equalsIgnoreCase("NO_ACTION")) {
                    getSmartPlug().getSettings().setActionWhenOn(SmartPlugAction.NO_ACTION);
                }
            }
        });
    }

    /**
     * Same flow as onAlarmOnClick for the action taken when the alarm is off; the key "off" falls
     * through to the actionWhenOff branch of showStateDialog.
     */
    private void onAlarmOffClick(View view) {
        showStateDialog("off", new SettingsCallback() {
            @Override
            public void onOptionChosen(String content, String selectedOption) {
                logFirebaseEvent("tapSPlugAutoActOff");
                setStateText(selectedOption, alarmOffStateText);
                notifyScheduleChanged();

                if (selectedOption.equalsIgnoreCase("TURN_ON")) {
                    getSmartPlug().getSettings().setActionWhenOff(SmartPlugAction.TURN_ON);
                }
                else if (selectedOption.equalsIgnoreCase("TURN_OFF")) {
                    getSmartPlug().getSettings().setActionWhenOff(SmartPlugAction.TURN_OFF);
                }
                else if (selectedOption.equalsIgnoreCase("NO_ACTION")) {
                    getSmartPlug().getSettings().setActionWhenOff(SmartPlugAction.NO_ACTION);
                }
            }
        });
    }

    /**
     * Same flow for the partially-on alarm action, stored with setActionWhenPartially.
     */
    private void onPartiallyOnClick(View view) {
        showStateDialog("partiallyon", new SettingsCallback() {
            @Override
            public void onOptionChosen(String content, String selectedOption) {
                logFirebaseEvent("tapSPlugAutoActOnP");
                setStateText(selectedOption, alarmPartiallyOnStateText);
                notifyScheduleChanged();

                if (selectedOption.equalsIgnoreCase("TURN_ON")) {
                    getSmartPlug().getSettings().setActionWhenPartially(SmartPlugAction.TURN_ON);
                }
                else if (selectedOption.equalsIgnoreCase("TURN_OFF")) {
                    getSmartPlug().getSettings().setActionWhenPartially(SmartPlugAction.TURN_OFF);
                }
                else if (selectedOption.equalsIgnoreCase("NO_ACTION")) {
                    getSmartPlug().getSettings().setActionWhenPartially(SmartPlugAction.NO_ACTION);
                }
            }
        });
    }

    /**
     * Opens the rename dialog; a non-empty name marks the activity changed, then updates the
     * header text, the activity title and the shared plug.
     */
    private void onCameraNameClick(View view) {
        showNameDialog(new SettingsCallback(){
            @Override
            public void onNameEntered(String name) {
                logFirebaseEvent("tapChangeSPlugName");
                notifyScheduleChanged();
                nameLabel.setText(name);
                ((SmartPlugScheduleActivity) getActivity()).setTitleText(name);
                getSmartPlug().setName(name);
            }
        });
    }

    /**
     * Same flow for the switch-on-during-alarm setting, whose row is hidden for freemium accounts.
     */
    private void onDuringAlarmClick(View view) {
        showStateDialog("switchOnDuringAlarm", new SettingsCallback() {
            @Override
            public void onOptionChosen(String content, String selectedOption) {
                logFirebaseEvent("tapSPlugAutoActAlarm");
                setStateText(selectedOption, alarmSwitchOnStateText);
                notifyScheduleChanged();

                if(selectedOption.equalsIgnoreCase("TURN_ON")) {
                    getSmartPlug().getSettings().setSwitchOnDuringAlarm(SmartPlugAction.TURN_ON);
                }
                else if (selectedOption.equalsIgnoreCase("TURN_OFF")) {
                    getSmartPlug().getSettings().setSwitchOnDuringAlarm(SmartPlugAction.TURN_OFF);
                }
                else if (selectedOption.equalsIgnoreCase("NO_ACTION")) {
                    getSmartPlug().getSettings().setSwitchOnDuringAlarm(SmartPlugAction.NO_ACTION);
                }
            }
        });
    }

    /**
     * Tapping the row flips the switch, and that flip fires onPlugSwitchChanged.
     */
    private void onScheduleActivateClick(View view) {
        toggleSwitch(plugActivationSwitch);
    }

    /**
     * Every checked change, whether it comes from the user, from toggleSwitch or from applyPlug,
     * ends in updateSchedulerOn.
     */
    private void onPlugSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        updateSchedulerOn(isChecked);
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    /**
     * Asks for confirmation and names the plug in the message; only the positive button starts the
     * delete.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.resident_undo_dialog_title));
        builder.setMessage(getString(R.string.accessory_undo_dialog_message, smartPlug.getName()));
        builder.setPositiveButton(R.string.resident_list_dialog_positive,(dialog, which) -> onDeleteConfirmed(dialog, which));
        builder.setNegativeButton(R.string.resident_list_dialog_negative,(dialog, which) -> onDeleteCancelled(dialog, which));
        builder.show();
    }

    /**
     * deleteAccessory sends the request for smartPlug; the presenter then calls onPlugDeleted on
     * success and showError otherwise.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteAccessory();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Records the new value on the shared plug even while applyPlug is filling the views. Only
     * user-driven changes mark the activity changed and, when the scheduler is turned on, offer to
     * open the schedule tab. Example: a reload that changes the switch from off to on runs this
     * with suppressListeners true, so no dialog appears.
     */
    private void updateSchedulerOn(boolean isSchedulerOn) {
        logFirebaseEvent("tapSPlugSetSchedular");
        getSmartPlug().getSettings().setSchedulerOn(isSchedulerOn);
        if (!suppressListeners) {
            notifyScheduleChanged();
            if(isSchedulerOn) {
                showSchedulerDialog(R.string.update_splug_scheduler_title, R.string.update_splug_scheduler_message, R.string.ok, R.string.resident_edit_dialog_negative);
            }
        }
    }

    /**
     * Two-button dialog whose positive choice moves the activity to its second tab and whose
     * negative choice just closes it.
     */
    private void showSchedulerDialog(int title, int body, int positiveLabel, int negativeLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(title);
        builder.setMessage(body);

        builder.setPositiveButton(positiveLabel, (dialog, which) -> onSchedulerConfirmed(dialog, which));
        builder.setNegativeButton(negativeLabel, (dialog, which) -> onSchedulerCancelled(dialog, which));

        builder.show();
    }

    /**
     * AlertDialog closes itself after a button click, so no dismiss is needed before switching
     * tabs.
     */
    private void onSchedulerConfirmed(DialogInterface dialog, int which) {
        ((SmartPlugScheduleActivity) getActivity()).showSecondTab();
    }

    private static void onSchedulerCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Marks the activity changed unless the views are being filled, then flips the switch; the
     * flip triggers onPlugSwitchChanged, which stores the value and may show the scheduler dialog.
     */
    private void toggleSwitch(Switch deviceSwitch) {
        if (!suppressListeners) {
            notifyScheduleChanged();
        }

        deviceSwitch.setChecked(!deviceSwitch.isChecked());
    }

    /**
     * Rename dialog prefilled with the shared plug's current name.
     */
    private void showNameDialog(SettingsCallback settingsCallback) {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.text_input_layout, null);
        EditText nameEditText = dialogView.findViewById(R.id.camera_name_et);
        nameEditText.setText(getSmartPlug().getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.edit_plug_name));
        builder.setView(dialogView);

        builder.setPositiveButton(getString(R.string.resident_edit_save), (dialog, which) -> onNoOp(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onNameCancelled(dialog, which));

        // The dialog has to be created and shown before getButton is called, because its buttons
        // only exist after that.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Replaces the default positive click so the dialog stays open while the name is invalid
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> saveNameIfValid(nameEditText, settingsCallback, alertDialog, v));
    }

    private static void onNameCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Passed as the positive listener only so the builder adds a Save button; the real click
     * handling is installed after show.
     */
    private static void onNoOp(DialogInterface dialog, int which) {

    }

    /**
     * Keeps the dialog open when InputValidator reports the field empty; otherwise passes the text
     * to the callback before dismissing.
     */
    private static void saveNameIfValid(EditText nameEditText, SettingsCallback settingsCallback, AlertDialog alertDialog, View v) {
        if (InputValidator.checkNotEmpty(nameEditText)) {
            settingsCallback.onNameEntered(nameEditText.getText().toString());
            alertDialog.dismiss();
        }
    }

    /**
     * Three-choice dialog for one action setting. The item key picks which setting to preselect:
     * "on", "partiallyon" and "switchOnDuringAlarm" match case-insensitively, and any other key,
     * such as "off", reads actionWhenOff.
     */
    private void showStateDialog(String item, SettingsCallback settingsCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.smart_plug_states_dialog_title));
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.radio_group_layout, null);

        TextView subtitle = dialogView.findViewById(R.id.subtitle);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
        RadioButton radio1 = dialogView.findViewById(R.id.radio_1);
        RadioButton radio2 = dialogView.findViewById(R.id.radio_2);
        RadioButton radio3 = dialogView.findViewById(R.id.radio_3);

        String appliedState;
        if(item.equalsIgnoreCase("on")) {
            appliedState = getSmartPlug().getSettings().getActionWhenOn().toString();
        }
        else if(item.equalsIgnoreCase("partiallyon")) {
            appliedState = getSmartPlug().getSettings().getActionWhenPartially().toString();
        }
        else if(item.equalsIgnoreCase("switchOnDuringAlarm")) {
            appliedState = getSmartPlug().getSettings().getSwitchOnDuringAlarm().toString();
        }
        else{
            appliedState = getSmartPlug().getSettings().getActionWhenOff().toString();
        }

        // The radio order fixes the mapping that onStateSelected reverses: radio_1 is TURN_ON,
        // radio_2 is TURN_OFF, and any other applied state selects radio_3.
        if(appliedState.equalsIgnoreCase("TURN_ON")) {
            radio1.setChecked(true);
        }
        else if(appliedState.equalsIgnoreCase("TURN_OFF")) {
            radio2.setChecked(true);
        }
        else {
            radio3.setChecked(true);
        }

        subtitle.setText(getString(R.string.smart_plug_states_dialog_body));

        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.resident_edit_save), (dialog, which) -> onStateSelected(radioGroup, settingsCallback, item, dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onStateCancelled(dialog, which));
        builder.create().show();
    }

    /**
     * Turns the checked radio id back into an action name and hands it to the callback with the
     * item key; the dialog closes on its own after the button click.
     */
    private static void onStateSelected(RadioGroup radioGroup, SettingsCallback settingsCallback, String item, DialogInterface dialog, int which) {
        String selectedOption;

        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_1:
                selectedOption = "TURN_ON";
                break;
            case R.id.radio_2:
                selectedOption = "TURN_OFF";
                break;
            case R.id.radio_3:
                selectedOption = "NO_ACTION";
                break;
            default:
                // Reached only when none of the three radios is checked; the empty option matches
                // none of the callbacks' branches.
                selectedOption = "";
                break;
        }
        settingsCallback.onOptionChosen(item, selectedOption);

    }

    private static void onStateCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows the message with a retry button and fades the error container in from transparent over
     * DELAY_SHORT_MS; the container becomes visible when the animation starts, so the fade begins
     * at alpha zero.
     */
    public void showErrorWithRetry( String message,  BaseDeviceList.OnRetryListener listener) {
        errorLabel.setText(message);
        errorButton.setVisibility(View.VISIBLE);
        errorButton.setOnClickListener(v -> onRetryClicked(listener, v));
        errorContainer.setAlpha(0f);
        errorContainer.animate().alpha(1f).setDuration(DELAY_SHORT_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        errorContainer.setVisibility(View.VISIBLE);
                    }
                }).start();
    }

    /**
     * Runs the retry first and then hides the error container; a retry that fails shows it again
     * through showError.
     */
    private void onRetryClicked(BaseDeviceList.OnRetryListener listener,  View v) {
        listener.onRetry();
        errorContainer.setVisibility(View.GONE);
    }

    /**
     * Requires the argument key written by newInstance.
     */
    private void readDeviceId() {
        deviceId = getArguments().getString("device_id_extras");
    }

    /**
     * Fills the screen from a loaded plug. suppressListeners stays true from before editedPlug is
     * set until the listeners are attached, so the switch's setChecked neither marks the activity
     * changed nor opens the scheduler dialog. The activity receives a reference to the same plug,
     * so later edits change this same object.
     */
    private void applyPlug(SmartPlug plug) {
        smartPlug = plug;
        suppressListeners = true;

        ((SmartPlugScheduleActivity)getActivity()).editedPlug = smartPlug;
        container.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        deviceNameText.setText(plug.getName());
        // The scheduler row label is fixed, and the switch carries the on or off state.
        scheduleActiveText.setText(getString(R.string.smart_plug_switch_on));

        setStateText(plug.getSettings().getActionWhenOn().toString(), alarmOnStateText);
        setStateText(plug.getSettings().getActionWhenOff().toString(), alarmOffStateText);
        setStateText(plug.getSettings().getActionWhenPartially().toString(), alarmPartiallyOnStateText);
        setStateText(plug.getSettings().getSwitchOnDuringAlarm().toString(), alarmSwitchOnStateText);

        // On the first load no listener is attached yet; on a reload the existing listener fires
        // only if the value changes, and the flag set above silences it.
        plugActivationSwitch.setChecked(plug.getSettings().getSchedulerOn());

        setUpListeners();
        suppressListeners = false;
    }

    /**
     * Maps an action name, compared case-insensitively, to its label; anything other than TURN_ON
     * or TURN_OFF, including an empty string, shows the no-action label.
     */
    private void setStateText( String selectedOption, TextView textView) {
        if(selectedOption.equalsIgnoreCase("TURN_ON")) {
            textView.setText(getString(R.string.smart_plug_on));
        }
        else if(selectedOption.equalsIgnoreCase("TURN_OFF")) {
            textView.setText(getString(R.string.smart_plug_off));
        }
        else {
            textView.setText(getString(R.string.smart_plug_no_action));
        }
    }

    public SmartPlugSchedulePresenter newPresenter() {
        return new SmartPlugSchedulePresenter(getContext());
    }

    @Override
    public void showPlug( SmartPlug plug) {
        applyPlug(plug);
    }

    /**
     * Hides the settings, shows the error and wires the retry button to reloadDetails.
     */
    @Override
    public void showError( String message) {
        container.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        showErrorWithRetry(message, this::reloadDetails);
    }

    /**
     * Reloads with the same device id, so the presenter shows progress again.
     */
    private void reloadDetails() {
        mPresenter.loadPlugDetails(deviceId);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Leaves the screen through the activity's back handling after a successful delete.
     */
    @Override
    public void onPlugDeleted() {
        getActivity().onBackPressed();
    }

    /**
     * Hides the add item when the menu holds one; a menu without it is left alone.
     */
    @Override
    public void onCreateOptionsMenu( Menu menu,  MenuInflater inflater) {
        MenuItem item = menu.findItem(R.id.menu_item_add);
        if (item != null) {
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every edit path calls this to tell the host activity there are unsaved changes, and it
     * always passes 0.
     */
    final void notifyScheduleChanged() {
        ((SmartPlugScheduleActivity) getActivity()).markChanged(0);
    }


    /**
     * Reads the activity's editedPlug, which is set by applyPlug; the edit paths reach it only
     * through listeners that applyPlug attaches.
     */
    final SmartPlug getSmartPlug() {
        return ((SmartPlugScheduleActivity) getActivity()).editedPlug;
    }

    /**
     * Both methods default to throwing UnsupportedOperationException, so each anonymous callback
     * overrides only the one its dialog calls: the state dialogs call onOptionChosen and the
     * rename dialog calls onNameEntered.
     */
    public interface SettingsCallback {
        default void onOptionChosen(String type, String option) {
            throw new UnsupportedOperationException(" Method  not implemented");
        }

        default void onNameEntered(String name) {
            throw new UnsupportedOperationException(" Method  not implemented");
        }
    }

    /**
     * The presenter's deletePlug sends the delete request for this plug's id.
     */
    private void deleteAccessory(){
        mPresenter.deletePlug(smartPlug);
    }
}
