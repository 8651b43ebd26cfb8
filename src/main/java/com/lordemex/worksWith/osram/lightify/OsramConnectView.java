/*
 * Declares the callbacks OsramConnectPresenter uses to report loading and error states, the
 * authorization URL, each setup step's result, daily-plan time updates, scenes, devices and
 * disconnect results; startLoading and stopLoading come from MvpView.
 */
package com.lordemex.worksWith.osram.lightify;

import com.lordemex.api.mozaiq.dto.MozaiqDevice;
import com.lordemex.api.mozaiq.dto.MozaiqSceneResponse;
import com.lordemex.residents.MvpView;
import com.lordemex.worksWith.osram.list.OsramLightsListActivity;

import java.util.List;

public interface OsramConnectView extends MvpView {

    void showLoading();

    void showConnectError(int code);

    /**
     * location is the URL read from the login response, and the presenter checks it for null
     * before calling.
     */
    void showAuthUrl(String location);

    void showAdapterConnected();

    void showError(String errorResponse);

    void showStateCacheConnected();

    void showDailyPlanConnected();

    void showDisconnected();

    void showTimesError();

    void showDisconnectError();

    void onTimesUpdated();

    void showScenes(List<MozaiqSceneResponse> scenesResponse);

    void showScenesError();

    void showSceneDeleted(OsramLightsListActivity.OsramSceneType sceneType);

    void showSceneDeleteError(OsramLightsListActivity.OsramSceneType sceneType);

    void showDevices(List<MozaiqDevice> mozaiqDevicesResponse);

    void showDevicesError();
}
