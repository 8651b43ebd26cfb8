/*
 * Calls made by GatewayScheduleLoadPresenter: loading is shown and hidden around the request, then
 * one of the schedule, empty, connection-error or generic-error states follows.
 */
package com.lordemex.scheduler.gateway;

import com.lordemex.api.GatewayWeekSchedule;
import com.lordemex.residents.MvpView;

/**
 * View states for loading the gateway's week schedule.
 */
public interface GatewayScheduleLoadView extends MvpView {
    void showLoading();

    void hideLoading();

    void showSchedule(GatewayWeekSchedule data);

    void showEmptyState();

    void showConnectionError();

    void showError(String errorText);
}
