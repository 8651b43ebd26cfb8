/*
 * Loads a home's address details through the REST client and drives an auto-arm switch for a
 * HouseDetailsView. Each network callback ends in a private helper that checks isAttached before
 * it touches the view, so replies that arrive after detach are dropped. Auto-arm state lives in
 * QueryPreferences: it changes only after the server confirms, and any failure resets the view to
 * the stored value. Each step of an auto-arm change is written to the geofence log.
 */
package com.lordemex.house.details;

import android.content.Context;

import com.lordemex.api.LordemexBaseResponse;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.MvpBasePresenter;
import com.lordemex.residents.Resident;
import com.phonegap.lordemex.R;

public class HouseDetailsPresenter extends MvpBasePresenter<HouseDetailsView> {

    private Context context;
    private LordemexRestClient restClient;

    public HouseDetailsPresenter(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * Starts the loader, then reports either the parsed details or an error status; a body that
     * parses to null is reported as status 1.
     */
    public void loadAddressDetails() {
        if (isAttached()) getView().startLoading();
        restClient.getAddressDetails(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String json) {
                HouseDetails details = LordemexFetcher.getAddressDetails(json);
                // Status 1 here is chosen by this code, not by the server, and onLoadError maps it
                // to the empty-response error message.
                if (details == null) {
                    onLoadError(1);
                } else {
                    onDetailsLoaded(details);
                }
            }

            @Override
            public void onError(int statusCode) {
                onLoadError(statusCode);
            }

            @Override
            public void onError(int statusCode, String responseBody) {
                onLoadError(statusCode);
            }
        });
    }

    /**
     * Does nothing when no view is attached or when the requested state already matches the stored
     * preference; e.g. enable=true while already enabled returns at once.
     */
    public void updateAutoArm(boolean enable) {
        if (isAttached()) {
            if (isAutoArmEnabled() && enable) return;
            if (!isAutoArmEnabled() && !enable) return;

            // disable location based alarms
            if (isAutoArmEnabled()) {
                // Before disabling, the resident location is sent as UNKNOWN. This request's
                // outcome is only logged, and it neither holds up nor affects the auto-arm request
                // below, which is sent right after.
                if (!enable) {
                    QueryPreferences.addGeofenceLog(context, "Auto-Arm currently enabled, disabling ...");

                    QueryPreferences.addGeofenceLog(context, "Updating resident location with UNKNOWN ...");

                    restClient.updateResidentLocation(context, Resident.State.UNKNOWN, new LordemexHttpHandlerListener() {
                        @Override
                        public void onSuccess(String json) {
                            QueryPreferences.addGeofenceLog(context, "Successfully updated resident location with UNKNOWN");
                        }

                        @Override
                        public void onError(int statusCode) {
                            QueryPreferences.addGeofenceLog(context, "Failed to update resident location with UNKNOWN");
                        }

                        @Override
                        public void onError(int statusCode, String responseBody) {
                            QueryPreferences.addGeofenceLog(context, "Failed to update resident location with UNKNOWN");
                        }
                    });
                }
            }

            QueryPreferences.addGeofenceLog(context, "Set Auto-Arm " + (enable ? "en" : "dis") + "abled ...");

            restClient.setAutoArmEnabled(context, enable, new LordemexHttpHandlerListener() {
                @Override
                public void onSuccess(String json) {
                    LordemexBaseResponse baseResponse = LordemexFetcher.getLordemexResponse(json);
                    // A null parse uses the localized unknown-error text, otherwise the server's
                    // reason is shown; either way, showAutoArmError puts the switch back to the
                    // stored preference.
                    if (baseResponse == null || !baseResponse.isSuccess()) {
                        String error;
                        if (baseResponse == null) {
                            error = context.getString(R.string.auto_arm_error_unknown);
                        } else {
                            error = baseResponse.getReason();
                        }
                        showAutoArmError(error);

                        QueryPreferences.addGeofenceLog(context, "Auto-Arm failed to be " + (enable ? "en" : "dis") + "abled due to: " +
                                (baseResponse == null ? " null response" : baseResponse.getReason()));
                    } else {
                        QueryPreferences.addGeofenceLog(context, "Auto-Arm successfully " + (enable ? "en" : "dis") + "abled");
                        // Only a confirmed success updates the view and persists the new state.
                        applyAutoArmState(enable);
                    }
                }

                @Override
                public void onError(int statusCode) {
                    onAutoArmError(statusCode, enable);
                }

                @Override
                public void onError(int statusCode, String responseBody) {
                    onAutoArmError(statusCode, enable);
                }
            });

        }
    }

    /**
     * The view gets the bare status code as its error text, e.g. "500".
     */
    private void onAutoArmError(int statusCode, boolean enable) {
        QueryPreferences.addGeofenceLog(context, "Auto-Arm failed to be " + (enable ? "en" : "dis") + "abled with status code: " + statusCode);
        showAutoArmError(String.valueOf(statusCode));
    }

    /**
     * Reports false whenever no view is attached, whatever the stored preference says.
     */
    public boolean isAutoArmEnabled() {
        return isAttached() && QueryPreferences.isAutoArmEnabled(context);
    }

    private void onDetailsLoaded(HouseDetails details) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showDetails(details);
        }
    }

    /**
     * Status 0 shows the empty state instead of an error; 1 and every other status show the same
     * empty-response error message.
     */
    private void onLoadError(int status) {
        if (isAttached()) {
            switch (status) {
                case 1:
                    getView().showError(context.getString(R.string.house_area_empty_response_error));
                    break;
                case 0:
                    getView().showEmptyState();
                    break;
                default:
                    getView().showError(context.getString(R.string.house_area_empty_response_error));
                    break;
            }
        }
    }

    private void applyAutoArmState(boolean isEnabled) {
        if (isAttached()) {
            getView().setAutoArmState(isEnabled);
            // The view is updated before the state is persisted. Both steps are skipped when
            // detached, so a success reply after detach leaves the preference unchanged.
            QueryPreferences.setAutoArmEnabled(context, isEnabled);
        }
    }

    private void showAutoArmError(String reason) {
        if (isAttached()) {
            getView().showAutoArmError(reason);
            // Any Auto-Arm failure leaves the stored preference as it was and resets the view to it.
            getView().setAutoArmState(QueryPreferences.isAutoArmEnabled(context));
        }
    }
}
