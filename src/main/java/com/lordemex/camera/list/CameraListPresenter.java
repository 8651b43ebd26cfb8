/*
 * Decides what the camera list screen shows from the camera data the shared REST client already
 * holds. loadCameras checks the freemium preference first, then the client's account cameras, and
 * routes to showCameras or to showLoadError with an internal code. Both display helpers reach the
 * view only while it is attached, so a call after detach is dropped without effect.
 */
package com.lordemex.camera.list;

import android.content.Context;

import com.lordemex.api.Camera;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;

import java.util.List;

public class CameraListPresenter extends MvpBasePresenter<CameraListView> {

    private LordemexRestClient restClient;
    private Context context;

    public CameraListPresenter(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void loadCameras() {
        // The freemium check comes first, so a freemium account sees the upgrade notice even when
        // camera data is present.
        if(QueryPreferences.isFreemium(context)) {
            // 403 marks a freemium account
            showLoadError(403);
            return;
        }
        // A null account object and an empty camera list both end as code 1, the no-cameras state.
        if (restClient.getAccountCameras() != null) {
            if (restClient.getAccountCameras().getCameras().size() > 0) {
                showCameras(restClient.getAccountCameras().getCameras());
            } else {
                showLoadError(1);
            }
        } else {
            showLoadError(1);
        }
    }

    private void showCameras(List<Camera> cameras) {
        if (isAttached()) {
            getView().showCameras(cameras);
        }
    }

    /**
     * Maps internal codes to view states: 1 shows no cameras, 403 the freemium notice, and
     * anything else a generic error text. This class passes only 1 and 403, so the default branch
     * is not reached from here.
     */
    private void showLoadError(int errCode) {
        if (isAttached()) {
            switch (errCode) {
                case 1:
                    getView().showNoCameras();
                    break;
                case 403:
                    getView().showFreemiumMessage();
                    break;
                default:
                    getView().showLoadError(context.getString(R.string.recordings_error_message));
                    break;
            }
        }
    }

}
