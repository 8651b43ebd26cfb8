/*
 * Shows and edits a gateway's alarm settings: siren, confirmation beep, scheduler, and the arming
 * and disarming delays with their beep signals. When the view is created, the presenter loads four
 * models. showSchedule stores them on the hosting GatewayScheduleActivity, and populateViews
 * copies them into the switches and texts. Most user edits write straight into those shared
 * activity fields and call saveChanges, which hands off to the activity. The isPopulating flag
 * must wrap the setChecked calls in populateViews, because those calls fire the same listeners as
 * a user tap. Delays are picked in a radio-button dialog offering 0 to 70 seconds in steps of ten.
 */
package com.lordemex.scheduler.gateway;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordemex.api.ConfirmationBeep;
import com.lordemex.api.GatewayDelays;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.SirenStatus;
import com.lordemex.residents.MvpFragment;
import com.lordemex.residents.MvpPresenter;
import com.phonegap.lordemex.R;

/**
 * Every model read and write casts getActivity() to GatewayScheduleActivity, so this fragment
 * works only inside that activity; any other host fails with ClassCastException.
 */
public class ScheduleSettingsFragment extends MvpFragment implements ScheduleSettingsView {

    // Set while the views are filled from the model, so switch listeners don't report changes
    private boolean isPopulating = false;
    private Switch sirenSwitch;
    private Switch beepSwitch;
    private Switch schedulerSwitch;
    /**
     * contentContainer and errorContainer are shown alternately: populateViews shows the content
     * and hides the error block, and showError does the reverse.
     */
    public ViewGroup contentContainer;
    ViewGroup errorContainer;
    private TextView armingDelayText;
    private Switch beepArmingSwitch;
    private TextView disarmingDelayText;
    private Switch beepDisarmingSwitch;
    /**
     * Shown only for the gateway models that isSupportedGateway accepts; populateViews sets its
     * visibility on every redraw.
     */
    private ViewGroup confirmationBeepContainer;
    /**
     * Tapping either delay container opens the delay picker for that delay.
     */
    public ViewGroup armingDelayContainer;
    public ViewGroup disarmingDelayContainer;

    @Override
    public MvpPresenter createPresenter() {
        // MvpFragment's factory hook; onViewCreated later casts the stored presenter to
        // ScheduleSettingsPresenter, so both must keep returning that type.
        return createSchedulePresenter();
    }

