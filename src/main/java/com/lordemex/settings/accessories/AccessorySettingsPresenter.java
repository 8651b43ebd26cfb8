/*
 * Wraps LordemexRestClient requests that load, save and delete one accessory's setting, and turns
 * each reply into calls on the attached AccessorySettingsView. The fragment's instance drives
 * loading and deleting, and the activity's instance drives saving, so each view receives the
 * callbacks of its own requests. In every listener, both onError overloads lead to the same
 * failure path.
 */
package com.lordemex.settings.accessories;

import android.content.Context;

import com.lordemex.api.AccessorySetting;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpBasePresenter;

/**
 * Reports request results to the view. Results arriving after the view has detached are dropped.
 */
public class AccessorySettingsPresenter extends MvpBasePresenter<AccessorySettingsView> {
    private LordemexRestClient restClient;
    private Context context;
    /**
     * Keeps the context for every later request call.
     */
    public AccessorySettingsPresenter(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * No loading indicator is shown for this request. A response for which fetchAccessorySetting
     * returns null counts as a failure, just like an HTTP error.
     */
    public void loadSettings(String deviceId) {
        restClient.getDeviceSettings(deviceId, context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AccessorySetting settings = LordemexFetcher.fetchAccessorySetting(response);
                if (settings != null) {
                    onSettingLoaded(settings);
                } else {
                    onRequestFailed();
                }
            }

            @Override
            public void onError(int code, String message) {
                onRequestFailed();
            }

            @Override
            public void onError(int code) {
                onRequestFailed();
            }
        });
    }

    public void saveSetting(final String deviceId, final AccessorySetting setting) {
        // startLoading runs before the request, and success and both error paths call stopLoading
        // while the view is attached.
        if (isAttached()) {
            getView().startLoading();
        }
        restClient.setAccessorySetting(context, deviceId, setting, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onSaveSuccess(deviceId, setting);
            }

            @Override
            public void onError(int i, String s) {
                onSaveFailed();
            }

            @Override
            public void onError(int i) {
                onSaveFailed();
            }
        });
    }

    public void deleteAccessory(Accessory accessory) {
        restClient.deleteAccessory(context, accessory.getDeviceId(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                // A reply that arrives but whose edit response is not successful is reported like
                // a transport error.
                if (LordemexFetcher.getEditResponse(response).isSuccessful()) {
                    if (isAttached()) {
                        getView().closeScreen();
                    }
                } else {
                    onRequestFailed();
                }
            }

            @Override
            public void onError(int i) {
                onRequestFailed();
            }

            @Override
            public void onError(int i, String s) {
                onRequestFailed();
            }
        });
    }

    /**
     * Hands back the setting that was sent, not one parsed from the response.
     */
    private void onSaveSuccess(String deviceId, AccessorySetting setting) {
        if (isAttached()) {
            getView().stopLoading();
            getView().updateSetting(setting);
        }
    }

    /**
     * In the activity, showError after stopLoading re-enables the save item for a retry.
     */
    private void onSaveFailed() {
        if (isAttached()) {
            getView().stopLoading();
            getView().showError();
        }
    }

    private void onRequestFailed() {
        if (isAttached()) {
            getView().showError();
        }
    }

    private void onSettingLoaded(AccessorySetting setting) {
        if (isAttached()) {
            getView().showSetting(setting);
        }
    }
}
