/*
 * Sends edited address details to the server and geocodes address text for a HouseEditView. Save
 * replies and geocoding results each pass through a private helper that checks isAttached before
 * calling the view. Geocoding callbacks are posted to the main thread before they reach the view.
 */
package com.lordemex.house.edit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordemex.api.LordemexBaseResponse;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.house.area.GoogleMapsFragment;
import com.lordemex.house.details.HouseDetails;
import com.lordemex.house.geofence.LocationUtils;
import com.lordemex.residents.MvpBasePresenter;
import com.google.android.gms.maps.model.LatLng;

public class HouseEditPresenter extends MvpBasePresenter<HouseEditView> {

    private Context context;
    private LordemexRestClient restClient;

    public HouseEditPresenter(Context context) {
        this.context = context;
        this.restClient = LordemexRestClient.getClient(context);
    }

    /**
     * The loader started here is stopped only on failure; on success the view is told to finish
     * instead.
     */
    public void saveHouseDetails(HouseDetails details) {
        if (isAttached()) getView().startLoading();
        restClient.updateAddressDetails(context, details, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String json) {
                LordemexBaseResponse response = LordemexFetcher.getLordemexResponse(json);
                // A parsed response with isSuccess false shows the server's reason text as the
                // error.
                if (!response.isSuccess()) {
                    onSaveFailed(response.getReason());
                } else {
                    onSaveSucceeded();
                }
            }

            @Override
            public void onError(int statusCode) {
                // Transport errors show the numeric status code as the message, e.g. "404".
                onSaveFailed(String.valueOf(statusCode));
            }

            @Override
            public void onError(int statusCode, String responseBody) {
                onSaveFailed(String.valueOf(statusCode));
            }
        });
    }

    private void onSaveSucceeded() {
        if (isAttached()) getView().onSaveSuccess();
    }

    private void onSaveFailed(String error) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showError(error);
        }
    }

    /**
     * The context parameter shadows the field and is the one the geocoder uses; the activity
     * passes itself.
     */
    public void geocodeAddress(String address, Context context) {
        LocationUtils.geocodeAddress(address, context, new GoogleMapsFragment.LocationCallback() {

            @Override
            public void onLocationFound(LatLng location) {
                // results are delivered to the view on the main thread
                new Handler(Looper.getMainLooper()).post(() -> deliverLocation(location));
            }

            private void deliverLocation(LatLng location) {
                HouseEditPresenter.this.onLocationFound(location);
            }

            @Override
            public void onLocationError(String errorMessage) {
                // The error message is not passed on; the view always shows its own not-found
                // dialog.
                new Handler(Looper.getMainLooper()).post(() -> deliverNotFound());
            }

            private void deliverNotFound() {
                onLocationNotFound(2);
            }

        });
    }

    private void onLocationFound(LatLng location) {
        // Dropped when the view has detached before the posted task runs.
        if (isAttached()) getView().showLocation(location);
    }

    private void onLocationNotFound(int status) {
        if (isAttached()) getView().showAddressNotFound();
    }
}
