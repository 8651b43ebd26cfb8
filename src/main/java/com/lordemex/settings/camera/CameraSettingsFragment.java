/*
 * Shows and edits the settings of one camera. The Camera comes from the fragment arguments in
 * onCreate and may be replaced in onResume by a temporary camera kept in QueryPreferences. Most
 * edits go through an AlertDialog whose SettingsEditCallbacks implementation hands the choice to
 * the presenter. The presenter reports back through the CameraSettingsView methods, which toggle
 * progress spinners, write the new values into the views and the shared camera and
 * motionDetectionInfo fields, or show a snackbar error. Night vision skips the presenter and calls
 * LordemexRestClient directly. Its switch listener is detached whenever the switch is set from
 * code.
 */
package com.lordemex.settings.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordemex.CameraSettingsActivity;
import com.lordemex.api.Camera;
import com.lordemex.api.CameraAlarmState;
import com.lordemex.api.CameraConfidenceLevelRequestDTO;
import com.lordemex.api.CameraQualityRequestDTO;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.dto.camera.AdvancedMotionDetectionInformation;
import com.lordemex.model.CameraMotionDetectionCoordinates;
import com.lordemex.residents.MvpFragment;
import com.lordemex.resources.InputValidator;
import com.lordemex.settings.camera.network.CameraNetworkActivity;
import com.lordemex.settings.camera.notifications.CameraNotificationsActivity;
import com.lordemex.ui.LordemexSnackbar;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;
import timber.log.Timber;

import java.util.Arrays;
import java.util.List;

