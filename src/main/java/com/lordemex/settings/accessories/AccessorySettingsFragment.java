/*
 * Builds the settings screen for one accessory passed in the fragment arguments: a name row, five
 * switches for when the accessory is active or delayed, and a delete button. Once the views exist,
 * the fragment's own presenter loads the setting. showSetting stores it here and on the hosting
 * AccessorySettingsActivity, renders it and applies the type-dependent switch rules. Each switch
 * change writes into the stored setting and the activity's setting, reapplies the rules,
 * re-renders and calls enableSaving on the activity, whose separate presenter performs the save.
 * The host must be AccessorySettingsActivity, since several methods cast to it.
 */
package com.lordemex.settings.accessories;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.lordemex.api.AccessorySetting;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpFragment;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.resources.DeviceResources;
import com.lordemex.resources.InputValidator;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleFragment;
import com.lordemex.ui.LordemexSnackbar;
import com.phonegap.lordemex.R;

public class AccessorySettingsFragment extends MvpFragment implements
        AccessorySettingsView
{
    private TextView settingValueText;
    private SwitchCompat activeWhenOnSwitch;
    private SwitchCompat activeWhenPartiallyOnSwitch;
    private SwitchCompat activeWhenOffSwitch;
    private SwitchCompat delayWhenOnSwitch;
    private SwitchCompat delayWhenPartiallyOnSwitch;
    private ViewGroup activeWhenOffContainer;
    private ViewGroup rootLayout;
    private ViewGroup cameraNameContainer;
    TextView deviceNameText;
    private ImageView deviceIcon;
    /**
     * Null until showSetting delivers the loaded setting.
     */
    AccessorySetting setting;
    Accessory accessory;
    private Button deleteButton;
    private LordemexSnackbar snackbar;
    private TextView delayedWhenHeader;
    private ViewGroup delayedWhenLayout;
    /**
     * True while renderSetting pushes values into the switches, so the listeners' setters ignore
     * those programmatic changes instead of writing them back and looping.
     */
    private boolean updatingUi = false;

    public AccessorySettingsFragment() {
    }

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
        timber.log.Timber.d("onDetach");
    }

    /**
     * The accessory goes into the arguments, which the fragment manager keeps across recreation,
     * and onCreate reads it back.
     */
    public static AccessorySettingsFragment newInstance(Accessory accessory) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("accessory_information", accessory);
        AccessorySettingsFragment accessorySettingsFragment = new AccessorySettingsFragment();
        accessorySettingsFragment.setArguments(bundle);
        return accessorySettingsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.other_accessory_fragment_settings, container, false);
        activeWhenOnSwitch = (SwitchCompat) rootView.findViewById(R.id.other_accessory_active_when_on_switch);
        activeWhenOffSwitch = (SwitchCompat) rootView.findViewById(R.id.other_accessory_active_when_off_switch);
        activeWhenPartiallyOnSwitch = (SwitchCompat) rootView.findViewById(R.id.other_accessory_active_when_partially_on_switch);
        delayWhenOnSwitch = (SwitchCompat) rootView.findViewById(R.id.other_accessory_delay_when_on_switch);
        delayWhenPartiallyOnSwitch = (SwitchCompat) rootView.findViewById(R.id.other_accessory_delay_when_partially_on_switch);
        settingValueText = (TextView) rootView.findViewById(R.id.other_accessory_setting_value);
        rootLayout = (ViewGroup) rootView.findViewById(R.id.root_layout);
        cameraNameContainer = (ViewGroup) rootView.findViewById(R.id.camera_name_container);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name_tv);
        deviceIcon = (ImageView) rootView.findViewById(R.id.device_icon);
        deleteButton = (Button) rootView.findViewById(R.id.accessory_delete_btn);
        activeWhenOffContainer = (ViewGroup) rootView.findViewById(R.id.other_accessory_active_when_off_container);
        delayedWhenHeader = (TextView) rootView.findViewById(R.id.delayed_when_header);
        delayedWhenLayout = (ViewGroup) rootView.findViewById(R.id.delayed_when_layout);

        // setupViews reads accessory, which onCreate has already taken from the arguments.
        setupViews();
        return rootView;
    }

    private void setupViews() {
        // For type 16 the active-when-off row is hidden; updateSwitchStates also locks that switch
        // when the loaded setting has type 16.
        if (accessory.getTypeId().intValue() == 16) {
            activeWhenOffContainer.setVisibility(View.GONE);
        }

        // These don't have delays
        if (accessory.getTypeId().intValue() == 35 || accessory.getTypeId().intValue() == 52) {
            delayedWhenHeader.setVisibility(View.GONE);
            delayedWhenLayout.setVisibility(View.GONE);
        }

        deviceNameText.setText(accessory.getLocation());

        // activeWhenOnSwitch gets no listener; its checked state comes only from renderSetting.
        cameraNameContainer.setOnClickListener((view) -> onNameClicked(view));
        activeWhenPartiallyOnSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onActiveWhenPartiallyChanged(compoundButton, checked));
        activeWhenOffSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onActiveWhenOffChanged(compoundButton, checked));
        delayWhenOnSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onDelayWhenOnChanged(compoundButton, checked));
        delayWhenPartiallyOnSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onDelayWhenPartiallyChanged(compoundButton, checked));
        deleteButton.setOnClickListener((view) -> onDeleteClicked(view));
    }

    private void onNameClicked(View ignoredView) {
        showRenameDialog(new SmartPlugScheduleFragment.SettingsCallback() {
            @Override
            public void onNameEntered(String name) {
                logFirebaseEvent("tapChangeSPlugName");
                // Enables the activity's save item, so leaving now brings up the unsaved-changes
                // dialog.
                onSettingEdited();
                deviceNameText.setText(name);
                ((AccessorySettingsActivity) getActivity()).setActionBarTitleIfPresent(name);
                // The accessory and, once loaded, the setting take the new name. Both are handed
                // to the activity so the save request carries it.
                accessory.setLocation(name);
                if (setting != null) {
                    setting.setLocation(name);
                }
                ((AccessorySettingsActivity) getActivity()).accessory = accessory;
                ((AccessorySettingsActivity) getActivity()).setting = setting;
            }
        });
    }

    private void onActiveWhenPartiallyChanged(CompoundButton ignored, boolean checked) {
        setActiveWhenPartially(checked);
    }

    private void onActiveWhenOffChanged(CompoundButton ignored, boolean checked) {
        setActiveWhenDisarmed(checked);
    }

    private void onDelayWhenOnChanged(CompoundButton ignored, boolean checked) {
        setDelayedWhenArmed(checked);
    }

    private void onDelayWhenPartiallyChanged(CompoundButton ignored, boolean checked) {
        setDelayedWhenPartially(checked);
    }

    private void onDeleteClicked(View ignoredView) {
        showDeleteDialog();
    }

    /**
     * Names the accessory in the message; only the positive button starts the delete request.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity(), R.style.CustomDialogTheme);
        dialogBuilder.setTitle(getString(R.string.resident_undo_dialog_title));
        dialogBuilder.setMessage(getString(R.string.accessory_undo_dialog_message, accessory.getLocation()));
        dialogBuilder.setPositiveButton(R.string.resident_list_dialog_positive,
                (dialog, which) -> onDeleteConfirmed(dialog, which));
        dialogBuilder.setNegativeButton(R.string.resident_list_dialog_negative,
                (dialog, which) -> dismissDeleteDialog(dialog, which));
        dialogBuilder.show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteAccessory();
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The result comes back through the fragment's presenter: closeScreen on success, showError
     * otherwise.
     */
    private void deleteAccessory() {
        ((AccessorySettingsPresenter) mPresenter).deleteAccessory(accessory);
    }

    /**
     * Resets clickability through updateSwitchStates, then locks switches based on the current
     * values. It runs with updatingUi false, so any setChecked here that actually flips a switch
     * fires that switch's listener. The listener writes the new value into the setting and
     * reapplies these rules.
     */
    private void applyTypeRules(AccessorySetting settings) {
        updateSwitchStates(settings);

        boolean isMagnetOrTamper = accessory.getTypeId().intValue() == 35 || accessory.getTypeId().intValue() == 52;
        if (!isMagnetOrTamper) {
            if (!settings.getActiveWhenPartially()) {
                activeWhenOffSwitch.setChecked(false);
                delayWhenPartiallyOnSwitch.setChecked(false);

                disableSwitch(activeWhenOffSwitch);
                disableSwitch(delayWhenPartiallyOnSwitch);
            } else if (settings.getActiveWhenPartially() && settings.getActiveWhenDisarmed()) {

                delayWhenPartiallyOnSwitch.setChecked(false);
                delayWhenOnSwitch.setChecked(false);
                disableSwitch(delayWhenPartiallyOnSwitch);
                disableSwitch(delayWhenOnSwitch);
            } else if (settings.getActiveWhenPartially() && settings.getDelayedWhenArmed()) {
                delayWhenPartiallyOnSwitch.setChecked(true);

                disableSwitch(delayWhenPartiallyOnSwitch);
            }
        } else {
            // For types 35 and 52, active-when-on stays locked, and of the other switches only
            // active-when-off depends on partial activation.
            disableSwitch(activeWhenOnSwitch);

            if (!settings.getActiveWhenPartially()) {
                activeWhenOffSwitch.setChecked(false);
                disableSwitch(activeWhenOffSwitch);
            }
        }
    }

    /**
     * All four setters follow the same order. Each writes the value into both settings, reapplies
     * the rules, re-renders so the switches match any values the rules changed, then enables
     * saving. The updatingUi check drops calls caused by renderSetting.
     */
    private void setActiveWhenPartially(boolean value) {
        if (!updatingUi) {
            setting.setActiveWhenPartially(value);
            ((AccessorySettingsActivity) getActivity()).setting.setActiveWhenPartially(value);
            applyTypeRules(setting);
            renderSetting(setting);
            onSettingEdited();
        }
    }


    private void setActiveWhenDisarmed(boolean value) {
        if (!updatingUi) {
            setting.setActiveWhenDisarmed(value);
            ((AccessorySettingsActivity) getActivity()).setting.setActiveWhenDisarmed(value);
            applyTypeRules(setting);
            renderSetting(setting);
            onSettingEdited();
        }
    }

    private void setDelayedWhenPartially(boolean value) {
        if (!updatingUi) {
            setting.setDelayedWhenPartially(value);
            ((AccessorySettingsActivity) getActivity()).setting.setDelayedWhenPartially(value);
            applyTypeRules(setting);
            renderSetting(setting);
            onSettingEdited();
        }
    }

    private void setDelayedWhenArmed(boolean value) {
        if (!updatingUi) {
            setting.setDelayedWhenArmed(value);
            ((AccessorySettingsActivity) getActivity()).setting.setDelayedWhenArmed(value);
            applyTypeRules(setting);
            renderSetting(setting);
            onSettingEdited();
        }
    }

    /**
     * Sets base clickability before applyTypeRules. Active-when-on is locked for every type, and
     * for type 16 active-when-off is locked too. Every other switch is made tappable, so locks
     * from an earlier pass are lifted.
     */
    private void updateSwitchStates(AccessorySetting setting) {
        if (setting.getTypeId() != 16) {
            disableSwitch(activeWhenOnSwitch);
            enableSwitch(activeWhenOffSwitch);
            enableSwitch(activeWhenPartiallyOnSwitch);
            enableSwitch(delayWhenOnSwitch);
            enableSwitch(delayWhenPartiallyOnSwitch);
        } else {
            disableSwitch(activeWhenOnSwitch);
            disableSwitch(activeWhenOffSwitch);
            enableSwitch(activeWhenPartiallyOnSwitch);
            enableSwitch(delayWhenOnSwitch);
            enableSwitch(delayWhenPartiallyOnSwitch);
        }
    }

    /**
     * The positive button's listener is replaced after show(). getButton returns the button only
     * once the dialog is shown, and the default listener would close the dialog even for rejected
     * input.
     */
    private void showRenameDialog(SmartPlugScheduleFragment.SettingsCallback callback) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.text_input_layout, null);
        EditText cameraNameEt = (EditText) dialogView.findViewById(R.id.camera_name_et);
        Context context = getActivity();
        // Prefills the field with the current name.
        cameraNameEt.setText(accessory.getLocation());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(getString(R.string.edit_accessory_name));
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(getString(R.string.resident_edit_save),
                (dialog, which) -> noOpDialogClick(dialog, which));
        dialogBuilder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dismissRenameDialog(dialog, which));
        final AlertDialog renameDialog = dialogBuilder.create();
        renameDialog.show();
        // -1 is DialogInterface.BUTTON_POSITIVE; this listener decides for itself whether to
        // dismiss.
        renameDialog.getButton(-1).setOnClickListener((view) -> onRenameConfirmed(cameraNameEt, callback, renameDialog, view));
    }

    private static void noOpDialogClick(DialogInterface dialog, int which) {
        // the positive button gets its own click listener after the dialog is shown
    }

    private static void dismissRenameDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * When checkNotEmpty rejects the text, nothing happens and the dialog stays open for another
     * try.
     */
    private static void onRenameConfirmed(EditText cameraNameEt, SmartPlugScheduleFragment.SettingsCallback callback, AlertDialog renameDialog, View ignoredView) {
        if (InputValidator.checkNotEmpty(cameraNameEt)) {
            callback.onNameEntered(cameraNameEt.getText().toString());
            renameDialog.dismiss();
        }
    }

    /**
     * Copies the setting into the switches with updatingUi set, so the resulting listener calls
     * return early. Clickability is left to applyTypeRules.
     */
    private void renderSetting(AccessorySetting settings) {
        updatingUi = true;
        deviceIcon.setImageResource(DeviceResources.getDeviceIcon(accessory.getTypeId().intValue()));
        activeWhenOnSwitch.setChecked(settings.getActiveWhenArmed());
        activeWhenOffSwitch.setChecked(settings.getActiveWhenDisarmed());
        activeWhenPartiallyOnSwitch.setChecked(settings.getActiveWhenPartially());
        delayWhenOnSwitch.setChecked(settings.getDelayedWhenArmed());
        delayWhenPartiallyOnSwitch.setChecked(settings.getDelayedWhenPartially());
        updatingUi = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews and onViewCreated read accessory without a null check, so the fragment has to
        // be created through newInstance.
        if (getArguments() != null) {
            this.accessory = (Accessory) getArguments().getParcelable("accessory_information");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts once the views exist because showSetting renders into them; concatenation
        // turns the device id into a String.
        if (mPresenter != null) {
            ((AccessorySettingsPresenter) mPresenter).loadSettings(accessory.getDeviceId() + "");
        }
    }

    public AccessorySettingsPresenter newPresenter() {
        return new AccessorySettingsPresenter(getContext());
    }

    private void showSnackbar(String messageKey) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = LordemexSnackbar.make(rootLayout, 0);
        snackbar.setText(messageKey);
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    // presenter callbacks

    @Override
    public void showSetting(AccessorySetting setting) {
        // Hands the same object to the activity, then renders before applying the rules, so the
        // rules act on switches that already show this setting.
        this.setting = setting;
        ((AccessorySettingsActivity) getActivity()).setting = setting;
        renderSetting(setting);
        applyTypeRules(this.setting);
    }

    /**
     * Save results go to the activity's presenter; this fragment never starts a save, so this
     * stays empty.
     */
    @Override
    public void updateSetting(AccessorySetting setting) {
        // nothing to do
    }

    @Override
    public void showError() {
        showSnackbar(getString(R.string.player_unexpected_error));
    }

    @Override
    public void closeScreen() {
        getActivity().onBackPressed();
    }

    /**
     * Called after every user edit; enableSaving turns on the save item and unlocks the activity's
     * saveSettings.
     */
    final void onSettingEdited() {
        ((AccessorySettingsActivity) getActivity()).enableSaving();
    }

    /**
     * Greys the switch out and ignores taps but leaves it enabled, so setChecked from code still
     * applies and still fires its listener.
     */
    private void disableSwitch(SwitchCompat activeWhenOnSwitch) {
        activeWhenOnSwitch.setAlpha(0.5f);
        activeWhenOnSwitch.setClickable(false);
    }

    private void enableSwitch(SwitchCompat activeWhenOnSwitch) {
        activeWhenOnSwitch.setAlpha(1.0f);
        activeWhenOnSwitch.setClickable(true);
    }
}
