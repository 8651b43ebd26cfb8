/*
 * Callbacks the schedule-saving presenter uses to report messages and finished saves.
 */
package com.lordemex.scheduler.smartplug;

import com.lordemex.residents.MvpView;

public interface ScheduleEditView extends MvpView {
    void showMessage(String message);
    void onScheduleSaved();
    void onPlugSaved();
}
