/*
 * Shows one bellbox accessory's name and a single selectable setting, and writes the user's edits
 * into the hosting Bellbox16SettingsActivity, which owns the save menu item and performs the save.
 * The accessory arrives in the argument bundle built by newInstance and is read in onCreate before
 * onCreateView uses it. Once the view exists, the fragment's own presenter loads the device
 * settings and delivers them to onSettingLoaded, which copies them into the activity. Name edits,
 * option choices and delete confirmations run through AlertDialogs whose callbacks update the
 * views, the activity's public fields and its change flags.
 */
package com.lordemex.settings.bellbox16;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordemex.api.AccessorySetting;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpFragment;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.resources.DeviceResources;
import com.lordemex.resources.InputValidator;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleFragment;
import com.lordemex.ui.LordemexSnackbar;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

/**
 * Every getActivity() result is cast to Bellbox16SettingsActivity, so this fragment can only be
 * hosted by that activity; any other host throws ClassCastException at the first cast.
 */
public class Bell16SettingsFragment extends MvpFragment implements Bell16SettingsView {

    private ViewGroup cameraNameContainer, settingContainer, rootLayout;
    private Button deleteButton;
    TextView deviceNameView, settingTextView, settingValueView;
    private ImageView deviceIcon;

    /**
     * Read from the arguments in onCreate; populateViews, the dialogs and the delete request all
     * dereference it, so it must be set before onCreateView runs.
     */
    Accessory accessory;
    /**
     * Last settings delivered by onSettingLoaded, null until a load succeeds; the copy that
     * actually gets saved is the activity's field of the same name.
     */
    private AccessorySetting accessorySetting;
    private LordemexSnackbar messageBar;
    /**
     * Localized title of the last chosen option, empty until the first choice; showStateDialog
     * receives it and hands it back untouched as the callback's first argument.
     */
    String selectedState = "";

    /**
     * Tracks the name shown in deviceNameView, starting from the accessory location and replaced
     * on each accepted rename.
     */
    String deviceName = "";

    @Override
    public MvpPresenter createPresenter() {
        // This fragment gets its own presenter instance, separate from the activity's; the load
        // and delete requests issued here go through it, while saves go through the activity's
        // presenter.
        return newPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        timber.log.Timber.d("onDetach");
    }

    /**
     * The key must match the one onCreate reads; putting the Accessory as a Parcelable lets the
     * arguments survive fragment recreation.
     */
    public static Bell16SettingsFragment newInstance(Accessory accessory) {
        Bundle args = new Bundle();
        args.putParcelable("accessory_information", accessory);
        Bell16SettingsFragment fragment = new Bell16SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bellbox_16_fragment_settings, container, false);

        settingTextView = view.findViewById(R.id.bell_16_setting_text);
        settingValueView = view.findViewById(R.id.bell_16_setting_value);

        rootLayout = view.findViewById(R.id.root_layout);

        deviceNameView = view.findViewById(R.id.device_name_tv);
        settingContainer = view.findViewById(R.id.bell_16_setting_container);
        deleteButton = view.findViewById(R.id.accessory_delete_btn);
        deviceIcon = view.findViewById(R.id.device_icon);
        cameraNameContainer = view.findViewById(R.id.camera_name_container);

        // Every view field is looked up before this call because populateViews writes to them.
        populateViews();

