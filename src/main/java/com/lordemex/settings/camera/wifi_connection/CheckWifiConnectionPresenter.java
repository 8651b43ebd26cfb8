/*
 * Runs the Wi-Fi check for a camera and reports progress and the result to the attached view. The
 * response body is parsed into a ConnectionStatus. A body that does not parse is treated as an
 * error with code 0. Every error path hides the progress and shows the same connection error.
 */
package com.lordemex.settings.camera.wifi_connection;

import android.content.Context;

import com.lordemex.api.ConnectionStatus;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.residents.MvpBasePresenter;

public class CheckWifiConnectionPresenter extends MvpBasePresenter<CheckWifiConnectionView> {

    private LordemexRestClient restClient;
    private Context context;

    public CheckWifiConnectionPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void checkConnection(String cameraId) {
        if (isAttached()) {
            getView().showProgress();
        }
        restClient.checkWifiConnection(context, cameraId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                ConnectionStatus status = LordemexFetcher.fetchWifiStatus(response);
                // A null result from fetchWifiStatus means the body gave no status. It is reported
                // as status code 0, which takes the default branch.
                if (status != null) {
                    onConnectionStatus(status);
                } else {
                    onConnectionError(0);
                }
            }

            @Override
            public void onError(int statusCode) {
                onConnectionError(statusCode);
            }

            @Override
            public void onError(int statusCode, String errorResponse) {
                onConnectionError(statusCode);
            }
        });
    }

    private void onConnectionStatus(ConnectionStatus status) {
        if (isAttached()) {
            getView().hideProgress();
            getView().showConnectionStatus(status);
        }
    }

    private void onConnectionError(int statusCode) {
        if (isAttached()) {
            getView().hideProgress();
            // 401, 0 and every other code all end in showConnectionError.
            switch (statusCode) {
                case 401:
                    getView().showConnectionError();
                    break;
                default:
                    getView().showConnectionError();
                    break;
            }
        }
    }
}
