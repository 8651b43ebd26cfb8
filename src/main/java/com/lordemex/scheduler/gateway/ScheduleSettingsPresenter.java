/*
 * Loads the gateway settings for ScheduleSettingsView as a chain of four REST calls: siren status,
 * confirmation beep, delays and gateway status. Each call starts inside the previous call's
 * success callback and receives every model parsed so far as arguments, so the view gets all four
 * at once through showSchedule. Any HTTP error, or a null parse result where one is checked, ends
 * the chain with hideLoading and one generic error message; status codes and server messages are
 * not passed on. Later view callbacks go through helpers that check isAttached, so responses
 * arriving after the view detaches are dropped.
 */
package com.lordemex.scheduler.gateway;

import android.content.Context;

import com.lordemex.api.ConfirmationBeep;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.GatewayDelays;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SirenStatus;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;

public class ScheduleSettingsPresenter extends MvpBasePresenter<ScheduleSettingsView> {
    private LordemexRestClient restClient;
    private Context context;

    public ScheduleSettingsPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void loadSirenStatus() {
        // Entry point of the chain, called from ScheduleSettingsFragment.onViewCreated.
        getView().showLoading();
        restClient.getSirenStatus(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String sirenStatus) {

                final SirenStatus result = LordemexFetcher.fetchSirenStatus(sirenStatus);
                // A null siren status stops the chain here, before any further request is sent.
                if (result != null) {
                    loadConfirmationBeep(result);
                } else {
                    hideLoading();
                    showError();
                }

            }

            @Override
            public void onError(int statusCode) {
                hideLoading();
                showError();
            }

            @Override
            public void onError(int statusCode, String message) {
                hideLoading();
                showError();
            }
        });
    }

    public void loadConfirmationBeep(SirenStatus sirenStatus) {
        restClient.getConfirmationBeep(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                final ConfirmationBeep result = LordemexFetcher.fetchConfirmationBeep(response);
                if (sirenStatus != null) {
                    // Carries the parsed beep forward together with the siren status from the
                    // first step.
                    loadDelays(sirenStatus, result);
                } else {
                    hideLoading();
                    showError();
                }
            }

            @Override
            public void onError(int statusCode) {
                hideLoading();
                showError();
            }

            @Override
            public void onError(int statusCode, String message) {
                hideLoading();
                showError();
            }
        });
    }

    public void loadDelays(SirenStatus sirenStatus, ConfirmationBeep confirmationBeep) {
        restClient.getDelays(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                final GatewayDelays result = LordemexFetcher.fetchGatewayDelays(response);
                // A null delays result ends the chain with the generic error instead of requesting
                // the gateway status.
                if (result != null) {
                    loadGatewayStatus(sirenStatus, confirmationBeep, result);
                } else {
                    hideLoading();
                    showError();
                }
            }

            @Override
            public void onError(int statusCode) {
                hideLoading();
                showError();
            }

            @Override
            public void onError(int statusCode, String message) {
                hideLoading();
                showError();
            }
        });
    }

    public void loadGatewayStatus(SirenStatus sirenStatus, ConfirmationBeep confirmationBeep, GatewayDelays result) {
        restClient.getGatewayStatus(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String data) {

                final GatewayDeviceDto gatewayDeviceDto = LordemexFetcher.fetchGatewayStatus(data);
                if (sirenStatus != null) {
                    // Loading is hidden first, then pushToView delivers all four models together
                    // in a single call.
                    hideLoading();
                    pushToView(sirenStatus, confirmationBeep, result, gatewayDeviceDto);
                } else {
                    hideLoading();
                    showError();
                }
            }

            @Override
            public void onError(int statusCode) {
                hideLoading();
                showError();
            }

            @Override
            public void onError(int statusCode, String message) {
                hideLoading();
                showError();
            }
        });
    }

    /**
     * Drops the result if the view detached while the requests were in flight.
     */
    private void pushToView(SirenStatus sirenStatus, ConfirmationBeep confirmationBeep, GatewayDelays delays, GatewayDeviceDto gatewayDeviceDto) {
        if (isAttached()) {
            getView().showSchedule(sirenStatus, confirmationBeep, delays, gatewayDeviceDto);
        }
    }

    private void hideLoading() {
        if (isAttached()) {
            getView().hideLoading();
        }
    }

    /**
     * Sends the same resource message no matter which step failed.
     */
    private void showError() {
        if (isAttached()) {
            getView().showError(context.getString(R.string.gateway_details_error_message));
        }
    }


}
