/*
 * Loads a smart plug's weekly schedule over REST and maps the outcome onto a ScheduleLoadView.
 * showError starts the request and shows loading. The listener hides loading, parses the response,
 * and then either shows the schedule or passes a code to handleFetchResult, which picks the empty,
 * unavailable or error state. Every view update after the request checks isAttached, so a response
 * that arrives after the view detached is dropped.
 */
package com.lordemex.scheduler.smartplug;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.WeekSchedule;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;

public class ScheduleLoadPresenter extends MvpBasePresenter<ScheduleLoadView> {
    private LordemexRestClient restClient;
    private Context context;

    public ScheduleLoadPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void showError(String plugId) {
        getView().showLoading();
        restClient.getSmartPlugSchedule(context, plugId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                if(isAttached()) {
                    getView().hideLoading();
                }
                // A null result means the body could not be turned into a schedule. It is routed
                // as code 1, so the view shows its empty state rather than an error.
                WeekSchedule weekSchedule = LordemexFetcher.fetchSmartPlugSchedule(result);
                if(weekSchedule != null){
                    ScheduleLoadPresenter.this.showSchedule(weekSchedule);
                } else {
                    handleFetchResult(1);
                }
            }

            @Override
            public void onError(int statusCode) {
                if(isAttached()) {
                    getView().hideLoading();
                }
                handleFetchResult(statusCode);
            }

            @Override
            public void onError(int statusCode, String reason) {
                if(isAttached()) {
                    getView().hideLoading();
                }
                handleFetchResult(statusCode);
            }
        });
    }

    private void showSchedule(WeekSchedule weekSchedule){
        if(isAttached()) {
            getView().showSchedule(weekSchedule);
        }
    }

    private void handleFetchResult(int statusCode){
        if (isAttached()) {
            switch (statusCode){
                case 1:{
                    getView().showEmptyState();
                    break;
                }
                case 0:{
                    getView().showUnavailable();
                    break;
                }
                // Any code other than 1 or 0 falls through to the generic schedule error text.
                default:{
                    getView().showError(context.getString(R.string.schedule_error_message));
                }
            }
        }
    }
}
