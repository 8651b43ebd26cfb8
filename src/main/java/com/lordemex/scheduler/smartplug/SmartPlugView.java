/*
 * View contract for showing a single smart plug, its deletion, errors and progress.
 */
package com.lordemex.scheduler.smartplug;

import com.lordemex.api.SmartPlug;
import com.lordemex.residents.MvpView;

public interface SmartPlugView extends MvpView {
    void showError(String error);
    void onPlugDeleted();
    void showPlug(SmartPlug plug);
    void hideProgress();
    void showProgress();
}
