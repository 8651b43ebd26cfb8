/*
 * Presenter for the firmware update screen. It fetches the camera from the backend, sends the
 * update request, and keeps a per-camera updated flag and upgrade step in QueryPreferences, which
 * the activity reads. Callbacks reach the view only while it is attached. A successful update
 * request calls reloadCamera, which comes back into loadCamera.
 */
package com.lordemex.settings.camera.camera_upgrade;

import android.content.Context;

import com.lordemex.api.Camera;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.MvpBasePresenter;

public class CameraUpgradePresenter extends MvpBasePresenter<CameraUpgradeView> {

	private LordemexRestClient restClient;
	private Context context;
	private final String securityType = "WPA2";

	public CameraUpgradePresenter(Context context) {
		restClient = LordemexRestClient.getClient(context);
		this.context = context;
	}

	/**
	 * Returns restClient.fetchCamera directly, with no callback or loading indicator.
	 */
	public Camera getCamera(String id) {
		return restClient.fetchCamera(id);
	}

	public void loadCamera(final String cameraId){
		if (isAttached()){
			getView().showLoading();
		}
		
		restClient.fetchSingleCamera(context, cameraId, new LordemexHttpHandlerListener() {

			@Override
			public void onSuccess(String response) {
				// A response that cannot be parsed into a camera is handled as a load error with
				// status 0.
				Camera camera = LordemexFetcher.getCamera(response);
				if (camera != null){
					onCameraLoaded(camera);
				}
				else {
					onCameraLoadError(0);
				}
			}

			@Override
			public void onError(int statusCode) {
				onCameraLoadError(statusCode);
			}

			@Override
			public void onError(int statusCode, String errorResult) {
				onCameraLoadError(statusCode);
			}
		});
	}

	public void updateFirmware(final String cameraId, final String cameraName){

		if (isAttached()){
			getView().showLoading();
			// The warning appears immediately, before the server answers the update request.
			getView().showFirmwareWarning(cameraName);
		}

		restClient.updateCameraFirmware(context, cameraId, new LordemexHttpHandlerListener() {

			@Override
			public void onSuccess(String response) {
				onFirmwareUpdated(cameraId);
			}

			@Override
			public void onError(int statusCode) {
				showUpdateError();
			}

			@Override
			public void onError(int statusCode, String errorResult) {
				showUpdateError();
			}
		});
	}

	private void showUpdateError() {
		if (isAttached()) {
			getView().hideLoading();
			getView().showLoadFailure();
		}
	}

	private void onFirmwareUpdated(String id) {
		if (isAttached()) {
			getView().reloadCamera();
		}
	}

	private void onCameraLoaded(Camera camera) {
		if (isAttached()){
			getView().hideLoading();
			getView().showCamera(camera);
		}
	}
	
	/**
	 * Both branches call showLoadFailure, so a 401 ends the same way as any other status.
	 */
	private void onCameraLoadError(int statusCode){
		if (isAttached()){
			getView().hideLoading();
			
			if (statusCode == 401){
				getView().showLoadFailure();
			}
			else{
				getView().showLoadFailure();
			}
		}
	}

	/**
	 * These four methods read and write the per-camera values that the activity's poll checks on
	 * every tick.
	 */
	public boolean isCameraUpdated(String cameraId) {
		return QueryPreferences.getCamUpdated(context, cameraId);
	}

	public String getUpgradeStep(String cameraId) {
		return QueryPreferences.getCamUpgradStep(context, cameraId);
	}

	public void setUpgradeStep(String upgradeStep, String cameraId) {
		QueryPreferences.setCamUpgradeStep(context, upgradeStep, cameraId);
	}

	public void setCameraUpdated(boolean isUpdated, String cameraId) {
		QueryPreferences.setCamUpdated(context, isUpdated, cameraId);
	}
}