public class CameraSettingsFragment extends MvpFragment<CameraSettingsPresenter>
        implements CameraSettingsView {

    /**
     * Read from the "camera_information" argument in onCreate and possibly swapped in onResume.
     * showAlarmState and showQuality write into it, so the dialogs opened later preselect the most
     * recent values.
     */
    Camera camera;
    private HostListener hostListener;
    private ViewGroup motionDetectionContainer;
    /**
     * bindCameraData tests camera.getModelName() against these exact strings with equals, so the
     * match is case-sensitive. A model not in the list, for example "cam-07", gets the human
     * detection, active states, quality and notifications sections hidden.
     */
    List supportedModels = Arrays.asList("CAM-07", "CAM-08", "CAM-07AI", "CAM-08AI");
    private Switch nightVisionSwitch;
    private ViewGroup sensitivityLevelContainer;
    private TextView confidenceLabel;
    private LinearLayout warningLayout;
    private TextView warningMessage;
    private TextView sensitivityHint;

    private LordemexRestClient restClient;
    private LinearLayout nightVisionLayout;
    private ViewGroup cameraActivateWhenLayout;
    private ProgressBar activeStatesProgress;
    private TextView networkName;
    private ViewGroup networkContainer;

    private Switch humanDetectionSwitch;
    private ViewGroup humanDetectionContainer;

    private ViewGroup qualityContainer;
    private TextView qualityLabel;
    private ProgressBar qualityProgress;
    /**
     * Stays null until showSensitivityInfo gets at least one non-empty rectangle. The sensitivity
     * dialog reads it to preselect a level, and onSensitivityPicked changes its level in place
     * before sending the whole object to the presenter.
     */
    AdvancedMotionDetectionInformation motionDetectionInfo;
    private ProgressBar humanDetectionProgress;
    private ProgressBar confidenceProgress;
    /**
     * Mirrors camera.getSelectedResolution(). It is written by bindCameraData and by showQuality.
     */
    private String selectedResolution;

    private ViewGroup notificationsContainer;
    /**
     * Keeps the snackbar from the last showMessage call so that call can dismiss it before making
     * a new one. This leaves at most one message from this fragment on screen.
     */
    private LordemexSnackbar messageBar;
    private ViewGroup rootContainer;
    private TextView cameraNameText;
    private ViewGroup cameraNameContainer;
    private ProgressBar cameraNameProgress;
    private ImageView cameraNameEditIcon;

    /**
     * Builds the presenter through newPresenter, which wraps the fragment's current context.
     */
    @Override
    public CameraSettingsPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement HostListener. Otherwise this cast throws
        // ClassCastException when the fragment is attached.
        hostListener = (HostListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that getHostListener returns null after detach. The motion detection click
        // handler calls through it, so it depends on the fragment being attached at click time.
        hostListener = null;
        Timber.d("onDetach");
    }

    public HostListener getHostListener() {
        return hostListener;
    }

    /**
     * The motion detection row passes the current camera to the host through onCameraChanged.
     */
    public interface HostListener {
        void onCameraChanged(Camera camera);
    }

    /**
     * Creates fragment instance and passes necessary state for it.
     *
     * @param camera - camera whose settings are shown.
     * @return fragment instance.
     */
    public static CameraSettingsFragment newInstance(Camera camera) {
        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads back with getParcelable.
        args.putParcelable("camera_information", camera);
        CameraSettingsFragment fragment = new CameraSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Initialize a content view

     * @return content view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container. bindViews must run here, before onViewCreated and before any show or hide
        // callback touches the bound fields.
        View rootView = inflater.inflate(R.layout.fragment_settings_camera, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void showNameProgress() {
        cameraNameProgress.setVisibility(View.VISIBLE);
        cameraNameEditIcon.setVisibility(View.GONE);
        cameraNameContainer.setEnabled(false);
    }

    @Override
    public void hideNameProgress() {
        cameraNameProgress.setVisibility(View.GONE);
        cameraNameEditIcon.setVisibility(View.VISIBLE);
        cameraNameContainer.setEnabled(true);
    }

    @Override
    public void showNameError(String error) {
        showMessage(error);

    }

    /**
     * update UI to reflect updated camera name.
     */
    @Override
    public void showName(String name) {
        cameraNameText.setText(name);
        // Any exception from the cast or the call is swallowed, for example when the host is not a
        // CameraSettingsActivity. In that case only the name row text changes.
        try {
            ((CameraSettingsActivity)getActivity()).setActionBarTitle(name);
        }catch (Exception ignored){}
    }

    @Override
    public void showSensitivityLevel(int level) {
        // toLevel turns the stored int into a Level enum, and that enum's hint string resource
        // becomes the row label.
        confidenceLabel.setText(CameraConfidenceLevelRequestDTO.Level.toLevel(level).getHintStringRes());
        // Writes into the stored motionDetectionInfo, which must already have been set by
        // showSensitivityInfo.
        motionDetectionInfo.setSensitivityLevel(level);
        updateSensitivityWarning(motionDetectionInfo);
    }

    @Override
    public void showAlarmState(CameraAlarmState cameraAlarmState) {
        // Stores the confirmed state on camera so the active states dialog starts from it next
        // time, then checks whether the no-alert dialog is needed.
        camera.setAlarmState(cameraAlarmState);
        updateAlarmStateWarning();
    }

    private void updateAlarmStateWarning() {
        // The dialog appears only when the camera is active in at least one mode while both human
        // and motion detection are off. Example: asleep true, human false, motion false shows it.
        // Asleep true, human true shows nothing.
        CameraAlarmState alarmState = camera.getAlarmState();
        boolean cameraStatesEnabled = alarmState.isActiveWhenAsleep()
                || alarmState.isActiveWhenAway()
                || alarmState.isActiveWhenHome();

        boolean humanDetectionEnabled = camera.getFeatures().isHumanDetectionEnabled();
        boolean motionDetectionEnabled = camera.getFeatures().isMotionDetectionEnabled();
        Timber.d("cameraStatesEnabled " + cameraStatesEnabled
                + " humanDetectionEnabled " + humanDetectionEnabled
                + " motionDetectionEnabled " + motionDetectionEnabled);

        if (cameraStatesEnabled && !humanDetectionEnabled && !motionDetectionEnabled) {
            showNoAlertWarning();
        }
    }

    private void showNoAlertWarning() {
        // The dialog is not cancellable, so only the OK button closes it. That button's handler
        // does nothing, and AlertDialog dismisses itself after a button click.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(getString(R.string.dialog_no_alert_body));
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> onDismissClick(dialogInterface, i));
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private static void onDismissClick(DialogInterface dialogInterface, int i) {
        //Do nothing and dismiss dialog
    }

    @Override
    public void showAlarmStateError() {
        showMessage(getString(R.string.camera_active_state_error));
    }

    @Override
    public void showAlarmStateProgress() {
        // Disables the active states row while the update is pending, so a second dialog cannot be
        // opened meanwhile.
        activeStatesProgress.setVisibility(View.VISIBLE);
        cameraActivateWhenLayout.setEnabled(false);
    }

    @Override
    public void hideAlarmStateProgress() {
        activeStatesProgress.setVisibility(View.GONE);
        cameraActivateWhenLayout.setEnabled(true);
    }

    @Override
    public void showProgress() {
        confidenceProgress.setVisibility(View.VISIBLE);
        confidenceLabel.setVisibility(View.GONE);
        sensitivityLevelContainer.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        confidenceProgress.setVisibility(View.GONE);
        confidenceLabel.setVisibility(View.VISIBLE);
        sensitivityLevelContainer.setEnabled(true);
    }

    @Override
    public void showHumanDetectionProgress() {
        // Only the spinner changes here. The switch and its row stay enabled while the request
        // runs.
        humanDetectionProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideHumanDetectionProgress() {
        humanDetectionProgress.setVisibility(View.GONE);
    }

    /**
     * Undo human detection switch state after failed attempt to update.
     *
     */
    @Override
    public void setHumanDetectionChecked(boolean enabled) {
        // Every call shows the error snackbar, so the presenter must use this method only for
        // failed updates.
        showMessage(getString(R.string.camera_human_detection_error));
        // The listener is removed before setChecked and attached again afterwards. Without that,
        // reverting the switch would fire applyHumanDetection and send a new request for the value
        // just rolled back.
        humanDetectionSwitch.setOnCheckedChangeListener(null);
        humanDetectionSwitch.setChecked(enabled);
        camera.getFeatures().setHumanDetectionEnabled(enabled);
        humanDetectionSwitch.setOnCheckedChangeListener(this::applyHumanDetection);
    }

    /**
     * Forwards the new switch state to the presenter without updating the local camera features.
     */
    private void updateHumanDetection(CompoundButton compoundButton, boolean enabled) {
        mPresenter.updateHumanDetection(camera.getId(), enabled);
    }

    @Override
    public void showConfidenceError(String message) {
        showMessage(message);
    }

    @Override
    public void showSensitivityInfo(AdvancedMotionDetectionInformation motionDetectionInfo) {
        // The four rectangles are wrapped in CameraMotionDetectionCoordinates only to test them
        // for emptiness.
        CameraMotionDetectionCoordinates coordinates = new CameraMotionDetectionCoordinates(motionDetectionInfo.getRect1(),
                motionDetectionInfo.getRect2(), motionDetectionInfo.getRect3(),
                motionDetectionInfo.getRect4());

        if (coordinates.getRectangle1().isEmpty() && coordinates.getRectangle2().isEmpty()
                && coordinates.getRectangle3().isEmpty() && coordinates.getRectangle4().isEmpty()) {
            // When no rectangle is set, the row is disabled and the warning hidden.
            // motionDetectionInfo keeps whatever it held before, which may be null.
            sensitivityLevelContainer.setEnabled(false);
            warningLayout.setVisibility(View.GONE);
        } else {
            // Kept only when at least one rectangle is set. showSensitivityLevel and the
            // sensitivity dialog read this field, so they depend on an earlier call that got this
            // far.
            this.motionDetectionInfo = motionDetectionInfo;
            sensitivityLevelContainer.setEnabled(true);

            confidenceLabel.setText(CameraConfidenceLevelRequestDTO.Level.toLevel(motionDetectionInfo.getSensitivityLevel()).getHintStringRes());
            updateSensitivityWarning(this.motionDetectionInfo);
        }
    }

    @Override
    public void showQualityProgress() {
        qualityProgress.setVisibility(View.VISIBLE);
        qualityLabel.setVisibility(View.GONE);
        qualityContainer.setEnabled(false);
    }

    @Override
    public void hideQualityProgress() {
        qualityProgress.setVisibility(View.GONE);
        qualityLabel.setVisibility(View.VISIBLE);
        qualityContainer.setEnabled(true);
    }

    @Override
    public void showQuality(String resolution) {
        // Updates the label, the local field and the camera, so showQualityDialog preselects this
        // resolution next time.
        qualityLabel.setText(CameraQualityRequestDTO.Resolution.toResolution(resolution).getHintStringRes());
        selectedResolution = resolution;
        camera.setSelectedResolution(resolution);
    }

    @Override
    public void showQualityError() {
        showMessage(getString(R.string.camera_quality_error));
    }

    private void updateSensitivityWarning(AdvancedMotionDetectionInformation motionDetectionInfo) {
        // A sensitivity level of exactly 2 shows the plain hint. Any other level hides the hint
        // and shows the warning layout, whose text is set by the two checks below. Example: level
        // 1 shows the low-level warning, level 5 the high-level one, and level 2 only the hint.
        if (motionDetectionInfo.getSensitivityLevel() != 2) {
            sensitivityHint.setVisibility(View.GONE);
            warningLayout.setVisibility(View.VISIBLE);
        } else {
            warningLayout.setVisibility(View.GONE);
            sensitivityHint.setVisibility(View.VISIBLE);
        }

        if (motionDetectionInfo.getSensitivityLevel() < 2) {
            // The app name string is passed as the format argument of the low-level warning text.
            warningMessage.setText(getString(R.string.sensitivity_low_level_warning, getString(com.pedro.vlc.R.string.app_name)));
        }

        if (motionDetectionInfo.getSensitivityLevel() > 2) {
            warningMessage.setText(getString(R.string.sensitivity_high_level_warning));
        }
    }
    /**
     * Shows error message.
     *
     */
    private void showMessage(String message) {
        // Dismisses the previous snackbar first so messages replace each other instead of
        // stacking.
        if (messageBar != null) {
            messageBar.dismiss();
        }
        messageBar = LordemexSnackbar.make(rootContainer, 0);
        messageBar.setText(message);
        messageBar.setIconVisible(true);
        messageBar.show();
    }

    /**
     * Binds view to variables.
     *
     */
    private void bindViews(View rootView) {
        // Each id must exist in fragment_settings_camera. A missing id gives a null field that
        // fails only when a later method uses it.
        cameraNameContainer = (ViewGroup)rootView.findViewById(R.id.camera_name_container);
        cameraNameText = (TextView)rootView.findViewById(R.id.camera_name_tv);
        cameraNameProgress = (ProgressBar)rootView.findViewById(R.id.camera_name_progress);
        cameraNameEditIcon = (ImageView)rootView.findViewById(R.id.camera_name_edit_icon);

        rootContainer = (ViewGroup)rootView.findViewById(R.id.camera_settings_root_container);
        motionDetectionContainer = (ViewGroup)rootView.findViewById(R.id.camera_motion_detection);
        nightVisionSwitch = (Switch)rootView.findViewById(R.id.camera_night_vision);
        sensitivityLevelContainer = (ViewGroup)rootView.findViewById(R.id.camera_sensitivity_level);
        confidenceLabel = (TextView) rootView.findViewById(R.id.camera_confidence_label);
        confidenceProgress = (ProgressBar) rootView.findViewById(R.id.camera_confidence_progress);

        warningLayout = (LinearLayout) rootView.findViewById(R.id.warning_layout);
        warningMessage = (TextView) rootView.findViewById(R.id.warning_msg);
        sensitivityHint = (TextView) rootView.findViewById(R.id.change_sensitvity_hint);
        nightVisionLayout = (LinearLayout) rootView.findViewById(R.id.camera_night_vision_layout);
        cameraActivateWhenLayout = (ViewGroup) rootView.findViewById(R.id.camera_activate_when_layout);
        activeStatesProgress = (ProgressBar) rootView.findViewById(R.id.active_states_progress);
        networkContainer = (ViewGroup)rootView.findViewById(R.id.network_container);
        networkName = (TextView) rootView.findViewById(R.id.network_name);
        humanDetectionContainer = (ViewGroup)rootView.findViewById(R.id.human_detection_container);
        humanDetectionSwitch = (Switch)rootView.findViewById(R.id.human_detection_switch);
        humanDetectionProgress = (ProgressBar)rootView.findViewById(R.id.human_detection_progress);

        qualityContainer = (ViewGroup)rootView.findViewById(R.id.camera_quality_container);
        qualityLabel = (TextView) rootView.findViewById(R.id.camera_quality_label);
        qualityProgress = (ProgressBar)rootView.findViewById(R.id.camera_quality_progress);
        notificationsContainer = (ViewGroup)rootView.findViewById(R.id.notifications_container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. onViewCreated and onResume use camera without checking
        // it, so the fragment is expected to be created through newInstance.
        if (getArguments() != null) {
            camera = getArguments().getParcelable("camera_information");
        }
        // The client is used only by saveNightVision. Every other setting goes through the
        // presenter.
        restClient = LordemexRestClient.getClient(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the views before any listener is attached. Because of this, the setChecked on
        // humanDetectionSwitch in bindCameraData does not reach applyHumanDetection, and the first
        // binding sends no request.
        bindCameraData();

        motionDetectionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getHostListener is non-null only between onAttach and onDetach.
                getHostListener().onCameraChanged(camera);
            }
        });

        sensitivityLevelContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraSettingsFragment.this.showSensitivityDialog(new SettingsEditCallbacks() {
                    @Override
                    public void onSensitivityPicked(CameraConfidenceLevelRequestDTO.Level level) {
                        logFirebaseEvent("setSensitivityLevel", String.valueOf(level.getPrecentage()));
                        // toPrecentage turns the chosen enum back into the int form stored in
                        // motionDetectionInfo. The same object, now changed, is what the presenter
                        // receives.
                        motionDetectionInfo.setSensitivityLevel(CameraConfidenceLevelRequestDTO.Level.toPrecentage(level));
                        mPresenter.updateSensitivity(camera.getId(), motionDetectionInfo);
                    }
                });
            }
        });

        networkContainer.setOnClickListener(this::openNetworkSettings);

        humanDetectionContainer.setOnClickListener(this::toggleHumanDetection);
        humanDetectionSwitch.setOnCheckedChangeListener(this::applyHumanDetection);

        cameraNameContainer.setOnClickListener(this::editCameraName);
        cameraActivateWhenLayout.setOnClickListener(this::editActiveStates);
        qualityContainer.setOnClickListener(this::editQuality);
        notificationsContainer.setOnClickListener(this::openNotifications);
        // Sets the night vision switch from the camera value and attaches nightVisionListener for
        // the first time. Before this call the switch has no listener.
        refreshNightVision();

        mPresenter.loadSensitivity(camera.getId());

        // equalsIgnoreCase means "offline" and "Offline" also disable the settings. Only the night
        // vision, quality and network rows are disabled, and the other rows stay clickable.
        if (camera.getCameraStatus().equalsIgnoreCase("OFFLINE")) {
            disableSettings();
        }
    }

    private void openNetworkSettings(View view) {
        Intent intent = new Intent(getActivity(), CameraNetworkActivity.class);
        // Only the camera id is passed, under the "camera_id_extra" key.
        intent.putExtra("camera_id_extra", camera.getId());
        startActivity(intent);
    }

    /**
     * Flips the switch, which fires applyHumanDetection. Tapping the row and tapping the switch
     * therefore follow the same path.
     */
    private void toggleHumanDetection(View view) {
        // toggle human detection switch
        humanDetectionSwitch.setChecked(!humanDetectionSwitch.isChecked());
    }

    /**
     * The local camera features are updated before the request, which updateAlarmStateWarning
     * later reads; setHumanDetectionChecked resets the switch if the update fails.
     */
    private void applyHumanDetection(CompoundButton compoundButton, boolean enabled) {
        camera.getFeatures().setHumanDetectionEnabled(enabled);
        mPresenter.updateHumanDetection(camera.getId(), enabled);
    }

    private void editCameraName(View view) {
        showNameDialog(new SettingsEditCallbacks() {
            @Override
            public void onNameEntered(String name) {
                // By the time this runs, onNameSaved has already checked that the name is not
                // empty.
                mPresenter.renameCamera(camera.getId(), name);
            }
        });
    }

    private void editActiveStates(View view) {
        showActiveStatesDialog(new SettingsEditCallbacks() {
            @Override
            public void onAlarmStatePicked(CameraAlarmState cameraAlarmState) {
                mPresenter.updateActiveState(camera.getId(), cameraAlarmState);
            }
        });
    }

    private void editQuality(View view) {
        showQualityDialog(new SettingsEditCallbacks() {
            @Override
            public void onResolutionPicked(CameraQualityRequestDTO.Resolution resolution) {
                mPresenter.updateQuality(camera.getId(), CameraQualityRequestDTO.Resolution.toQuality(resolution));
            }
        });
    }

    private void openNotifications(View view) {
        startActivity(CameraNotificationsActivity.newIntent(getActivity(), camera));
    }

    /**
     * Used for offline cameras. It disables the night vision layout and switch, the quality row
     * and the network row.
     */
    private void disableSettings() {
        nightVisionLayout.setEnabled(false);
        nightVisionSwitch.setEnabled(false);
        qualityContainer.setEnabled(false);
        networkContainer.setEnabled(false);
    }

    /**
     * Every method defaults to throwing UnsupportedOperationException. Each dialog's caller
     * overrides only the method that dialog invokes; for example, editQuality overrides only
     * onResolutionPicked. A dialog that called any other method would throw.
     */
    interface SettingsEditCallbacks {
        default void onNameEntered(String name) {
            throw new UnsupportedOperationException(" Method  not implemented");
        }

        default void onSensitivityPicked(CameraConfidenceLevelRequestDTO.Level level) {
            throw new UnsupportedOperationException(" Method  not implemented");
        }

        default void onAlarmStatePicked(CameraAlarmState cameraAlarmState) {
            throw new UnsupportedOperationException(" Method  not implemented");
        }

        default void onResolutionPicked(CameraQualityRequestDTO.Resolution resolution) {
            throw new UnsupportedOperationException(" Method  not implemented");
        }
    }

    private void showQualityDialog(SettingsEditCallbacks cameraQualityDialogCallbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        // Basic details about dialog
        builder.setTitle(getString(R.string.camera_quality_title));
        // Here we set layout of the dialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The view is inflated with no parent because the dialog attaches it through setView.
        View dialogLayout = inflater.inflate(R.layout.quality_radio_group_layout, null);
        // create reference for radio buttons and texts
        TextView subtitle = (TextView) dialogLayout.findViewById(R.id.subtitle);
        RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);
        RadioButton qualityHigh = (RadioButton) dialogLayout.findViewById(R.id.radio_1);
        RadioButton qualityLow = (RadioButton) dialogLayout.findViewById(R.id.radio_3);

        qualityHigh.setText(getString(CameraQualityRequestDTO.Resolution.HIGH.getHintStringRes()));
        qualityLow.setText(getString(CameraQualityRequestDTO.Resolution.LOW.getHintStringRes()));

        // Only HIGH and LOW check a button. For any other Resolution value the dialog opens with
        // nothing selected.
        CameraQualityRequestDTO.Resolution resolution = CameraQualityRequestDTO.Resolution.toResolution(camera.getSelectedResolution());
        switch (resolution) {
            case HIGH: {
                qualityHigh.setChecked(true);
                break;
            }
            case LOW: {
                qualityLow.setChecked(true);
                break;
            }
        }
        subtitle.setText(getString(R.string.camera_quality_subtitle));
        builder.setView(dialogLayout);
        builder.setPositiveButton(getString(R.string.resident_edit_save), (dialogInterface, i) -> onQualitySaved(radioGroup, cameraQualityDialogCallbacks, dialogInterface, i));
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dismissQualityDialog(dialogInterface, i));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    private static void dismissQualityDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void onQualitySaved(RadioGroup radioGroup, SettingsEditCallbacks cameraQualityDialogCallbacks, DialogInterface dialogInterface, int i) {
        CameraQualityRequestDTO.Resolution resolution;
        // getCheckedRadioButtonId returns -1 when nothing is checked. That falls to the default
        // case, and null is passed to onResolutionPicked.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_1: {
                resolution = CameraQualityRequestDTO.Resolution.HIGH;
                break;
            }
            case R.id.radio_3: {
                resolution = CameraQualityRequestDTO.Resolution.LOW;
                break;
            }
            default: {
                resolution = null;
                break;
            }
        }
        cameraQualityDialogCallbacks.onResolutionPicked(resolution);
    }

    private void showActiveStatesDialog(SettingsEditCallbacks cameraActiveStatesDialogCallbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        // Basic details about dialog
        builder.setTitle(getString(R.string.camera_active_states_title));
        // Here we set layout of the dialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.checkboxes_layout, null);
        // create reference for Checkboxes and texts
        TextView subtitle = (TextView) dialogLayout.findViewById(R.id.subtitle);
        CheckBox checkBoxOne = (CheckBox) dialogLayout.findViewById(R.id.check_1);
        CheckBox checkBoxTwo = (CheckBox) dialogLayout.findViewById(R.id.check_2);
        CheckBox checkBoxThree = (CheckBox) dialogLayout.findViewById(R.id.check_3);


        // The mapping is check_1 for asleep, check_2 for home and check_3 for away.
        // onActiveStatesSaved reads the boxes with the same mapping, so the two must stay in step.
        CameraAlarmState alarmState = camera.getAlarmState();
        if (alarmState.isActiveWhenAsleep()) {
            checkBoxOne.setChecked(true);
        }
        if (alarmState.isActiveWhenHome()) {
            checkBoxTwo.setChecked(true);
        }
        if (alarmState.isActiveWhenAway()) {
            checkBoxThree.setChecked(true);
        }
        subtitle.setText(getString(R.string.camera_active_states_subtitle));
        builder.setView(dialogLayout);
        builder.setPositiveButton(getString(R.string.resident_edit_save), (dialogInterface, i) -> onActiveStatesSaved(checkBoxOne, checkBoxTwo, checkBoxThree, cameraActiveStatesDialogCallbacks, dialogInterface, i));
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dismissActiveStatesDialog(dialogInterface, i));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private static void dismissActiveStatesDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void onActiveStatesSaved(CheckBox checkBoxOne, CheckBox checkBoxTwo, CheckBox checkBoxThree, SettingsEditCallbacks cameraActiveStatesDialogCallbacks, DialogInterface dialogInterface, int i) {
        // Starts from a fresh CameraAlarmState and sets only the checked flags to true. Unchecked
        // modes keep the constructor's defaults. Example: with only check_3 checked, only
        // setActiveWhenAway(true) is called.
        CameraAlarmState cameraAlarmState = new CameraAlarmState();
        if (checkBoxOne.isChecked()) {
            cameraAlarmState.setActiveWhenAsleep(true);
        }
        if (checkBoxTwo.isChecked()) {
            cameraAlarmState.setActiveWhenHome(true);
        }
        if (checkBoxThree.isChecked()) {
            cameraAlarmState.setActiveWhenAway(true);
        }
        cameraActiveStatesDialogCallbacks.onAlarmStatePicked(cameraAlarmState);
    }

    private void showNameDialog(SettingsEditCallbacks cameraNameDialogCallbacks) {
        // custom dialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.text_input_layout, null);

        EditText editText = (EditText) dialogLayout.findViewById(R.id.camera_name_et);
        // The field starts with camera.getName(). showName updates only the text view, not the
        // camera, so this prefill comes from the camera object.
        editText.setText(camera.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        builder.setTitle(getString(R.string.edit_camera_name));
        builder.setView(dialogLayout);

        builder.setPositiveButton(getString(R.string.resident_edit_save), (dialogInterface, i) -> onSaveButtonClick(dialogInterface, i));
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dismissNameDialog(dialogInterface, i));

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The button is available only after show(). Replacing its click listener also removes the
        // automatic dismiss, so the dialog stays open until onNameSaved accepts the input.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> onNameSaved(editText, cameraNameDialogCallbacks, alertDialog, view));
    }

    private static void dismissNameDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void onNameSaved(EditText editText, SettingsEditCallbacks cameraNameDialogCallbacks, AlertDialog alertDialog, View view) {
        // The dialog closes only when InputValidator.checkNotEmpty accepts the field. Otherwise it
        // stays open and nothing is sent.
        if (InputValidator.checkNotEmpty(editText)) {
            cameraNameDialogCallbacks.onNameEntered(editText.getText().toString());
            alertDialog.dismiss();
        }
    }

    /**
     * Called by createPresenter. The presenter receives this fragment's context at creation time.
     */
    public CameraSettingsPresenter newPresenter() {
        return new CameraSettingsPresenter(getContext());
    }

    private void showSensitivityDialog(SettingsEditCallbacks cameraSensitivityDialogCallbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme);
        // Basic details about dialog
        builder.setTitle(getString(R.string.camera_confidence_level_title));
        // Here we set layout of the dialog
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.confidence_radio_group_layout, null);

        // create reference for radio buttons and texts
        TextView subtitle = (TextView) dialogLayout.findViewById(R.id.subtitle);
        RadioGroup radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radio_group);
        RadioButton one = (RadioButton) dialogLayout.findViewById(R.id.radio_1);
        RadioButton two = (RadioButton) dialogLayout.findViewById(R.id.radio_2);
        RadioButton three = (RadioButton) dialogLayout.findViewById(R.id.radio_3);
        RadioButton four = (RadioButton) dialogLayout.findViewById(R.id.radio_4);
        RadioButton five = (RadioButton) dialogLayout.findViewById(R.id.radio_5);
        RadioButton six = (RadioButton) dialogLayout.findViewById(R.id.radio_6);
        RadioButton seven = (RadioButton) dialogLayout.findViewById(R.id.radio_7);
        RadioButton eight = (RadioButton) dialogLayout.findViewById(R.id.radio_8);
        RadioButton nine = (RadioButton) dialogLayout.findViewById(R.id.radio_9);
        RadioButton ten = (RadioButton) dialogLayout.findViewById(R.id.radio_10);

        one.setText(getString(CameraConfidenceLevelRequestDTO.Level.FIRST.getHintStringRes()));
        two.setText(getString(CameraConfidenceLevelRequestDTO.Level.SECOND.getHintStringRes()));
        three.setText(getString(CameraConfidenceLevelRequestDTO.Level.THIRD.getHintStringRes()));
        four.setText(getString(CameraConfidenceLevelRequestDTO.Level.FORTH.getHintStringRes()));
        five.setText(getString(CameraConfidenceLevelRequestDTO.Level.FIFTH.getHintStringRes()));
        six.setText(getString(CameraConfidenceLevelRequestDTO.Level.SIXTH.getHintStringRes()));
        seven.setText(getString(CameraConfidenceLevelRequestDTO.Level.SEVENTH.getHintStringRes()));
        eight.setText(getString(CameraConfidenceLevelRequestDTO.Level.EIGHTH.getHintStringRes()));
        nine.setText(getString(CameraConfidenceLevelRequestDTO.Level.NINTH.getHintStringRes()));
        ten.setText(getString(CameraConfidenceLevelRequestDTO.Level.TENTH.getHintStringRes()));

        // Reads motionDetectionInfo, which showSensitivityInfo must already have set. The switch
        // below checks the button whose position matches the Level enum.
        CameraConfidenceLevelRequestDTO.Level level = CameraConfidenceLevelRequestDTO.Level.toLevel(motionDetectionInfo.getSensitivityLevel());
        switch (level) {
            case FIRST: {
                one.setChecked(true);
                break;
            }
            case SECOND: {
                two.setChecked(true);
                break;
            }
            case THIRD: {
                three.setChecked(true);
                break;
            }
            case FORTH: {
                four.setChecked(true);
                break;
            }
            case FIFTH: {
                five.setChecked(true);
                break;
            }
            case SIXTH: {
                six.setChecked(true);
                break;
            }
            case SEVENTH: {
                seven.setChecked(true);
                break;
            }
            case EIGHTH: {
                eight.setChecked(true);
                break;
            }
            case NINTH: {
                nine.setChecked(true);
                break;
            }
            case TENTH: {
                ten.setChecked(true);
                break;
            }
        }
        subtitle.setText(getString(R.string.camera_sensitivity_description_header));
        builder.setView(dialogLayout);
        // The positive button reuses the save_contacts_button label.
        builder.setPositiveButton(getString(R.string.save_contacts_button), (dialogInterface, i) -> onSensitivitySaved(radioGroup, cameraSensitivityDialogCallbacks, dialogInterface, i));
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dismissSensitivityDialog(dialogInterface, i));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private static void dismissSensitivityDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void onSensitivitySaved(RadioGroup radioGroup, SettingsEditCallbacks cameraSensitivityDialogCallbacks, DialogInterface dialogInterface, int i) {
        CameraConfidenceLevelRequestDTO.Level level;
        // The order of the cases does not matter. Each radio_N maps to the Nth Level, and no
        // checked button (-1) falls to the default case, which yields null.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_1: {
                level = CameraConfidenceLevelRequestDTO.Level.FIRST;
                break;
            }
            case R.id.radio_10: {
                level = CameraConfidenceLevelRequestDTO.Level.TENTH;
                break;
            }
            case R.id.radio_2: {
                level = CameraConfidenceLevelRequestDTO.Level.SECOND;
                break;
            }
            case R.id.radio_3: {
                level = CameraConfidenceLevelRequestDTO.Level.THIRD;
                break;
            }
            case R.id.radio_4: {
                level = CameraConfidenceLevelRequestDTO.Level.FORTH;
                break;
            }
            case R.id.radio_5: {
                level = CameraConfidenceLevelRequestDTO.Level.FIFTH;
                break;
            }
            case R.id.radio_6: {
                level = CameraConfidenceLevelRequestDTO.Level.SIXTH;
                break;
            }
            case R.id.radio_7: {
                level = CameraConfidenceLevelRequestDTO.Level.SEVENTH;
                break;
            }
            case R.id.radio_8: {
                level = CameraConfidenceLevelRequestDTO.Level.EIGHTH;
                break;
            }
            case R.id.radio_9: {
                level = CameraConfidenceLevelRequestDTO.Level.NINTH;
                break;
            }
            default: {
                level = null;
                break;
            }
        }
        cameraSensitivityDialogCallbacks.onSensitivityPicked(level);
    }

    /**
     * Can be called before onCreateView. In that case it returns without doing anything.
     */
    public void setNightVisionChecked(Boolean isChecked) {
        if (nightVisionSwitch == null) {
            // views are not bound yet
            return;
        }
        // The listener is removed around setChecked, so a change made from code does not call
        // saveNightVision and send a request. The same nightVisionListener field is attached again
        // afterwards.
        nightVisionSwitch.setOnCheckedChangeListener(null);
        nightVisionSwitch.setChecked(isChecked);
        nightVisionSwitch.setOnCheckedChangeListener(nightVisionListener);
    }

    private void saveNightVision(final boolean value) {
        // Encodes the flag as "1" or "0". refreshNightVision treats only "1" as on.
        final String newValue = value ? "1" : "0";
        restClient.setCameraInfrared(getActivity(), this.camera.getId(), newValue, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String responseAsString) {
                // The response may arrive after the fragment is removed. Without this check,
                // getString and getActivity would run on a detached fragment, and getString would
                // throw IllegalStateException.
                if (!CameraSettingsFragment.this.isAdded() ) return;
                // The camera is updated only after the server accepts the change.
                // refreshNightVision then sets the switch from the saved value.
                camera.setNightVision(newValue);
                refreshNightVision();
                TastyToast.makeText(getActivity(),
                        getString(R.string.camera_night_vision_changed_success),
                        0,
                        1
                );
            }

            @Override
            public void onError(int status) {
                onNightVisionError(status);
            }

            @Override
            public void onError(int status, String s) {
                onNightVisionError(status);
            }
        });
    }

    /**
     * Same detach guard as onSuccess. camera.getNightVision() was not changed, so
     * refreshNightVision puts the switch back to the last saved state. The HTTP status is
     * formatted into the error message.
     */
    private void onNightVisionError(int status) {
        if (!isAdded() ) return;
        refreshNightVision();
        TastyToast.makeText(
                getActivity(), getString(R.string.camera_night_vision_changed_error, status), 0, 3
        );
    }

    /**
     * Fires only for user changes, because setNightVisionChecked detaches it around every change
     * made from code. It saves the new value first, then logs the event.
     */
    CompoundButton.OnCheckedChangeListener nightVisionListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            saveNightVision(isChecked);
            logFirebaseEvent("changeNightVision", String.valueOf(isChecked));
        }
    };

    /**
     * Runs from onViewCreated and again from every onResume, so it must be safe to repeat on views
     * that are already filled.
     */
    private void bindCameraData() {
        showNetworkName(camera);
        cameraNameText.setText(camera.getName());
        humanDetectionSwitch.setChecked(camera.getFeatures().isHumanDetectionEnabled());

        selectedResolution = camera.getSelectedResolution();
        qualityLabel.setText(CameraQualityRequestDTO.Resolution.toResolution(selectedResolution).getHintStringRes());

        if (!supportedModels.contains(camera.getModelName())) {
            hideUnsupportedSections();
        }
    }

    private void hideUnsupportedSections() {
        humanDetectionContainer.setVisibility(View.GONE);
        cameraActivateWhenLayout.setVisibility(View.GONE);
        qualityContainer.setVisibility(View.GONE);
        notificationsContainer.setVisibility(View.GONE);
    }

    private void showNetworkName(Camera camera) {
        try {
            // A null or empty SSID shows the no-network text. Otherwise the SSID is formatted into
            // the subtitle, for example "Home". Any exception is swallowed, including a null
            // camera argument, and the label then keeps its old text.
            networkName.setText(
                    camera.getSsid() == null || camera.getSsid().equals("")
                            ? getString(R.string.camera_no_wifi_network)
                            : getString(R.string.network_name_subtitle_with_ssid, camera.getSsid())
            );
        }catch (Exception ignored){}
    }

    private void refreshNightVision() {
        // Only the exact string "1" turns the switch on. null, "0" or any other value turns it
        // off.
        if (camera.getNightVision() != null && camera.getNightVision().equals("1")) {
            setNightVisionChecked(Boolean.TRUE);
        } else {
            setNightVisionChecked(Boolean.FALSE);
        }
    }

    @Override
    public void onResume() {
        Timber.d("onResume: ");
        // The temporary camera is restored first, so the binding and the sensitivity load below
        // use the replacement camera.
        restoreTempCamera();
        // This runs after onViewCreated has attached applyHumanDetection. If the camera's human
        // detection flag differs from the switch, setChecked fires the listener and sends an
        // update request. An unchanged value fires nothing, since CompoundButton notifies only on
        // a change.
        bindCameraData();
        mPresenter.loadSensitivity(camera.getId());

        if (camera != null){
            // The network label is then taken from the presenter's copy of the camera with the
            // same id. That copy overrides the label bindCameraData just wrote.
            showNetworkName(mPresenter.getCamera(camera.getId()));
        }
        super.onResume();
    }

    /**
     * Takes the camera stored in QueryPreferences, replaces the field with it and clears the
     * stored value, so the swap happens on one resume only. Any exception leaves camera unchanged.
     */
    private void restoreTempCamera() {
        try {
            Camera cameraTmp = QueryPreferences.getTempCamera(getActivity());
            if (cameraTmp != null){
                camera = cameraTmp;
                QueryPreferences.setTempCamera(getActivity(), null);
            }
        }catch (Exception ignored){}
    }

    // The real save handling is attached to the positive button after the dialog is shown.
    private static void onSaveButtonClick(DialogInterface dialogInterface, int i) {
    }
}
