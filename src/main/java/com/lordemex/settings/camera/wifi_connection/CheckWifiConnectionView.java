/*
 * Callbacks the presenter uses to show progress and the Wi-Fi check's result or failure.
 */
package com.lordemex.settings.camera.wifi_connection;

import com.lordemex.api.ConnectionStatus;
import com.lordemex.residents.MvpView;

public interface CheckWifiConnectionView extends MvpView {

    void showConnectionStatus(ConnectionStatus status);

    void showProgress();

    void hideProgress();

    void showConnectionError();
}
