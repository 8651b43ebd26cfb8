/*
 * Full-screen player that shows a camera's MJPEG live stream and hosts the control panel for
 * screenshots, recordings and orientation changes. The stream address comes from the intent, from
 * saved state, or from LiveStreamPresenter.loadLiveStream, whose setStreamUrl callback feeds
 * startStream. A successful open reveals the controls and arms a five-minute expiry timer that
 * stops playback and shows a restart prompt. As the LiveStreamView, the activity turns presenter
 * results into control panel messages and launches the media player for downloaded recordings.
 * Pausing stops and clears the stream, resuming fetches a fresh address, and a local broadcast
 * receiver is active only between onResume and onPause.
 */
package com.lordemex.videoplayer.live_stream_player.mjpeg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.lordemex.AppUtils;
import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PictureUtils;
import com.lordemex.api.Recording;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.camera.RecordingListener;
import com.lordemex.camera.list.CameraRecordsActivity;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.videoplayer.control_panel.LordemexVideoControlPanel;
import com.lordemex.videoplayer.live_stream_player.LiveStreamPresenter;
import com.lordemex.videoplayer.live_stream_player.LiveStreamView;
import com.lordemex.videoplayer.media_player.LordemexMediaPlayerActivity;
import com.lordemex.videoplayer.screen_shot.PreviewScreenshotActivity;
import com.github.niqdev.mjpeg.DisplayMode;
import com.github.niqdev.mjpeg.Mjpeg;
import com.github.niqdev.mjpeg.MjpegInputStream;
import com.github.niqdev.mjpeg.MjpegSurfaceView;
import com.phonegap.lordemex.R;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class LordemexMJPEGPlayerActivity extends MvpActivity implements LordemexVideoControlPanel.LiveControlListener, LiveStreamView {

    // region Constant Fields
    private static final String CAM_ID_EXTRA = "camera_id_extra";
    /**
     * These keys are read from both the launching intent and the saved state; the camera id key is
     * also forwarded to the recordings list and media player screens.
     */
    private static final String STREAM_URL_EXTRA = "ip_cam_url_extra";
    private static final String CAM_NAME_EXTRA = "camera_name_extra";

    /**
     * Used as the toolbar slide transition duration, in milliseconds.
     */
    private static final long HIDE_CONTROL_DELAY = 200L;
    /**
     * Five minutes in milliseconds; after this long the stream is stopped and an expiry prompt is
     * shown.
     */
    private static final long URL_END_OF_LIFE = 300000L;
    /**
     * Connection timeout handed to the MJPEG library; a TimeoutException from the open shows the
     * connect-failure message.
     */
    private static final int CONNECT_TIMEOUT = 40;
    // endregion

    // region Private Fields
    private String cameraId;
    private String ipCamUrl;
    private String cameraName;

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private MjpegSurfaceView surfaceView;
    private ViewGroup playerContainer;
    ViewGroup errorContainer;
    private TextView errorMessage;
    private Button errorButton;
    // endregion

    private LordemexVideoControlPanel controlPanel;

    /**
     * Kept as one instance so cancelExpiry can remove exactly the callback that scheduleExpiry
     * posted.
     */
    private final Runnable expiryRunnable = this::onUrlExpired;
    /**
     * Created lazily by the first scheduleExpiry, so cancelExpiry has to tolerate null.
     */
    private Handler handler;

    // region Lordemex Services
    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;
    // endregion

    private boolean firstStart = true;
    /**
     * Set in onPause so the next onResume refetches the stream address; the first resume skips
     * this, because onPostCreate has already started loading.
     */
    private boolean wasPaused = false;
    /**
     * Content URI string returned by MediaStore for the last screenshot and handed to the preview
     * screen; null if no screenshot was saved or the insert failed.
     */
    private String snapshotUri;

    @Override
    public MvpPresenter createPresenter() {
        return createLiveStreamPresenter();
    }

    // region Lifecycle
    @Override
    protected void onCreate(Bundle extras) {
        super.onCreate(extras);

        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_fullscreen_mjpeg_player);
        bindViews();

        // A launch in landscape hides the status bar; a launch in portrait keeps it.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // bindViews has already run in onCreate, which matters because readExtras writes the
        // toolbar title.
        readExtras(savedInstanceState);
        // A fresh launch with a URL in the intent plays it directly; a restored instance, or a
        // launch without a URL, asks the presenter for the address, and the reply arrives in
        // setStreamUrl.
        if (savedInstanceState == null && !TextUtils.isEmpty(ipCamUrl)) {
            startStream();
        } else {
            ((LiveStreamPresenter) mPresenter).loadLiveStream(cameraId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (wasPaused) {
            progressBar.setVisibility(View.VISIBLE);

            ((LiveStreamPresenter) mPresenter).loadLiveStream(cameraId);
            wasPaused = false;
        }
        // Push events are handled only while the activity is resumed; the action string has to
        // match the one the sender broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is torn down on every pause, which is why onResume has to reload the address.
        surfaceView.stopPlayback();
        surfaceView.clearStream();

        wasPaused = true;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Any pending expiry is removed before the state is written.
        cancelExpiry();

        outState.putString(CAM_ID_EXTRA, cameraId);
        outState.putString(STREAM_URL_EXTRA, ipCamUrl);
        outState.putString(CAM_NAME_EXTRA, cameraName);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The current frame is saved under the camera's snapshot file name before leaving, while
        // the surface still holds it.
        saveScreenshot();
        cancelExpiry();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }
    // endregion

    // region Private Methods

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        surfaceView = (MjpegSurfaceView) findViewById(R.id.surface_view);
        // STANDARD is only the initial mode; it is replaced with fullscreen or best fit once a
        // stream is ready.
        surfaceView.setDisplayMode(DisplayMode.STANDARD);

        controlPanel = (LordemexVideoControlPanel) findViewById(R.id.live_player_control_panel);
        progressBar = (ProgressBar) findViewById(R.id.video_progress);
        playerContainer = (ViewGroup) findViewById(R.id.video_player_container);
        errorContainer = (ViewGroup) findViewById(R.id.error_container);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorButton = (Button) findViewById(R.id.error_button);
    }

    /**
     * Saved state takes precedence over the intent; with neither, the fields stay null and the
     * toolbar title is set to null.
     */
    private void readExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getString(CAM_ID_EXTRA);
            ipCamUrl = savedInstanceState.getString(STREAM_URL_EXTRA);
            cameraName = savedInstanceState.getString(CAM_NAME_EXTRA);
        } else if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            cameraId = extras.getString(CAM_ID_EXTRA);
            ipCamUrl = extras.getString(STREAM_URL_EXTRA);
            cameraName = extras.getString(CAM_NAME_EXTRA);
        }
        toolbar.setTitle(cameraName);
    }

    /**
     * Runs once, after the first successful stream, so taps before playback starts do not toggle
     * the controls.
     */
    private void setupControls() {
        controlPanel.setOnControlInteractListener(this);
        playerContainer.setOnClickListener(this::onPlayerTapped);
    }

    // endregion

    // region Event Handlers

    private void onPlayerTapped(View view) {
        controlPanel.toggleControls();
    }

    // endregion

    private void startStream() {
        surfaceView.stopPlayback();
        surfaceView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The three handlers receive the opened stream, a failure, and completion; completion only
        // hides the progress bar and leaves the surface as onStreamReady set it.
        Mjpeg.newInstance().open("http://" + ipCamUrl, CONNECT_TIMEOUT)
                .subscribe(this::onStreamReady,
                        this::onStreamFailed,
                        this::hideProgress);
    }

    private void onStreamReady(MjpegInputStream source) {
        surfaceView.setSource(source);
        surfaceView.setDisplayMode(getDisplayMode());
        showPlayer();
    }

    private void onStreamFailed(Throwable error) {
        // Timeouts get a connect-failure message and every other error a generic one; both show a
        // Retry button that refetches the address.
        if (error instanceof TimeoutException) {
            showErrorState("Unable to connect to the camera, please try again!", "Retry");
        } else {
            showErrorState("Unexpected error occurred, please try again!", "Retry");
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showPlayer() {
        // Keeps the screen on while video plays; showErrorState, showNoInternet and showErrorCode
        // clear this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressBar.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setDisplayMode(getDisplayMode());

        controlPanel.revealLiveControls();

        // Each successful start posts a new expiry callback.
        scheduleExpiry();

        if (firstStart) {
            setupControls();
            firstStart = false;
        }
    }

    private DisplayMode getDisplayMode() {
        // Landscape fills the screen; any other orientation fits the whole frame.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? DisplayMode.FULLSCREEN : DisplayMode.BEST_FIT;
    }

    private void saveScreenshot() {
        // Returns without saving when the surface was never bound.
        if (surfaceView == null) {
            return;
        }

        // A null screenshot saves nothing.
        Bitmap screenshot = surfaceView.getScreenshot();
        if (screenshot != null) {
            PictureUtils.saveCurrentFrame(this, screenshot, PictureUtils.getCameraSnapshotFileName(cameraId));
        }
    }

    /**
     * Runs on the handler after URL_END_OF_LIFE; the restart button then goes back through the
     * presenter for a new address instead of reusing ipCamUrl.
     */
    private void onUrlExpired() {
        if (surfaceView != null) {
            surfaceView.stopPlayback();
            surfaceView.clearStream();
        }

        showErrorState(getString(R.string.player_url_expired_error), getString(R.string.player_url_expired_restart_stream));
    }

    private void scheduleExpiry() {
        if (handler == null) {
            // new Handler() binds to the looper of the calling thread, so the expiry runs on the
            // thread that first showed the player.
            handler = new Handler();
        }
        handler.postDelayed(expiryRunnable, URL_END_OF_LIFE);
    }

    private void cancelExpiry() {
        if (handler != null) {
            handler.removeCallbacks(expiryRunnable);
        }
    }

    /**
     * Shared by stream failures and expiry: hides the progress bar, the panel's recordings and
     * controls, and the surface, then fades the error view in.
     */
    private void showErrorState(String message, String buttonText) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressBar.setVisibility(View.GONE);
        controlPanel.hideRecordings();
        controlPanel.hideControlsNow();
        surfaceView.setVisibility(View.GONE);

        errorMessage.setText(message);
        errorButton.setText(buttonText);
        errorButton.setOnClickListener(this::onRetryClick);

        // Alpha starts at zero and the view becomes visible only when the fade begins, so it never
        // flashes at full opacity.
        errorContainer.setAlpha(0.0f);
        errorContainer.animate().alpha(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    /**
     * Shows progress and refetches the address rather than reusing ipCamUrl, then fades the error
     * view out and hides it when the fade ends.
     */
    private void onRetryClick(View view) {
        progressBar.setVisibility(View.VISIBLE);

        ((LiveStreamPresenter) mPresenter).loadLiveStream(cameraId);
        errorContainer.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                errorContainer.setVisibility(View.GONE);
            }
        }).start();
    }
    // endregion

    // region Public Methods
    public void refreshControls() {
        controlPanel.hidePreviewDelayed();
    }
    // endregion

    // region LiveControlListener
    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Slides the toolbar in or out from the top along with the control panel;
        // beginDelayedTransition has to be called before the visibility change so the change is
        // animated.
        Transition transition = new Slide(Gravity.TOP);
        transition.setDuration(HIDE_CONTROL_DELAY);
        transition.addTarget(toolbar);
        TransitionManager.beginDelayedTransition(toolbar, transition);
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMuteTap() {
    }

    @Override
    public void onScreenshotTap() {
        Bitmap screenshot = surfaceView.getScreenshot();
        if (screenshot == null) return;

        // Epoch milliseconds appended to the title keep titles distinct between taps.
        String timeStamp = String.valueOf(new Timestamp(new Date().getTime()).getTime());
        // insertImage returns the new content URI as a string, or null when the insert fails; that
        // value is what the preview screen later receives.
        snapshotUri = MediaStore.Images.Media.insertImage(getContentResolver(), screenshot, getString(R.string.player_snapshot_title) + timeStamp, getString(R.string.player_snapshot_description));

        controlPanel.showScreenshotPreview(screenshot);
    }

    @Override
    public void onPreviewTap(ImageView imagePreview) {
        Intent intent = new Intent(this, PreviewScreenshotActivity.class);
        // The shared element transition uses the preview's transition name, so the thumbnail
        // animates into the preview screen.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imagePreview, ViewCompat.getTransitionName(imagePreview));
        intent.putExtra("screenshot_path_extra", snapshotUri);
        startActivityForResult(intent, 1, options.toBundle());
    }

    @Override
    public void onLibraryTap() {
        ((LiveStreamPresenter) mPresenter).loadRecordings(cameraId);
    }

    @Override
    public void onFullscreenTap() {
        // Flips between sensor landscape and sensor portrait; an undefined orientation leaves the
        // requested orientation unchanged.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onRecordInteract() {
        ((LiveStreamPresenter) mPresenter).startRecording(cameraId);
    }

    @Override
    public void onRecordCountdownEnd() {
        controlPanel.showMessage(getString(R.string.player_recording_finished_title), getString(R.string.player_recording_finished_message));
    }


    // endregion

    // region MVP

    public LiveStreamPresenter createLiveStreamPresenter() {
        return new LiveStreamPresenter(this);
    }

    @Override
    public void startLoading() {
        controlPanel.setRecordingProgressVisible(true);
    }

    @Override
    public void stopLoading() {
        controlPanel.setRecordingProgressVisible(false);
    }

    @Override
    public void showRecordings(List<BasicVideoInformation> params) {
        // Picking a recording goes to the presenter to download it; asking for the full list opens
        // CameraRecordsActivity for this camera.
        controlPanel.showRecordings(params, cameraId, null, new RecordingListener() {
            @Override
            public void playRecording(Recording cluster) {
                ((LiveStreamPresenter) mPresenter).onRecordingSelected(cluster);
            }

            @Override
            public void requestRecordingList() {
                Intent intent = new Intent(getApplicationContext(), CameraRecordsActivity.class);
                intent.putExtra(CAM_ID_EXTRA, cameraId);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showMessage(String msg) {
        controlPanel.hideRecordings();
        controlPanel.showMessage(getString(R.string.player_recording_finished_title), msg);
    }

    @Override
    public void showEmptyRecordings() {
        controlPanel.hideRecordings();
        controlPanel.showMessage(getString(R.string.recordings_title), getString(R.string.player_recordings_empty));
    }

    @Override
    public void showNoInternet() {
        // Used for stream, recording and download failures alike, so it stops keeping the screen
        // on and clears the panel's loading and recordings before showing the message.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controlPanel.setLoadingVisible(false);
        controlPanel.hideRecordings();
        controlPanel.showMessage(getString(R.string.error_no_internet_title), getString(R.string.error_no_internet_message));
    }

    @Override
    public void setRecordingActive(boolean isLoading) {
        controlPanel.setLoadingVisible(true);
    }

    @Override
    public void openMediaPlayer(Recording cluster, File file) {
        controlPanel.setLoadingVisible(false);
        try {
            // The authority is the package name plus .provider; getUriForFile throws if the file
            // lies outside the provider's configured paths, which lands in the catch and shows the
            // recordings error.
            Uri recordingUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            // cameraId is replaced with the recording's camera, so later calls from this screen
            // use it.
            cameraId = cluster.getCameraId();
            Intent intent = new Intent(this, LordemexMediaPlayerActivity.class);
            intent.putExtra("recording_path_extra", recordingUri);
            intent.putExtra("recording_name_extra", cluster.getRecordingName());
            intent.putExtra("recording_date_extra", cluster.getFormattedDate());
            intent.putExtra("recording_r_date_extra", cluster.getDate());
            intent.putExtra("recording_auth_key", cluster.getAuthKey());
            intent.putExtra(CAM_ID_EXTRA, cluster.getCameraId());
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
        } catch (Exception e) {
            showError(getString(R.string.recordings_error_message));
        }
    }

    @Override
    public void showError(String message) {
        controlPanel.setLoadingVisible(false);
        controlPanel.hideRecordings();
        controlPanel.showMessage(getString(R.string.default_error_title), message);
    }

    @Override
    public void showRecordingProgress() {
        controlPanel.startRecordPulse();
    }

    @Override
    public void hideRecordingProgress() {
        controlPanel.stopRecordPulse();
    }

    @Override
    public void showRecordingStarted() {
        controlPanel.resetRecordButton();
    }

    @Override
    public void setStreamUrl(String url) {
        // The presenter's address replaces ipCamUrl, so it is also what onSaveInstanceState
        // stores.
        progressBar.setVisibility(View.GONE);
        ipCamUrl = url;
        startStream();
    }

    @Override
    public void showErrorCode(int code) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar.setVisibility(View.GONE);
        controlPanel.hideRecordings();
        // The numeric code itself is shown as the message text.
        controlPanel.showMessage(getString(R.string.default_error_title), String.valueOf(code));
    }
    // endregion

    // region Broadcast Receivers

    public void onUserRemovedEvent(boolean showErrorMessage) {
        // Both REST clients are passed so the logout covers each of them.
        AppUtils.logOutEverywhere(restClient, this, triggiClient, showErrorMessage);
    }
    // endregion

    // region Activity Contract
    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");

            // Any of the three user-removal events logs the user out and asks for the error
            // message to be shown.
            if (eventType.equals("userRemoved") ||
                    eventType.equals("userRemovedUpdate") ||
                    eventType.equals("userRemovedDelete")) {

                LordemexMJPEGPlayerActivity.this.onUserRemovedEvent(true);
            }


            // Alarm, event and firmware notifications flag the dashboard for refresh; this check
            // runs independently of the removal check above.
            if (eventType.equals("alarm") ||
                    eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||
                    eventType.equals("alarm_status_change_by_scheduler") ||
                    eventType.equals("firmwareUpdateStep") ||
                    eventType.equals("firmwareUpgrade")) {
                restClient.setDashboardRequireUpdate(LordemexMJPEGPlayerActivity.this, true);
            }
        }
    };

    // endregion

}
