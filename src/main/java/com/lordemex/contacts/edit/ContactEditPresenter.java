/*
 * Saves contact edits and new contacts through the shared rest client and reports back to the edit
 * view. Both operations call startLoading first if a view is attached. On error they call
 * stopLoading and then showError with the numeric code as text; on success they call showContact
 * for an update and showLoading for an add. An update hands the contact to the client and then
 * sends the client's whole contact list. An add appends the new contact at the next position and
 * sends the list. isFirstPerson and isContactListEmpty answer the view's questions from the same
 * list.
 */
package com.lordemex.contacts.edit;

import android.content.Context;

import com.lordemex.api.ContactPerson;
import com.lordemex.api.ContactPersons;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.residents.MvpBasePresenter;

public class ContactEditPresenter extends MvpBasePresenter<ContactEditView> {
    private final LordemexRestClient restClient;
    private final Context context;

    ContactEditPresenter(Context context) {
        this.restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    public void updateContact(ContactPerson contact) {
        if (isAttached()) {
            getView().startLoading();
        }
        // The edited contact is handed to the client before getContacts is read for the request
        // below.
        this.restClient.updateContactDetails(contact);
        restClient.setContactDetails(context, restClient.getContacts(), new LordemexHttpHandlerListener() {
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
                notifyUpdated(contact);
            }
        });
    }

    public void addContact(ContactPerson contact) {
        if (isAttached()) {
            getView().startLoading();
        }
        // Positions continue from the last entry in the list. If that entry has position 4, the
        // new contact gets 5; an empty list gives 1.
        ContactPersons contacts = restClient.getContacts();
        if (contacts.getContactPersons().size() > 0) {
            int position = contacts.getContactPersons().get(contacts.getContactPersons().size() - 1).getPosition();
            contact.setPosition(position + 1);
        } else {
            contact.setPosition(1);
        }
        // The request sends the whole list, including the appended contact.
        contacts.getContactPersons().add(contact);
        restClient.addNewContact(context, contacts, new LordemexHttpHandlerListener() {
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
                notifyAdded();
            }
        });
    }

    public boolean isFirstPerson(ContactPerson contact) {
        ContactPersons contacts = restClient.getContacts();
        // Compares the contact with the first list entry by position only; a null contact gives
        // false.
        return contact != null && contact.getPosition() == contacts.getContactPersons().get(0).getPosition();
    }

    public boolean isContactListEmpty() {
        return restClient.getContacts().getContactPersons().size() == 0;
    }

    private void notifyUpdated(ContactPerson contact) {
        if (isAttached()) getView().showContact(contact);
    }

    private void notifyAdded() {
        if (isAttached()) getView().showLoading();
    }

    /**
     * Loading stops before the error appears, so the form is usable again.
     */
    private void notifyError(String errorMessage) {
        if (isAttached()) {
            getView().stopLoading();
            getView().showError(errorMessage);
        }
    }
}
