/*
 * Connects the network screen to LordemexRestClient. scanNetworks fetches the camera's visible
 * access points, and saveCameraNetwork sends a chosen SSID and password. Each view call is guarded
 * by isAttached, so responses that arrive after the view is detached change no UI. A response that
 * does arrive still reaches the rest client on a successful save. Any failure is turned into a
 * single load error or save error.
 */
package com.lordemex.settings.camera.network;

import android.content.Context;

import com.lordemex.api.AccessPoint;
import com.lordemex.api.Camera;
import com.lordemex.api.CameraNetworkDTO;
import com.lordemex.api.LordemexBaseResponse;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.residents.MvpBasePresenter;

import java.util.List;

public class CameraNetworkPresenter extends MvpBasePresenter<CameraNetworkView> {

    private Context context;
    private LordemexRestClient restClient;
    /**
     * Every save sends this fixed value, whichever network was chosen.
     */
    private final String securityType = "WPA2";


    public CameraNetworkPresenter(Context context) {
         restClient = LordemexRestClient.getClient(context);
         this.context = context;
    }

    /**
     * Returns the camera from the rest client.
     */
    public Camera fetchCamera(String cameraId) {
        return restClient.fetchCamera(cameraId);
    }

    /**
     * Only the UI update is skipped when detached; the scan request is still sent.
     */
    public void scanNetworks(String cameraId) {
        if(isAttached())
            getView().startLoading();
        restClient.scanCameraSSIDs(context, cameraId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String json) {
                List<AccessPoint> accessPoints = LordemexFetcher.getAccessPoints(json);
                // A null or empty list is reported as a scan error with code 0, so the user sees
                // the error view instead of an empty list.
                if(accessPoints != null && accessPoints.size() > 0){
                    showAccessPoints(accessPoints);
                }else{
                    onScanError(0);
                }
            }

            @Override
            public void onError(int errorCode) {
                onScanError(errorCode);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                onScanError(errorCode);
            }

        });
    }

    /**
     * A save counts as successful only if the response parses and isSuccess is true. Every failure
     * path passes 2 to onSaveError.
     */
    public void saveCameraNetwork(String cameraId, String ssid, String password, String cameraName) {
        if(isAttached())
            getView().showProgress();
        CameraNetworkDTO camera = new CameraNetworkDTO(cameraName, securityType, ssid, password);
        restClient.setCameraNetwork(context, cameraId, camera, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String json) {
                LordemexBaseResponse response = LordemexFetcher.getLordemexResponse(json);
                if(response != null && response.isSuccess()) {
                    onNetworkSaved(cameraId, ssid);
                } else {
                    onSaveError(2);
                }
            }

            @Override
            public void onError(int errorCode) {
                onSaveError(2);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                onSaveError(2);
            }
        });
    }

    private void onNetworkSaved(String cameraId, String ssid){
        // Runs even when the view is detached, so the rest client is told about the new SSID
        // either way.
        restClient.updateCameraNetwork(cameraId, ssid);
        if(isAttached()) {
            getView().hideProgress();
            getView().showCurrentSsid(ssid);
        }
    }

    /**
     * Both branches show the same save error, after hiding the progress bar.
     */
    private void onSaveError(int error){
        if(isAttached()) {
            getView().hideProgress();
            switch (error) {
                case 401:
                    getView().showSaveError();
                    break;
                default:
                    getView().showSaveError();
            }
        }
    }

    private void showAccessPoints(List<AccessPoint> accessPoints){
        if(isAttached()) {
            // Loading stops before the list is shown, which also brings back the refresh button.
            getView().stopLoading();
            getView().showAccessPoints(accessPoints);
        }
    }

    /**
     * Both branches show the same load error after loading has stopped.
     */
    private void onScanError(int error) {
        if(isAttached()) {
            getView().stopLoading();
            switch (error) {
                case 401:
                    getView().showLoadError();
                    break;
                default:
                    getView().showLoadError();
            }
        }
    }
}
