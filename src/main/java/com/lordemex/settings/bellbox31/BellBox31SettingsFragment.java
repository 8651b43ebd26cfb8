/*
 * Shows and edits the settings of one bell box accessory inside Bellbox31SettingsActivity, which
 * is passed in through newInstance and read back in onCreate. Once the view exists, the presenter
 * loads the bell box setting. That callback then asks for the general accessory setting, and only
 * the second callback fills the switches and texts, so both loads finish before stored values
 * appear. Switch toggles and level dialogs write straight into the setting object, which the
 * activity also holds, and report edits through markChanged, which is muted while populating is
 * set. Renaming, deletion and error messages run through dialogs, the presenter and a snackbar.
 */
package com.lordemex.settings.bellbox31;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.lordemex.api.AccessorySetting;
import com.lordemex.api.Bellbox31Setting;
import com.lordemex.resources.DeviceResources;
import com.lordemex.resources.InputValidator;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpFragment;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleFragment;
import com.lordemex.ui.LordemexSnackbar;
import logging.core.AppLogger;
import com.phonegap.lordemex.R;

/**
 * Many handlers cast getActivity() to Bellbox31SettingsActivity and write its fields, so this
 * fragment must be hosted by that activity or those calls throw ClassCastException.
 */
public class BellBox31SettingsFragment extends MvpFragment implements Bellbox31SettingsView {
    /**
     * Holds the last snackbar shown, so that showMessage can dismiss it before showing a new one.
     */
    private LordemexSnackbar messageBar;
    /**
     * Null until onBellbox31SettingLoaded runs. The activity is given this same reference, so
     * every edit made here through its setters is seen there too.
     */
    Bellbox31Setting setting;
    /**
     * Read from the fragment arguments in onCreate. The rename handler changes its location and
     * hands this same object to the activity.
     */
    Accessory accessory;
    private ViewGroup rootLayout;
    private ViewGroup cameraNameContainer;
    TextView deviceNameText;
    private ImageView deviceIcon;
    private Button deleteButton;
    /**
     * General accessory setting from the second load step, also handed to the activity. It stays
     * null until that step completes.
     */
    private AccessorySetting accessorySetting;
    //First section

    private SwitchCompat activeWhenOnSwitch, activeWhenPartiallyOnSwitch;

    //second section
    TextView beepOnText, beepOffText, beepPartiallyText, delayActiveOnText,
            delayActivePartiallyText, delayDeactiveOnText, delayDeactivePartiallyText,
            sirenSoundText;

    /**
     * Tappable rows, each opening the level dialog for one setting value. Taps are ignored until
     * setting has loaded.
     */
    public ViewGroup confirmationBeepOnContainer, confirmationBeepOffContainer,
            confirmationBeepPartiallyContainer, delayActiveOnContainer,
            delayActivePartiallyContainer, delayDeactiveOnContainer, delayDeactivePartiallyContainer,
            sirenSoundContainer;

    //third section
    private SwitchCompat strobeDuringAlarmSwitch, strobePermanentlyOnDuringAlarmSwitch,
            strobeConfirmationDeactivateSwitch, strobeConfirmationDelayActivateSwitch,
            strobeConfirmationDelayDeactivateSwitch;

    // Suppresses change tracking while the switches and texts are filled from loaded settings
    private boolean populating = false;
    /**
     * Last name accepted in the rename dialog. It starts empty and is only ever set by
     * onNameEntered.
     */
    String pendingName = "";


