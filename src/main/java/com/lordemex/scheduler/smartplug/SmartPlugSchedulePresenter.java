/*
 * Sends the plug details and delete requests for the schedule screen and turns each response into
 * a SmartPlugView call. Every callback checks isAttached before it touches the view, because a
 * response may arrive after the fragment has gone, and each load callback hides progress before it
 * reports success or failure.
 */
package com.lordemex.scheduler.smartplug;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.SmartPlug;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;

/**
 * Loads and deletes a smart plug through LordemexRestClient and reports the results to
 * SmartPlugView.
 */
public class SmartPlugSchedulePresenter extends MvpBasePresenter<SmartPlugView> {

    /**
     * Client obtained from LordemexRestClient.getClient; the context is kept both for requests and
     * for the error string.
     */
    private LordemexRestClient restClient;
    private Context context;

    public SmartPlugSchedulePresenter( Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * Loads the details for deviceId. The view's showProgress shows progress first, and
     * hideProgress hides it when a response arrives.
     */
    public void loadPlugDetails( String deviceId) {
        // Called without an isAttached check, so a load must start while the view is attached, as
        // onViewCreated and retries do.
        getView().showProgress();
        restClient.getSmartPlugDetailsSecure(context, deviceId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess( String data) {
                hideProgress();
                // A response that cannot be parsed into a plug yields null and is reported like a
                // failed request.
                SmartPlug plug = LordemexFetcher.fetchSmartPlugDetails(data);
                if(plug != null){
                    showPlugIfAttached(plug);
                }
                else{
                    showDetailsError();
                }
            }

            @Override
            public void onError(int statusCode) {
                hideProgress();
                showDetailsError();
            }

            // This error overload hides progress and shows the details error message.
            @Override
            public void onError(int statusCode,  String content) {
                hideProgress();
                showDetailsError();
            }
        });
    }

    public void deletePlug( SmartPlug smartPlug) {
        restClient.deleteAccessory(context, smartPlug.getId(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String data) {
                // A successful HTTP reply can still carry a failed result; only a successful edit
                // response tells the view the plug is deleted, and nothing happens if no view is
                // attached.
                if(LordemexFetcher.getEditResponse(data).isSuccessful()){
                    if (isAttached()) {
                        getView().onPlugDeleted();
                    }
                }
                else{
                    showDetailsError();
                }
            }

            @Override
            public void onError(int statusCode) {
                showDetailsError();
            }

            @Override
            public void onError(int statusCode, String content) {
                showDetailsError();
            }
        });
    }

    private void showPlugIfAttached( SmartPlug smartPlug) {
        if (isAttached()) {
            getView().showPlug(smartPlug);
        }
    }

    private void hideProgress() {
        if (isAttached()) {
            getView().hideProgress();
        }
    }

    /**
     * Load failures and delete failures both show the same plug details message.
     */
    private void showDetailsError() {
        if (isAttached()) {
            getView().showError(context.getString(R.string.plug_details_error_message));
        }
    }
}
