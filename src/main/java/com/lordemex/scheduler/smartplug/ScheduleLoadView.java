/*
 * Screen contract for loading a schedule: progress, the loaded schedule, and the empty,
 * unavailable or error states.
 */
package com.lordemex.scheduler.smartplug;

import com.lordemex.api.WeekSchedule;
import com.lordemex.residents.MvpView;

public interface ScheduleLoadView extends MvpView {
    void showLoading();
    void showError(String error);
    void hideLoading();
    void showSchedule(WeekSchedule weekSchedule);
    void showEmptyState();

    void showUnavailable();
}