        return view;
    }

    /**
     * Resets the views to the accessory's current name and the default setting label, hiding the
     * value text; onSettingsSaved calls it again, which discards any option text shown since the
     * last choice. Re-registering the listeners replaces the previous ones, because each
     * setOnClickListener overwrites the last.
     */
    private void populateViews() {
        deviceName = accessory.getLocation();
        deviceNameView.setText(accessory.getLocation());
        deviceIcon.setImageResource(DeviceResources.getDeviceIcon(accessory.getTypeId()));

        settingValueView.setVisibility(View.GONE);
        settingTextView.setText(R.string.bell_16_setting_text);

        cameraNameContainer.setOnClickListener(this::onNameClicked);
        settingContainer.setOnClickListener(this::onValueClicked);

        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    /**
     * On an accepted name, updates this view, the toolbar title and the activity's copies of the
     * accessory and setting. markChanged(false) sets the activity's settingChanged flag and
     * enables save, so a rename alone is saved through saveAccessorySetting.
     */
    private void onNameClicked(View view) {
        showNameEditor(new SmartPlugScheduleFragment.SettingsCallback() {
            @Override
            public void onNameEntered(String newName) {

                logFirebaseEvent("tapChangeSPlugName");

                markChanged(false);

                // The fragment's accessory, with its location already replaced, becomes the
                // activity's accessory, so saveBell16Settings later reads the new name from it.
                deviceName = newName;
                deviceNameView.setText(newName);
                ((Bellbox16SettingsActivity) getActivity()).setToolbarTitle(newName);

                // The activity's accessorySetting is set only by onSettingLoaded, so its location
                // is updated only once the settings have loaded.
                accessory.setLocation(newName);
                if (((Bellbox16SettingsActivity) getActivity()).accessorySetting != null) {
                    ((Bellbox16SettingsActivity) getActivity()).accessorySetting.setLocation(newName);
                }
                ((Bellbox16SettingsActivity) getActivity()).accessory = accessory;
                ((Bellbox16SettingsActivity) getActivity()).settingChanged = true;
                ((Bellbox16SettingsActivity) getActivity()).savedName = newName;
            }
        });
    }

    /**
     * The chosen option's localized title goes into selectedState here and in the activity, where
     * saveSettings sends it as the status. markChanged(true) sets the activity's nameChanged flag,
     * which routes the next save through saveBell16Settings.
     */
    private void onValueClicked(View view) {
        showStateDialog(selectedState, new SmartPlugScheduleFragment.SettingsCallback() {
            @Override
            public void onOptionChosen(String deviceId, String option) {

                selectedState = option;

                ((Bellbox16SettingsActivity) getActivity()).selectedState = option;

                markChanged(true);

                // The value view was hidden by populateViews and now shows the chosen option's
                // body text. Example: checking radio_5 makes onStateSelected pass the
                // audible-signal-activate title, so the fifth branch below sets that title and its
                // body; since option only comes from onStateSelected, exactly one branch matches.
                settingValueView.setVisibility(View.VISIBLE);

                // Matches the localized titles case-insensitively.
                if (option.equalsIgnoreCase(getString(R.string.bell_16_tamper_prevention_activate_title))) {
                    settingTextView.setText(getString(R.string.bell_16_tamper_prevention_activate_title));
                    settingValueView.setText(getString(R.string.bell_16_tamper_prevention_activate_body));
                }
                else if (option.equalsIgnoreCase(getString(R.string.bell_16_tamper_prevention_deactivate_title))) {
                    settingTextView.setText(getString(R.string.bell_16_tamper_prevention_deactivate_title));
                    settingValueView.setText(getString(R.string.bell_16_tamper_prevention_deactivate_body));
                }
                else if (option.equalsIgnoreCase(getString(R.string.bell_16_confirmation_when_activate_title))) {
                    settingTextView.setText(getString(R.string.bell_16_confirmation_when_activate_title));
                    settingValueView.setText(getString(R.string.bell_16_confirmation_when_activate_body));
                }
                else if (option.equalsIgnoreCase(getString(R.string.bell_16_confirmation_when_deactivate_title))) {
                    settingTextView.setText(getString(R.string.bell_16_confirmation_when_deactivate_title));
                    settingValueView.setText(getString(R.string.bell_16_confirmation_when_deactivate_body));
                }
                else if (option.equalsIgnoreCase(getString(R.string.bell_16_audible_signal_activate_title))) {
                    settingTextView.setText(getString(R.string.bell_16_audible_signal_activate_title));
                    settingValueView.setText(getString(R.string.bell_16_audible_signal_activate_body));
                }
                else if (option.equalsIgnoreCase(getString(R.string.bell_16_audible_signal_deactivate_title))) {
                    settingTextView.setText(getString(R.string.bell_16_audible_signal_deactivate_title));
                    settingValueView.setText(getString(R.string.bell_16_audible_signal_deactivate_body));
                }

            }
        });


    }

    private void onDeleteClicked(View view) {
        showDeleteConfirm();
    }

    /**
     * The message names the accessory by its location; only the positive button goes on to the
     * delete request, and both buttons dismiss the dialog first.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.resident_undo_dialog_title));
        builder.setMessage(getString(R.string.accessory_undo_dialog_message, accessory.getLocation()));
        builder.setPositiveButton(R.string.resident_list_dialog_positive, (dialog, which) -> onDeleteConfirmed(dialog, which));
        builder.setNegativeButton(R.string.resident_list_dialog_negative, (dialog, which) -> onDeleteCancelled(dialog, which));
        builder.show();
    }

    /**
     * loadSettings sends the delete request here; on success the presenter calls
     * onAccessoryDeleted, otherwise showError.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        loadSettings();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The builder's positive listener does nothing; after show() the positive button's click
     * listener is replaced so a click runs saveNameIfValid and the dialog stays open while the
     * input is rejected. getButton returns the button only once show() has created it, which is
     * why the override comes after show().
     */
    private void showNameEditor(final SmartPlugScheduleFragment.SettingsCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.text_input_layout, null);
        final EditText editText = dialogView.findViewById(R.id.camera_name_et);
        // Prefilled with the accessory's location, which onNameEntered updates, so a second edit
        // starts from the last accepted name.
        editText.setText(accessory.getLocation());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.edit_accessory_name));
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.resident_edit_save), (dialog, which) -> ignoreDialog(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onNameEditCancel(dialog, which));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(v -> saveNameIfValid(editText, callback, alertDialog, v));
    }

    /**
     * Only when InputValidator.checkNotEmpty accepts the field is the text passed on and the
     * dialog closed; otherwise nothing happens and the dialog remains open.
     */
    private static void saveNameIfValid(EditText editText, SmartPlugScheduleFragment.SettingsCallback callback, AlertDialog alertDialog, View v) {
        if (InputValidator.checkNotEmpty(editText)) {
            callback.onNameEntered(editText.getText().toString());
            alertDialog.dismiss();
        }
    }

    private static void onNameEditCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Gives the builder a listener for the positive button; after show() the button's own click
     * listener replaces the one that would call this.
     */
    private static void ignoreDialog(DialogInterface dialog, int which) {
    }

    /**
     * Asks the presenter to delete the accessory.
     */
    private void loadSettings() {
        ((Bell16SettingsPresenter) mPresenter).deleteAccessory(accessory);
    }


    /**
     * With no arguments the accessory field stays null; newInstance always sets them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accessory = getArguments().getParcelable("accessory_information");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load is issued only after the view exists; its result arrives at onSettingLoaded,
        // which writes into the host activity. Concatenating with an empty string turns the device
        // id into the String the presenter takes.
        if (mPresenter != null) {
            ((Bell16SettingsPresenter) mPresenter).loadSettings(accessory.getDeviceId() + "");
        }
    }

    public Bell16SettingsPresenter newPresenter() {
        return new Bell16SettingsPresenter(getContext());
    }


    /**
     * Dismisses any previous bar first so only the latest message is visible; each message gets a
     * fresh bar on rootLayout.
     */
    private void showSnackbar(String message) {
        if (messageBar != null) {
            messageBar.dismiss();
        }
        messageBar = LordemexSnackbar.make(rootLayout, 0);
        messageBar.setText(message);
        messageBar.setIconVisible(true);
        messageBar.show();
    }

    /**
     * Shows the success toast and resets the views through populateViews, so the option text from
     * the last choice returns to the default label.
     */
    @Override
    public void onSettingsSaved() {
        TastyToast.makeText(getActivity(), getString(R.string.bell_16_setting_update_success), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
        populateViews();
    }

    @Override
    public void onBellSettingSaved() {
        //  Not needed
    }

    @Override
    public void showError() {
        showSnackbar(getString(R.string.player_unexpected_error));
    }

    /**
     * Leaves through the activity's back handling, so if the activity's save item is enabled the
     * discard-confirmation dialog appears before the screen closes.
     */
    @Override
    public void onAccessoryDeleted() {
        getActivity().onBackPressed();
    }

    /**
     * Keeps the result here and hands the same object to the activity, which sends it from
     * saveSettings and onBellSettingSaved; until this runs, the activity's accessorySetting is
     * null.
     */
    @Override
    public void onSettingLoaded(AccessorySetting accessorySetting) {
        this.accessorySetting = accessorySetting;
        ((Bellbox16SettingsActivity) getActivity()).accessorySetting = accessorySetting;
    }

    /**
     * Delegates to the host activity, which enables its save item and records which flag the
     * argument selects.
     */
    private void markChanged(boolean camera) {
        ((Bellbox16SettingsActivity) getActivity()).markChanged(camera);
    }

    /**
     * Offers six radio options under a subtitle naming the accessory; the select button hands the
     * checked radio to onStateSelected, and currentStatus is only passed through to the callback.
     */
    private void showStateDialog(String currentStatus, SmartPlugScheduleFragment.SettingsCallback callback) {

        AlertDialog.Builder stateDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        stateDialog.setTitle(getString(R.string.bell_16_setting_text));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.bell_16_dialog_radio_group_layout, null);

        TextView maintext = dialogView.findViewById(R.id.subtitle);
        RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);

        maintext.setText(getString(R.string.bell_16_setting_dialog_body, accessory.getLocation()));

        stateDialog.setView(dialogView);

        // Accessories with type id 30 do not see radio_1 and radio_2, which onStateSelected maps
        // to the tamper-prevention activate and deactivate titles.
        if (accessory.getTypeId() == 30) {

            View alarmRadio = dialogView.findViewById(R.id.radio_1);
            alarmRadio.setVisibility(View.GONE);

            View openRadio = dialogView.findViewById(R.id.radio_2);
            openRadio.setVisibility(View.GONE);
        }

        stateDialog.setPositiveButton(getString(R.string.bell_31_setting_dialog_select_btn), (dialog, which) -> onStateSelected(radioGroup, callback, currentStatus, dialog, which));
        stateDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onPickerCancel(dialog, which));

        stateDialog.create().show();

    }

    /**
     * Maps the checked radio id to its localized title. With no button checked, the status stays
     * empty and the callback does not run.
     */
    private void onStateSelected(RadioGroup radioGroup, SmartPlugScheduleFragment.SettingsCallback callback, String currentStatus, DialogInterface dialog, int which) {

        // Example: with radio_4 checked, selectedStatus becomes the confirmation-when-deactivate
        // title and the callback receives it as the option.
        String selectedStatus = "";

        switch (radioGroup.getCheckedRadioButtonId()) {

            case R.id.radio_1:
                selectedStatus = getString(R.string.bell_16_tamper_prevention_activate_title);
                break;

            case R.id.radio_2:
                selectedStatus = getString(R.string.bell_16_tamper_prevention_deactivate_title);
                break;

            case R.id.radio_3:
                selectedStatus = getString(R.string.bell_16_confirmation_when_activate_title);
                break;

            case R.id.radio_4:
                selectedStatus = getString(R.string.bell_16_confirmation_when_deactivate_title);
                break;

            case R.id.radio_5:
                selectedStatus = getString(R.string.bell_16_audible_signal_activate_title);
                break;

            case R.id.radio_6:
                selectedStatus = getString(R.string.bell_16_audible_signal_deactivate_title);
                break;


        }

        if (selectedStatus.isEmpty()) {
            return;
        }
        // The dialog closes by itself after a positive click, so no dismiss is needed here.
        callback.onOptionChosen(currentStatus, selectedStatus);
    }

    private static void onPickerCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
