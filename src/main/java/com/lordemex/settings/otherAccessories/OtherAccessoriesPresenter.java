/*
 * Wraps three REST calls for an accessory, namely load settings, save settings and delete, and
 * forwards each outcome to the attached view. Every callback checks isAttached, so a response that
 * arrives after the view detaches is dropped. Only a save is bracketed with startLoading and
 * stopLoading; load and delete report only success or onError. A load whose response does not
 * parse into a setting counts as an error, and a delete counts as done only when the response body
 * says it succeeded.
 */
package com.lordemex.settings.otherAccessories;

import android.content.Context;

import com.lordemex.api.AccessorySetting;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpBasePresenter;

public class OtherAccessoriesPresenter extends MvpBasePresenter<OtherAccessoriesView> {


    private LordemexRestClient restClient;
    private Context context;

    public OtherAccessoriesPresenter(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * startLoading runs before the request, and both the success path and the error path call
     * stopLoading first. Both onError overloads are handled the same way, and the status and
     * message are discarded.
     */
    public void saveAccessorySetting(String deviceId, AccessorySetting setting) {
        if (isAttached()) {
            getView().startLoading();
        }
        restClient.setAccessorySetting(context, deviceId, setting, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                notifySaveSuccess();
            }

            @Override
            public void onError(int status) {
                notifySaveError();
            }

            @Override
            public void onError(int status, String message) {
                notifySaveError();
            }
        });
    }

    public void deleteAccessory(Accessory accessory) {
        // An HTTP success can still carry a failure in its body, so
        // getEditResponse(response).isSuccessful() decides between onDeleted and onError.
        restClient.deleteAccessory(context, accessory.getDeviceId(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (LordemexFetcher.getEditResponse(response).isSuccessful()) {
                    if (isAttached()) {
                        getView().onDeleted();
                    }
                } else {
                    notifyError();
                }
            }

            @Override
            public void onError(int status) {
                notifyError();
            }

            @Override
            public void onError(int status, String message) {
                notifyError();
            }
        });
    }

    public void loadSettings(String deviceId) {
        restClient.getDeviceSettings(deviceId, context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                // A null result is reported as onError, so onSettingLoaded from this path never
                // receives null.
                AccessorySetting setting = LordemexFetcher.fetchAccessorySetting(response);
                if (setting != null) {
                    notifySettingLoaded(setting);

                } else {
                    notifyError();
                }
            }

            @Override
            public void onError(int status) {
                notifyError();
            }

            @Override
            public void onError(int status, String message) {
                notifyError();
            }
        });
    }


    private void notifySaveSuccess() {
        if (isAttached()) {
            getView().stopLoading();
            getView().onSaveSuccess();
        }
    }

    private void notifySaveError() {
        if (isAttached()) {
            getView().stopLoading();
            getView().onError();

        }
    }

    /**
     * Unlike notifySaveError, this does not call stopLoading, because load and delete never call
     * startLoading.
     */
    private void notifyError() {
        if (isAttached()) {
            getView().onError();

        }
    }

    private void notifySettingLoaded(AccessorySetting setting) {
        if (isAttached()) {
            getView().onSettingLoaded(setting);
        }
    }


}
