/*
 * Contract between ScheduleSettingsPresenter and the settings screen, covering the loading state,
 * a single error message and the four loaded models delivered together in one call.
 */
package com.lordemex.scheduler.gateway;

import com.lordemex.api.ConfirmationBeep;
import com.lordemex.api.GatewayDelays;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SirenStatus;
import com.lordemex.residents.MvpView;

public interface ScheduleSettingsView extends MvpView {

    void showLoading();

    void hideLoading();

    void showError(String errorMsg);

    void showSchedule(SirenStatus sirenStatus, ConfirmationBeep confirmationBeep, GatewayDelays delays, GatewayDeviceDto gatewayDeviceDto);
}
