/*
 * Sends a resident delete request and reports the outcome to the attached details view. Every
 * result path, success or either error callback, ends in onUpdateSuccessful or onUpdateFailed, and
 * these reach the view only while it is still attached.
 */
package com.lordemex.residents.details;

import android.content.Context;

import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.ResidentEditResponse;
import com.lordemex.residents.MvpBasePresenter;
import com.lordemex.residents.Resident;

public class ResidentDetailsPresenter extends MvpBasePresenter<ResidentDetialsView> {

	private final Context mContext;
	private final LordemexRestClient mLordemexRestClient;

	ResidentDetailsPresenter(Context context) {
		mLordemexRestClient = LordemexRestClient.getClient(context);
		mContext = context;
	}

	public void deleteResident(Resident resident) {
		// The resident is identified to the server only by its resident id.
		mLordemexRestClient.deleteResident(mContext,
				resident.getResidentId(),
				new LordemexHttpHandlerListener() {
					@Override
					public void onSuccess(String data) {
						ResidentEditResponse response = LordemexFetcher.getEditResponse(data);
						// A well-formed reply can still refuse the delete; its reason string goes
						// to the view, where the activity maps known reasons to messages.
						if (response.isSuccessful()) {
							onUpdateSuccessful();
						} else {
							onUpdateFailed(response.getReason());
						}
					}

					@Override
					public void onError(int responseCode) {
						// Without a body, the HTTP code is passed on as text, so a 403 becomes the
						// reason "403".
						onUpdateFailed(String.valueOf(responseCode));
					}

					@Override
					public void onError(int responseCode, String data) {
						onUpdateFailed(data);
					}
				});
	}

	private void onUpdateSuccessful() {
		// A reply that arrives after the view detached is dropped instead of reaching a destroyed
		// activity.
		if (isAttached()) getView().onResidentDeleted();
	}

	private void onUpdateFailed(String errorType) {
		if (isAttached()) getView().onErrorDeleteResident(errorType);
	}
}
