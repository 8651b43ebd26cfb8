/*
 * Connects the home to the Mozaiq service and manages what is set up there. It fetches an
 * authorization URL, runs four adapter-login setup steps, lists scenes and devices, deletes
 * scenes, updates daily-plan times and disconnects. Each public method fires one asynchronous
 * MozaiqRestClient call with an anonymous LordemexHttpHandlerListener. Callbacks that report to
 * the view go through a private helper that checks isAttached first, because the reply can arrive
 * after the view has detached. The setup steps are independent calls; nothing here chains one step
 * to the next, and each reports through notifyAdapter or notifyAdapterError tagged with its
 * ConnectTarget.
 */
package com.lordemex.worksWith.osram.lightify;

import android.content.Context;

import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.mozaiq.MozaiqFetcher;
import com.lordemex.api.mozaiq.MozaiqRestClient;
import com.lordemex.api.mozaiq.dto.MozaiqDevice;
import com.lordemex.api.mozaiq.dto.MozaiqLoginUrlResponse;
import com.lordemex.api.mozaiq.dto.MozaiqSceneResponse;
import com.lordemex.dto.account.GeneralHomeDetailsDto;
import com.lordemex.residents.MvpBasePresenter;
import com.lordemex.worksWith.osram.list.OsramLightsListActivity;

import java.util.List;

public class OsramConnectPresenter extends MvpBasePresenter<OsramConnectView> {

    /**
     * Both clients come from the static getClient factories with the same context, which is also
     * kept to pass into every Mozaiq request.
     */
    private final MozaiqRestClient mozaiqClient;
    private final LordemexRestClient lordemexClient;
    private final Context context;

