/*
 * Refreshes the account's freemium status from the server and saves it to preferences, where
 * SettingsActivity reads it when the smart-notifications row is tapped.
 */
package com.lordemex.settings;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.dto.account.AccountStatusDto;
import com.lordemex.residents.MvpBasePresenter;

public class SettingsPresenter extends MvpBasePresenter<SettingsView> {

    private LordemexRestClient lordemexClient;

    /**
     * The context that built this presenter, kept for the request and for writing preferences in
     * the callback.
     */
    private Context context;

    public SettingsPresenter(Context context) {
        this.lordemexClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void fetchAccountStatus() {

        // The call returns before the response arrives; the results come back through this
        // listener.
        lordemexClient.getAccountStatus(this.context, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                AccountStatusDto accountStatus = LordemexFetcher.getAccountStatus(response);
                // A response that does not parse to a DTO leaves the stored flag unchanged, as do
                // both error callbacks.
                if (accountStatus != null) {
                    boolean isFreemium = accountStatus.isFreemium();
                    QueryPreferences.setFreemium(SettingsPresenter.this.context, isFreemium);
                    timber.log.Timber.d("onSuccess: getAccountStatus: isFreemium = " + isFreemium);
                }
            }

            @Override
            public void onError(int statusCode) {
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
            }
        });
    }

}
