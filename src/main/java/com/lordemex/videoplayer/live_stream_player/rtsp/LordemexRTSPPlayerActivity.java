/*
 * Full-screen live RTSP viewer. Once the TextureView's surface exists, it either plays the stream
 * URL passed in the launch intent or asks the presenter for one, which comes back through
 * setStreamUrl. RtspStreamController reports playback events through the RtspPlayerView methods,
 * and these drive the loading text, the keep-screen-on flag, the error overlay and the control
 * panel. Control-panel taps arrive as LiveControlListener callbacks and go either to the
 * controller (snapshot, mute) or to the presenter (recordings, recording start), whose results
 * return through the LiveStreamView methods. The stream is paused on stop and restarted on the
 * next start, and a local broadcast receiver is registered only between resume and pause.
 */
package com.lordemex.videoplayer.live_stream_player.rtsp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TextureView;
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
import com.phonegap.lordemex.R;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class LordemexRTSPPlayerActivity extends MvpActivity implements LordemexVideoControlPanel.LiveControlListener, LiveStreamView, RtspPlayerView {

    /**
     * Read from the intent extras in onPostCreate and used for presenter calls, snapshot file
     * names and recording lists; openMediaPlayer replaces it with the selected recording's camera
     * id.
     */
    private String cameraId;
    /**
     * When the intent supplies a URL, playback starts as soon as the surface is ready; when it is
     * null, the presenter is asked for one and setStreamUrl fills it in.
     */
    private String streamUrl;
    /**
     * Consulted only on the first playback, to decide whether the mute button stays visible.
     */
    private String cameraModel;

    //Views
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextureView textureView;
    private ViewGroup playerContainer;
    ViewGroup errorContainer;
    private TextView errorMessage;
    private TextView loadingMessage;
    private Button errorButton;

    /**
     * Created in readExtras during onPostCreate, so it is still null through onCreate; onStart,
     * onStop, onBackPressed, saveCurrentFrame and resizeVideo check for that.
     */
    private RtspStreamController streamController;

    private LordemexVideoControlPanel controlPanel;

    //Snapshot
    private String screenshotPath;

    /**
     * Shown as the toolbar title and inserted into the connecting message.
     */
    private String cameraName;

    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;
    /**
     * Makes the listener wiring in onPlaybackStarted run once, even though that callback fires
     * after every buffering completion.
     */
    private boolean isFirstPlayback = true;
    /**
     * Set by onStop only when the stream was actually playing, so onStart restarts only a stream
     * the user was watching and never one that had stopped or errored.
     */
    private boolean resumeOnStart = false;

    /**
     * Supplies the presenter to the base class; every mPresenter cast below assumes it is a
     * LiveStreamPresenter.
     */
    @Override
    public MvpPresenter createPresenter() {
        return createLiveStreamPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_fullscreen_rtsp_player);

        initViews();

        // Covers an activity that opens already in landscape; later rotations are handled in
        // onConfigurationChanged.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Must follow initViews, because readExtras writes the toolbar title and hands textureView
        // to the new controller.
        readExtras();

        // Playback cannot begin without a surface, so the first play or URL request waits for this
        // callback; SurfaceTextureCallback gives defaults for the other listener methods.
        textureView.setSurfaceTextureListener((SurfaceTextureCallback) (texture, width, height) ->
                onSurfaceReady(texture, width, height)
        );
    }

    /**
     * Width and height are not used; the branch depends only on whether the intent supplied a URL.
     */
    private void onSurfaceReady(SurfaceTexture texture, int width, int height) {
        if (null == streamUrl) {
            ((LiveStreamPresenter) mPresenter).loadLiveStream(cameraId);
        } else {
            startPlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both branches resize the video to the display's current pixel size and differ only in
        // the window flag: |= sets just the full-screen bit in landscape, and &= ~ clears just
        // that bit in portrait, leaving the other flags untouched.
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            resizeVideo(metrics.widthPixels, metrics.heightPixels);

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            resizeVideo(metrics.widthPixels, metrics.heightPixels);

            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // resume restarts the stream from the saved URL; clearing the flag means a later start
        // without a stop in between does nothing.
        if (null != streamController && resumeOnStart) {
            streamController.resume();
            resumeOnStart = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // pause acts only while playing, and resumeOnStart records that, so a stream the error
        // handlers had already stopped is not revived.
        if (null != streamController && streamController.isPlaying()) {
            streamController.pause();
            resumeOnStart = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The frame is read before stop is called, while the player is still running;
        // saveCurrentFrame returns early when there is no controller or no image.
        saveCurrentFrame();
        if (null != streamController && streamController.isPlaying()) {
            streamController.stop();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }


    /**
     * Must run before readExtras, which needs the toolbar and textureView looked up here.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white);
        }
        textureView = (TextureView) findViewById(R.id.texture_view);
        controlPanel = (LordemexVideoControlPanel) findViewById(R.id.live_player_control_panel);
        progressBar = (ProgressBar) findViewById(R.id.video_progress);
        playerContainer = (ViewGroup) findViewById(R.id.video_player_container);
        errorContainer = (ViewGroup) findViewById(R.id.error_container);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorButton = (Button) findViewById(R.id.error_button);
        loadingMessage = (TextView) findViewById(R.id.loading_message);
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cameraId = extras.getString("camera_id_extra");
            streamUrl = extras.getString("ip_cam_url_extra");
            cameraName = extras.getString("camera_name_extra");
            toolbar.setTitle(cameraName);
            cameraModel = extras.getString("camera_model_extra");
        }
        // Built whether or not extras were present, and always after initViews so that textureView
        // is set.
        streamController = new RtspStreamController(this, textureView, this);
    }

    /**
     * Called only from the first successful playback, so panel controls and taps on the video area
     * do nothing while the stream is still connecting.
     */
    private void setupControlListeners() {
        controlPanel.setOnControlInteractListener(this);
        playerContainer.setOnClickListener(view -> onPlayerClicked(view));
    }

    private void onPlayerClicked(View view) {
        // Interact with the control panel when the user taps the video surface
        controlPanel.toggleControls();
    }

    /**
     * Depends on streamUrl already being set; it is reached from onSurfaceReady or setStreamUrl.
     */
    private void startPlayback() {
        streamController.play(streamUrl);
    }

    private void resizeVideo(int screenWidth, int screenHeight) {
        if (null != textureView && null != streamController) {
            streamController.resizeVideo(screenWidth, screenHeight);
        }
    }

    /**
     * The bitmap is stored under a name PictureUtils derives from cameraId; nothing is written
     * when the player has no image yet.
     */
    private void saveCurrentFrame() {
        if (null == streamController) return;

        Bitmap currentFrame = streamController.getCurrentFrame();
        if (null != currentFrame) {
            PictureUtils.saveCurrentFrame(this, currentFrame, PictureUtils.getCameraSnapshotFileName(cameraId));
        }
    }

    /**
     * Shared by the four stream error handlers. It closes the panel, dims the video to 10% opacity
     * and fades the overlay in from alpha 0; the container becomes visible when the fade starts,
     * so the fade can be seen.
     */
    private void showErrorState(String message, String buttonText) {
        // Hide recordings if they are visible
        controlPanel.hideRecordings();
        controlPanel.hideControlsNow();
        // Textureview animation
        textureView.animate().alpha(0.1f).start();
        // Set strings
        errorMessage.setText(message);
        errorButton.setText(buttonText);
        // Button click listener
        errorButton.setOnClickListener(view -> onRetryClicked(view));
        // Container animation
        errorContainer.setAlpha(0f);
        errorContainer.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    /**
     * Retry always asks the presenter for a fresh URL, even when the first one came from the
     * intent, so playback restarts through setStreamUrl; the overlay is set to GONE only after its
     * fade-out ends.
     */
    private void onRetryClicked(View view) {
        ((LiveStreamPresenter) mPresenter).loadLiveStream(cameraId);
        errorContainer.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                errorContainer.setVisibility(View.GONE);
            }
        }).start();
    }

    public void hideControlPanel() {
        controlPanel.hidePreviewDelayed();
    }

    /**
     * Hiding slides the toolbar up by its own height and fades it out. For example, a toolbar 56
     * px high ends at translationY -56 and alpha 0; showing returns both values to 0 and 1.
     */
    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Animate action bar when control panel visibility changes
        float finalTranslation = visible ? 0f : 0f - toolbar.getHeight();
        float finalAlpha = visible ? 1f : 0f;
        toolbar.animate().translationY(finalTranslation).alpha(finalAlpha).start();
    }

    @Override
    public void onScreenshotTap() {
        // The bitmap comes back at once through onSnapshotReady.
        streamController.captureSnapshot();
    }

    /**
     * Passes the URI string that insertImage returned for the last snapshot, which is null if none
     * was saved; the shared-element transition uses the preview's transition name.
     */
    @Override
    public void onPreviewTap(ImageView screenshotPreview) {
        // Go to screenshot activity transition
        Intent intent = new Intent(this, PreviewScreenshotActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, screenshotPreview, ViewCompat.getTransitionName(screenshotPreview));
        intent.putExtra("screenshot_path_extra", screenshotPath);
        startActivityForResult(intent, 1, options.toBundle());
    }


    /**
     * The presenter answers through the LiveStreamView methods below, such as showRecordings or
     * showEmptyRecordings.
     */
    @Override
    public void onLibraryTap() {
        ((LiveStreamPresenter) mPresenter).loadRecordings(cameraId);
    }

    @Override
    public void onMuteTap() {
        // The controller flips its own muted flag and reports the new value back through
        // setMuteState.
        streamController.toggleMute();
    }

    @Override
    public void onFullscreenTap() {
        // The rotation requested depends on the current orientation rather than on a stored flag;
        // the sensor variants still allow either direction within landscape or portrait.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            logFirebaseEvent("tapFullscreenStream");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onRecordInteract() {
        ((LiveStreamPresenter) mPresenter).startRecording(cameraId);
    }

    /**
     * RTSP player Interface
     */
    @Override
    public void showConnecting() {
        // The camera name is placed into the localized connecting text.
        progressBar.setVisibility(View.VISIBLE);
        loadingMessage.setVisibility(View.VISIBLE);
        loadingMessage.setText(String.format(getString(R.string.camera_live_connecting), cameraName));
    }

    @Override
    public void dimVideo() {
        // Triggered when the library reports completion; onPlaybackStarted restores full opacity.
        textureView.animate().alpha(0.1f).start();
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        loadingMessage.setText("");
        loadingMessage.setVisibility(View.GONE);
    }

    /**
     * Only positive values update the text, so a report of 0 leaves the indicator unchanged. The
     * controller truncates the library's float, so 42.7 arrives as 42 and is shown as "42".
     */
    @Override
    public void showBufferingProgress(int bufferPercent) {
        // Show buffering progress
        if (0 < bufferPercent) {
            progressBar.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.VISIBLE);
            loadingMessage.setText(String.format(getString(R.string.live_stream_buffering), String.valueOf(bufferPercent)));
        }
    }

    @Override
    public void onStreamStopped() {

    }

    /**
     * Runs after every buffering completion, not only the first, so it also re-reveals the surface
     * and controls after a dim or a rebuffer.
     */
    @Override
    public void onPlaybackStarted() {
        // Keep screen on when video is playing
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Reveal playback surface if faded
        textureView.animate().alpha(1f).start();
        //Reveal panel controls if hidden
        controlPanel.revealLiveControls();

        //If first playback set control panel listeners
        if (isFirstPlayback) {
            // Clearing the flag right after wiring keeps later buffering completions from
            // registering the listeners again.
            setupControlListeners();
            isFirstPlayback = false;

            // The mute button stays when the model is empty or one of those listed, and any other
            // model hides it; for example, "CAM-07AI" keeps the button and "CAM-09" loses it.
            if (TextUtils.isEmpty(cameraModel)
                    || (cameraModel.equals("CAM-05")
                    || cameraModel.equals("CAM-05s")
                    || cameraModel.equals("CAM-06")
                    || cameraModel.equals("CAM-06s")
                    || cameraModel.equals("CAM-07")
                    || cameraModel.equals("CAM-08")
                    || cameraModel.equals("CAM-07AI")
                    || cameraModel.equals("CAM-08AI"))) {
                // Do nothing
            } else {
                controlPanel.hideMuteButton();
            }

        }
    }

    /**
     * The four error handlers differ only in the overlay text. Each stops the controller, so
     * isPlaying turns false and onStop will not mark the stream for resuming.
     */
    @Override
    public void showPollingError() {
        // Clear keep screen on flag and hide loading
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar.setVisibility(View.GONE);
        loadingMessage.setText("");
        loadingMessage.setVisibility(View.GONE);
        // Stop streaming
        streamController.stop();
        // Show error with polling text
        showErrorState(getString(R.string.player_polling_error), getString(R.string.retry));
    }

    /**
     * The button reads as a restart prompt here, but it still runs onRetryClicked, which fetches a
     * new URL.
     */
    @Override
    public void showUrlExpiredError() {
        // Clear keep screen on flag and hide loading
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar.setVisibility(View.GONE);
        loadingMessage.setText("");
        loadingMessage.setVisibility(View.GONE);
        // Stop streaming
        streamController.stop();
        // Show error with url expired text
        showErrorState(getString(R.string.player_url_expired_error), getString(R.string.player_url_expired_restart_stream));
    }

    @Override
    public void showUnexpectedError() {
        // Clear keep screen on flag and hide loading
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar.setVisibility(View.GONE);
        loadingMessage.setText("");
        loadingMessage.setVisibility(View.GONE);
        // Stop streaming
        streamController.stop();
        // Show error with unexpected error text
        showErrorState(getString(R.string.player_unexpected_error), getString(R.string.retry));
    }

    /**
     * Receives any code the controller did not match, and shows the same text as
     * showUnexpectedError.
     */
    @Override
    public void showGenericError(Integer error) {
        // Clear keep screen on flag and hide loading
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar.setVisibility(View.GONE);
        loadingMessage.setText("");
        loadingMessage.setVisibility(View.GONE);
        // Stop streaming
        streamController.stop();
        // Show error with unexpected error text
        showErrorState(getString(R.string.player_unexpected_error), getString(R.string.retry));
    }

    @Override
    public void setMuteState(boolean muted) {
        // Keeps the panel's mute icon in step with the controller's flag.
        controlPanel.setMuted(muted);
    }

    /**
     * A null snapshot is ignored. Otherwise the current millisecond count is added to the title,
     * so repeated snapshots get distinct gallery titles.
     */
    @Override
    public void onSnapshotReady(Bitmap screenshot) {
        if (null == screenshot) return;

        String timeStamp = String.valueOf(new Timestamp(new Date().getTime()).getTime());
        String title = getString(R.string.player_snapshot_title) + timeStamp;
        String description = getString(R.string.player_snapshot_description);

        // insertImage writes the bitmap to the shared image store and returns its URI string,
        // which onPreviewTap passes on.
        screenshotPath = MediaStore.Images.Media.insertImage(getContentResolver(), screenshot, title, description);

        controlPanel.showScreenshotPreview(screenshot);
    }

    @Override
    public void onRecordCountdownEnd() {
        // Show recording finished message
        controlPanel.showMessage(getString(R.string.player_recording_finished_title), getString(R.string.player_recording_finished_message));
    }



    /**
     * StreamView Interface inherited methods
     */
    public LiveStreamPresenter createLiveStreamPresenter() {
        // Passes this activity as the LiveStreamView the presenter reports to.
        return new LiveStreamPresenter(this);
    }

    @Override
    public void startLoading() {
        // Presenter loading maps to the panel's recording progress, not to the stream progress
        // bar.
        controlPanel.setRecordingProgressVisible(true);
    }

    @Override
    public void stopLoading() {
        controlPanel.setRecordingProgressVisible(false);
    }

    @Override
    public void showRecordings(List<BasicVideoInformation> recordingsList) {
        // Choosing a recording hands it to the presenter, and asking for the full list opens the
        // camera records screen for this camera.
        controlPanel.showRecordings(recordingsList, cameraId, null, new RecordingListener() {
            @Override
            public void playRecording(Recording recording) {
                ((LiveStreamPresenter) mPresenter).onRecordingSelected(recording);
            }

            @Override
            public void requestRecordingList() {
                Intent intent = new Intent(getApplicationContext(), CameraRecordsActivity.class);
                intent.putExtra("camera_id_extra", cameraId);
                startActivity(intent);
            }
        });
    }

    /**
     * Whatever the message, it is shown under the recording-finished title.
     */
    @Override
    public void showMessage(String message) {
        // Hide recordings if they are visible
        controlPanel.hideRecordings();
        // Show recording finished message
        controlPanel.showMessage(getString(R.string.player_recording_finished_title), message);
    }

    @Override
    public void showEmptyRecordings() {
        // Hide recordings if they are visible
        controlPanel.hideRecordings();
        // Show no recordings message
        controlPanel.showMessage(getString(R.string.recordings_title), getString(R.string.player_recordings_empty));
    }

    /**
     * Clears the panel's loading indicator before showing the offline message.
     */
    @Override
    public void showNoInternet() {
        controlPanel.setLoadingVisible(false);
        controlPanel.hideRecordings();
        controlPanel.showMessage(getString(R.string.error_no_internet_title), getString(R.string.error_no_internet_message));
    }

    @Override
    public void setRecordingActive(boolean activeRecording) {
        controlPanel.setLoadingVisible(true);
    }

    /**
     * The file is shared through a FileProvider whose authority is the package name plus
     * ".provider"; for example, package com.example.app gives com.example.app.provider. Any
     * exception in building the URI or intent is shown through showError.
     */
    @Override
    public void openMediaPlayer(Recording recording, File file) {
        controlPanel.setLoadingVisible(false);
        try {
            Uri recordingPath = FileProvider.getUriForFile(this,
                    getPackageName() + ".provider", file);
            // From here on, later presenter calls from this screen use the recording's camera id.
            cameraId = recording.getCameraId();
            Intent intent = new Intent(this, LordemexMediaPlayerActivity.class);
            intent.putExtra("recording_path_extra", recordingPath);
            intent.putExtra("recording_date_extra", recording.getFormattedDate());
            intent.putExtra("recording_r_date_extra", recording.getDate());
            intent.putExtra("recording_auth_key", recording.getAuthKey());
            intent.putExtra("recording_name_extra", recording.getRecordingName());
            intent.putExtra("camera_id_extra", recording.getCameraId());
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
        } catch (Exception e) {
            showError(getString(R.string.recordings_error_message));
        }
    }

    /**
     * Also the fallback used by openMediaPlayer; it hides the loading indicator and the recordings
     * list first.
     */
    @Override
    public void showError(String error) {
        controlPanel.setLoadingVisible(false);
        // Hide recordings if they are visible
        controlPanel.hideRecordings();
        // Show error message
        controlPanel.showMessage(getString(R.string.default_error_title), error);
    }

    @Override
    public void showRecordingProgress() {
        // The pulse on the record button marks an ongoing recording.
        controlPanel.startRecordPulse();
    }

    @Override
    public void hideRecordingProgress() {
        controlPanel.stopRecordPulse();
    }

    @Override
    public void showRecordingStarted() {
        // Logs the event, then returns the record button to its resting state.
        logFirebaseEvent("recordingStartEvent");
        controlPanel.resetRecordButton();
    }

    /**
     * The presenter's reply to loadLiveStream, both on first load and after retry; it plays at
     * once, since both requests are made only after the surface is ready.
     */
    @Override
    public void setStreamUrl(String url) {
        streamUrl = url;
        startPlayback();
    }

    /**
     * The raw numeric code is the only message text.
     */
    @Override
    public void showErrorCode(int errorCode) {
        // Hide recordings if they are visible
        controlPanel.hideRecordings();
        // Show error code
        controlPanel.showMessage(getString(R.string.default_error_title), String.valueOf(errorCode));
    }

    /**
     * Passes both REST clients to AppUtils, with logout passed unchanged.
     */
    public void refreshDashboard(boolean logout) {
        AppUtils.logOutEverywhere(restClient, this, triggiClient, logout);
    }

    @Override
    protected void onPause() {
        // Unregistering before super matches the registration in onResume, so events are handled
        // only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the local push action that eventReceiver handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    /**
     * Two independent checks: user-removal types log out everywhere, and alarm, event and firmware
     * types mark the dashboard for an update; any other type does nothing.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String alarmType = intent.getStringExtra("event_type");
            if (alarmType.equals("userRemoved") || alarmType.equals("userRemovedUpdate") ||
                    alarmType.equals("userRemovedDelete")) {
                refreshDashboard(true);
            }
            if (alarmType.equals("alarm") || alarmType.equals("event") ||
                    alarmType.equals("alarm_change_event")
                    || alarmType.equals("alarm_status_change_by_scheduler")
                    || alarmType.equals("firmwareUpdateStep")
                    || alarmType.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(LordemexRTSPPlayerActivity.this, true);
            }
        }
    };

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    /**
     * Turns the four-method listener into a functional interface by giving three methods defaults,
     * leaving onSurfaceTextureAvailable as the only abstract method for the lambda in
     * onPostCreate.
     */
    public interface SurfaceTextureCallback extends TextureView.SurfaceTextureListener {

        @Override
        default boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        default void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        default void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }
}
