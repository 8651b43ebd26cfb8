/*
 * Loads and saves the ordered contact list for a ContactListView through LordemexRestClient. Each
 * request reports back through a LordemexHttpHandlerListener. Every view call is guarded by
 * isAttached, so results that arrive after the view detaches are dropped. Successful loads and
 * saves store the list on the rest client, and getContacts reads it back; the activity uses this
 * stored list to restore the order when a save fails.
 */
package com.lordemex.contacts.list;

import android.content.Context;

import com.lordemex.api.ContactPerson;
import com.lordemex.api.ContactPersons;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;

import java.net.HttpURLConnection;
import java.util.List;

public class ContactListPresenter extends MvpBasePresenter<ContactListView> {

    private final LordemexRestClient restClient;
    private final Context context;

    ContactListPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void loadContacts() {

        if(isAttached())
            getView().startLoading();

        // Freemium accounts skip the request and go through the error path as a 403, which shows
        // the freemium message.
        if(QueryPreferences.isFreemium(context)) {
            handleLoadError(HttpURLConnection.HTTP_FORBIDDEN);
            return;
        }

        restClient.getContactsSecure(context, new LordemexHttpHandlerListener() {

            @Override
            public void onSuccess(String response) {
                ContactPersons contacts = LordemexFetcher.getContacts(response);
                // Stores the parsed contacts on the client before showing them, so getContacts
                // returns this list afterwards.
                restClient.setContacts(contacts);
                showContacts(contacts.getContactPersons());
            }

            @Override
            public void onError(int code) {
                handleLoadError(code);
            }

            @Override
            public void onError(int code, String message) {
                handleLoadError(code);
            }

        });
    }

    public List<ContactPerson> getContacts() {
        return restClient.getContacts().getContactPersons();
    }

    public void saveContacts(List<ContactPerson> contacts) {
        if(isAttached()) getView().showSaving();
        restClient.setContactDetails(context, new ContactPersons(contacts),
                new LordemexHttpHandlerListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The list is stored only after the server accepts it, so a failed save
                        // leaves the previous stored list in place.
                        restClient.setContacts(new ContactPersons(contacts));
                        onSaveSuccess(contacts);
                    }

                    @Override
                    public void onError(int code) {
                        onSaveError(code);
                    }

                    @Override
                    public void onError(int code, String message) {
                        onSaveError(code);
                    }
                });

    }

    private void showContacts(List<ContactPerson> contacts) {
        if(isAttached()) {
            getView().stopLoading();
            getView().showContacts(contacts);
        }
    }

    private void handleLoadError(int code) {
        if(isAttached()) {
            getView().stopLoading();
            // Codes 0, 1 and 403 get their own screens. Any other code, for example 500, is
            // formatted into the error_contacts string.
            switch (code) {
                case 0:
                    getView().showNoInternet();
                    break;
                case 1:
                    getView().showEmptyState();
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    getView().showFreemiumMessage();
                    break;
                default:
                    getView().showError(context.getString(R.string.error_contacts, code));
                    break;
            }
        }
    }

    private void onSaveSuccess(List<ContactPerson> contacts) {
        if(isAttached()) {
            // Both outcomes clear the saving state first; in the activity, hideSaving also leaves
            // edit mode.
            getView().hideSaving();
            getView().showReorderSuccess(contacts);
        }
    }

    private void onSaveError(int errorCode) {
        if(isAttached()) {
            getView().hideSaving();
            getView().showReorderError(errorCode);
        }
    }
}
