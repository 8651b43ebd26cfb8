/*
 * Connects a Bellbox31SettingsView to the REST client obtained from LordemexRestClient.getClient.
 * Each public method starts one asynchronous request, and its listener parses or checks the
 * response before handing the outcome to a private handler. That handler reaches the view only
 * while isAttached() is true, so results that arrive after the view detaches are dropped. Load and
 * delete failures go to showUnexpectedError. Saves bracket the request with startLoading and
 * stopLoading, so the indicator is cleared on success and on error alike.
 */
package com.lordemex.settings.bellbox31;

import android.content.Context;

import com.lordemex.api.AccessorySetting;
import com.lordemex.api.Bellbox31Setting;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpBasePresenter;

/**
 * Loads, saves and deletes bellbox and accessory settings on the server.
 */
public class BellboxSettingsPresenter extends MvpBasePresenter<Bellbox31SettingsView> {

    /**
     * Passed into every restClient call made by this presenter.
     */
    private Context context;
    private LordemexRestClient restClient;

    public BellboxSettingsPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * Fetches the bellbox settings for the device. An HTTP error and a response that
     * fetchBell31Setting cannot turn into an object both end in onRequestFailed.
     */
    public void loadBellbox31Settings(String deviceId) {
        restClient.getBell31Settings(deviceId, context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                Bellbox31Setting bell31Setting = LordemexFetcher.fetchBell31Setting(response);
                if (bell31Setting != null) {
                    onBellbox31SettingLoaded(bell31Setting);
                } else {
                    onRequestFailed();
                }
            }

            @Override
            public void onError(int statusCode) {
                onRequestFailed();
            }

            @Override
            public void onError(int statusCode, String response) {
                onRequestFailed();
            }


        });
    }

    /**
     * Works the same way as loadBellbox31Settings, but uses getDeviceSettings and parses an
     * AccessorySetting.
     */
    public void loadAccessorySetting(String deviceId) {
        restClient.getDeviceSettings(deviceId, context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AccessorySetting accessorySetting = LordemexFetcher.fetchAccessorySetting(response);
                if (accessorySetting != null) {
                    onAccessorySettingLoaded(accessorySetting);
                } else {
                    onRequestFailed();
                }
            }

            @Override
            public void onError(int statusCode) {
                onRequestFailed();
            }

            @Override
            public void onError(int statusCode, String response) {
                onRequestFailed();
            }


        });
    }

    /**
     * Starts the loading indicator only if a view is attached, but sends the request either way.
     * On success the response body is not parsed: the view receives the same object that was
     * passed in.
     */
    public void saveAccessorySetting(final String deviceId, final AccessorySetting accessorySetting) {
        if (isAttached()) {
            getView().startLoading();
        }


        restClient.setAccessorySetting(context, deviceId, accessorySetting, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onAccessorySettingSaved(deviceId, accessorySetting);
            }

            @Override
            public void onError(int statusCode) {
                onSaveFailed();
            }

            @Override
            public void onError(int statusCode, String response) {
                onSaveFailed();
            }
        });
    }

    /**
     * Works the same way as saveAccessorySetting, but for the bellbox setting and its endpoint.
     */
    public void saveBellbox31Setting(final String deviceId, final Bellbox31Setting bellbox31Setting) {
        if (isAttached()) {
            getView().startLoading();
        }


        restClient.setBell31Setting(context, deviceId, bellbox31Setting, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onBellbox31SettingSaved(deviceId, bellbox31Setting);
            }

            @Override
            public void onError(int statusCode) {
                onSaveFailed();
            }

            @Override
            public void onError(int statusCode, String response) {
                onSaveFailed();
            }
        });
    }

    /**
     * Sends only the accessory's device id. An HTTP success is not enough: the body's edit
     * response must also report isSuccessful before the view is told its settings are empty.
     */
    public void deleteAccessory(final Accessory accessory) {

        restClient.deleteAccessory(context, accessory.getDeviceId(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (LordemexFetcher.getEditResponse(response).isSuccessful()) {
                    if (isAttached()) {
                        getView().onSettingsEmpty();
                    }
                } else {
                    onRequestFailed();
                }
            }

            @Override
            public void onError(int statusCode) {
                onRequestFailed();
            }

            @Override
            public void onError(int statusCode, String response) {
                onRequestFailed();
            }


        });
    }

    /**
     * Stops the loading indicator started in saveBellbox31Setting before handing the saved setting
     * to the view.
     */
    private void onBellbox31SettingSaved(String deviceId, Bellbox31Setting bellbox31Setting) {
        if (isAttached()) {
            getView().stopLoading();
            getView().onBellbox31SettingSaved(bellbox31Setting);
        }
    }

    private void onAccessorySettingSaved(String deviceId, AccessorySetting accessorySetting) {
        if (isAttached()) {
            getView().stopLoading();
            getView().onAccessorySettingSaved(accessorySetting);
        }
    }

    /**
     * Called when saving settings failed
     */
    private void onSaveFailed() {
        if (isAttached()) {
            // This stop is needed here because only the save paths start the loading indicator.
            getView().stopLoading();
            getView().showUnexpectedError();
        }
    }

    /**
     * Called when loading settings or deleting the accessory failed
     */
    private void onRequestFailed() {
        // Does not call stopLoading, because the load and delete paths never start the indicator.
        if (isAttached()) {
            getView().showUnexpectedError();
        }
    }

    /**
     * Called when loading settings succeeded
     */
    private void onBellbox31SettingLoaded(Bellbox31Setting bellbox31Setting) {
        // Forwards the parsed setting only while a view is attached.
        if (isAttached()) {
            getView().onBellbox31SettingLoaded(bellbox31Setting);
        }
    }

    /**
     * Called when loading settings succeeded
     */
    private void onAccessorySettingLoaded(AccessorySetting accessorySetting) {
        if (isAttached()) {
            getView().onAccessorySettingLoaded(accessorySetting);
        }
    }
}