    /**
     * Each call builds a fresh BellboxSettingsPresenter through newPresenter. The rest of the
     * class reaches the presenter as mPresenter cast to that type.
     */
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLogger.log("onDetach");
    }

    /**
     * The fragment must be made here so that onCreate finds the accessory under this key.
     * setupViews reads accessory as soon as the view is built.
     */
    public static BellBox31SettingsFragment newInstance(Accessory accessory) {
        Bundle args = new Bundle();
        args.putParcelable("accessory_information", accessory);
        BellBox31SettingsFragment fragment = new BellBox31SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it itself.
        View view = inflater.inflate(R.layout.bellbox_31_fragment_settings, container, false);
        rootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
        deleteButton = (Button) view.findViewById(R.id.accessory_delete_btn);
        activeWhenOnSwitch = (SwitchCompat) view.findViewById(R.id.other_accessory_active_when_on_switch);
        activeWhenPartiallyOnSwitch = (SwitchCompat) view.findViewById(R.id.other_accessory_active_when_partially_on_switch);
        beepOnText = (TextView) view.findViewById(R.id.bell_31_confirmation_beep_on_text);
        beepOffText = (TextView) view.findViewById(R.id.bell_31_confirmation_beep_off_text);
        beepPartiallyText = (TextView) view.findViewById(R.id.bell_31_confirmation_beep_partially_text);
        delayActiveOnText = (TextView) view.findViewById(R.id.bell_31_delay_time_active_on_text);
        delayActivePartiallyText = (TextView) view.findViewById(R.id.bell_31_delay_time_acive_partially_text);
        delayDeactiveOnText = (TextView) view.findViewById(R.id.bell_31_delay_time_deacive_on_text);
        delayDeactivePartiallyText = (TextView) view.findViewById(R.id.bell_31_delay_time_deacive_partially_text);
        sirenSoundText = (TextView) view.findViewById(R.id.bell_31_siren_sound_text);

        strobeDuringAlarmSwitch = (SwitchCompat) view.findViewById(R.id.bell_31_strobe_during_alarm_switch);
        strobePermanentlyOnDuringAlarmSwitch = (SwitchCompat) view.findViewById(R.id.bell_31_strobe_permanently_on_during_alarm_switch);
        strobeConfirmationDeactivateSwitch = (SwitchCompat) view.findViewById(R.id.bell_31_strobe_confirmation_deactivate_switch);
        strobeConfirmationDelayActivateSwitch = (SwitchCompat) view.findViewById(R.id.bell_31_strobe_confirmation_delay_activate_switch);
        strobeConfirmationDelayDeactivateSwitch = (SwitchCompat) view.findViewById(R.id.bell_31_strobe_confirmation_delay_deactivate_switch);

        confirmationBeepOnContainer = (ViewGroup) view.findViewById(R.id.bell_31_confirmation_beep_on_container);
        confirmationBeepOffContainer = (ViewGroup) view.findViewById(R.id.bell_31_confirmation_beep_off_container);
        confirmationBeepPartiallyContainer = (ViewGroup) view.findViewById(R.id.bell_31_confirmation_beep_partially_container);
        delayActiveOnContainer = (ViewGroup) view.findViewById(R.id.bell_31_delay_active_on_container);
        delayActivePartiallyContainer = (ViewGroup) view.findViewById(R.id.bell_31_delay_active_partially_container);
        delayDeactiveOnContainer = (ViewGroup) view.findViewById(R.id.bell_31_delay_deactive_on_container);
        delayDeactivePartiallyContainer = (ViewGroup) view.findViewById(R.id.bell_31_delay_deactive_partially_container);
        sirenSoundContainer = (ViewGroup) view.findViewById(R.id.bell_31_siren_sound_container);
        cameraNameContainer = (ViewGroup) view.findViewById(R.id.camera_name_container);
        deviceNameText = (TextView) view.findViewById(R.id.device_name_tv);
        deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
        // Must stay after the lookups above, since setupViews uses every field found here and the
        // accessory from onCreate.
        setupViews();
        return view;
    }


    /**
     * Prefills the field with the current location. The entered text reaches callback only when
     * InputValidator accepts it.
     */
    private void showEditNameDialog(SmartPlugScheduleFragment.SettingsCallback callback) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.text_input_layout, null);
        final EditText editText = (EditText) layout.findViewById(R.id.camera_name_et);
        editText.setText(accessory.getLocation());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        dialogBuilder.setTitle(getString(R.string.edit_accessory_name));
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton(getString(R.string.resident_edit_save), (dialog, which) -> ignoreDialogClick(dialog, which));
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissEditDialog(dialog, which));
        AlertDialog dialog = dialogBuilder.create();
        // getButton only returns the button once the dialog has been shown, so the replacement
        // listener below must be set after this call.
        dialog.show();
        // Replaces the default positive handler so the dialog stays open on invalid input
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> submitName(editText, callback, dialog, v));
    }

    /**
     * Placeholder for the positive button at build time. The real save handler is attached to the
     * button after show.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {

    }

    private static void dismissEditDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * When validation fails, the dialog stays open and callback is not called. When it passes, the
     * text is forwarded as typed and then the dialog closes.
     */
    private static void submitName(EditText editText, SmartPlugScheduleFragment.SettingsCallback callback, AlertDialog dialog, View v) {
        if (InputValidator.checkNotEmpty(editText)) {
            callback.onNameEntered(editText.getText().toString());
            dialog.dismiss();
        }
    }

    private void setupViews() {
        // The header uses the accessory's location as its name and picks the icon from its type
        // id.
        deviceNameText.setText(accessory.getLocation());
        deviceIcon.setImageResource(DeviceResources.getDeviceIcon(accessory.getTypeId()));

        // Each switch listener writes into setting and flags a change. Toggles and taps before
        // setting has loaded are ignored, and programmatic setChecked calls must run under the
        // populating guard.
        cameraNameContainer.setOnClickListener(v -> onCameraNameClick(v));
        activeWhenOnSwitch.setOnCheckedChangeListener((button, isChecked) -> { if (setting != null) onActiveWhenOnChanged(button, isChecked); });
        activeWhenPartiallyOnSwitch.setOnCheckedChangeListener((button, isChecked) -> { if (setting != null) onActiveWhenPartiallyOnChanged(button, isChecked); });
        strobeDuringAlarmSwitch.setOnCheckedChangeListener((button, isChecked) -> { if (setting != null) onStrobeDuringAlarmChanged(button, isChecked); });
        strobePermanentlyOnDuringAlarmSwitch.setOnCheckedChangeListener((button, isChecked) -> { if (setting != null) onStrobeAfterAlarmChanged(button, isChecked); });
        strobeConfirmationDeactivateSwitch.setOnCheckedChangeListener((button, isChecked) -> { if (setting != null) onStrobeConfirmationChanged(button, isChecked); });
        strobeConfirmationDelayActivateSwitch.setOnCheckedChangeListener((button, isChecked) -> { if (setting != null) onStrobeEntryFlashChanged(button, isChecked); });
        strobeConfirmationDelayDeactivateSwitch.setOnCheckedChangeListener((button, isChecked) -> { if (setting != null) onStrobeExitFlashChanged(button, isChecked); });

        confirmationBeepOnContainer.setOnClickListener(v -> { if (setting != null) onBeepOnClick(v); });
        confirmationBeepPartiallyContainer.setOnClickListener(v -> { if (setting != null) onBeepPartiallyClick(v); });
        confirmationBeepOffContainer.setOnClickListener(v -> { if (setting != null) onBeepOffClick(v); });
        delayActiveOnContainer.setOnClickListener(v -> { if (setting != null) onDelayActiveOnClick(v); });
        delayActivePartiallyContainer.setOnClickListener(v -> { if (setting != null) onDelayActivePartiallyClick(v); });
        delayDeactiveOnContainer.setOnClickListener(v -> { if (setting != null) onDelayDeactiveOnClick(v); });
        delayDeactivePartiallyContainer.setOnClickListener(v -> { if (setting != null) onDeactivePartiallyClick(v); });
        sirenSoundContainer.setOnClickListener(v -> { if (setting != null) onSirenSoundClick(v); });
        // Delete is not guarded by setting, because it only needs accessory and so works even
        // before the loads finish.
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
    }

    //<editor-fold : Handle Accesory name>
    private void onCameraNameClick(View view) {
        // A rename updates the label, the title and the activity's accessory and, once loaded,
        // accessorySetting copies, and sets accessoryEdited and deviceLabel there. markChanged is
        // called with false here, while the setting handlers pass true.
        showEditNameDialog(new SmartPlugScheduleFragment.SettingsCallback() {
            @Override
            public void onNameEntered(String newName) {
                logFirebaseEvent("tapChangeSPlugName");
                markChanged(false);
                pendingName = newName;
                deviceNameText.setText(newName);
                ((Bellbox31SettingsActivity) getActivity()).updateTitle(newName);
                accessory.setLocation(newName);
                // accessorySetting on the activity is null until the second load finishes. A
                // rename before then only changes accessory, the labels and the activity flags.
                if (((Bellbox31SettingsActivity) getActivity()).accessorySetting != null) {
                    ((Bellbox31SettingsActivity) getActivity()).accessorySetting.setLocation(newName);
                }
                ((Bellbox31SettingsActivity) getActivity()).accessory = accessory;
                ((Bellbox31SettingsActivity) getActivity()).accessoryEdited = true;
                ((Bellbox31SettingsActivity) getActivity()).deviceLabel = newName;
            }
        });
    }
    //</editor-fold>

    //region Handle click

    private void onActiveWhenOnChanged(CompoundButton button, boolean isChecked) {
        // The first switch maps to the AWAY flag of the active-during-alarm pair.
        applyActiveWhenOn(isChecked);
    }


    /**
     * The partially-on switch maps to the ATHOME flag of the same pair.
     */
    private void onActiveWhenPartiallyOnChanged(CompoundButton button, boolean isChecked) {
        applyActiveWhenPartiallyOn(isChecked);
    }

    private void onStrobeDuringAlarmChanged(CompoundButton button, boolean isChecked) {
        applyStrobeDuringAlarm(isChecked);
    }

    /**
     * The switch for strobe permanently on during alarm writes the strobe-after-alarm flag.
     */
    private void onStrobeAfterAlarmChanged(CompoundButton button, boolean isChecked) {
        applyStrobeAfterAlarm(isChecked);
    }

    /**
     * The deactivate-confirmation switch writes the strobe confirmation flag.
     */
    private void onStrobeConfirmationChanged(CompoundButton button, boolean isChecked) {
        applyStrobeConfirmation(isChecked);
    }

    /**
     * The delay-activate switch drives the entry flash flag, and the delay-deactivate switch below
     * drives the exit flash flag.
     */
    private void onStrobeEntryFlashChanged(CompoundButton button, boolean isChecked) {
        applyStrobeEntryFlash(isChecked);
    }

    private void onStrobeExitFlashChanged(CompoundButton button, boolean isChecked) {
        applyStrobeExitFlash(isChecked);
    }

    /**
     * The on row edits the AWAY confirmation beep. After a choice, setting receives the key, for
     * example HIGH, and the row shows the localized label.
     */
    private void onBeepOnClick(View view) {
        showOptionDialog(setting.getConfirmationBeep().getAWAY(), new OptionSelectionListener() {
            @Override
            public void onOptionSelected(String currentVal, String newVal, String newKey) {
                if (!currentVal.equalsIgnoreCase(newVal)) {
                    markChanged(true);
                    setting.getConfirmationBeep().setAWAY(newKey);
                    beepOnText.setText(newVal);
                }
            }
        });
    }


    /**
     * The partially row edits the ATHOME confirmation beep, in the same way as the on row.
     */
    private void onBeepPartiallyClick(View view) {
        showOptionDialog(setting.getConfirmationBeep().getATHOME(), new OptionSelectionListener() {
            @Override
            public void onOptionSelected(String currentVal, String newVal, String newKey) {
                if (!currentVal.equalsIgnoreCase(newVal)) {
                    markChanged(true);
                    setting.getConfirmationBeep().setATHOME(newKey);
                    beepPartiallyText.setText(newVal);
                }
            }
        });
    }

    /**
     * The off row edits the DISARM confirmation beep.
     */
    private void onBeepOffClick(View view) {
        showOptionDialog(setting.getConfirmationBeep().getDISARM(), new OptionSelectionListener() {
            @Override
            public void onOptionSelected(String currentVal, String newVal, String newKey) {
                if (!currentVal.equalsIgnoreCase(newVal)) {
                    markChanged(true);
                    setting.getConfirmationBeep().setDISARM(newKey);
                    beepOffText.setText(newVal);
                }
            }
        });
    }

    /**
     * The delay rows use the same four levels and dialog as the beep rows. This row edits the AWAY
     * activation delay.
     */
    private void onDelayActiveOnClick(View view) {
        showOptionDialog(setting.getActivationDelayTime().getAWAY(), new OptionSelectionListener() {
            @Override
            public void onOptionSelected(String currentVal, String newVal, String newKey) {
                if (!currentVal.equalsIgnoreCase(newVal)) {
                    markChanged(true);
                    setting.getActivationDelayTime().setAWAY(newKey);
                    delayActiveOnText.setText(newVal);
                }
            }
        });
    }


    /**
     * Edits the ATHOME activation delay.
     */
    private void onDelayActivePartiallyClick(View view) {
        showOptionDialog(setting.getActivationDelayTime().getATHOME(), new OptionSelectionListener() {
            @Override
            public void onOptionSelected(String currentVal, String newVal, String newKey) {
                if (!currentVal.equalsIgnoreCase(newVal)) {
                    markChanged(true);
                    setting.getActivationDelayTime().setATHOME(newKey);
                    delayActivePartiallyText.setText(newVal);
                }
            }
        });
    }


    /**
     * Edits the AWAY deactivation delay.
     */
    private void onDelayDeactiveOnClick(View view) {
        showOptionDialog(setting.getDeactivationDelayTime().getAWAY(), new OptionSelectionListener() {
            @Override
            public void onOptionSelected(String currentVal, String newVal, String newKey) {
                if (!currentVal.equalsIgnoreCase(newVal)) {
                    markChanged(true);
                    setting.getDeactivationDelayTime().setAWAY(newKey);
                    delayDeactiveOnText.setText(newVal);
                }
            }
        });
    }

    /**
     * Edits the ATHOME deactivation delay.
     */
    private void onDeactivePartiallyClick(View view) {
        showOptionDialog(setting.getDeactivationDelayTime().getATHOME(), new OptionSelectionListener() {
            @Override
            public void onOptionSelected(String currentVal, String newVal, String newKey) {
                if (!currentVal.equalsIgnoreCase(newVal)) {
                    markChanged(true);
                    setting.getDeactivationDelayTime().setATHOME(newKey);
                    delayDeactivePartiallyText.setText(newVal);
                }
            }
        });
    }

    /**
     * Siren sound is one value, not split by arming mode, so it is read and written on setting
     * directly.
     */
    private void onSirenSoundClick(View view) {

        showOptionDialog(setting.getSirenSound(), new OptionSelectionListener() {
            @Override
            public void onOptionSelected(String currentVal, String newVal, String newKey) {
                if (!currentVal.equalsIgnoreCase(newVal)) {
                    markChanged(true);
                    setting.setSirenSound(newKey);
                    sirenSoundText.setText(newVal);
                }
            }
        });
    }

    /**
     * Deletion always goes through the confirmation dialog first.
     */
    private void onDeleteClick(View view) {
        showUndoDialog();
    }

    /**
     * Every listener in this class overrides the method. The default throws, so an implementation
     * that leaves it out fails on the first selection.
     */
    public interface OptionSelectionListener {
        default void onOptionSelected(String currentVal, String newVal, String newKey) {
            throw new UnsupportedOperationException(" Method  not implemented");
        }
    }

    /**
     * Builds a four-choice level dialog. currentVal picks the preselected radio by
     * case-insensitive match: for example, low checks radio_2, and a value outside the four keys
     * leaves all four unchecked.
     */
    private void showOptionDialog(String currentVal, OptionSelectionListener optionSelectionListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        dialogBuilder.setTitle(getString(R.string.accessory_setting_dialog_title));

        final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.bell_31_dialog_radio_group_layout, null);

        TextView subtitle = (TextView) layout.findViewById(R.id.subtitle);
        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radio_group);
        RadioButton radio_1 = (RadioButton) layout.findViewById(R.id.radio_1);
        RadioButton radio_2 = (RadioButton) layout.findViewById(R.id.radio_2);
        RadioButton radio_3 = (RadioButton) layout.findViewById(R.id.radio_3);
        RadioButton radio_4 = (RadioButton) layout.findViewById(R.id.radio_4);

        if (currentVal.equalsIgnoreCase("MUTE")) {
            radio_1.setChecked(true);
        } else if (currentVal.equalsIgnoreCase("LOW")) {
            radio_2.setChecked(true);
        } else if (currentVal.equalsIgnoreCase("MIDDLE")) {
            radio_3.setChecked(true);
        } else if (currentVal.equalsIgnoreCase("HIGH")) {
            radio_4.setChecked(true);
        }

        subtitle.setText(getString(R.string.bell_31_setting_dialog_body));
        dialogBuilder.setView(layout);
        // The builder's default button handling closes the dialog after this handler runs, so
        // saving always ends the dialog, whatever was chosen.
        dialogBuilder.setPositiveButton(getString(R.string.resident_edit_save), (dialog, which) -> handleOptionSelected(radioGroup, optionSelectionListener, currentVal, dialog, which));
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissOptionDialog(dialog, which));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Turns the checked radio into a localized label and a stored key: radio_3 gives the mid label
     * and MIDDLE. With nothing checked, getCheckedRadioButtonId returns -1, no case matches, and
     * both strings stay empty. This mapping must stay in step with setStateText and the
     * preselection in showOptionDialog.
     */
    private void handleOptionSelected(RadioGroup radioGroup, OptionSelectionListener optionSelectionListener, String currentVal, DialogInterface dialog, int which) {
        String key = "";
        String val = "";
        int selectedId = radioGroup.getCheckedRadioButtonId();
        switch (selectedId) {
            case R.id.radio_1:
                val = getString(R.string.bell_31_state_off);
                key = "MUTE";
                break;

            case R.id.radio_2:
                val = getString(R.string.bell_31_state_low);
                key = "LOW";
                break;

            case R.id.radio_3:
                val = getString(R.string.bell_31_state_mid);
                key = "MIDDLE";
                break;

            case R.id.radio_4:
                val = getString(R.string.bell_31_state_loud);
                key = "HIGH";
                break;
        }
        // currentVal is passed through unchanged, so the listener receives the value the dialog
        // opened with next to the new label and key.
        optionSelectionListener.onOptionSelected(currentVal, val, key);

    }

    private static void dismissOptionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Each apply method writes straight into setting. When setChecked in populateSettings triggers
     * one, it writes back the value just read, and populating keeps markChanged quiet.
     */
    private void applyActiveWhenOn(boolean isChecked) {
        markChanged(true);
        setting.getActiveDuringAlarm().setAWAY(isChecked);
    }

    private void applyActiveWhenPartiallyOn(boolean isChecked) {
        markChanged(true);
        setting.getActiveDuringAlarm().setATHOME(isChecked);
    }

    private void applyStrobeDuringAlarm(boolean isChecked) {
        markChanged(true);
        setting.setStrobeDuringAlarm(isChecked);
    }

    private void applyStrobeAfterAlarm(boolean isChecked) {
        markChanged(true);
        setting.setStrobeAfterAlarm(isChecked);
    }

    private void applyStrobeConfirmation(boolean isChecked) {
        markChanged(true);
        setting.setStrobeConfirmation(isChecked);
    }

    private void applyStrobeEntryFlash(boolean isChecked) {
        markChanged(true);
        setting.setStrobeEntryFlash(isChecked);
    }

    private void applyStrobeExitFlash(boolean isChecked) {
        markChanged(true);
        setting.setStrobeExitFlash(isChecked);
    }
    //endregion



    //<editor-fold : Delete>
    private void showUndoDialog() {
        // The message names the accessory by its location. Confirming deletes it, while the
        // negative button only closes the dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        dialogBuilder.setTitle(getString(R.string.resident_undo_dialog_title));
        dialogBuilder.setMessage(getString(R.string.accessory_undo_dialog_message, accessory.getLocation()));
        dialogBuilder.setPositiveButton(R.string.resident_list_dialog_positive, (dialog, which) -> confirmUndo(dialog, which));
        dialogBuilder.setNegativeButton(R.string.resident_list_dialog_negative, (dialog, which) -> dismissUndoDialog(dialog, which));
        dialogBuilder.show();
    }

    /**
     * Closes the dialog before handing the deletion to the presenter.
     */
    private void confirmUndo(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteAccessory();
    }

    private static void dismissUndoDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Relies on mPresenter being the BellboxSettingsPresenter made by newPresenter. Any other type
     * throws ClassCastException.
     */
    private void deleteAccessory() {
        ((BellboxSettingsPresenter) mPresenter).deleteAccessory(accessory);
    }

    //</editor-fold>

    private void populateSettings(Bellbox31Setting setting) {
        // Must be true for the whole fill, so that listeners fired by setChecked report no change.
        // It must be reset at the end, or later real edits are never reported to the activity.
        populating = true;
        activeWhenOnSwitch.setChecked(setting.getActiveDuringAlarm().getAWAY());
        activeWhenPartiallyOnSwitch.setChecked(setting.getActiveDuringAlarm().getATHOME());
        // Level strings go through setStateText. A value other than the four keys leaves that
        // row's text as it was.
        setStateText(setting.getConfirmationBeep().getATHOME(), beepPartiallyText);
        setStateText(setting.getConfirmationBeep().getAWAY(), beepOnText);
        setStateText(setting.getConfirmationBeep().getDISARM(), beepOffText);

        setStateText(setting.getActivationDelayTime().getATHOME(), delayActivePartiallyText);
        setStateText(setting.getActivationDelayTime().getAWAY(), delayActiveOnText);

        setStateText(setting.getDeactivationDelayTime().getATHOME(), delayDeactivePartiallyText);
        setStateText(setting.getDeactivationDelayTime().getAWAY(), delayDeactiveOnText);

        setStateText(setting.getSirenSound(), sirenSoundText);

        strobeDuringAlarmSwitch.setChecked(setting.isStrobeDuringAlarm());
        strobePermanentlyOnDuringAlarmSwitch.setChecked(setting.isStrobeAfterAlarm());
        strobeConfirmationDeactivateSwitch.setChecked(setting.isStrobeConfirmation());
        strobeConfirmationDelayActivateSwitch.setChecked(setting.isStrobeEntryFlash());
        strobeConfirmationDelayDeactivateSwitch.setChecked(setting.isStrobeExitFlash());
        populating = false;
    }

    /**
     * Converts a stored key to its label, ignoring case, so high and HIGH both show the loud
     * label. state must not be null, because it is dereferenced directly.
     */
    private void setStateText(String state, TextView textView) {

        if (state.equalsIgnoreCase("MUTE")) {
            textView.setText(getString(R.string.bell_31_state_off));
        } else if (state.equalsIgnoreCase("LOW")) {
            textView.setText(getString(R.string.bell_31_state_low));
        } else if (state.equalsIgnoreCase("MIDDLE")) {
            textView.setText(getString(R.string.bell_31_state_mid));
        } else if (state.equalsIgnoreCase("HIGH")) {
            textView.setText(getString(R.string.bell_31_state_loud));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, accessory stays null, and setupViews and the load below would then
        // fail on it.
        if (getArguments() != null) {
            accessory = getArguments().getParcelable("accessory_information");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // Starts the two-step load with the device id turned into a string. Its callback,
        // onBellbox31SettingLoaded, requests the accessory setting next.
        if(mPresenter != null){
            ((BellboxSettingsPresenter) mPresenter).loadBellbox31Settings(accessory.getDeviceId() + "");
        }
    }

    /**
     * Passes the fragment's context, which is only available while the fragment is attached.
     */
    public BellboxSettingsPresenter newPresenter() {
        return new BellboxSettingsPresenter(getContext());
    }


    /**
     * Keeps at most one bar from this method on screen by dismissing the previous one before
     * building the new one on rootLayout.
     */
    private void showMessage(String message) {
        if (messageBar != null) {
            messageBar.dismiss();
        }
        messageBar = LordemexSnackbar.make(rootLayout, 0);
        messageBar.setText(message);
        messageBar.setIconVisible(true);
        messageBar.show();
    }

    @Override
    public void onAccessorySettingLoaded(AccessorySetting accessorySetting) {
        // Second load step. It fills the view from the field set in the first step, so
        // onBellbox31SettingLoaded must have run, or populateSettings receives null.
        this.accessorySetting = accessorySetting;
        ((Bellbox31SettingsActivity) getActivity()).accessorySetting = accessorySetting;
        populateSettings(setting);
    }

    @Override
    public void onAccessorySettingSaved(AccessorySetting accessorySetting) {

    }

    @Override
    public void onBellbox31SettingLoaded(Bellbox31Setting setting) {
        // First load step. It stores the setting and shares it with the activity, and only then
        // requests the accessory setting, whose callback fills the view.
        this.setting = setting;
        ((Bellbox31SettingsActivity) getActivity()).bellbox31Setting = setting;
        ((BellboxSettingsPresenter) mPresenter).loadAccessorySetting(accessory.getDeviceId() + "");
    }

    @Override
    public void onBellbox31SettingSaved(Bellbox31Setting setting) {

    }

    @Override
    public void showUnexpectedError() {
        showMessage(getString(R.string.player_unexpected_error));
    }

    @Override
    public void onSettingsEmpty() {
        // With no settings to show, the screen leaves as if back had been pressed.
        getActivity().onBackPressed();
    }

    /**
     * Forwards to the activity only outside populateSettings. The flag passes through as given:
     * true from setting edits and false from a rename.
     */
    private void markChanged(boolean isChangesMade) {
        if (!populating) {
            ((Bellbox31SettingsActivity) getActivity()).markChanged(isChangesMade);
        }
    }
}
