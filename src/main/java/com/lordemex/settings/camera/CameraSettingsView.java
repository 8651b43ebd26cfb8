/*
 * Groups calls per setting: quality, alarm state, confidence sensitivity, name and human
 * detection. Most settings have a show/hide progress pair and result or error calls. Human
 * detection has no error call; a failure is shown by resetting the switch through
 * setHumanDetectionChecked. Sensitivity information and the current level arrive through separate
 * calls.
 */
package com.lordemex.settings.camera;

import com.lordemex.api.CameraAlarmState;
import com.lordemex.dto.camera.AdvancedMotionDetectionInformation;
import com.lordemex.residents.MvpView;

/**
 * MVP view of the camera settings screen. Each setting has its own progress indicator, shown
 * while its request runs.
 */
public interface CameraSettingsView extends MvpView {

	void showQualityProgress();

	void hideQualityProgress();

	void showQualityError();

	void showQuality(String quality);

	void showAlarmStateProgress();

	void hideAlarmStateProgress();

	void showAlarmStateError();

	void showAlarmState(CameraAlarmState state);

	/**
	 * Progress of the sensitivity (confidence) level.
	 */
	void showProgress();

	void hideProgress();

	void showNameProgress();

	void hideNameProgress();

	void showName(String name);

	/**
	 * Unlike the quality and alarm-state errors, name and confidence errors carry a message text.
	 */
	void showNameError(String message);

	void showHumanDetectionProgress();

	void hideHumanDetectionProgress();

	/**
	 * Sets the human detection switch back to the given state after a failed update.
	 */
	void setHumanDetectionChecked(boolean checked);

	void showSensitivityInfo(AdvancedMotionDetectionInformation info);

	void showSensitivityLevel(int level);

	void showConfidenceError(String message);
}
