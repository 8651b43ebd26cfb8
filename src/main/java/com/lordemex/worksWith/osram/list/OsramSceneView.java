/*
 * Declares the callbacks OsramScenePresenter uses to deliver the device list, a saved scene, a
 * scene error and a device-load failure.
 */
package com.lordemex.worksWith.osram.list;

import com.lordemex.api.mozaiq.dto.MozaiqDevice;
import com.lordemex.api.mozaiq.dto.MozaiqSceneResponse;
import com.lordemex.residents.MvpView;

import java.util.List;

public interface OsramSceneView extends MvpView {

    void showLoading();

    void showDevices(List<MozaiqDevice> mozaiqDevicesResponse);

    void onSceneSaved(MozaiqSceneResponse mozaiqSceneResponse);

    void showConnectError(int code);
}
