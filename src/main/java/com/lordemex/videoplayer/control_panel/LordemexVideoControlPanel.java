/*
 * Runs a video control overlay in one of two modes set by a layout attribute: mode 0 shows
 * playback controls (seek bar, time labels, play/pause, share) and mode 1 shows a record button
 * for live viewing. The constructor reads the attributes, inflates the layout and looks up only
 * the views its mode needs, so the other mode's views stay null and the mode-gated public methods
 * throw UnsupportedOperationException. A caller attaches one listener through the matching
 * setOnControlInteractListener overload, and button taps are forwarded to it while a shared
 * three-second timer fades the panel out. A screenshot preview flies in from full panel size, can
 * be tapped or swiped away, and dismisses itself after a delay.
 */
package com.lordemex.videoplayer.control_panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.lordemex.AppUtils;
import com.lordemex.Styleables;
import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.Recording;
import com.lordemex.camera.RecordingListener;
import com.lordemex.notifications.details.RecordingsList;
import com.phonegap.lordemex.R;

import java.util.List;
import java.util.Locale;

public class LordemexVideoControlPanel extends FrameLayout {
	// 0 = media player view, 1 = live player view
	private int mode = 0;
	/**
	 * Only ever assigned false, by scheduleAutoHide, and hideControlsTask passes it to
	 * animateControls, so the timed task always fades the panel out.
	 */
	private boolean controlsVisible = false;
	private boolean showMuteButton;
	private boolean showScreenshotButton;
	/**
	 * Passed to the recordings list on each showRecordings call, so disableDownloads affects only
	 * lists shown afterwards.
	 */
	private boolean downloadsEnabled = true;

	/**
	 * Both handlers are created lazily on first scheduling; cancelAutoHide does nothing while
	 * hideHandler is still null.
	 */
	private Handler hideHandler;
	private Handler previewHandler;
	private ViewGroup rootContainer;
	private TextView elapsedTimeText;
	private TextView totalTimeText;
	private SeekBar seekBar;
	private View seekThumbView;
	/**
	 * Thumb that was on the seek bar before a drag began, put back when the drag ends so the
	 * time-label bitmap thumb does not stay.
	 */
	private Drawable savedSeekThumb;
	private LottieAnimationView playPauseButton;
	private ImageView shareButton;
	private ImageView muteButton;
	private ImageView screenshotButton;
	private ImageView fullscreenButton;
	private ImageView libraryButton;
	private ViewGroup recordingsContainer;
	private RecordingsList recordingsList;
	private LordemexRecordButton recordButton;
	private ImageView screenshotPreview;
	private ViewGroup screenshotPreviewFrame;
	/**
	 * The offsets are in pixels and the preview sizes in dp; resizePreviewFrame converts the sizes
	 * when it applies them.
	 */
	private int previewOffsetX;
	private int previewOffsetY;
	private int previewWidthDp;
	private int previewHeightDp;
	private ProgressBar recordingProgress;
	private ViewGroup messageContainer;
	private TextView messageTitle;
	private TextView messageBody;
	private ProgressBar libraryProgress;

	private PlaybackControlListener playbackListener;
	private LiveControlListener liveListener;

	/**
	 * Finger x minus previewOffsetX at touch-down, so x - touchStartX starts at previewOffsetX,
	 * the translation where the frame rests after showScreenshotPreview.
	 */
	private int touchStartX = 0;
	/**
	 * Each runnable is a single kept instance so removeCallbacks can cancel exactly what
	 * postDelayed queued.
	 */
	private Runnable hideControlsRunnable = () -> hideControlsTask();

	private Runnable hidePreviewRunnable = () -> dismissPreview();

	public LordemexVideoControlPanel(Context context) {
		this(context, null);
	}

