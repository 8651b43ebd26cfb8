/*
 * Drives the camera settings screen. Each public method shows a progress indicator for one
 * setting, sends the change or fetch through the REST client, and in the callback hides that
 * indicator and shows either the new value or an error. Quality, alarm state, name and human
 * detection each have their own indicator, while loading and saving sensitivity both use the
 * general one. Every view call is guarded by isAttached, because a response can arrive after the
 * view has gone. The stored context is used for the REST calls and for string lookups in the error
 * paths.
 */
package com.lordemex.settings.camera;

import android.content.Context;

import com.lordemex.api.Camera;
import com.lordemex.api.CameraAlarmState;
import com.lordemex.api.CameraNameDTO;
import com.lordemex.api.CameraQualityRequestDTO;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.dto.camera.AdvancedMotionDetectionInformation;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

public class CameraSettingsPresenter extends MvpBasePresenter<CameraSettingsView> {
	
	private LordemexRestClient restClient;
	private Context context;

	/**
	 * The context is held for the presenter's whole lifetime and passed to every REST call.
	 */
	public CameraSettingsPresenter(Context context) {
		restClient = LordemexRestClient.getClient(context);
		this.context = context;
	}

	public void updateQuality(final String cameraId, final String quality){
		if (isAttached()){
			getView().showQualityProgress();
		}
		// Both onError overloads end the same way, so the status code and error body are dropped
		// and the view only learns that saving failed.
		restClient.setCameraQuality(context, cameraId, new CameraQualityRequestDTO(quality), new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String response) {
				onQualitySaved(cameraId, quality);
			}

			@Override
			public void onError(int statusCode) {
				handleQualityFailure();
			}

			@Override
			public void onError(int statusCode, String errorResult) {
				handleQualityFailure();
			}
		});
	}

	private void handleQualityFailure(){
		if (isAttached()){
			getView().hideQualityProgress();
			getView().showQualityError();
		}
	}

	/**
	 * Shows the quality the caller asked for, not anything read from the response; the camera id
	 * is not used here.
	 */
	private void onQualitySaved(String cameraid, String quality) {
		if (isAttached()){
			getView().hideQualityProgress();
			getView().showQuality(quality);
		}
	}

	public void updateActiveState(final String cameraId, final CameraAlarmState state){
		if (isAttached()){
			getView().showAlarmStateProgress();
		}
		// Same shape as updateQuality: on success the requested state is echoed back to the view,
		// and on any error the alarm state error is shown.
		restClient.setActiveStates(context, cameraId, state, new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String response) {
				onAlarmStateSaved(cameraId, state);
			}

			@Override
			public void onError(int statusCode) {
				handleAlarmStateFailure();
			}

			@Override
			public void onError(int statusCode, String errorResult) {
				handleAlarmStateFailure();
			}
		});
	}

	private void handleAlarmStateFailure(){
		if (isAttached()){
			getView().hideAlarmStateProgress();
			getView().showAlarmStateError();
		}
	}

	private void onAlarmStateSaved(String cameraid, CameraAlarmState state) {
		if (isAttached()){
			getView().hideAlarmStateProgress();
			getView().showAlarmState(state);
		}
	}
	
	public void loadSensitivity(final String cameraId){
		if (isAttached()){
			getView().showProgress();
		}
		restClient.getCameraAdvancedSensitivity(context, cameraId, new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String response) {
				// A response that cannot be parsed into motion detection info is reported like an
				// HTTP error, with status code 0.
				AdvancedMotionDetectionInformation info = LordemexFetcher.fetchMotionDetectionInformation(response);
				if (info != null){
					showSensitivity(info);
				}else{
					showSensitivityError(0);
				}
			}

			@Override
			public void onError(int statusCode) {
				showSensitivityError(statusCode);
			}

			@Override
			public void onError(int statusCode, String errorResult) {
				showSensitivityError(statusCode);
			}
		});
	}
	
	/**
	 * Progress is hidden only when attached, but the toast is always shown, since it needs only
	 * the stored context and not the view.
	 */
	private void showSensitivityError(int statusCode){
		if (isAttached()){
			getView().hideProgress();
		}
		Context context = this.context;

		// The status code is formatted into the message, so an unparseable body shows 0 and a
		// failed request shows its HTTP code, such as 500.
		String errorMsg = context.getString(R.string.camera_motion_detection_get_error, statusCode);
		TastyToast.makeText(context, errorMsg, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
	}
		
	public void updateSensitivity(final String cameraId, final AdvancedMotionDetectionInformation info){
		if (isAttached()){
			getView().showProgress();
		}
		
		restClient.setCameraAdvancedSensitivity(context, cameraId, info, new LordemexHttpHandlerListener() {
			@Override 
			public void onSuccess(String response) {
				// The level shown comes from the info object that was sent, not from the server
				// response.
				onSensitivitySaved(cameraId, info.getSensitivityLevel());
			}

			@Override
			public void onError(int statusCode) {
				// Save failures go to the view's confidence error message rather than to the toast
				// that loading uses.
				showConfidenceError();
			}

			@Override
			public void onError(int statusCode, String errorResult) {
				showConfidenceError();
			}
		});
	}

	public void renameCamera(final String cameraId, final String name){

		if (isAttached()){
			getView().showNameProgress();
		}
		restClient.settCameraName(context, cameraId, new CameraNameDTO(name), new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String response) {
				onNameSaved(name);
			}

			@Override
			public void onError(int statusCode) {
				showNameError();
			}

			@Override
			public void onError(int statusCode, String errorResult) {
				showNameError();
			}
		});
	}

	public void updateHumanDetection(final String cameraId, final boolean enable){
		if (isAttached()){
			getView().showHumanDetectionProgress();
		}
		
		// The flag goes to the server as an int: true becomes 1 and false becomes 0.
		restClient.setHumanDetection(context, cameraId, enable ? 1 : 0, new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String response) {
				onHumanDetectionSaved();
			}

			@Override
			public void onError(int statusCode) {
				// The requested value is passed on so the error path can flip the switch back.
				showHumanDetectionError(enable);
			}

			@Override
			public void onError(int statusCode, String errorResult) {
				showHumanDetectionError(enable);
			}
		});
	}
	
	private void showSensitivity(AdvancedMotionDetectionInformation info){
		if (isAttached()){
			getView().hideProgress();
			getView().showSensitivityInfo(info);
		}
	}

	private void onSensitivitySaved(String cameraId, int level){
		if (isAttached()){
			getView().hideProgress();
			getView().showSensitivityLevel(level);
		}
	}

	private void onNameSaved(String name){
		if (isAttached()){
			getView().hideNameProgress();
			getView().showName(name);
		}
	}

	/**
	 * Only progress is hidden, because the switch already shows the value the user picked.
	 */
	private void onHumanDetectionSaved(){
		if (isAttached()){
			getView().hideHumanDetectionProgress();
		}
	}

	private void showConfidenceError(){
		if (isAttached()){
			getView().hideProgress();
			getView().showConfidenceError(context.getString(R.string.camera_confidence_error));
		}
	}

	private void showHumanDetectionError(boolean enable){
		if (isAttached()){
			getView().hideHumanDetectionProgress();
			// Reverts the switch to its state before the user's change; for example, a failed
			// attempt to enable leaves it unchecked.
			getView().setHumanDetectionChecked(!enable);
		}
	}

	private void showNameError(){
		if (isAttached()){
			getView().hideNameProgress();
			getView().showNameError(context.getString(R.string.camera_name_error));
		}
	}

	/**
	 * Returns straight from restClient.fetchCamera, with no callback or progress indicator.
	 */
	public Camera getCamera(String cameraId) {
		return restClient.fetchCamera(cameraId);
	}
}
