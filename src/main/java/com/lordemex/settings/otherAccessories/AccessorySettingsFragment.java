/*
 * Shows one accessory's name and icon and lets the user rename it through a dialog that rejects
 * empty input, or delete it after a confirmation dialog. The accessory comes in through the
 * arguments bundle that newInstance builds, and onCreate reads it before onCreateView binds the
 * views. Once the view exists, the fragment's presenter loads the device setting, and
 * onSettingLoaded stores it and hands it to the host activity, whose Save action sends it. A
 * rename made before the setting arrives is held in pendingName and applied when the setting
 * loads. getActivity() is cast to OtherAccessoriesSettingsActivity throughout, so the fragment
 * must be hosted there.
 */
package com.lordemex.settings.otherAccessories;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class AccessorySettingsFragment extends MvpFragment implements OtherAccessoriesView {

    /**
     * Root view for whole fragment
     */
    private ViewGroup rootLayout;

    /**
     * Container for the bell setting views
     */
    private ViewGroup bellSettingContainer;

    /**
     * Accessory related information ex: location, UID, icon
     */
    Accessory accessory;

    /**
     * TextView for accessory location
     */
    TextView nameText;

    /**
     * Button which deletes accessory on click
     */
    private Button deleteButton;

    /**
     * Accessory icon
     */
    private ImageView iconView;

    /**
     * Container which can be clicked to change accessory location name
     */
    private ViewGroup nameContainer;

    /**
     * Setting loaded from the server for this accessory. It stays null until onSettingLoaded runs,
     * and the same object is given to the host activity, which sends it when Save is pressed.
     */
    AccessorySetting setting;

    /**
     * Snackbar showing error messages
     */
    private LordemexSnackbar snackbar;


    /**
     * Name entered while setting was still null. An empty string means none is waiting, and
     * onSettingLoaded copies it into the setting and then clears it.
     */
    private String pendingName = "";

    @Override
    public MvpPresenter createPresenter() {
        return createAccessoryPresenter();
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
     * The accessory is stored under "accessory_information", the key onCreate reads back.
     * bindAccessory dereferences accessory, so it must be supplied before the view is created.
     */
    public static AccessorySettingsFragment newInstance(Accessory accessory) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("accessory_information", accessory);
        AccessorySettingsFragment fragment = new AccessorySettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.other_accessories_fragment_settings, container, false);
        rootLayout = (ViewGroup) rootView.findViewById(R.id.root_layout);
        nameText = (TextView) rootView.findViewById(R.id.device_name_tv);
        bellSettingContainer = (ViewGroup) rootView.findViewById(R.id.bell_16_setting_container);
        deleteButton = (Button) rootView.findViewById(R.id.accessory_delete_btn);
        iconView = (ImageView) rootView.findViewById(R.id.device_icon);
        nameContainer = (ViewGroup) rootView.findViewById(R.id.camera_name_container);
        bindAccessory();

        return rootView;
    }

    /**
     * Fills the label and icon from the current accessory and attaches both click handlers.
     * onSaveSuccess runs it again so the views show the latest accessory values.
     */
    private void bindAccessory() {
        nameText.setText(accessory.getLocation());
        iconView.setImageResource(DeviceResources.getDeviceIcon(accessory.getTypeId()));
        nameContainer.setOnClickListener(this::onNameClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    private void onNameClicked(View v) {
        // Runs only after the dialog accepts a non-empty name. It updates the label, the activity
        // title and the accessory, then writes the name into setting, or keeps it in pendingName
        // if the setting has not loaded yet. updateActivityState(false) enables Save and marks a
        // name change. The activity then receives the same accessory and setting objects that this
        // fragment edits.
        showRenameDialog(new SmartPlugScheduleFragment.SettingsCallback() {
            @Override
            public void onNameEntered(String name) {
                logFirebaseEvent("tapChangeSPlugName");
                updateActivityState(false);
                nameText.setText(name);
                ((OtherAccessoriesSettingsActivity) getActivity()).updateTitle(name);
                accessory.setLocation(name);
                if (setting != null) {
                    setting.setLocation(name);
                } else {
                    pendingName = name;
                }
                ((OtherAccessoriesSettingsActivity) getActivity()).accessory = accessory;
                ((OtherAccessoriesSettingsActivity) getActivity()).accessorySetting = setting;
                ((OtherAccessoriesSettingsActivity) getActivity()).nameChanged = true;
            }
        });
    }

    private void onDeleteClicked(View v) {
        showDeleteDialog();
    }

    /**
     * The accessory's location is placed in the message text. Only the positive button goes on to
     * deleteAccessory, and the negative button just closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.resident_undo_dialog_title));
        builder.setMessage(getString(R.string.accessory_undo_dialog_message, accessory.getLocation()));
        builder.setPositiveButton(R.string.resident_list_dialog_positive, this::confirmDelete);
        builder.setNegativeButton(R.string.resident_list_dialog_negative, AccessorySettingsFragment::cancelDialog);
        builder.show();
    }

    private void confirmDelete(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        deleteAccessory();
    }

    private static void cancelDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * The builder gets ignoreDialog as its positive handler only so that a positive button is
     * created. AlertDialog closes itself after its own button handlers, so the handler is replaced
     * after show(), when getButton can return the button. Because of this the dialog stays open
     * when validation fails.
     */
    private void showRenameDialog(SmartPlugScheduleFragment.SettingsCallback callback) {
        final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.text_input_layout, null);
        EditText editText = (EditText) layout.findViewById(R.id.camera_name_et);
        editText.setText(accessory.getLocation());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.edit_accessory_name));
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.resident_edit_save), AccessorySettingsFragment::ignoreDialog);
        builder.setNegativeButton(getString(R.string.cancel), AccessorySettingsFragment::dismissDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The positive button validates the input before closing the dialog
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(view -> {
            validateAndSave(editText, callback, alertDialog, view);
        });
    }

    /**
     * Intentionally empty. The real click handling for the positive button is attached in
     * showRenameDialog.
     */
    private static void ignoreDialog(DialogInterface dialog, int which) {

    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * If InputValidator.checkNotEmpty rejects the text, nothing happens and the dialog stays open.
     * Otherwise the callback gets the text first and the dialog is then dismissed.
     */
    private static void validateAndSave(EditText editText, SmartPlugScheduleFragment.SettingsCallback callback, AlertDialog alertDialog, View view) {
        if (InputValidator.checkNotEmpty(editText)) {
            callback.onNameEntered(editText.getText().toString());
            alertDialog.dismiss();
        }
    }



    /**
     * On success the presenter calls onDeleted, which leaves the screen. A failed request or an
     * unsuccessful response body calls onError instead, which shows a snackbar.
     */
    private void deleteAccessory() {
        ((OtherAccessoriesPresenter) mPresenter).deleteAccessory(accessory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the accessory that newInstance put in the arguments.
        if (getArguments() != null) {
            accessory = getArguments().getParcelable("accessory_information");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The numeric device id is turned into a string by concatenation. The result comes back
        // through onSettingLoaded or onError.
        if (!(mPresenter == null)) {
            ((OtherAccessoriesPresenter) mPresenter).loadSettings("" + accessory.getDeviceId());
        }
    }


    public OtherAccessoriesPresenter createAccessoryPresenter() {
        return new OtherAccessoriesPresenter(getContext());
    }

    /**
     * Dismisses any snackbar still showing, so only one error message is visible at a time.
     */
    private void showMessage(String message) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = LordemexSnackbar.make(rootLayout, 0);
        snackbar.setText(message);
        snackbar.setIconVisible(true);
        snackbar.show();
    }


    @Override
    public void onSaveSuccess() {
        TastyToast.makeText(getActivity(), getString(R.string.bell_16_setting_update_success), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
        // Rebinding refreshes the name and icon from accessory after the save.
        bindAccessory();
    }

    @Override
    public void onError() {
        showMessage(getString(R.string.player_unexpected_error));
    }


    @Override
    public void onDeleted() {
        // Goes through the activity's back handling, which shows the unsaved-changes dialog if
        // Save is still enabled.
        getActivity().onBackPressed();
    }

    @Override
    public void onSettingLoaded(AccessorySetting setting) {
        // For example, if the user renamed the accessory to "Hall" before loading finished,
        // pendingName is "Hall". The setting then gets location "Hall", and pendingName goes back
        // to "".
        this.setting = setting;
        if (setting != null && !pendingName.isEmpty()) {
            setting.setLocation(pendingName);
            pendingName = "";
        }
        ((OtherAccessoriesSettingsActivity)getActivity()).accessorySetting = setting;
    }

    /**
     * false reports a name change and true reports a setting change. Either value enables Save in
     * the activity.
     */
    private void updateActivityState(boolean state) {
        ((OtherAccessoriesSettingsActivity) getActivity()).onSettingsChanged(state);
    }
}
