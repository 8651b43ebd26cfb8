/*
 * Lets the user turn a camera's push notifications for motion detection, live stream and
 * recordings on or off, sending each change to the presenter. The camera comes from the launching
 * intent, and its stored push settings set the switches before any listener is attached. Each
 * toggle sends one request. While a request runs, the row shows a progress bar instead of its
 * switch. On success the camera's push settings are updated and stored as the temp camera. On
 * failure the switch returns to its old state without sending a new request, and a snackbar
 * reports the error.
 */
package com.lordemex.settings.camera.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.lordemex.api.Camera;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.MvpActivity;
import com.lordemex.ui.LordemexSnackbar;
import com.phonegap.lordemex.R;

public class CameraNotificationsActivity extends MvpActivity<CameraNotificationsPresenter>
        implements CameraNotificationsView {

    /**
     * Comes from newIntent. It is null if the intent has no such extra, and then syncSwitches
     * leaves the switches as the layout set them.
     */
    private Camera camera;

    /**
     * rootContainer anchors the error snackbars. Each row has a container that takes taps, a
     * switch, and a progress bar that swaps visibility with the switch.
     */
    private ViewGroup rootContainer;
    private ViewGroup motionDetectionContainer;
    private ViewGroup residentAccessContainer;
    private ViewGroup recordingsContainer;
    private Switch motionDetectionSwitch;
    private Switch residentAccessSwitch;
    private Switch recordingsSwitch;
    private ProgressBar motionDetectionProgress;
    private ProgressBar residentAccessProgress;
    private ProgressBar recordingsProgress;

    /**
     * Each flag is set when its row's request starts and cleared only in that row's success
     * callback, so an error leaves it set.
     */
    private boolean motionDetectionUpdating = false;
    private boolean liveStreamUpdating = false;
    private boolean recordingsUpdating = false;

    private LordemexSnackbar snackbar;

    /**
     * Builds the launch intent and stores the camera as a parcelable extra under the same key that
     * onCreate reads back.
     */
    public static Intent newIntent(Context context, Camera camera) {
        Intent intent = new Intent(context, CameraNotificationsActivity.class);
        intent.putExtra("com.lordemex.camera_details", camera);
        return intent;
    }

    @Override
    public CameraNotificationsPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_notifications);
        // getParcelableExtra returns null when the intent has no extra under this key.
        camera = getIntent().getParcelableExtra("com.lordemex.camera_details");
        // Clears the stored temp camera when the screen opens. Each confirmed change
        // (onMotionDetectionSet and the two similar methods) stores the camera again.
        QueryPreferences.setTempCamera(this, null);
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The switches are set before the listeners exist because setChecked fires an attached
        // OnCheckedChangeListener, which would send an update request for the initial value.
        syncSwitches();
        setListeners();
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.camera_settings_notifications_title);
        }

        rootContainer = findViewById(R.id.camera_notifications_root_container);
        motionDetectionContainer = findViewById(R.id.camera_motion_detection_container);
        residentAccessContainer = findViewById(R.id.camera_resident_access_container);
        recordingsContainer = findViewById(R.id.camera_recordings_container);

        motionDetectionSwitch = findViewById(R.id.camera_motion_detection_switch);
        recordingsSwitch = findViewById(R.id.camera_recordings_switch);
        residentAccessSwitch = findViewById(R.id.camera_resident_access_switch);

        motionDetectionProgress = findViewById(R.id.camera_motion_detection_progress);
        residentAccessProgress = findViewById(R.id.camera_resident_access_progress);
        recordingsProgress = findViewById(R.id.camera_recordings_progress);
    }

    /**
     * Copies the stored push settings into the switches. The livestream flag drives the resident
     * access switch.
     */
    private void syncSwitches() {
        if (camera != null) {
            motionDetectionSwitch.setChecked(camera.getPushMessages().isMotion());
            recordingsSwitch.setChecked(camera.getPushMessages().isRecordings());
            residentAccessSwitch.setChecked(camera.getPushMessages().isLivestream());
        }
    }

    private void setListeners() {
        // Tapping anywhere on a row flips its switch. The flip fires the switch's change listener,
        // so a row tap and a direct switch tap reach the presenter the same way.
        motionDetectionContainer.setOnClickListener(v -> toggleMotionDetection(v));
        residentAccessContainer.setOnClickListener(v -> toggleResidentAccess(v));
        recordingsContainer.setOnClickListener(v -> toggleRecordings(v));

        motionDetectionSwitch.setOnCheckedChangeListener((v, isChecked) -> onMotionDetectionChanged(v, isChecked));
        residentAccessSwitch.setOnCheckedChangeListener((v, isChecked) -> onResidentAccessChanged(v, isChecked));
        recordingsSwitch.setOnCheckedChangeListener((v, isChecked) -> onRecordingsChanged(v, isChecked));
    }

    /**
     * setChecked notifies the listener only when the state changes, and negating the current state
     * always changes it, so each row tap sends exactly one request.
     */
    private void toggleMotionDetection(View view) {
        motionDetectionSwitch.setChecked(!motionDetectionSwitch.isChecked());
    }

    private void toggleResidentAccess(View view) {
        residentAccessSwitch.setChecked(!residentAccessSwitch.isChecked());
    }

    private void toggleRecordings(View view) {
        recordingsSwitch.setChecked(!recordingsSwitch.isChecked());
    }

    /**
     * Sends the new value. If the request fails, the presenter hands back !isChecked as the state
     * to restore.
     */
    private void onMotionDetectionChanged(CompoundButton buttonView, boolean isChecked) {
        mPresenter.updateMotionDetection(camera.getId(), isChecked);
    }

    /**
     * The resident access switch maps to the camera's live stream notification setting.
     */
    private void onResidentAccessChanged(CompoundButton buttonView, boolean isChecked) {
        mPresenter.updateLiveStream(camera.getId(), isChecked);
    }

    private void onRecordingsChanged(CompoundButton buttonView, boolean isChecked) {
        mPresenter.updateRecordings(camera.getId(), isChecked);
    }

    /**
     * Hides the switch while the request runs, so it cannot be toggled again until
     * hideMotionProgress shows it.
     */
    @Override
    public void showMotionProgress() {
        motionDetectionUpdating = true;
        motionDetectionSwitch.setVisibility(View.GONE);
        motionDetectionProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMotionProgress() {
        motionDetectionSwitch.setVisibility(View.VISIBLE);
        motionDetectionProgress.setVisibility(View.GONE);
    }

    @Override
    public void showLiveStreamProgress() {
        liveStreamUpdating = true;
        residentAccessSwitch.setVisibility(View.GONE);
        residentAccessProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLiveStreamProgress() {
        residentAccessSwitch.setVisibility(View.VISIBLE);
        residentAccessProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRecordingsProgress() {
        recordingsUpdating = true;
        recordingsSwitch.setVisibility(View.GONE);
        recordingsProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecordingsProgress() {
        recordingsSwitch.setVisibility(View.VISIBLE);
        recordingsProgress.setVisibility(View.GONE);
    }

    /**
     * Called after the server accepted the change. The in-memory camera is updated and then stored
     * as the temp camera, so the stored copy matches what was accepted.
     */
    @Override
    public void onMotionDetectionSet(boolean isChecked) {
        camera.getPushMessages().setMotion(isChecked);
        QueryPreferences.setTempCamera(this, camera);
        motionDetectionUpdating = false;
    }

    @Override
    public void onLiveStreamSet(boolean isChecked) {
        camera.getPushMessages().setLivestream(isChecked);
        QueryPreferences.setTempCamera(this, camera);
        liveStreamUpdating = false;
    }

    @Override
    public void onRecordingsSet(boolean isChecked) {
        camera.getPushMessages().setRecordings(isChecked);
        QueryPreferences.setTempCamera(this, camera);
        recordingsUpdating = false;
    }

    @Override
    public void showMotionDetectionError(boolean originalState) {
        showSnackbar(getString(R.string.camera_motion_detection_notifications_error));
        // Detach the listener so restoring the old state does not send another request
        motionDetectionSwitch.setOnCheckedChangeListener(null);
        // originalState is the value from before the failed toggle. For example, a failed attempt
        // to turn the switch on arrives as false, and the switch drops back to off.
        motionDetectionSwitch.setChecked(originalState);
        // From now on the switch uses the retry handler, which makes the same presenter call, so
        // the next toggle simply tries again.
        motionDetectionSwitch.setOnCheckedChangeListener((v, isChecked) -> onMotionDetectionRetry(v, isChecked));
    }

    private void onMotionDetectionRetry(CompoundButton buttonView, boolean isChecked) {
        mPresenter.updateMotionDetection(camera.getId(), isChecked);
    }

    @Override
    public void showLiveStreamError(boolean originalState) {
        showSnackbar(getString(R.string.camera_live_stream_notifications_error));
        // Uses the same detach, restore and reattach order as the motion row. Restoring the state
        // while the old listener is attached would send it as a new request.
        residentAccessSwitch.setOnCheckedChangeListener(null);
        residentAccessSwitch.setChecked(originalState);
        residentAccessSwitch.setOnCheckedChangeListener((v, isChecked) -> onLiveStreamRetry(v, isChecked));
    }

    private void onLiveStreamRetry(CompoundButton buttonView, boolean isChecked) {
        mPresenter.updateLiveStream(camera.getId(), isChecked);
    }

    @Override
    public void showRecordingsError(boolean originalState) {
        showSnackbar(getString(R.string.camera_recordings_notifications_error));
        recordingsSwitch.setOnCheckedChangeListener(null);
        recordingsSwitch.setChecked(originalState);
        recordingsSwitch.setOnCheckedChangeListener((v, isChecked) -> onRecordingsRetry(v, isChecked));
    }

    private void onRecordingsRetry(CompoundButton buttonView, boolean isChecked) {
        mPresenter.updateRecordings(camera.getId(), isChecked);
    }

    /**
     * Dismisses any snackbar still showing, so only one error message is on screen at a time. Then
     * it shows the new message with its icon.
     */
    private void showSnackbar(String message) {
        if (snackbar != null) snackbar.dismiss();
        snackbar = LordemexSnackbar.make(rootContainer, 0);
        snackbar.setText(message);
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    /**
     * createPresenter calls this method and passes the activity as the presenter's context.
     */
    public CameraNotificationsPresenter buildPresenter() {
        return new CameraNotificationsPresenter(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so that the slide-down animation replaces the default
        // exit transition.
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }

    @Override
    public String getActivityName() {
        // Returns the unqualified class name, "CameraNotificationsActivity".
        return this.getClass().getSimpleName();
    }
}