    public static ScheduleSettingsFragment newInstance() {
        return new ScheduleSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gateway_fragment_settings_schedule, container, false);
        // Listeners are attached right after inflation, so the checked states set in the layout
        // itself never reach the models; data only arrives later through showSchedule.
        bindViews(view);
        // Without this, onCreateOptionsMenu is not called and the add item stays visible.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        ((ScheduleSettingsPresenter) mPresenter).loadSirenStatus();
    }

    private void bindViews(View view) {
        contentContainer = view.findViewById(R.id.container);
        errorContainer = view.findViewById(R.id.gateway_schedule_err_container);
        sirenSwitch = view.findViewById(R.id.siren_activation_switch);
        beepSwitch = view.findViewById(R.id.beep_activation_switch);
        schedulerSwitch = view.findViewById(R.id.gateway_schedule_activation_switch);
        armingDelayText = view.findViewById(R.id.arming_delay_time_txt);
        beepArmingSwitch = view.findViewById(R.id.beep_arming_delay_switch);
        disarmingDelayText = view.findViewById(R.id.disarming_delay_time_txt);
        beepDisarmingSwitch = view.findViewById(R.id.beep_disarming_delay_switch);
        armingDelayContainer = view.findViewById(R.id.arming_delay_time_container);
        disarmingDelayContainer = view.findViewById(R.id.disarming_delay_time_container);
        confirmationBeepContainer = view.findViewById(R.id.confirmation_beep_container);

        // Each switch listener forwards to a setter that updates the shared activity model and
        // calls saveChanges unless isPopulating is set.
        sirenSwitch.setOnCheckedChangeListener(this::onSirenToggled);
        beepSwitch.setOnCheckedChangeListener(this::onBeepToggled);

        // The scheduler listener is attached through a helper so that onSchedulerChanged can
        // detach it and attach it again after reverting the switch.
        attachSchedulerListener();

        beepArmingSwitch.setOnCheckedChangeListener(this::onArmingBeepToggled);
        beepDisarmingSwitch.setOnCheckedChangeListener(this::onDisarmingBeepToggled);


        disarmingDelayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current disarming delay is read from the activity's model so the picker can
                // pre-check the matching radio button.
                final int currentDelay = ((GatewayScheduleActivity) getActivity()).gatewayDelays.getDeActivationDelayTime();
                showDelayPicker(new DelayPickerListener() {
                    @Override
                    public void onDelaySelected(int delay) {
                        saveChanges();
                        disarmingDelayText.setText(delay + " sec");
                        ((GatewayScheduleActivity) getActivity()).gatewayDelays.setDeActivationDelayTime(delay);
                        // populateViews redraws every control from the models with isPopulating
                        // set, so the redraw itself triggers no further saves.
                        populateViews();
                    }
                }, currentDelay, R.string.select_delay_period_time_title, R.string.select_delay_period_disarming_description);
            }
        });
        armingDelayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChanges();
                // Same flow as the disarming picker, but for the activation delay, with the arming
                // description as the dialog subtitle.
                final int currentDelay = ((GatewayScheduleActivity) getActivity()).gatewayDelays.getActivationDelayTime();
                showDelayPicker(new DelayPickerListener() {
                    @Override
                    public void onDelaySelected(int delay) {
                        armingDelayText.setText(delay + " sec");
                        ((GatewayScheduleActivity) getActivity()).gatewayDelays.setActivationDelayTime(delay);
                        populateViews();
                    }
                }, currentDelay, R.string.select_delay_period_time_title, R.string.select_delay_period_arming_description);
            }
        });

        QueryPreferences.isFreemium(getActivity());
    }

    private void onSirenToggled(CompoundButton buttonView, boolean isChecked) {
        setSirenEnabled(isChecked);
    }

    private void onBeepToggled(CompoundButton buttonView, boolean isChecked) {
        setBeepEnabled(isChecked);
    }

    private void onArmingBeepToggled(CompoundButton buttonView, boolean isChecked) {
        setArmingBeepEnabled(isChecked);
    }

    private void onDisarmingBeepToggled(CompoundButton buttonView, boolean isChecked) {
        setDisarmingBeepEnabled(isChecked);
    }

    /**
     * Reused by onSchedulerChanged to reinstate the listener after it was cleared for a
     * programmatic revert.
     */
    private void attachSchedulerListener() {
        schedulerSwitch.setOnCheckedChangeListener(this::onSchedulerToggled);
    }

    private void onSchedulerToggled(CompoundButton buttonView, boolean isChecked) {
        onSchedulerChanged(isChecked);
    }


    /**
     * Builds a dialog from delay_time_radio_group_layout with eight radio buttons, where radio_1
     * to radio_7 map to 10 to 70 seconds and radio_8 maps to 0.
     */
    private void showDelayPicker(DelayPickerListener listener, int currentDelay, int titleId, int subtitleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(getString(titleId));
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View view = mLayoutInflater.inflate(R.layout.delay_time_radio_group_layout, null);
        TextView titleTxt = view.findViewById(R.id.subtitle);
        RadioGroup rg = view.findViewById(R.id.radio_group);
        RadioButton rb1 = view.findViewById(R.id.radio_1);
        RadioButton rb2 = view.findViewById(R.id.radio_2);
        RadioButton rb3 = view.findViewById(R.id.radio_3);
        RadioButton rb4 = view.findViewById(R.id.radio_4);
        RadioButton rb5 = view.findViewById(R.id.radio_5);
        RadioButton rb6 = view.findViewById(R.id.radio_6);
        RadioButton rb7 = view.findViewById(R.id.radio_7);
        RadioButton rb8 = view.findViewById(R.id.radio_8);

        // Pre-checks the button matching currentDelay: for example, 30 checks radio_3 and 0 checks
        // radio_8. Any value that is not a multiple of ten from 0 to 70 leaves no button checked.
        switch (currentDelay) {
            case 0:
                rb8.setChecked(true);
                break;
            case 10:
                rb1.setChecked(true);
                break;
            case 20:
                rb2.setChecked(true);
                break;
            case 30:
                rb3.setChecked(true);
                break;
            case 40:
                rb4.setChecked(true);
                break;
            case 50:
                rb5.setChecked(true);
                break;
            case 60:
                rb6.setChecked(true);
                break;
            case 70:
                rb7.setChecked(true);
                break;
        }

        titleTxt.setText(getString(subtitleId));
        builder.setView(view);
        // The save button passes the RadioGroup to applySelectedDelay, which converts the checked
        // button back into seconds. Cancel only dismisses, so the listener is not called.
        builder.setPositiveButton(getString(R.string.save_contacts_button), (dialogInterface, id) -> applySelectedDelay(rg, listener, dialogInterface, id));
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, id) -> dismissDialog(dialogInterface, id));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Maps the checked id back to seconds; for example, radio_5 gives 50. radio_8, and the case
     * where no button is checked (getCheckedRadioButtonId returns -1), both fall through with
     * delay left at 0.
     */
    private static void applySelectedDelay(RadioGroup groupRadio, DelayPickerListener listener, DialogInterface dialogInterface, int id) {
        int delay = 0;
        switch (groupRadio.getCheckedRadioButtonId()) {
            case R.id.radio_1:
                delay = 10;
                break;
            case R.id.radio_2:
                delay = 20;
                break;
            case R.id.radio_3:
                delay = 30;
                break;
            case R.id.radio_4:
                delay = 40;
                break;
            case R.id.radio_5:
                delay = 50;
                break;
            case R.id.radio_6:
                delay = 60;
                break;
            case R.id.radio_7:
                delay = 70;
                break;
        }
        listener.onDelaySelected(delay);
    }

    private static void dismissDialog(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
    }

    private void readArguments() {
        getArguments();
    }

    private void populateViews() {
        // setChecked fires onCheckedChanged whenever the state actually changes, so the setters
        // run during this redraw as well. With the flag set they update the models but skip
        // saveChanges, and onSchedulerChanged ignores the call entirely.
        isPopulating = true;
        final SirenStatus sirenStatus = ((GatewayScheduleActivity) getActivity()).sirenStatus;
        final ConfirmationBeep confirmationBeep = ((GatewayScheduleActivity) getActivity()).confirmationBeep;
        final GatewayDelays delays = ((GatewayScheduleActivity) getActivity()).gatewayDelays;
        final GatewayDeviceDto gatewayDeviceDto = ((GatewayScheduleActivity) getActivity()).gatewayDevice;

        contentContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        sirenSwitch.setChecked(sirenStatus.getSirenOn());
        // Any sound level other than "mute", compared ignoring case, shows the beep switch as on;
        // setBeepEnabled only ever writes back "normal" or "mute".
        if (confirmationBeep.getSoundLevel().equalsIgnoreCase("mute")) {
            beepSwitch.setChecked(false);
        } else {
            beepSwitch.setChecked(true);
        }
        schedulerSwitch.setChecked(gatewayDeviceDto.getSchedulerEnabled());
        armingDelayText.setText(delays.getActivationDelayTime() + " sec");
        beepArmingSwitch.setChecked(delays.getActivationSignalEnabled());
        disarmingDelayText.setText(delays.getDeActivationDelayTime() + " sec");
        beepDisarmingSwitch.setChecked(delays.getDeactivationSignalEnabled());
        isPopulating = false;
        confirmationBeepContainer.setVisibility(isSupportedGateway(gatewayDeviceDto) ? View.VISIBLE : View.GONE);
    }

    /**
     * True only when the gateway model value is 45 or 820; every other model hides the
     * confirmation beep row.
     */
    public static boolean isSupportedGateway(GatewayDeviceDto gatewayDeviceDto) {
        return gatewayDeviceDto.getGatewayModel() == 45 || gatewayDeviceDto.getGatewayModel() == 820;
    }

    private void setSirenEnabled(boolean isEnabled) {
        final SirenStatus sirenStatus = ((GatewayScheduleActivity) getActivity()).sirenStatus;
        sirenStatus.setSirenOn(isEnabled);
        if (!isPopulating) {
            saveChanges();
        }
    }

    /**
     * The switch maps onto a sound level: on becomes "normal" and off becomes "mute".
     */
    private void setBeepEnabled(boolean isEnabled) {
        final ConfirmationBeep confirmationBeep = ((GatewayScheduleActivity) getActivity()).confirmationBeep;

        if (isEnabled) {
            confirmationBeep.setSoundLevel("normal");

        } else {
            confirmationBeep.setSoundLevel("mute");
        }
        if (!isPopulating) {
            saveChanges();
        }
    }

    private void onSchedulerChanged(boolean isEnabled) {
        // Skipped entirely while populating, so loading a device whose scheduler is already on
        // opens no dialog and sends no save.
        if (!isPopulating) {

            // Freemium accounts cannot change the scheduler: the switch is flipped back, and the
            // model update and save are skipped.
            if (QueryPreferences.isFreemium(getActivity())) {
                // Revert the switch without triggering this listener again
                schedulerSwitch.setOnCheckedChangeListener(null);
                schedulerSwitch.setChecked(!isEnabled);
                attachSchedulerListener();
            } else {
                final GatewayDeviceDto gatewayDeviceDto = ((GatewayScheduleActivity) getActivity()).gatewayDevice;
                gatewayDeviceDto.setSchedulerEnabled(isEnabled);
                saveChanges();
            }
            // Whenever the switch was turned on, a confirmation dialog appears; its OK button
            // hands control to the activity's onSchedulerUpdateConfirmed.
            if (isEnabled) {
                showConfirmDialog(R.string.update_splug_scheduler_title,
                        R.string.update_splug_scheduler_message,
                        R.string.ok,
                        R.string.resident_edit_dialog_negative);
            }
        }
    }

    /**
     * Builds and shows a two-button dialog from string resource ids; only the positive button
     * leads anywhere beyond a dismiss.
     */
    private void showConfirmDialog(int title, int message, int positiveMsg, int negativeMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveMsg, (dialog, id) -> onUpdateConfirmed(dialog, id));
        builder.setNegativeButton(negativeMsg, (dialog, id) -> onNegativeClicked(dialog, id));
        builder.show();
    }

    private void onUpdateConfirmed(DialogInterface dialog, int id) {
        final GatewayScheduleActivity activity = (GatewayScheduleActivity) getActivity();

        activity.onSchedulerUpdateConfirmed();
    }

    private static void onNegativeClicked(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void saveChanges() {
        final GatewayScheduleActivity activity = (GatewayScheduleActivity) getActivity();

        // Every save path in this fragment funnels into this one activity call, always with the
        // fixed argument 0.
        activity.onSettingsChanged(0);
    }

    private void setArmingBeepEnabled(boolean isEnabled) {
        final GatewayDelays activity = ((GatewayScheduleActivity) getActivity()).gatewayDelays;
        activity.setActivationSignalEnabled(isEnabled);
        if (!isPopulating) {
            saveChanges();
        }
    }

    private void setDisarmingBeepEnabled(boolean isEnabled) {
        if (!isPopulating) {
            saveChanges();
        }
        final GatewayDelays delays = ((GatewayScheduleActivity) getActivity()).gatewayDelays;
        delays.setDeactivationSignalEnabled(isEnabled);
    }


    /**
     * Builds the presenter with the fragment's context; this is the implementation behind
     * createPresenter.
     */
    public ScheduleSettingsPresenter createSchedulePresenter() {
        return new ScheduleSettingsPresenter(getContext());
    }

    /**
     * Publishes the four loaded models on the activity, where every setter and picker reads them
     * from, then redraws the controls.
     */
    @Override
    public void showSchedule(SirenStatus sirenStatus, ConfirmationBeep confirmationBeep, GatewayDelays delays, GatewayDeviceDto gatewayDeviceDto) {
        ((GatewayScheduleActivity) getActivity()).sirenStatus = sirenStatus;
        ((GatewayScheduleActivity) getActivity()).confirmationBeep = confirmationBeep;
        ((GatewayScheduleActivity) getActivity()).gatewayDelays = delays;
        ((GatewayScheduleActivity) getActivity()).gatewayDevice = gatewayDeviceDto;
        populateViews();
    }

    @Override
    public void showError(String error) {
        // The tab shows its error block in place of the settings that could not be loaded.
        contentContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the add item in the options menu when present; the null check covers menus that lack
     * that item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem = menu.findItem(R.id.menu_item_add);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Callback for the delay picker. Both methods throw UnsupportedOperationException by default,
     * so an implementation must override any method that will actually be invoked; the pickers
     * here override only onDelaySelected.
     */
    interface DelayPickerListener {

        default void onDelaySelected(int delay) {
            throw new UnsupportedOperationException(" Method  not implemented");
        }

        default void onDelayCancelled() {
            throw new UnsupportedOperationException(" Method  not implemented");
        }
    }

}
