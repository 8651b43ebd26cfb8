/*
 * Defines the callbacks the presenter uses to drive the network screen: progress, scan results,
 * the saved SSID and errors.
 */
package com.lordemex.settings.camera.network;

import com.lordemex.api.AccessPoint;
import com.lordemex.residents.MvpView;

import java.util.List;

public interface CameraNetworkView extends MvpView {

    public void showCurrentSsid(String ssid);

    public void showAccessPoints(List<AccessPoint> accessPoints);

    public void showProgress();

    public void hideProgress();

    public void showLoadError();

    public void showSaveError();
}
