/*
 * Loads the Osram devices from Mozaiq and creates, updates or deletes one of three scene kinds for
 * the light-selection screen. Create and update for one kind build the same MozaiqSceneRequest:
 * the selected light ids followed by the provider ids, plus a fixed logic unit id and name. They
 * differ only in the client call. Each public method starts with startLoading, and each callback
 * calls stopLoading and then reports to the view, but only while it is attached.
 */
package com.lordemex.worksWith.osram.list;

import android.content.Context;

import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.mozaiq.MozaiqFetcher;
import com.lordemex.api.mozaiq.MozaiqRestClient;
import com.lordemex.api.mozaiq.dto.MozaiqDevice;
import com.lordemex.api.mozaiq.dto.MozaiqSceneRequest;
import com.lordemex.api.mozaiq.dto.MozaiqSceneResponse;
import com.lordemex.residents.MvpBasePresenter;

import java.util.List;

public class OsramScenePresenter extends MvpBasePresenter<OsramSceneView> {

    private final MozaiqRestClient mozaiqClient;
    private final Context context;

    OsramScenePresenter(Context context) {
        this.mozaiqClient = MozaiqRestClient.getClient(context);
        this.context = context;
    }

    public void loadDevices() {
        getView().startLoading();
        mozaiqClient.getOsramDevices(context, devicesListener());
    }

    public void createPresenceScene(List<String> selectedLights, List<String> providers) {
        getView().startLoading();
        // Provider ids are appended to the caller's list in place, so the request holds lights
        // then providers. For example, selected l1, l2 with provider p1 give l1, l2, p1.
        selectedLights.addAll(providers);
        MozaiqSceneRequest request = new MozaiqSceneRequest();
        request.setDeviceIds(selectedLights);
        // Each scene kind pairs one fixed logic unit id with one fixed name, and the matching
        // update method repeats both, so change them together.
        request.setLogicUnitId("5b92a64936d1a00001709f0b");
        request.setName("ScenePresenceSimulation");
        mozaiqClient.createMozaiqScene(context, request, sceneListener());
    }

    public void createAlarmScene(List<String> selectedLights, List<String> providers) {
        getView().startLoading();
        selectedLights.addAll(providers);
        MozaiqSceneRequest request = new MozaiqSceneRequest();
        request.setDeviceIds(selectedLights);
        request.setLogicUnitId("5b92a8d036d1a00001709f0d");
        request.setName("SceneAlarmWarningLight");
        mozaiqClient.createMozaiqScene(context, request, sceneListener());
    }

    public void createLightsOffScene(List<String> selectedLights, List<String> providers) {
        getView().startLoading();
        selectedLights.addAll(providers);
        MozaiqSceneRequest request = new MozaiqSceneRequest();
        request.setDeviceIds(selectedLights);
        request.setLogicUnitId("5b92a72d36d1a00001709f0c");
        request.setName("SceneAlarmOnLightsOff");
        mozaiqClient.createMozaiqScene(context, request, sceneListener());
    }

    /**
     * Builds the same request as createPresenceScene but sends it as an update to the existing
     * sceneId.
     */
    public void updatePresenceScene(String sceneId, List<String> selectedLights, List<String> providers) {
        getView().startLoading();
        selectedLights.addAll(providers);
        MozaiqSceneRequest request = new MozaiqSceneRequest();
        request.setDeviceIds(selectedLights);
        request.setLogicUnitId("5b92a64936d1a00001709f0b");
        request.setName("ScenePresenceSimulation");
        mozaiqClient.updateMozaiqScene(context, sceneId, request, sceneListener());
    }

    public void updateAlarmScene(String sceneId, List<String> selectedLights, List<String> providers) {
        getView().startLoading();
        selectedLights.addAll(providers);
        MozaiqSceneRequest request = new MozaiqSceneRequest();
        request.setDeviceIds(selectedLights);
        request.setLogicUnitId("5b92a8d036d1a00001709f0d");
        request.setName("SceneAlarmWarningLight");
        mozaiqClient.updateMozaiqScene(context, sceneId, request, sceneListener());
    }

    public void updateLightsOffScene(String sceneId, List<String> selectedLights, List<String> providers) {
        getView().startLoading();
        selectedLights.addAll(providers);
        MozaiqSceneRequest request = new MozaiqSceneRequest();
        request.setDeviceIds(selectedLights);
        request.setLogicUnitId("5b92a72d36d1a00001709f0c");
        request.setName("SceneAlarmOnLightsOff");
        mozaiqClient.updateMozaiqScene(context, sceneId, request, sceneListener());
    }

    public void deleteScene(String sceneId) {
        getView().startLoading();
        // A successful delete is parsed as a scene and reported through onSceneSaved in the same
        // way as a save.
        mozaiqClient.deleteMozaiqScene(context, sceneId, sceneListener());
    }

    private LordemexHttpHandlerListener devicesListener() {
        return new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                List<MozaiqDevice> mozaiqDevicesResponse = MozaiqFetcher.getMozaiqDevicesResponse(response);
                onDevicesLoaded(mozaiqDevicesResponse);
            }

            @Override
            public void onError(int responseCode, String response) {
                // Both error forms end in onDevicesError, which does not pass the code to the
                // view.
                onDevicesError(responseCode);
            }

            @Override
            public void onError(int errorResponse) {
                onDevicesError(errorResponse);
            }
        };
    }

    /**
     * Shared by create, update and delete. Both onError variants reach the view.
     */
    private LordemexHttpHandlerListener sceneListener() {
        return new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                MozaiqSceneResponse mozaiqSceneResponse = MozaiqFetcher.getMozaiqSceneResponse(response);
                onSceneSaved(mozaiqSceneResponse);
            }

            @Override
            public void onError(int responseCode, String response) {
                onSceneError(responseCode);
            }

            @Override
            public void onError(int errorResponse) {
                onSceneError(errorResponse);
            }
        };
    }

    private void onSceneSaved(MozaiqSceneResponse mozaiqSceneResponse) {
        if (isAttached()) {
            // stopLoading runs before the result so the controls are enabled again even if the
            // view then finishes.
            getView().stopLoading();
            getView().onSceneSaved(mozaiqSceneResponse);
        }
    }

    private void onSceneError(int errorResponse) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showConnectError(errorResponse);
        }
    }

    private void onDevicesLoaded(List<MozaiqDevice> mozaiqDevicesResponse) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showDevices(mozaiqDevicesResponse);
        }
    }

    private void onDevicesError(int errorResponse) {
        if (isAttached()) {
            getView().stopLoading();
            // The failure is reported through showLoading, which the list screen shows as an error
            // toast.
            getView().showLoading();
        }
    }

}
