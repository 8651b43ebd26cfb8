/*
 * Screen that starts a camera firmware update and follows it until it succeeds, fails or runs out
 * of time. After creation it reads the camera id from the intent and asks the presenter to load
 * the camera; showCamera then chooses between the success panel, the idle panel with an update
 * button, the progress panel and the failure panel. While an update runs, two timers share
 * remainingMillis: a countdown that shows the estimated time left, and a once-a-second poll. The
 * poll reads the per-camera updated flag and upgrade step that the presenter keeps in preferences.
 * When the poll's window ends without success, the camera is reloaded from the backend and the
 * panel choice is made again.
 */
package com.lordemex.settings.camera.camera_upgrade;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.DashBoardActivity;
import com.lordemex.api.Camera;
import com.lordemex.api.CameraFirmwareInformation;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.helper.SecondsCountDownTimer;
import com.lordemex.residents.MvpActivity;
import com.lordemex.resources.DeviceResources;
import com.phonegap.lordemex.R;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CameraUpgradeActivity extends MvpActivity<CameraUpgradePresenter> implements CameraUpgradeView {

	private Toolbar toolbar;
	private Camera camera;
	private ProgressBar toolbarProgressBar;
	private ViewGroup cameraInfoContainer;
	private Button updateFirmwareButton;
	private LordemexRestClient restClient;
	private TriggiRestClient triggiClient;
 	LinearLayout availableUpdateContainer;
	LinearLayout updateContainer;
	private ProgressBar circularProgress;
	private TextView countDownText, percentText, stepText, contentText;
	CountDownTimer estimateTimer;
	SecondsCountDownTimer pollTimer;
	private Button returnToDashboardButton;
	/**
	 * Time left in the update window. It starts at the full timeout and is shortened by
	 * isUpdateInProgress when an update is already running; both timers are built from it.
	 */
	private long remainingMillis = DeviceResources.timeoutMillis;
	LinearLayout updateFailedContainer;
	private Button retryButton;
	private TextView failedMessage1, failedMessage2, updateTimeNote;

	private int updateStatus = 0;

	@Override
	public CameraUpgradePresenter createPresenter() {
		return buildPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_upgrade);
		restClient = LordemexRestClient.getClient(this);
		triggiClient = TriggiRestClient.getClient(this);
		bindViews();
	}

	/**
	 * Runs after onCreate, so the views are already bound. The launching intent must carry
	 * camera_id_extra, because loadCamera uses the camera's id straight away.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		readCameraFromIntent();
		bindUpdateButton();
		mPresenter.loadCamera(camera.getId());
	}

	private void bindViews() {
		toolbarProgressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
		cameraInfoContainer = (ViewGroup) findViewById(R.id.camera_info_root_container);
		updateFirmwareButton = (Button) findViewById(R.id.btn_update_firmware);
		availableUpdateContainer = (LinearLayout)findViewById(R.id.available_update_container);
		updateContainer = (LinearLayout)findViewById(R.id.update_container);
		circularProgress = (ProgressBar)findViewById(R.id.progress_circular);
 		countDownText = (TextView)findViewById(R.id.count_down_timer_txt);
		percentText = (TextView)findViewById(R.id.textview_progress_status_precent);
		stepText = (TextView)findViewById(R.id.textview_progress_status_step);
		contentText = (TextView)findViewById(R.id.content_text);
		returnToDashboardButton = (Button)findViewById(R.id.btn_return_to_dashboard);
		updateFailedContainer = (LinearLayout)findViewById(R.id.update_failed_container);
		retryButton = (Button)findViewById(R.id.btn_update_retry);
		failedMessage1 = (TextView)findViewById(R.id.failed_msg1);
		failedMessage2 = (TextView)findViewById(R.id.failed_msg2);
		updateTimeNote = (TextView)findViewById(R.id.update_time_note);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle(getString(R.string.camera_info_btn_update_firmware));
		}
	}

	private void readCameraFromIntent() {
		final Bundle extras = getIntent().getExtras();
		if (extras == null){
			return;
		}
		
		if (extras.containsKey("camera_id_extra")){
			String id = extras.getString("camera_id_extra");
			// The camera comes from the presenter's REST client; without extras or the key, camera
			// stays unset.
			camera = mPresenter.getCamera(id);
		}
	}

	private void showFirmwareInfo(CameraFirmwareInformation info) {

		if (info == null) {
			return;
		}
		// Only an update that is required and has a start time resumes timing; otherwise
		// remainingMillis keeps its current value.
		if (info.getUpdateRequired() && info.getUpdateStartedAt() != null) {
			// refreshes remainingMillis from the update start time
			isUpdateInProgress(Long.valueOf(info.getUpdateStartedAt()));
		}
		// A non-empty step other than the fail and success steps means the update is still
		// running, so progress resumes. A missing, empty or final step falls back to the idle
		// panel.
		if (info.getUpdateStep() != null && !info.getUpdateStep().isEmpty()  && !info.getUpdateStep().equals("CAM_FW_080_FAIL") && !info.getUpdateStep().equals("CAM_FW_100_SUCCESS")) {
			stepText.setText(info.getUpdateStep());
			startUpdateProgress();
		}
		else {
			showIdleState();
		}
	}

	private void showIdleState() {
		// Keep-screen-on is set only while the progress panel is shown, and it is cleared for
		// every other panel.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		updateFailedContainer.setVisibility(View.GONE);
		updateContainer.setVisibility(View.GONE);
		availableUpdateContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The start time arrives in seconds and is scaled to milliseconds, and the elapsed time is cut
	 * to whole seconds. For example, a start 90.7 s ago gives 90700 ms, then 90 s, then 90000 ms,
	 * so remainingMillis becomes timeoutMillis minus 90000. Once the elapsed time reaches the
	 * timeout, false is returned and remainingMillis is left unchanged.
	 */
	private boolean isUpdateInProgress(Long updateStartedAt) {
		Date startTime =  new Date(updateStartedAt * 1000);
		Date now = Calendar.getInstance().getTime();
		long differenceMillis = now.getTime() - startTime.getTime();
		long timeElapsed = TimeUnit.MILLISECONDS.toSeconds(differenceMillis) * 1000;
		if (timeElapsed < DeviceResources.timeoutMillis) {
			remainingMillis = DeviceResources.timeoutMillis - timeElapsed;
			return true;
		}
		else {
			return false;
		}
	}

	private void showProgressState() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		availableUpdateContainer.setVisibility(View.GONE);
		updateFailedContainer.setVisibility(View.GONE);
		updateContainer.setVisibility(View.VISIBLE);

	}

	private void bindUpdateButton() {
		updateFirmwareButton.setOnClickListener(view -> onUpdateClicked(view));
	}

	private void onUpdateClicked(View v) {
		mPresenter.updateFirmware(camera.getId(), camera.getName());
	}

	private void startUpdateProgress() {
		showProgressState();
		startCountdown();
		startPolling();
	}

	private void startPolling() {
		// Clears the stored updated flag first, so a value left over from an earlier run cannot
		// end the poll on its first tick.
		mPresenter.setCameraUpdated(false, camera.getId());
		pollTimer = new SecondsCountDownTimer(remainingMillis) {
			@Override
			public void onSecondTick(int totalElapsedSeconds) {

				boolean isUpdated = mPresenter.isCameraUpdated(camera.getId());
				// A stored fail step cancels both timers and shows the failure panel with its
				// retry button.
				boolean isUpdateFailed = mPresenter.getUpgradeStep(camera.getId()).equals("CAM_FW_080_FAIL");

				if (isUpdateFailed) {
					this.cancel();
					estimateTimer.cancel();
					showUpdateFailed(false);
				}

				if (!isUpdated) {
					// Each cast applies to the millisecond value before dividing. This gives whole
					// seconds for the full window and for the time already used before polling
					// began.
					int totalUpdateTimeSeconds = (int) DeviceResources.timeoutMillis / 1000;
					int initialElapsedSeconds = totalUpdateTimeSeconds - (int) remainingMillis / 1000;
					updateProgress(initialElapsedSeconds, totalUpdateTimeSeconds, totalElapsedSeconds);
				}
				else {
					this.cancel();
					estimateTimer.cancel();
					animateProgressComplete();
				}
			}

			// Running out of time is not treated as failure: a reload lets showCamera choose again
			// from fresh backend data.
			@Override
			public void onFinish() {
				// if it is not yet updated then, check the backend
				if (!mPresenter.isCameraUpdated(camera.getId())) {
					mPresenter.loadCamera(camera.getId());
				}
				else {
					showUpdateSuccess();
				}
			}
		};

		pollTimer.start();
	}

	private void animateProgressComplete() {
		// Animates the bar's progress property from its current value up to 100 over 1250 ms,
		// while the percent label follows each frame. Success is shown only when the animation
		// ends.
		ObjectAnimator animation = ObjectAnimator.ofInt (circularProgress, "progress", 100);
		animation.setDuration (1250);
		animation.setInterpolator (new DecelerateInterpolator());
		animation.start ();

		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				showUpdateSuccess();
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}

			@Override
			public void onAnimationStart(Animator animator) {

			}
		});


		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animProgress = ((Integer)animation.getAnimatedValue()).intValue();
				percentText.setText(animProgress + "%");
			}
		} );
	}

	private void updateProgress(int initialElapsedSeconds, int totalUpdateTimeSeconds, int totalElapsedSeconds) {
		// Adds the time used before polling to the ticks since, divides by the whole window and
		// rounds up. For example, a 600 s window with 540 s remaining gives 60 initial seconds;
		// after 30 ticks, 90/600 is 0.15, which shows 15%.
		int percentage = (int)Math.ceil(((float)(initialElapsedSeconds + totalElapsedSeconds) / (float)totalUpdateTimeSeconds) * 100F);
		circularProgress.setProgress(percentage);
		percentText.setText(percentage + "%");
		String upgradeStep = mPresenter.getUpgradeStep(camera.getId());
		// The step label is refreshed from the stored upgrade step on every tick.
		stepText.setText(DeviceResources.getCameraUpgradeStep(upgradeStep, this));
	}

	private void showUpdateSuccess() {
		// Marks the camera as updated and clears the stored step, so a later poll or screen load
		// does not resume the progress panel.
		mPresenter.setCameraUpdated(true, camera.getId());
		mPresenter.setUpgradeStep("", camera.getId());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		updateFailedContainer.setVisibility(View.GONE);
		availableUpdateContainer.setVisibility(View.GONE);
		updateContainer.setVisibility(View.VISIBLE);
		circularProgress.setProgress(100);
		percentText.setText("100%");
		stepText.setText(R.string.camera_upgrade_update_completed);
		contentText.setText(getString(R.string.camera_upgrade_success));
		countDownText.setVisibility(View.GONE);
		returnToDashboardButton.setVisibility(View.VISIBLE);

		returnToDashboardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings back a dashboard already in the task and closes the screens
				// above it, instead of stacking a new dashboard.
				final Intent dashIntent = new Intent(CameraUpgradeActivity.this, DashBoardActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashIntent);
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
				finish();
			}
		});
	}

	/**
	 * An offline camera gets the offline messages and no retry button. Otherwise, retry reloads
	 * the camera and lets showCamera decide again.
	 */
	private void showUpdateFailed(boolean isCamOffline) {
		mPresenter.setCameraUpdated(false, camera.getId());
		mPresenter.setUpgradeStep("", camera.getId());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		updateContainer.setVisibility(View.GONE);
		availableUpdateContainer.setVisibility(View.GONE);
		updateFailedContainer.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPresenter.loadCamera(camera.getId());
			}
		});
		retryButton.setVisibility(isCamOffline ? View.GONE : View.VISIBLE);
		failedMessage1.setText(isCamOffline ? R.string.camera_upgrade_update_failed_offline_msg1 : R.string.camera_upgrade_update_failed_msg1);
		failedMessage2.setText(isCamOffline ? R.string.camera_upgrade_update_failed_offline_msg2 : R.string.camera_upgrade_update_failed_msg2);
	}

	private void startCountdown() {
		// Ticks every hundredth of the full timeout, so the label changes at the same pace however
		// much time remains.
		estimateTimer = new CountDownTimer(remainingMillis, DeviceResources.timeoutMillis / 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// For example, 125000 ms left is 125 s, which splits into 2 minutes and 5 seconds
				// and shows as 02:05.
				long seconds = millisUntilFinished / 1000;
				long minutes = seconds / 60;
                if (minutes > 0) {
                    seconds = seconds % 60;
                }
				String estimateTime = formatTime(minutes) + ":" + formatTime(seconds);
				countDownText.setText(getText(R.string.estimated_time) + ": " + estimateTime);
			}

			@Override
			public void onFinish() {
			}
		}.start();
		estimateTimer.start();
	}

	/**
	 * Pads values below 10 with a leading zero: 7 becomes 07 and 12 stays 12.
	 */
	private String formatTime(long time) {
		String timeStr = "" + time;

		if (time < 10) {
			timeStr = "0" + time;
		}
		return timeStr;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
	}

	/**
	 * Goes through stopLoading, which is the method that makes the toolbar progress bar visible.
	 */
	@Override
	public void showLoading() {
		stopLoading();
	}

	@Override
	public void stopLoading() {
		ProgressBar p = (ProgressBar)findViewById(R.id.toolbar_progress_bar);
		p.setVisibility(View.VISIBLE);
	}

	/**
	 * Goes through startLoading, which hides the toolbar progress bar.
	 */
	@Override
	public void hideLoading() {
		startLoading();
	}

	@Override
	public void startLoading() { ProgressBar p = (ProgressBar)findViewById(R.id.toolbar_progress_bar);
		p.setVisibility(View.GONE);
	}

	/**
	 * The presenter calls this after the update request succeeds, so the camera's firmware state
	 * is fetched again.
	 */
	@Override
	public void reloadCamera() {
		mPresenter.loadCamera(camera.getId());
	}

	@Override
	public void showFirmwareWarning(String firmwareVersion) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
		builder.setTitle(getString(R.string.warning_dialog_title));
		builder.setMessage(getString(R.string.camera_info_specific_warning_firmware_body, firmwareVersion));
		builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dismissWarning(dialog, which));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private static void dismissWarning(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	@Override
	public void showCamera(Camera camera) {
		this.camera = camera;
		if (!camera.getFirmwareInformation().getUpdateRequired()) {
			showUpdateSuccess();
		}
		else if (camera.getCameraStatus().equals("online")) {
			showFirmwareInfo(camera.getFirmwareInformation());
		}
		else {
			showUpdateFailed(true);
		}
	}

	@Override
	public void showLoadFailure() {

	}

	@Override
	public String getActivityName() {
		return this.getClass().getSimpleName();
	}

	public CameraUpgradePresenter buildPresenter() {
		return new CameraUpgradePresenter(this);
	}

	public void refreshDashboard(boolean isTokenExpired) {
		AppUtils.logOutEverywhere(restClient, CameraUpgradeActivity.this, triggiClient, isTokenExpired);
	}

	/**
	 * Push events arrive only between onResume and onPause. Removal events log the user out with
	 * the token marked as expired, while alarm and firmware events only flag the dashboard for a
	 * refresh.
	 */
	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String key = intent.getStringExtra("event_type");
			if (key.equals("userRemoved") || key.equals("userRemovedUpdate") || key.equals("userRemovedDelete")) {
				refreshDashboard(true);
			}
			if (key.equals("alarm") || key.equals("event") || key.equals("alarm_change_event")
					|| key.equals("alarm_status_change_by_scheduler") || key.equals("firmwareUpdateStep") || key.equals("firmwareUpgrade")) {
				LordemexRestClient.setDashboardRequireUpdate(CameraUpgradeActivity.this, true);
			}
		}
	};

	@Override
	protected void onPause() {
		// Unregistering before super.onPause keeps events from reaching a screen in the
		// background; onResume registers again for the same push action.
		LocalBroadcastManager.getInstance(CameraUpgradeActivity.this).unregisterReceiver(eventReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(CameraUpgradeActivity.this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
	}
}
