/*
 * Deletes a contact on the server through the shared rest client and reports the outcome to the
 * attached details view. Both error callbacks pass the numeric code as text to showError. A
 * successful response is parsed into an edit response; the view is closed only if that response
 * reports success, and otherwise its reason is shown.
 */
package com.lordemex.contacts.details;

import android.content.Context;

import com.lordemex.api.ContactPerson;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.ResidentEditResponse;
import com.lordemex.residents.MvpBasePresenter;

public class ContactDetailsPresenter extends MvpBasePresenter<ContactDetailsView> {
    private final LordemexRestClient restClient;
    private final Context context;

    ContactDetailsPresenter(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void deleteContact(ContactPerson contact) {
        // The person id is narrowed with intValue, so the request carries an int id.
        restClient.deleteContact(context, contact.getPersonId().intValue(), new LordemexHttpHandlerListener() {
            @Override
            public void onError(int errorCode) {
                notifyError(String.valueOf(errorCode));
            }

            @Override
            public void onError(int errorCode, String authenticate) {
                notifyError(String.valueOf(errorCode));
            }

            @Override
            public void onSuccess(String data) {
                ResidentEditResponse editResponse = LordemexFetcher.getEditResponse(data);
                if (editResponse.isSuccessful()) {
                    notifyDeleted();
                } else {
                    notifyError(editResponse.getReason());
                }
            }
        });
    }

    private void notifyDeleted() {
        // The isAttached check drops the result if the view is gone before the request ends.
        if (isAttached()) getView().closeScreen();
    }

    private void notifyError(String errorMessage) {
        if (isAttached()) getView().showError(errorMessage);
    }
}
