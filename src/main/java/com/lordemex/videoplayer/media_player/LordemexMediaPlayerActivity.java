/*
 * Plays one recording in a VideoView with a custom control panel and lets the user switch to other
 * recordings from the same camera. onCreate sets up the REST clients, layout and views, then
 * onPostCreate reads the intent extras, hides either the mute or the screenshot button by camera
 * model, starts playback and wires the listeners. Control-panel callbacks drive play, pause, seek,
 * mute, share and screenshots, while a Handler runnable pushes the playback position back to the
 * panel. Library taps go through MediaPlayerPresenter, which calls the MediaPlayerView methods
 * here to list recordings and, after a download, swap the playing URI. The resumeOnStart and
 * resumeAfterSeek flags carry the "was playing" state across onPause/onResume and across a seek
 * drag.
 */
package com.lordemex.videoplayer.media_player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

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
import com.lordemex.videoplayer.screen_shot.PreviewScreenshotActivity;
import com.phonegap.lordemex.R;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class LordemexMediaPlayerActivity extends MvpActivity implements
    LordemexVideoControlPanel.PlaybackControlListener, MediaPlayerView {
    public static final String TAG = LordemexMediaPlayerActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ViewGroup playerContainer;
    private VideoView videoView;
    private View videoOverlay;
    private LordemexVideoControlPanel controlPanel;

    /**
     * Set only in onVideoPrepared, so it stays null until the first prepare and onMuteTap does
     * nothing before then.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Created in configureForModel and pointed at each new URI by loadVideo; captureFrame reads
     * frames from it for screenshots and for the frame saved on back.
     */
    private MediaMetadataRetriever metadataRetriever;
    private Handler handler;
    private Uri recordingUri;
    /**
     * recordingDate is the formatted subtitle text, while recordingRDate is the raw date that is
     * joined with the name to build the saved-frame file name.
     */
    private String recordingName, recordingRDate, recordingDate;
    private String cameraId, cameraModel, authKey;
    /**
     * When false, the content behind recordingUri is deleted through the content resolver once it
     * is replaced or the activity is destroyed.
     */
    private boolean isDownload = false;
    /**
     * Set when playback was running at onPause or onSeekStart, and cleared by onResume or by
     * onSeekComplete when they restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * onSeekTo clears it on every drag step and onSeekStop sets it, so only the seek issued on
     * release can restart playback.
     */
    private boolean resumeAfterSeek = false;
    /**
     * seekPosition is the last progress value from onSeekTo, applied again in onSeekStop;
     * pausedPosition is captured in onPause and restored in onResume.
     */
    private int seekPosition = 0, pausedPosition = 0;
    /**
     * Reset to false by every loadVideo so the panel's mute icon matches a freshly loaded player.
     */
    private boolean muted = false;
    /**
     * Holds the string returned by MediaStore insertImage, which is null if the insert fails, and
     * is passed to the preview screen.
     */
    private String snapshotUri;
    // Keeps the control panel's progress in sync with the playback position
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            controlPanel.seekTo(videoView.getCurrentPosition());
            // Re-posts itself once per display frame (16 ms; it was re-posted with no delay, a busy
            // loop that never lets the message queue go idle) until removeCallbacks stops it in
            // stopPlayback, onSeekStart, onSeekStop or onDestroy.
            handler.postDelayed(this, 16);
        }
    };
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;
    // Reacts to push events: logs out on user removal, flags the dashboard for refresh on alarm events
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("event_type");
            if (type.equals("userRemoved") || type.equals("userRemovedUpdate") || type.equals("userRemovedDelete")) {
                // The true argument is forwarded to AppUtils.logOutEverywhere as its restart flag.
                handleUserRemoval(true);
            }

            if (type.equals("alarm") || type.equals("event") || type.equals("alarm_change_event") || type.equals("alarm_status_change_by_scheduler") || type.equals("firmwareUpdateStep") || type.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(LordemexMediaPlayerActivity.this, true);
            }
        }
    };

    @Override
    public MvpPresenter createPresenter() {
        // The base activity stores this as mPresenter; onLibraryTap and playRecording later cast
        // it back to MediaPlayerPresenter.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = LordemexRestClient.getClient(this);
        triggiRestClient = TriggiRestClient.getClient(this);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fullscreen_media_player);
        initViews();
        // onConfigurationChanged only runs on later changes, so a screen that starts in landscape
        // needs fullscreen applied here.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().
            orientation) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The order matters: readExtras fills cameraModel and recordingUri, configureForModel uses
        // the model and creates metadataRetriever, and only then can loadVideo set its data source
        // and start playback.
        readExtras();
        configureForModel();
        loadVideo(recordingUri, true);
        hideOverlay();
        setupListeners();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape ORs in FLAG_FULLSCREEN and portrait masks it out with the complement; any
        // other orientation leaves the flags as they are.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the position only when the video was actually playing, so onResume restarts
        // nothing for a paused or finished video.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            pausedPosition = videoView.getCurrentPosition();
            resumeOnStart = true;
        }
        // The receiver is registered only between onResume and onPause, so push events are handled
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && resumeOnStart) {
            // Seeks back to the position saved in onPause before starting, then shows the controls
            // again.
            videoView.seekTo(pausedPosition);
            videoView.start();
            resumeOnStart = false;
            controlPanel.revealControls();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter(
            "com.lordemex.events.push"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting progress runnable so it no longer reads the video view after
        // destruction.
        handler.removeCallbacks(progressUpdater);
        // Temporary recordings are removed once the player closes
        if (!isDownload) {
            try {
                // Exceptions are swallowed, so a URI that cannot be deleted does not interrupt
                // closing.
                getContentResolver().delete(recordingUri, null, null);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The frame is grabbed before super.onBackPressed starts finishing, while the view still
        // reports the current position.
        saveCurrentFrame();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white);
        }
        playerContainer = findViewById(R.id.video_player_container);
        videoView = findViewById(R.id.video_view);
        videoOverlay = findViewById(R.id.video_overlay);
        controlPanel = findViewById(R.id.media_player_control_panel);
    }

    private void setTitles(final String title, final String subTitle) {
        toolbar.setTitle(title);
        // The subtitle is posted to run after the current UI-thread message, while the title is
        // applied at once.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setSubtitle(subTitle);
            }
        });

        try {
            // Loads the font and casts the toolbar's third child to a TextView; a missing asset,
            // an absent child or a child that is not a TextView throws and is ignored, so the
            // default font stays.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            ((TextView) toolbar.getChildAt(2)).setTypeface(typeface);
        } catch (Exception ignored) {
        }
    }

    private void setupListeners() {
        controlPanel.setOnControlInteractListener(this);
        playerContainer.setOnClickListener(view -> onOverlayClick(view));
    }

    private void onOverlayClick(View view) {
        controlPanel.toggleControls();
    }

    private void configureForModel() {
        metadataRetriever = new MediaMetadataRetriever();
        // A non-empty model other than CAM-05, CAM-05s, CAM-06 or CAM-06s loses the mute button,
        // for example "CAM-07". Those four models, and a null or empty model, keep mute and lose
        // the screenshot button instead.
        if (!TextUtils.isEmpty(cameraModel) && !(cameraModel.equals("CAM-05") || cameraModel
            .equals("CAM-05s") || cameraModel.equals("CAM-06")
            || cameraModel.equals("CAM-06s"))) {
            controlPanel.hideMuteButton();
        } else {
            controlPanel.hideScreenshotButton();
        }
    }

    private void hideOverlay() {
        // Fades the overlay to transparent after a 200 ms delay, then sets it GONE so the
        // invisible view is no longer laid out or drawn.
        videoOverlay.animate()
            .alpha(0.0f)
            .setStartDelay(200)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    videoOverlay.setVisibility(View.GONE);
                }
            });
    }

    private void loadVideo(Uri uri, final boolean firstStart) {
        try {
            // A failure here is ignored and only affects frame capture, not playback.
            metadataRetriever.setDataSource(this, uri);
        } catch (Exception ignored) {
        }
        videoView.setVideoURI(uri);
        // VideoView prepares asynchronously and starts once it is ready, so position updates begin
        // right away.
        videoView.start();
        startProgressUpdates();
        muted = false;
        controlPanel.setMuted(muted);
        // Preparation completes later on the main thread, so listeners set after setVideoURI still
        // receive this load's callbacks.
        videoView.setOnPreparedListener(player -> onVideoPrepared(firstStart, player));
        videoView.setOnCompletionListener(this::onVideoCompleted);
        videoView.setOnErrorListener((player, playerWhat, playerExtra) ->
            onVideoError(player, playerWhat, playerExtra));
    }

    /**
     * firstStart is passed through to the panel's duration display; the kept MediaPlayer is used
     * for volume and seek-complete callbacks.
     */
    private void onVideoPrepared(boolean firstStart, MediaPlayer mediaPlayer) {
        updateDuration(firstStart);
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnSeekCompleteListener(this::onSeekComplete);
    }

    private void onSeekComplete(MediaPlayer mp) {
        // Trace: while playing, onSeekStart pauses and sets resumeOnStart, and a drag to 5000
        // completes with resumeAfterSeek false, so nothing starts. On release onSeekStop sets it
        // true and seeks to 5000 again, and that completion restarts playback and clears both
        // flags.
        if (resumeOnStart && resumeAfterSeek) {
            videoView.start();
            resumeOnStart = false;
            resumeAfterSeek = false;
        }
    }

    private void onVideoCompleted(MediaPlayer mediaPlayer) {
        stopPlayback();
    }

    private boolean onVideoError(MediaPlayer player, int playerWhat,
                                 int playerExtra) {
        stopPlayback();
        return false;
    }

    private void updateDuration(boolean firstStart) {
        controlPanel.showDuration(videoView.getDuration(), firstStart);
    }

    private void stopPlayback() {
        // Resets the panel and stops position updates; it does not stop the video view itself.
        controlPanel.resetPlayback();
        handler.removeCallbacks(progressUpdater);
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            recordingName = bundle.getString("recording_name_extra");
            recordingDate = bundle.getString("recording_date_extra");
            recordingRDate = bundle.getString("recording_r_date_extra");
            // The URI arrives as a Parcelable extra; isDownload reads false when its extra is
            // absent.
            recordingUri = bundle.getParcelable("recording_path_extra");
            cameraId = bundle.getString("camera_id_extra");
            authKey = bundle.getString("recording_auth_key");
            cameraModel = bundle.getString("camera_model_extra");
            isDownload = bundle.getBoolean("recording_is_download_key");
            // Downloads are disabled on the panel when the player was opened from the recordings
            // page.
            if (bundle.getBoolean("started_from_recordings_page")) {
                controlPanel.disableDownloads();
            }
            setTitles(recordingName, recordingDate);
        }
    }

    private void startProgressUpdates() {
        // The Handler is created on first use on the calling UI thread and reused for every later
        // post and removal.
        if (handler == null) {
            handler = new Handler();
        }
        // Posted with no delay, so the panel updates at once; the runnable then keeps re-posting
        // itself.
        handler.post(progressUpdater);
    }

    public void hideControls() {
        controlPanel.hidePreviewDelayed();
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Hidden controls move the toolbar up by its own height and fade it out, for example to
        // -56 for a 56 px toolbar; shown controls bring it back to 0 and full opacity.
        toolbar.animate()
            .translationY(visible ? 0 : 0 - toolbar.getHeight())
            .alpha(visible ? 1.0f : 0.0f)
            .start();
    }

    @Override
    public void onPlayPauseTap() {
        if (videoView.isPlaying()) {
            controlPanel.setPlaying(false);
            videoView.pause();
        } else {
            // Position updates are restarted on resume because completion, errors and seek starts
            // remove them.
            controlPanel.setPlaying(true);
            videoView.start();
            startProgressUpdates();
        }
    }

    @Override
    public void onMuteTap() {
        if (mediaPlayer == null) {
            return;
        }
        // The volume is set from the old state and then the flag flips: unmuted goes to 0 and
        // muted goes back to 1.
        mediaPlayer.setVolume(muted ? 1.0f : 0.0f, muted ? 1.0f : 0.0f);
        muted = !muted;
        controlPanel.setMuted(muted);
    }

    @Override
    public void onScreenshotTap() {
        Bitmap bitmap = captureFrame();
        if (bitmap == null) {
            return;
        }
        // The current time in epoch milliseconds is appended so that each inserted snapshot gets a
        // distinct title.
        String timeStamp = String.valueOf((new Timestamp((new Date()).getTime())).getTime());
        snapshotUri = MediaStore.Images.Media.insertImage(getContentResolver(),
            bitmap, getString(R.string.player_snapshot_title) + timeStamp,
            getString(R.string.player_snapshot_description));
        controlPanel.showScreenshotPreview(bitmap);
    }

    private void saveCurrentFrame() {
        Bitmap bitmap = captureFrame();
        if (bitmap != null) {
            // The file name is built from the recording name plus its raw date, so each recording
            // maps to one snapshot name.
            PictureUtils.saveRecordingCurrentFrame(this, bitmap,
                PictureUtils.getCameraSnapshotFileName(
                    recordingName + recordingRDate));
        }
    }

    private Bitmap captureFrame() {
        // getFrameAtTime takes microseconds, so a position of 12,345 ms becomes 12,345,000.
        // OPTION_CLOSEST_SYNC returns the nearest sync frame, which can differ from the frame on
        // screen.
        Bitmap bitmap = metadataRetriever.getFrameAtTime(videoView.
            getCurrentPosition() * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (bitmap == null) {
            return null;
        } else {
            return bitmap;
        }
    }

    @Override
    public void onPreviewTap(ImageView snapshot) {
        Intent intent = new Intent(this, PreviewScreenshotActivity.class);
        // Uses the snapshot view as a shared element under its transition name, and starts the
        // preview with request code 1.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, snapshot,
            ViewCompat.getTransitionName(snapshot));
        intent.putExtra("screenshot_path_extra", snapshotUri);
        startActivityForResult(intent, 1, options.toBundle());
    }

    @Override
    public void onLibraryTap() {
        MediaPlayerPresenter mediaPlayerPresenter = (MediaPlayerPresenter) mPresenter;
        // The result comes back through startLoading, then showRecordings or an error method.
        mediaPlayerPresenter.loadRecordings(cameraId);
    }

    @Override
    public void onFullscreenTap() {
        // Flips between the portrait and landscape families; the sensor variants still allow
        // either direction within the chosen family.
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().
            orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().
            orientation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onShareTap() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, recordingUri);
        startActivity(Intent.createChooser(intent, getString(R.string.player_share_title_rec)));
    }

    @Override
    public void onSeekStart() {
        // Updates stop first so the runnable does not move the thumb while the user drags.
        handler.removeCallbacks(progressUpdater);
        if (videoView.isPlaying()) {
            videoView.pause();
            resumeOnStart = true;
        }
    }

    @Override
    public void onSeekTo(int progress) {
        resumeAfterSeek = false;
        seekPosition = progress;
        videoView.seekTo(progress);
    }

    @Override
    public void onSeekStop() {
        if (resumeOnStart) {
            resumeAfterSeek = true;
        }
        handler.removeCallbacks(progressUpdater);
        // Seeking again to the last dragged position makes onSeekComplete fire with
        // resumeAfterSeek set, which restarts playback that was running before the drag.
        videoView.seekTo(seekPosition);
        startProgressUpdates();
    }

    public MediaPlayerPresenter newPresenter() {
        return new MediaPlayerPresenter(this);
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
    public void showRecordings(List<BasicVideoInformation> mRecordings) {
        // Picks the first converted recording whose auth key equals the current one; if none
        // matches, selected stays null.
        List<Recording> recordings = Recording.convertFrom(this, mRecordings, cameraId);
        Recording selected = null;
        for (Recording recording : recordings) {
            if (recording.getAuthKey().equals(authKey)) {
                selected = recording;
                break;
            }
        }
        controlPanel.showRecordings(mRecordings, cameraId, selected,
            new RecordingListener() {
                @Override
                public void playRecording(Recording recording) {
                    // Highlights the choice, then asks the presenter to download it; the file
                    // arrives through onRecordingDownloaded or showDownloadError.
                    controlPanel.selectRecording(recording);
                    MediaPlayerPresenter mediaPlayerPresenter = (MediaPlayerPresenter) mPresenter;
                    mediaPlayerPresenter.selectRecording(recording);
                }

                @Override
                public void requestRecordingList() {
                    Intent intent = new Intent(getApplicationContext(), CameraRecordsActivity.class);
                    intent.putExtra("camera_id_extra", cameraId);
                    startActivity(intent);
                }

                @Override
                public void backToRecordings() {
                    // Goes through onBackPressed so the current frame is saved and the slide-out
                    // transition is used.
                    onBackPressed();
                }
            });
        controlPanel.selectRecording(selected);
    }

    @Override
    public void showError(String message) {
        controlPanel.hideRecordings();
        controlPanel.showMessage(getString(R.string.default_error_title), message);
    }

    @Override
    public void showNoInternet() {
        // Clears the loading indicator and the list before showing the no-connection message.
        controlPanel.setLoadingVisible(false);
        controlPanel.hideRecordings();
        controlPanel.showMessage(getString(R.string.error_no_internet_title),
            getString(R.string.error_no_internet_message));
    }

    @Override
    public void showLoading() {
        controlPanel.setLoadingVisible(true);
    }

    @Override
    public void onRecordingDownloaded(Recording mRecording, File file) {
        controlPanel.setLoadingVisible(false);
        try {
            // The authority is the package name plus ".provider"; a file outside the provider's
            // configured paths throws and ends in showDownloadError with an empty message.
            Uri uri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider", file);
            // The old URI is kept so it can be deleted once the new one is playing.
            Uri previousUri = recordingUri;
            this.recordingUri = uri;
            this.authKey = mRecording.getAuthKey();
            this.cameraId = mRecording.getCameraId();
            this.recordingName = mRecording.getRecordingName();
            this.recordingDate = mRecording.getFormattedDate();
            this.recordingRDate = mRecording.getDate();
            setTitles(recordingName, recordingDate);
            // Panel and progress updates are reset before the new URI loads with firstStart false.
            stopPlayback();
            loadVideo(uri, false);
            // The replaced temporary recording is removed now, as onDestroy only sees the current one.
            if (!isDownload && previousUri != null && !previousUri.equals(uri)) {
                try {
                    getContentResolver().delete(previousUri, null, null);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            showDownloadError("");
        }
    }

    @Override
    public void showDownloadError(String message) {
        controlPanel.setLoadingVisible(false);
        controlPanel.hideRecordings();
        controlPanel.showMessage(getString(R.string.default_error_title), message);
    }

    public void handleUserRemoval(boolean shouldRestart) {
        // Logs out through both REST clients and passes the restart flag on.
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient, shouldRestart);
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }
}
