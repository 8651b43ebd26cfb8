/*
 * Loads and deletes partner integrations through LordemexRestClient and reports results to the
 * attached WorksWithMenuView. Each request calls startLoading first, and every callback stops
 * loading before showing data or an error. Each view call is guarded by isAttached because the
 * answer arrives after the request was made. Load failures are folded into one code: 0 and 1 have
 * their own view calls, and anything else gets a generic message.
 */
package com.lordemex.worksWith.menu;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.HomePartnerDto;
import com.lordemex.api.HomePartnersDto;
import com.lordemex.residents.MvpBasePresenter;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.List;

class WorksWithPresenter extends MvpBasePresenter<WorksWithMenuView> {

    private LordemexRestClient lordemexClient;
    private Context context;

    WorksWithPresenter(Context context) {
        this.lordemexClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void loadPartners(){
        if(isAttached()) {
            getView().startLoading();
        }
        lordemexClient.getPartnerIntegrations(context, new LordemexHttpHandlerListener()
        {
            @Override
            public void onSuccess(String responseString)
            {
                HomePartnersDto homePartners = LordemexFetcher.getHomePartners(responseString);
                // A response that parses to null and one with an empty list both become code 1,
                // which the view treats as having no partners.
                if (homePartners == null || CollectionUtils.isEmpty(homePartners.getHomePartnerDtos()))
                    handleLoadError(1);
                else
                    deliverPartners(homePartners.getHomePartnerDtos());
            }

            @Override
            public void onError(int errorCode)
            {
                handleLoadError(errorCode);
            }

            @Override
            public void onError(int statusCode, String json)
            {
                handleLoadError(statusCode);
            }
        });
    }
    public void deletePartner(IntegrationType type){
        if(isAttached()) {
            getView().startLoading();
        }
        // The type's server id names the integration to delete; for example, HOMEY sends 3.
        lordemexClient.deleteIntegration(context,type.getId(), new LordemexHttpHandlerListener()
        {
            @Override
            public void onSuccess(String responseString)
            {
                // The type captured from the call is reported back, so the view clears the rows
                // whose id was sent.
                onPartnerDeleted(type);
            }

            @Override
            public void onError(int errorCode)
            {
                handleDeleteError(errorCode);
            }

            @Override
            public void onError(int statusCode, String json)
            {
                handleDeleteError(statusCode);
            }
        });
    }

    private void deliverPartners(List<HomePartnerDto> partnerIntegrations){
        if(isAttached()){
            getView().stopLoading();
            getView().showPartners(partnerIntegrations);
        }
    }

    // 0: no connection, 1: empty partner list
    private void handleLoadError(int error){
        if(isAttached()){
            getView().stopLoading();
            // For example, error 0 shows the no-internet banner through hideLoading, 1 redraws the
            // current list through showLoading, and 500 shows the generic load error through
            // showMessage.
            switch (error){
                case 0:
                    getView().hideLoading();
                    break;
                case 1:
                    getView().showLoading();
                    break;
                default:
                    getView().showMessage("error");
            }
        }
    }

    public void onPartnerDeleted(IntegrationType type){
        if(isAttached()){
            getView().stopLoading();
            getView().showMessageResource(type.getId());
        }
    }

    private void handleDeleteError(int error){
        if(isAttached()){
            getView().stopLoading();
            // Delete errors appear as a toast through openPartnerPage: 0 is read as no connection,
            // and every other code as a failed delete.
            switch (error){
                case 0:
                    getView().openPartnerPage("No internet connection");
                    break;
                default:
                    getView().openPartnerPage("Failed to delete partner");
            }
        }
    }
}
