/*
 * Loads the resident list for a ResidentListView by sending two REST requests at once, one for
 * basic resident data and one for authenticated data, and merges them once both have answered.
 * Each successful request stores its list and sets its own finished flag. The view receives the
 * merged list only when both flags are set and a view is attached: as a foreground load that stops
 * the progress view, or as a background load that swaps the list silently. Errors and empty
 * responses go to onFailure, which reports to the view only for foreground loads.
 */
package com.lordemex.residents.list;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.residents.MvpBasePresenter;
import com.lordemex.residents.Resident;
import com.phonegap.lordemex.R;

import timber.log.Timber;

import java.util.List;

public class ResidentListPresenter extends MvpBasePresenter<ResidentListView> {

    /**
     * Results and completion flags for the two requests; loadResidents clears both flags at the
     * start of every load.
     */
    private List<Resident> mResidentsBasic;
    private List<Resident> mResidentsAuth;
    private boolean basicRequestFinished;
    private boolean authRequestFinished;

    /**
     * Set per load: chooses between foreground delivery with progress and error UI, and silent
     * background delivery without either.
     */
    private boolean shouldLoadInBackground;

    private final LordemexRestClient mLordemexRestClient;
    private final Context mContext;

    ResidentListPresenter(Context context) {
        this.mLordemexRestClient = LordemexRestClient.getClient(context);
        this.mContext = context;
    }

    public void loadResidents(boolean backgroundRefresh) {
        basicRequestFinished = false;
        authRequestFinished = false;

        shouldLoadInBackground = backgroundRefresh;

        if (isAttached() && !shouldLoadInBackground) {
            getView().startLoading();
        }

        // Both requests go out without waiting on each other, so either callback may arrive first.
        mLordemexRestClient.getResidentsBasic(mContext, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                List<Resident> residentsBasic = LordemexFetcher.getResidents(response);
                // A null or empty parse counts as a failure with ERROR_EMPTY_LIST, and this
                // request's flag stays false, so this load delivers no list.
                if (residentsBasic == null || residentsBasic.isEmpty()) {
                    ResidentListPresenter.this.onFailure(ResidentListView.ERROR_EMPTY_LIST);
                    return;
                }

                onResidentsBasicLoaded(residentsBasic);
            }

            @Override
            public void onError(int errorCode) {
                ResidentListPresenter.this.onFailure(errorCode);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ResidentListPresenter.this.onFailure(errorCode);
            }
        });

        mLordemexRestClient.getResidentsAuth(mContext, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                List<Resident> residentsAuth = LordemexFetcher.getResidents(response);
                if (residentsAuth == null || residentsAuth.isEmpty()) {
                    ResidentListPresenter.this.onFailure(ResidentListView.ERROR_EMPTY_LIST);
                    return;
                }

                onResidentsAuthLoaded(residentsAuth);
            }

            @Override
            public void onError(int errorCode) {
                ResidentListPresenter.this.onFailure(errorCode);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ResidentListPresenter.this.onFailure(errorCode);
            }
        });
    }

    private void onResidentsBasicLoaded(List<Resident> residents) {
        this.mResidentsBasic = residents;
        this.basicRequestFinished = true;
        onResidentsLoaded();

        Timber.d("request ResidentBasic finished");
    }

    private void onResidentsAuthLoaded(List<Resident> residents) {
        this.mResidentsAuth = residents;
        this.authRequestFinished = true;
        onResidentsLoaded();

        Timber.d("request ResidentAuth finished");
    }

    private void onResidentsLoaded() {
        if (isAttached()) {
            // Runs after each request; only the second to finish finds both flags set and hands
            // over the merged list.
            if (basicRequestFinished && authRequestFinished) {
                if (!shouldLoadInBackground) {
                    getView().stopLoading();
                    getView().onResidentsLoaded(mergeResidentsLists());
                } else {
                    getView().onResidentsLoadedInBackground(mergeResidentsLists());
                }
            }
        }
    }

    private List<Resident> mergeResidentsLists() {
        // Copies user name, mobile number, email and PIN from each authenticated entry onto the
        // basic entry with the same resident ID, changing the basic objects in place. Basic
        // entries without a match keep their own fields, and authenticated entries with no basic
        // counterpart are left out of the result.
        for (Resident authResident : mResidentsAuth) {
            for (Resident basicResident : mResidentsBasic) {
                if (authResident.getResidentId() == basicResident.getResidentId()) {
                    basicResident.setUserName(authResident.getUserName());
                    basicResident.setMobileNumber(authResident.getMobileNumber());
                    basicResident.setEmailAddress(authResident.getEmailAddress());
                    basicResident.setPinCode(authResident.getPinCode());
                }
            }
        }

        return mResidentsBasic;
    }

    /**
     * Background loads fail silently. Code 0 shows the no-internet error; ERROR_EMPTY_LIST and
     * every other code show the same empty-response message.
     */
    private void onFailure(int errorCode) {
        if (isAttached() && !shouldLoadInBackground) {
            getView().stopLoading();

            switch (errorCode) {
                case 0: {
                    getView().onNetworkError();
                    break;
                }
                case ResidentListView.ERROR_EMPTY_LIST: {
                    getView().onErrorLoadingResidents(mContext.getString(R.string.resident_list_empty_response_error));
                    break;
                }
                default:
                    getView().onErrorLoadingResidents(mContext.getString(R.string.resident_list_empty_response_error));
                    break;
            }
        }
    }

    /**
     * Reads the time that the activity records in onStop and resets to 0 in onDestroy.
     */
    public long getLastTimeShown(){
        return LordemexRestClient.getResidentLastTimeShown(mContext);
    }

    public void setLastTimeShown(long time){
        LordemexRestClient.setResidentLastTimeShown(mContext, time);
    }
}
