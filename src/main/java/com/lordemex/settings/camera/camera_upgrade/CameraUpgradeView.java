/*
 * Callbacks the firmware update presenter uses to drive its screen: loading indicator, camera
 * display, warning dialog, reload and failure.
 */
package com.lordemex.settings.camera.camera_upgrade;

import com.lordemex.api.Camera;
import com.lordemex.residents.MvpView;

public interface CameraUpgradeView extends MvpView {

	void showLoading();

	void showCamera(Camera cam);

	void showFirmwareWarning(String firmwareVersion);

	void hideLoading();

	void reloadCamera();

	void showLoadFailure();
}
