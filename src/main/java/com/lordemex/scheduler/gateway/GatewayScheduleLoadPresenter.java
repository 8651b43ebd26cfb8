/*
 * Fetches the week schedule through LordemexRestClient and passes the outcome to the attached
 * GatewayScheduleLoadView. loadSchedule shows loading, and each callback hides it. A parsed
 * schedule then goes to showSchedule, and everything else is mapped through handleFetchResult.
 * Each view call after the request checks isAttached, because a callback can arrive after the view
 * has detached.
 */
package com.lordemex.scheduler.gateway;

import android.content.Context;

import com.lordemex.api.GatewayWeekSchedule;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;

/**
 * Loads the gateway's week schedule and maps the outcome to a loaded, empty, unavailable or error
 * state.
 */
public class GatewayScheduleLoadPresenter extends MvpBasePresenter<GatewayScheduleLoadView> {
    private LordemexRestClient restClient;
    private Context context;

    public GatewayScheduleLoadPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * Loading is shown before the request, and every callback hides it again.
     */
    public void loadSchedule() {
        // getView is called here without an isAttached check, so loadSchedule must be called while
        // a view is attached.
        getView().showLoading();
        restClient.getGatewaySchedule(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                if (isAttached()) {
                    getView().hideLoading();
                }
                // Parsing runs even when the view is gone; showSchedule then drops the result.
                GatewayWeekSchedule weekSchedule = LordemexFetcher.fetchGatewaySchedule(result);
                if (weekSchedule != null) {
                    GatewayScheduleLoadPresenter.this.showSchedule(weekSchedule);
                } else {
                    // A success response that does not parse shows the empty state.
                    handleFetchResult(1);
                }
            }

            @Override
            public void onError(int statusCode) {
                if (isAttached()) {
                    getView().hideLoading();
                }
                // Both error variants map only the status code, and the reason text is never
                // shown.
                handleFetchResult(statusCode);
            }

            @Override
            public void onError(int statusCode, String reason) {
                if (isAttached()) {
                    getView().hideLoading();
                }
                handleFetchResult(statusCode);
            }
        });
    }

    private void showSchedule(GatewayWeekSchedule weekSchedule) {
        if (isAttached()) {
            getView().showSchedule(weekSchedule);
        }
    }

    /**
     * Code 1 shows the empty state, 0 (no connection) the connection error, and any other code the
     * generic schedule error.
     */
    private void handleFetchResult(int statusCode) {
        if (isAttached()) {
            switch (statusCode) {
                case 1: {
                    getView().showEmptyState();
                    break;
                }
                case 0: {
                    getView().showConnectionError();
                    break;
                }
                // For example, a 404 lands here and shows schedule_error_message.
                default: {
                    getView().showError(context.getString(R.string.schedule_error_message));
                }
            }
        }
    }
}
