/*
 * Issues the bellbox settings REST calls through LordemexRestClient and reports each outcome to
 * the attached Bell16SettingsView. The two save methods start loading first and, on completion,
 * stop it before reporting success or error; loading the settings and deleting the accessory
 * report without touching the loading state. Every callback checks isAttached before touching the
 * view, so responses that arrive after the view detaches are dropped.
 */
package com.lordemex.settings.bellbox16;

import android.content.Context;

import com.lordemex.api.AccessorySetting;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpBasePresenter;

public class Bell16SettingsPresenter extends MvpBasePresenter<Bell16SettingsView> {

    private LordemexRestClient restClient;
    private Context context;

    /**
     * The client comes from LordemexRestClient.getClient with the same context that is later
     * passed into each request.
     */
    public Bell16SettingsPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * Sends the name and the status string in one request; success reaches onBellSettingSaved, and
     * both error variants stop loading and go to showError.
     */
    public void saveBell16Settings(String deviceId, String deviceName, String status) {

        if (isAttached()) {
            getView().startLoading();
        }

        restClient.setBell16Settings(context, deviceId, deviceName, status, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                notifyBellSaved();
            }

            @Override
            public void onError(int statusCode) {
                notifyError();
            }

            @Override
            public void onError(int statusCode, String error) {
                notifyError();
            }
        });
    }

    /**
     * Sends the whole AccessorySetting object for the device; success reaches onSettingsSaved.
     */
    public void saveAccessorySetting(String deviceId, AccessorySetting accessorySetting) {


        if (isAttached()) {
            getView().startLoading();
        }


        restClient.setAccessorySetting(context, deviceId, accessorySetting, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                notifySettingsSaved();
            }

            @Override
            public void onError(int statusCode) {
                notifyError();
            }

            @Override
            public void onError(int statusCode, String error) {
                notifyError();
            }
        });
    }

    /**
     * A successful HTTP response still counts as a failure unless LordemexFetcher.getEditResponse
     * reports it as successful; only then does onAccessoryDeleted run.
     */
    public void deleteAccessory(Accessory accessory) {

        restClient.deleteAccessory(context, accessory.getDeviceId(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (LordemexFetcher.getEditResponse(response).isSuccessful()) {
                    if (isAttached()) {
                        getView().onAccessoryDeleted();
                    }
                } else {
                    notifyFailure();
                }
            }

            @Override
            public void onError(int statusCode) {
                notifyFailure();
            }

            @Override
            public void onError(int statusCode, String error) {
                notifyFailure();
            }
        });
    }

    /**
     * A response that LordemexFetcher.fetchAccessorySetting turns into null is reported as a
     * failure, the same as an HTTP error.
     */
    public void loadSettings(String deviceId) {

        restClient.getDeviceSettings(deviceId, context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {

                AccessorySetting accessorySetting = LordemexFetcher.fetchAccessorySetting(response);

                if (accessorySetting != null) {
                    notifySettingLoaded(accessorySetting);
                } else {
                    notifyFailure();
                }
            }

            @Override
            public void onError(int statusCode) {
                notifyFailure();
            }

            // Both error variants report a failure.
            @Override
            public void onError(int statusCode, String error) {
                notifyFailure();
            }
        });
    }

    private void notifySettingsSaved() {
        if (isAttached()) {
            getView().stopLoading();
            getView().onSettingsSaved();
        }
    }

    private void notifyBellSaved() {
        if (isAttached()) {
            getView().stopLoading();
            getView().onBellSettingSaved();
        }
    }

    private void notifyError() {
        if (isAttached()) {
            getView().stopLoading();
            getView().showError();
        }
    }

    /**
     * Unlike notifyError it does not call stopLoading, matching the delete and load requests,
     * which never start it.
     */
    private void notifyFailure() {
        if (isAttached()) {
            getView().showError();
        }
    }

    private void notifySettingLoaded(AccessorySetting accessorySettings) {
        if (isAttached()) {
            getView().onSettingLoaded(accessorySettings);
        }
    }
}