    OsramConnectPresenter(Context context) {
        this.mozaiqClient = MozaiqRestClient.getClient(context);
        this.lordemexClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * Loading starts before the request, and both outcomes end it through showAuthError or
     * showError, which call stopLoading only while the view is attached.
     */
    public void requestAuthorization() {
        getView().startLoading();
        mozaiqClient.getAuthUrl(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                MozaiqLoginUrlResponse loginResponse = MozaiqFetcher.getLoginResponse(response);
                // A reply that parses to null or has no location is reported as error code 0, so
                // the view then receives the text "0" instead of a URL.
                if (loginResponse != null && loginResponse.getLocation() != null) showAuthError(loginResponse.getLocation());
                else showError(0);
            }

            @Override
            public void onError(int responseCode, String response) {
                showError(responseCode);
            }

            @Override
            public void onError(int errorResponse) {
                showError(errorResponse);
            }
        });
    }

    /**
     * The registration is fired without a listener, so neither its success nor its failure reaches
     * this presenter or its view.
     */
    public void completeConnection() {
        mozaiqClient.registerMozaiqIntegration(context);
    }

    public void fetchScenes() {
        mozaiqClient.getAllScenes(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                // The parsed list is passed on as MozaiqFetcher returns it, with no null or empty
                // check here.
                List<MozaiqSceneResponse> scenesResponse = MozaiqFetcher.getScenesResponse(response);
                showScenes(scenesResponse);
            }

            @Override
            public void onError(int responseCode, String response) {
            }

            @Override
            public void onError(int errorResponse) {
                showScenesError();
            }
        });
    }

    public void fetchProviders() {
        mozaiqClient.getAllDevices(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                List<MozaiqDevice> mozaiqDevicesResponse = MozaiqFetcher.getMozaiqDevicesResponse(response);
                showDevices(mozaiqDevicesResponse);
            }

            @Override
            public void onError(int responseCode, String response) {
            }

            @Override
            public void onError(int errorResponse) {
                showDevicesError();
            }
        });
    }

    /**
     * sceneType is not sent to the server; it is only carried into the success or error callback
     * so the view knows which scene the result belongs to.
     */
    public void deleteScene(OsramLightsListActivity.OsramSceneType sceneType, String sceneId) {
        mozaiqClient.deleteMozaiqScene(context, sceneId, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                showSceneDeleted(sceneType);
            }

            @Override
            public void onError(int responseCode, String response) {
            }

            @Override
            public void onError(int errorResponse) {
                showSceneDeleteError(sceneType);
            }
        });
    }

    public void runFirstSetupStep() {
        mozaiqClient.loginLordemexAdapter(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                // Success of this step makes notifyAdapter call showLoading on the view (the
                // LORDEMEX_ADAPTER case), not a connected message.
                notifyAdapter(ConnectTarget.LORDEMEX_ADAPTER);
            }

            @Override
            public void onError(int responseCode, String response) {
                notifyAdapterError(ConnectTarget.LORDEMEX_ADAPTER, responseCode);
            }

            @Override
            public void onError(int errorResponse) {
                notifyAdapterError(ConnectTarget.LORDEMEX_ADAPTER, errorResponse);
            }
        });
    }

    public void runSecondSetupStep() {
        mozaiqClient.loginCountdownAdapter(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                notifyAdapter(ConnectTarget.COUNTDOWN_TIMER);
            }

            @Override
            public void onError(int responseCode, String response) {
            }

            @Override
            public void onError(int errorResponse) {
                notifyAdapterError(ConnectTarget.COUNTDOWN_TIMER, errorResponse);
            }
        });
    }

    public void runThirdSetupStep() {
        mozaiqClient.loginStateCacheAdapter(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                notifyAdapter(ConnectTarget.STATE_CACHE);
            }

            @Override
            public void onError(int responseCode, String response) {
            }

            @Override
            public void onError(int errorResponse) {
                notifyAdapterError(ConnectTarget.STATE_CACHE, errorResponse);
            }
        });
    }

    public void runFourthSetupStep() {
        // The location text is built from the stored home details as country, comma, space, zip
        // code. For example, country DE and zip 10115 give "DE, 10115", and a null field is
        // formatted as the word null.
        GeneralHomeDetailsDto homeDetails = lordemexClient.getHomeDetails();
        String location = String.format("%s, %s", homeDetails.getCountry(), homeDetails.getZipCode());
        // The two fixed time strings are sent along with the location on first setup;
        // updateFeature sends new values later through a separate updateDailyPlanTimes call.
        mozaiqClient.loginDailyPlanAdapter(context, location, "22:30", "06:30", new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                notifyAdapter(ConnectTarget.DAILY_PLAN);
            }

            @Override
            public void onError(int responseCode, String response) {
                notifyAdapterError(ConnectTarget.DAILY_PLAN, responseCode);
            }

            @Override
            public void onError(int errorResponse) {
                notifyAdapterError(ConnectTarget.DAILY_PLAN, errorResponse);
            }
        });
    }

    /**
     * sunDown and sunRise go straight to the client without validation, and the result reaches the
     * view as onTimesUpdated or showTimesError; onUpdateError does not forward the numeric code.
     */
    public void updateFeature(String sunDown, String sunRise) {
        mozaiqClient.updateDailyPlanTimes(context, sunDown, sunRise, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onTimesUpdated();
            }

            @Override
            public void onError(int responseCode, String response) {
                onUpdateError(responseCode);
            }

            @Override
            public void onError(int errorResponse) {
                onUpdateError(errorResponse);
            }
        });
    }

    public void disconnect() {
        mozaiqClient.disconnect(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                onDisconnected();
            }

            @Override
            public void onError(int responseCode, String response) {
                onDisconnectError();
            }

            @Override
            public void onError(int errorResponse) {
                onDisconnectError();
            }
        });
    }

    private void onTimesUpdated() {
        if (isAttached()) {
            getView().onTimesUpdated();
        }
    }

    private void onUpdateError(int errorResponse) {
        if (isAttached()) {
            getView().showTimesError();
        }
    }

    /**
     * This is the success path of requestAuthorization: it ends loading and hands the login
     * location to showAuthUrl.
     */
    private void showAuthError(String location) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showAuthUrl(location);
        }
    }

    /**
     * The numeric code is turned into text for the view, e.g. 401 becomes "401", and the
     * unparsable-reply case from requestAuthorization becomes "0".
     */
    private void showError(int errorResponse) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showError(String.valueOf(errorResponse));
        }
    }

    private void notifyAdapter(ConnectTarget target) {
        if (isAttached()) {
            // Each target maps to its own view callback; a ConnectTarget constant without a case
            // here produces no view call on success.
            switch (target) {
                case LORDEMEX_ADAPTER:
                    getView().showLoading();
                    break;
                case COUNTDOWN_TIMER:
                    getView().showAdapterConnected();
                    break;
                case STATE_CACHE:
                    getView().showStateCacheConnected();
                    break;
                case DAILY_PLAN:
                    getView().showDailyPlanConnected();
                    break;
            }
        }
    }

    /**
     * Every target's error reaches the view through showConnectError.
     */
    private void notifyAdapterError(ConnectTarget target, int errorResponse) {
        if (isAttached()) {
            switch (target) {
                case LORDEMEX_ADAPTER:
                case COUNTDOWN_TIMER:
                case STATE_CACHE:
                case DAILY_PLAN:
                    getView().showConnectError(errorResponse);
                    break;
            }
        }
    }

    private void showScenes(List<MozaiqSceneResponse> scenesResponse) {
        if (isAttached()) {
            getView().showScenes(scenesResponse);
        }
    }

    private void showScenesError() {
        if (isAttached()) {
            getView().showScenesError();
        }
    }

    private void showSceneDeleted(OsramLightsListActivity.OsramSceneType sceneType) {
        if (isAttached()) {
            getView().showSceneDeleted(sceneType);
        }
    }

    private void showSceneDeleteError(OsramLightsListActivity.OsramSceneType sceneType) {
        if (isAttached()) {
            getView().showSceneDeleteError(sceneType);
        }
    }

    private void showDevices(List<MozaiqDevice> mozaiqDevicesResponse) {
        if (isAttached()) {
            getView().showDevices(mozaiqDevicesResponse);
        }
    }

    private void showDevicesError() {
        if (isAttached()) {
            getView().showDevicesError();
        }
    }

    private void onDisconnected() {
        if (isAttached()) {
            getView().showDisconnected();
        }
    }

    private void onDisconnectError() {
        if (isAttached()) {
            getView().showDisconnectError();
        }
    }

    /**
     * Returned directly from the Lordemex client, not through a listener like the other public
     * methods.
     */
    public String getAddressLine() {
        return lordemexClient.getAddressLine();
    }

    /**
     * Tags which setup step a callback belongs to. The constant order has no effect, since
     * notifyAdapter and notifyAdapterError switch on each constant by name.
     */
    enum ConnectTarget {
        LORDEMEX_ADAPTER,
        DAILY_PLAN,
        STATE_CACHE,
        COUNTDOWN_TIMER
    }
}
