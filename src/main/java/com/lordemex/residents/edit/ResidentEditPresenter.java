/*
 * Sends a resident create or update request and relays the outcome to the attached view. Both
 * public methods first put the view into its loading state, then hand the resident to the REST
 * client with a listener; a successful parsed response reaches onUpdateSuccessful, while an
 * unsuccessful response or either error callback reaches onUpdateFailed with a reason string.
 * Every view call is guarded by isAttached, so a result arriving after the view has detached is
 * ignored.
 */
package com.lordemex.residents.edit;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.ResidentEditResponse;
import com.lordemex.residents.MvpBasePresenter;
import com.lordemex.residents.Resident;

/**
 * Physical chain: {@link ResidentEditActivity} -> {@link ResidentEditPresenter} ->
 * {@link
 * LordemexRestClient} <p> This class is the middle-man between {@link ResidentEditActivity} and
 * {@link LordemexRestClient}. It handles the network callback.
 */
public class ResidentEditPresenter extends MvpBasePresenter<ResidentEditView> {

  private final LordemexRestClient mLordemexRestClient;
  private final Context mContext;

  ResidentEditPresenter(Context context) {
    mLordemexRestClient = LordemexRestClient.getClient(context);
    mContext = context;
  }

  /**
   * This method updates an existing user.
   */
  public void updateResident(Resident resident) {

    /**
     * UI
     */
    if (isAttached()) {
      getView().startLoading();
    }

    mLordemexRestClient.updateResident(mContext, resident, new LordemexHttpHandlerListener() {
      @Override public void onSuccess(String response) {

        ResidentEditResponse residentEditResponse = LordemexFetcher.getEditResponse(response);

        if (residentEditResponse.isSuccessful()) {
          onUpdateSuccessful();
        } else {
          onUpdateFailed(residentEditResponse.getReason());
        }
      }

      @Override public void onError(int resId) {
        // The resource id is passed on as its decimal text, which matches none of the view's named
        // reason cases, so it ends in the default unknown-error toast.
        onUpdateFailed(String.valueOf(resId));
      }

      @Override public void onError(int errorCode, String errorMessage) {
        onUpdateFailed(errorMessage);
      }
    });

  }

  /**
   * Same flow as updateResident, but the client is asked to create a new resident instead.
   */
  public void saveResident(Resident resident) {
    /**
     * UI
     */
    if (isAttached()) {
      getView().startLoading();
    }

    mLordemexRestClient.saveResident(mContext, resident, new LordemexHttpHandlerListener() {
      @Override public void onSuccess(String response) {

        ResidentEditResponse residentEditResponse = LordemexFetcher.getEditResponse(response);

        if (residentEditResponse.isSuccessful()) {
          onUpdateSuccessful();
        } else {
          onUpdateFailed(residentEditResponse.getReason());
        }
      }

      @Override public void onError(int resId) {
        onUpdateFailed(String.valueOf(resId));
      }

      @Override public void onError(int errorCode, String errorMessage) {
        onUpdateFailed(errorMessage);
      }
    });
  }

  private void onUpdateSuccessful() {
    if (isAttached()) {
      getView().onResidentUpdated();
    }
  }

  private void onUpdateFailed(String reason) {
    if (isAttached()) {
      // Loading is stopped before the error is shown so the fields become editable again; the
      // success path skips this because the view closes.
      getView().stopLoading();
      getView().onErrorUpdatingResident(reason);
    }
  }
}