	public LordemexVideoControlPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * readAttributes must run before initViews, because initViews branches on mode and reads the
	 * two show flags.
	 */
	public LordemexVideoControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		readAttributes(context, attrs);
		initViews();
	}

	private void hideControlsTask() {
		animateControls(controlsVisible);
	}


	private void readAttributes(Context context, AttributeSet attrs) {
		// Indices are positions in Styleables.Styleable.LordemexVideoControlPanel. Mode keeps its
		// field default of 0 when the attribute is absent, and both buttons default to shown.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.LordemexVideoControlPanel);
		try {
			mode = a.getInt(0, mode);
			showMuteButton = a.getBoolean(2, true);
			showScreenshotButton = a.getBoolean(1, true);
		} finally {
			a.recycle();
		}
	}

	private void initViews() {
		inflate(getContext(), R.layout.control_panel, this);

		rootContainer = findViewById(R.id.cp_root_container);
		fullscreenButton = findViewById(R.id.cp_fullscreen_btn);
		muteButton = findViewById(R.id.cp_mute_btn);
		screenshotButton = findViewById(R.id.cp_screenshot_btn);
		screenshotPreview = findViewById(R.id.cp_screenshot_preview);
		screenshotPreviewFrame = findViewById(R.id.cp_screenshot_preview_frame);
		libraryButton = findViewById(R.id.cp_video_library_btn);
		recordingsList = findViewById(R.id.cp_recording_list);
		recordingsContainer = findViewById(R.id.cp_recordings_container);
		recordingProgress = findViewById(R.id.cp_recording_progress);
		messageContainer = findViewById(R.id.cp_message_container);
		messageTitle = findViewById(R.id.cp_message_title);
		messageBody = findViewById(R.id.cp_message_body);
		libraryProgress = findViewById(R.id.cp_video_library_progress);

		// A mode value other than 0 or 1 matches neither case, leaving every mode-specific view
		// null and the preview size at 0 dp.
		switch (mode) {
			case 0:
				seekBar = findViewById(R.id.cp_seekbar);
				elapsedTimeText = findViewById(R.id.cp_video_elapsed_time_text);
				totalTimeText = findViewById(R.id.cp_video_total_time_text);
				playPauseButton = findViewById(R.id.cp_play_pause_btn);
				shareButton = findViewById(R.id.cp_share_btn);

				seekBar.setVisibility(VISIBLE);
				elapsedTimeText.setVisibility(VISIBLE);
				totalTimeText.setVisibility(VISIBLE);
				playPauseButton.setVisibility(VISIBLE);
				shareButton.setVisibility(VISIBLE);

				// Both modes use a 16:9 preview: 128 x 72 dp placed 80 dp down in mode 0, and 192
				// x 108 dp placed 8 dp down in mode 1.
				previewHeightDp = 72;
				previewWidthDp = 128;
				previewOffsetY = AppUtils.dpToPx(getContext(), 80);
				previewOffsetX = AppUtils.dpToPx(getContext(), 8);

				// Inflated detached and never added to the panel; it only serves as a template
				// that createThumbDrawable draws into bitmaps.
				seekThumbView = LayoutInflater.from(getContext()).inflate(R.layout.layout_seekbar_thumb, null, false);
				break;

			case 1:
				recordButton = findViewById(R.id.cp_rec_btn);
				recordButton.setVisibility(VISIBLE);

				previewHeightDp = 108;
				previewWidthDp = 192;
				previewOffsetY = AppUtils.dpToPx(getContext(), 8);
				previewOffsetX = AppUtils.dpToPx(getContext(), 8);
				break;
		}

		if (!showMuteButton) {
			hideMuteButton();
		}

		if (!showScreenshotButton) {
			hideScreenshotButton();
		}

		AppUtils.enableLayoutTransitions((ViewGroup) findViewById(R.id.cp_controls_container));
		// Posted so the frame is resized on the main thread after construction returns.
		screenshotPreviewFrame.post(this::resizePreviewFrame);
	}

	/**
	 * Converts the mode's dp size to pixels, for example 128 x 72 dp at density 3 becomes 384 x
	 * 216 px.
	 */
	private void resizePreviewFrame() {
		FrameLayout.LayoutParams lp = (LayoutParams) screenshotPreviewFrame.getLayoutParams();
		lp.height = AppUtils.dpToPx(getContext(), previewHeightDp);
		lp.width = AppUtils.dpToPx(getContext(), previewWidthDp);
		screenshotPreviewFrame.setLayoutParams(lp);
	}

	public void hideMuteButton() {
		muteButton.setVisibility(GONE);
		// Mute and screenshot share this divider, so hiding either button hides it.
		findViewById(R.id.cp_volume_camera_divider).setVisibility(GONE);
	}

	public void hideScreenshotButton() {
		screenshotButton.setVisibility(GONE);
		findViewById(R.id.cp_volume_camera_divider).setVisibility(GONE);
	}

	public void disableDownloads() {
		downloadsEnabled = false;
	}

	/**
	 * Does not remove an earlier post itself; the click handlers call cancelAutoHide first, so
	 * repeated taps keep a single hide queued three seconds after the last tap.
	 */
	public void scheduleAutoHide() {
		if (hideHandler == null) {
			hideHandler = new Handler();
		}

		controlsVisible = false;

		hideHandler.postDelayed(hideControlsRunnable, 3000L);
	}

	public void cancelAutoHide() {
		if (hideHandler == null) {
			return;
		}

		hideHandler.removeCallbacks(hideControlsRunnable);
	}

	private void scheduleHidePreview() {
		if (previewHandler == null) {
			previewHandler = new Handler();
		}

		previewHandler.postDelayed(hidePreviewRunnable, 3000L);
	}

	/**
	 * Alpha fades on the root container; visibility becomes VISIBLE when a fade-in starts, so the
	 * fade can be seen, and GONE only after a fade-out ends, so the views stop taking touches.
	 */
	private void animateControls(final boolean show) {
		rootContainer.animate().alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (show) {
					rootContainer.setVisibility(VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!show) {
					rootContainer.setVisibility(GONE);
				}
			}
		}).start();

		// The live listener takes priority; the mode checks in the two
		// setOnControlInteractListener overloads mean at most one of them gets set.
		if (liveListener != null) {
			liveListener.onControlsVisibilityChanged(show);
		} else if (playbackListener != null) {
			playbackListener.onControlsVisibilityChanged(show);
		}
	}

	private void setPreviewTouchListener() {
		screenshotPreviewFrame.setOnTouchListener((v, event) -> onPreviewTouch(v, event));
	}

	/**
	 * Raw screen x is used so the moving frame does not shift the coordinate being measured.
	 */
	private boolean onPreviewTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getRawX();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = x - previewOffsetX;
				// previewHandler already exists here because showScreenshotPreview creates it in
				// the same call that installs this listener; removing the timer keeps the preview
				// up while it is held.
				previewHandler.removeCallbacks(hidePreviewRunnable);
				break;

			case MotionEvent.ACTION_MOVE:
			int offsetMoved = x - touchStartX;
			// Dragging left follows the finger and fades the frame, for example an offset of -150
			// sets translation -150 and alpha 1 - 150/600 = 0.75; from -600 on, the frame stays
			// where it last was.
			if (offsetMoved < 0 && offsetMoved > -600) {
				screenshotPreviewFrame.setTranslationX(offsetMoved);
				v.setAlpha(1f - (-offsetMoved / 600f));
			} else if (offsetMoved > 0) {
				// dampened drag to the right, never further than the finger moved
				float recalculatedOffset = (float)Math.sqrt(offsetMoved) + offsetMoved / 2f;
				Log.d("test", "recalculatedOffset: " + recalculatedOffset);
				Log.d("test", "offsetMoved: " + offsetMoved);
				// The dampened curve exceeds the raw offset only for small drags, for example 1 px
				// gives 1 + 0.5 = 1.5 and is clamped to 1, while 100 px gives 10 + 50 = 60.
				if (recalculatedOffset > offsetMoved) {
					recalculatedOffset = offsetMoved;
				}

				screenshotPreviewFrame.setTranslationX(recalculatedOffset);
			}
			break;

			case MotionEvent.ACTION_UP:
				offsetMoved = x - touchStartX;
				// On release, an offset within 49 px either way counts as a tap, one down to -149
				// springs back with a fresh 3-second timer, and -150 or further dismisses.
				if (offsetMoved > - 50 && offsetMoved < 50) {
					if (liveListener != null) {
						liveListener.onPreviewTap(screenshotPreview);
					} else if (playbackListener != null) {
						playbackListener.onPreviewTap(screenshotPreview);
					}
				} else if (offsetMoved > -150) {
					animatePreviewBack();
					scheduleHidePreview();
				} else {
					dismissPreview();
				}

				break;
		}

		// Returning true for every event keeps this listener receiving the MOVE and UP events of
		// the gesture.
		return true;
	}

	/**
	 * Starts the frame scaled to cover the panel at zero translation, then animates it to its
	 * resting offset at scale 1 while the image fades in 100 ms after that animation starts.
	 */
	public void showScreenshotPreview(Bitmap screenshot) {
		screenshotPreview.setImageBitmap(screenshot);
		screenshotPreview.setVisibility(VISIBLE);
		screenshotPreviewFrame.setVisibility(VISIBLE);
		screenshotPreviewFrame.setPivotX(0.5f);
		screenshotPreviewFrame.setPivotY(0.5f);
		// For example, a 1080 px wide panel with a 384 px frame gives a starting scale of 1080 /
		// 384 = 2.8125.
		screenshotPreviewFrame.setScaleX(previewScaleX());
		screenshotPreviewFrame.setScaleY(previewScaleY());
		screenshotPreviewFrame.setTranslationX(0);
		screenshotPreviewFrame.setTranslationY(0);
		screenshotPreview.setAlpha(0f);

		screenshotPreviewFrame.animate()
				.translationX(previewOffsetX)
				.translationY(previewOffsetY)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						screenshotPreview.animate().alpha(1f).setStartDelay(100).start();
					}
				})
				.setInterpolator(new DecelerateInterpolator())
				.scaleX(1f).scaleY(1f)
				.setStartDelay(100).setDuration(250)
				.start();

		setPreviewTouchListener();

		// Clears the timer from any earlier preview so the new one gets its full three seconds.
		if (previewHandler != null) {
			previewHandler.removeCallbacks(hidePreviewRunnable);
		}

		scheduleHidePreview();
	}

	/**
	 * Returns the frame to its resting x with a slight overshoot and brings back the alpha that a
	 * left drag faded.
	 */
	private void animatePreviewBack() {
		screenshotPreviewFrame.animate()
				.translationX(previewOffsetX)
				.alpha(1f)
				.setDuration(200)
				.setInterpolator(new OvershootInterpolator(1.5f))
				.start();
	}

	/**
	 * Slides the frame 500 px left while fading it over 100 ms, then resets it at once and hides
	 * it, so the next showScreenshotPreview starts from neutral values.
	 */
	private void dismissPreview() {
		screenshotPreviewFrame.animate()
				.translationX(-500)
				.alpha(0f)
				.setDuration(100)
				.setInterpolator(new DecelerateInterpolator())
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The listener is dropped first (it stayed on the view's animator, so the reset
						// ended in this same callback and restarted itself without end).
						screenshotPreviewFrame.animate().setListener(null).translationX(0).translationY(0).alpha(1f)
								.setDuration(0).start();
						screenshotPreviewFrame.setVisibility(GONE);
					}
				})
				.start();
	}

	/**
	 * Ratio of the panel size to the preview size in pixels; both read the root container's
	 * current size, so they give 0 before it has been laid out.
	 */
	private float previewScaleX() {
		float dpi = getContext().getResources().getDisplayMetrics().density;
		float from = previewWidthDp * dpi;
		return rootContainer.getWidth() / from;
	}
	
	private float previewScaleY() {
		float dpi = getContext().getResources().getDisplayMetrics().density;
		float from = previewHeightDp * dpi;
		return rootContainer.getHeight() / from;
	}

	public void setMuted(boolean muted) {
		muteButton.setImageResource(muted ? R.drawable.ic_volume_off : R.drawable.ic_volume);
	}

	public void setRecordingProgressVisible(boolean visible) {
		recordingProgress.setVisibility(visible ? VISIBLE : GONE);
	}

	public void showRecordings(List<BasicVideoInformation> recordings, String cameraName, Recording currentRecording, RecordingListener listener) {
		recordingsList.showRecordingsAround(recordings, cameraName, listener, downloadsEnabled, currentRecording);
		recordingsContainer.setVisibility(VISIBLE);
	}

	/**
	 * Closes an open recordings list first; otherwise fades the controls out if shown, or fades
	 * them in and arms the auto-hide, in both cases dropping any pending hide.
	 */
	public void toggleControls() {
		if (recordingsContainer.getVisibility() == VISIBLE) {
			recordingsContainer.setVisibility(GONE);
			// White marks the library button as closed; accent is used while the list is open or
			// being loaded.
			ImageViewCompat.setImageTintList(libraryButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.white)));
		} else if (rootContainer.getVisibility() == VISIBLE) {
			if (hideHandler != null) {
				hideHandler.removeCallbacks(hideControlsRunnable);
			}
			animateControls(false);
		} else {
			if (hideHandler != null) {
				hideHandler.removeCallbacks(hideControlsRunnable);
			}

			animateControls(true);
			scheduleAutoHide();
		}
	}

	/**
	 * An open recordings list is hidden while the message shows and reopened with the accent tint
	 * when the message is hidden five seconds later.
	 */
	public void showMessage(String title, String message) {
		boolean wasRecordingsContainerVisible = false;

		if (recordingsContainer.getVisibility() == VISIBLE) {
			wasRecordingsContainerVisible = true;
			recordingsContainer.setVisibility(GONE);
			ImageViewCompat.setImageTintList(libraryButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.white)));
		}

		messageTitle.setText(title);
		messageBody.setText(message);
		messageContainer.setVisibility(VISIBLE);

		// Copied into a final local so the delayed lambda can capture it.
		boolean containerWasVisible = wasRecordingsContainerVisible;
		new Handler().postDelayed(() -> hideMessage(containerWasVisible), 5000);
	}

	private void hideMessage(boolean showRecordingList) {
		messageContainer.setVisibility(GONE);

		if (showRecordingList) {
			recordingsContainer.setVisibility(VISIBLE);
			ImageViewCompat.setImageTintList(libraryButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent)));
		}
	}

	public void hideRecordings() {
		if (recordingsContainer.getVisibility() == VISIBLE) {
			recordingsContainer.setVisibility(GONE);
			ImageViewCompat.setImageTintList(libraryButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.white)));
		}
	}

	/**
	 * Dismisses after 800 ms only if the preview is showing at the moment of the call.
	 */
	public void hidePreviewDelayed() {
		if (screenshotPreviewFrame.getVisibility() == VISIBLE) {
			new Handler().postDelayed(this::dismissPreview, 800);
		}
	}

	/**
	 * Must be called before playback interaction works: button and seek listeners are attached
	 * only here, and they call playbackListener without a null check.
	 */
	public void setOnControlInteractListener(PlaybackControlListener listener) {
		if (mode != 0) {
			throw new UnsupportedOperationException("This operation is only available for type = 'media_player_view'");
		}

		playbackListener = listener;

		playPauseButton.setOnClickListener(this::onPlayPauseClick);
		muteButton.setOnClickListener(this::onPlaybackMuteClick);
		screenshotButton.setOnClickListener(this::onPlaybackScreenshotClick);
		fullscreenButton.setOnClickListener(this::onPlaybackFullscreenClick);
		libraryButton.setOnClickListener(this::onPlaybackLibraryClick);
		shareButton.setOnClickListener(this::onShareClick);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// User drags replace the thumb with a bitmap of the drag time and report the seek;
				// changes made in code, such as from seekTo or showDuration, update the elapsed
				// label instead.
				if (fromUser) {
					seekBar.setThumb(createThumbDrawable(progress));
					playbackListener.onSeekTo(progress);
				} else {
					elapsedTimeText.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Auto-hide is paused for the whole drag and rearmed with the thumb restore when
				// the drag ends.
				savedSeekThumb = seekBar.getThumb();
				cancelAutoHide();
				playbackListener.onSeekStart();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBar.setThumb(savedSeekThumb);
				scheduleAutoHide();
				playbackListener.onSeekStop();
			}
		});
	}

	private void onPlayPauseClick(View btn) {
		playbackListener.onPlayPauseTap();
	}

	private void onPlaybackMuteClick(View btn) {
		cancelAutoHide();
		scheduleAutoHide();
		playbackListener.onMuteTap();
	}

	private void onPlaybackScreenshotClick(View btn) {
		cancelAutoHide();
		scheduleAutoHide();
		playbackListener.onScreenshotTap();
	}

	private void onPlaybackFullscreenClick(View btn) {
		cancelAutoHide();
		scheduleAutoHide();
		playbackListener.onFullscreenTap();
	}

	/**
	 * Closing the list rearms the auto-hide; opening with an empty list asks the listener to load
	 * recordings and leaves the container hidden until showRecordings makes it visible.
	 */
	private void onPlaybackLibraryClick(View btn) {
		cancelAutoHide();
		if (recordingsContainer.getVisibility() == VISIBLE) {
			recordingsContainer.setVisibility(GONE);
			ImageViewCompat.setImageTintList(libraryButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.white)));
			scheduleAutoHide();
		} else if (recordingsContainer.getVisibility() == GONE) {
			ImageViewCompat.setImageTintList(libraryButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent)));
			if (recordingsList.hasNoRecordings()) {
				playbackListener.onLibraryTap();
			} else {
				recordingsContainer.setVisibility(VISIBLE);
			}
		}
	}

	private void onShareClick(View btn) {
		cancelAutoHide();
		scheduleAutoHide();
		playbackListener.onShareTap();
	}

	/**
	 * The seek bar's max is the duration in ms, so progress values are milliseconds throughout
	 * this class.
	 */
	public void showDuration(int durationMilliseconds, boolean autoHide) {
		if (mode != 0) {
			throw new UnsupportedOperationException("This operation is only available for type = 'media_player_view'");
		}

		seekBar.setProgress(0);
		seekBar.setMax(durationMilliseconds);
		elapsedTimeText.setText(formatTime(0));
		totalTimeText.setText(formatTime(durationMilliseconds));
		rootContainer.setVisibility(VISIBLE);

		// Starts the play/pause animation forward 250 ms after the duration is shown.
		new Handler().postDelayed(this::applyPlaybackSpeed, 250);

		if (autoHide) {
			scheduleAutoHide();
		}
	}

	private void applyPlaybackSpeed() {
		playPauseButton.setSpeed(1f);
		playPauseButton.playAnimation();
	}

	/**
	 * Rewinds the seek bar, plays the play/pause animation in reverse and shows the controls
	 * without arming auto-hide, since auto-hide was cancelled first.
	 */
	public void resetPlayback() {
		if (mode != 0) {
			throw new UnsupportedOperationException("This operation is only available for type = 'media_player_view'");
		}

		cancelAutoHide();
		seekBar.setProgress(0);
		elapsedTimeText.setText(formatTime(0));
		playPauseButton.setSpeed(-1.5f);
		playPauseButton.playAnimation();

		animateControls(true);
	}

	public void revealControls() {
		if (mode != 0) {
			throw new UnsupportedOperationException("This operation is only available for type = 'media_player_view'");
		}

		// Any pending auto-hide is cancelled before the controls are shown again.
		cancelAutoHide();
		animateControls(true);
		scheduleAutoHide();

		if (screenshotPreviewFrame.getVisibility() == VISIBLE) {
			scheduleHidePreview();
		}
	}

	public void selectRecording(Recording recording) {
		if (mode != 0) {
			throw new UnsupportedOperationException("This operation is only available for type = 'media_player_view'");
		}

		recordingsList.setSelected(recording);
	}

	/**
	 * Playing runs the animation forward at normal speed and arms auto-hide; pausing runs it in
	 * reverse at 1.5x and keeps the controls up.
	 */
	public void setPlaying(boolean playing) {
		if (mode != 0) {
			throw new UnsupportedOperationException("This operation is only available for type = 'media_player_view'");
		}

		if (playing) {
			playPauseButton.setSpeed(1f);
			scheduleAutoHide();
		} else {
			playPauseButton.setSpeed(-1.5f);
			cancelAutoHide();
		}

		playPauseButton.playAnimation();
	}

	public void seekTo(int msec) {
		if (mode != 0) {
			throw new UnsupportedOperationException("This operation is only available for type = 'media_view'");
		}

		seekBar.setProgress(msec);
	}

	/**
	 * The view is measured before the bitmap is created, so its size is known, and laid out before
	 * drawing, so its children are placed.
	 */
	private Drawable createThumbDrawable(int progress) {
		((TextView) seekThumbView.findViewById(R.id.tvProgress)).setText(formatTime(progress));

		seekThumbView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		Bitmap bitmap = Bitmap.createBitmap(seekThumbView.getMeasuredWidth(), seekThumbView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		seekThumbView.layout(0, 0, seekThumbView.getMeasuredWidth(), seekThumbView.getMeasuredHeight());
		seekThumbView.draw(canvas);
		return new BitmapDrawable(getResources(), bitmap);
	}

	/**
	 * Whole seconds after truncation, zero-padded below 10: 7500 ms gives 7 s and "0:07", and
	 * 42000 ms gives "0:42".
	 */
	private String formatTime(int millis) {
		int sec = millis / 1000;
		String formatString = sec > 9 ? "0:%d" : "0:0%d";
		return String.format(Locale.getDefault(), formatString, sec);
	}

	/**
	 * Same fade pattern as animateControls, applied to the library loading spinner.
	 */
	public void setLoadingVisible(boolean visible) {
		libraryProgress.animate().alpha(visible ? 1f : 0f).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (visible) {
					libraryProgress.setVisibility(VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!visible) {
					libraryProgress.setVisibility(GONE);
				}
			}
		}).start();
	}

	/**
	 * Live counterpart of the playback overload; the mode check also makes sure recordButton was
	 * found before its listeners are set.
	 */
	public void setOnControlInteractListener(LiveControlListener listener) {
		if (mode != 1) {
			throw new UnsupportedOperationException("This operation is only available for type = 'live_player_view'");
		}

		liveListener = listener;

		muteButton.setOnClickListener(this::onLiveMuteClick);
		screenshotButton.setOnClickListener(this::onLiveScreenshotClick);
		fullscreenButton.setOnClickListener(this::onLiveFullscreenClick);
		libraryButton.setOnClickListener(this::onLiveLibraryClick);

		// Record interactions and countdown ends cancel auto-hide so the controls stay up during
		// recording.
		recordButton.setOnInteractListener(this::onRecordInteract);
		recordButton.setOnCountDownListener(this::onRecordCountdownEnd);
	}

	private void onLiveMuteClick(View btn) {
		cancelAutoHide();
		scheduleAutoHide();
		liveListener.onMuteTap();
	}

	private void onLiveScreenshotClick(View btn) {
		cancelAutoHide();
		scheduleAutoHide();
		liveListener.onScreenshotTap();
	}

	private void onLiveFullscreenClick(View btn) {
		liveListener.onFullscreenTap();
	}

	private void onLiveLibraryClick(View btn) {
		cancelAutoHide();
		if (recordingsContainer.getVisibility() == VISIBLE) {
			recordingsContainer.setVisibility(GONE);
			ImageViewCompat.setImageTintList(libraryButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), android.R.color.white)));
			scheduleAutoHide();
		} else if (recordingsContainer.getVisibility() == GONE) {
			ImageViewCompat.setImageTintList(libraryButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent)));
			if (recordingsList.hasNoRecordings()) {
				liveListener.onLibraryTap();
			} else {
				recordingsContainer.setVisibility(VISIBLE);
			}
		}
	}

	private void onRecordInteract() {
		cancelAutoHide();
		liveListener.onRecordInteract();
	}

	private void onRecordCountdownEnd() {
		cancelAutoHide();
		liveListener.onRecordCountdownEnd();
	}

	public void startRecordPulse() {
		if (mode != 1) {
			throw new UnsupportedOperationException("This operation is only available for type = 'live_player_view'");
		}

		recordButton.showBusy();
	}

	public void stopRecordPulse() {
		if (mode != 1) {
			throw new UnsupportedOperationException("This operation is only available for type = 'live_player_view'");
		}

		recordButton.showIdle();
	}

	public void resetRecordButton() {
		if (mode != 1) {
			throw new UnsupportedOperationException("This operation is only available for type = 'live_player_view'");
		}

		recordButton.startCountDown();
	}

	public void revealLiveControls() {
		if (mode != 1) {
			throw new UnsupportedOperationException("This operation is only available for type = 'live_player_view'");
		}

		cancelAutoHide();
		animateControls(true);
		scheduleAutoHide();
	}

	/**
	 * Hides at once and drops any pending timed hide, so it cannot fire again later.
	 */
	public void hideControlsNow() {
		cancelAutoHide();
		animateControls(false);
	}

	/**
	 * Callbacks shared by both modes; each mode's public interface adds its own.
	 */
	private interface ControlListener {
		void onScreenshotTap();
		void onPreviewTap(ImageView preview);
		void onControlsVisibilityChanged(boolean visible);
		void onLibraryTap();
		void onMuteTap();
		void onFullscreenTap();
	}

	public interface PlaybackControlListener extends  ControlListener {
		void onSeekTo(int time);
		void onPlayPauseTap();
		void onShareTap();
		void onSeekStart();
		void onSeekStop();
	} 

	public interface LiveControlListener extends ControlListener{
		void onRecordInteract();
		void onRecordCountdownEnd();
	}
}
