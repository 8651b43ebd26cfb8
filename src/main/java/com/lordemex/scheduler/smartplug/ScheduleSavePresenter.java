/*
 * Sends plug settings and weekly schedules to the server and reports the outcome to a
 * ScheduleEditView. savePlug and saveSchedule each show loading first, then the REST listener
 * routes into the private handlers, which touch the view only while it is attached. savePlug
 * counts a save as done only when the parsed response reports success. saveSchedule treats any
 * successful request as done without reading the body.
 */
package com.lordemex.scheduler.smartplug;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.SmartPlug;
import com.lordemex.api.WeekSchedule;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;

public class ScheduleSavePresenter extends MvpBasePresenter<ScheduleEditView> {
    private LordemexRestClient restClient;
    private Context context;

    public ScheduleSavePresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void savePlug(SmartPlug smartPlug) {
        if(isAttached()) {
            getView().startLoading();
        }
        restClient.savePlugPreferences(context, smartPlug, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                if(isAttached()) {
                    getView().stopLoading();
                }
                // Transport success is not enough here: a body whose parsed response is not
                // successful still ends in the plug-settings error message.
                if(LordemexFetcher.getLordemexResponse(result).isSuccess()){
                    ScheduleSavePresenter.this.handlePlugSaved();
                } else {
                    ScheduleSavePresenter.this.handlePlugError();
                }
            }

            @Override
            public void onError(int statusCode) {
                if(isAttached()) {
                    getView().stopLoading();
                }
                ScheduleSavePresenter.this.handlePlugError();
            }

            @Override
            public void onError(int statusCode, String reason) {
                if(isAttached()) {
                    getView().stopLoading();
                }
                ScheduleSavePresenter.this.handlePlugError();
            }
        });
    }

    public void saveSchedule(WeekSchedule mWeekSchedule, String idPlug) {
        if(isAttached()) {
            getView().startLoading();
        }
        restClient.updatePlugSchedule(context, mWeekSchedule, idPlug, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                // Completion goes through onScheduleSaved, which stops loading before telling the
                // view, so the view can start its next save from that callback.
                ScheduleSavePresenter.this.onScheduleSaved();
            }

            @Override
            public void onError(int statusCode) {
                // Both error variants end in the private onPlugSaved, which stops loading and
                // shows the schedule-update error text; the status code and reason are not used.
                ScheduleSavePresenter.this.onPlugSaved();
            }

            @Override
            public void onError(int statusCode, String reason) {
                ScheduleSavePresenter.this.onPlugSaved();
            }
        });
    }

    private void onScheduleSaved(){
        if(isAttached()) {
            getView().stopLoading();
            getView().onScheduleSaved();
        }
    }

    private void onPlugSaved(){
        if(isAttached()) {
            getView().stopLoading();
            getView().showMessage(context.getString(R.string.schedule_update_error_message));
        }
    }

    /**
     * Every caller stops loading before this runs, so it only posts the plug-settings error
     * message.
     */
    private void handlePlugError() {
        if(isAttached()) {
            getView().showMessage(context.getString(R.string.update_plug_settings_error_message));
        }
    }

    private void handlePlugSaved() {
        if(isAttached()) {
            getView().onPlugSaved();
        }
    }
}
