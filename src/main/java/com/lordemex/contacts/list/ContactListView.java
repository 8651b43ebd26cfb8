/*
 * Screen callbacks the contact list presenter drives: contacts, load errors, empty and freemium
 * states, and save progress and results.
 */
package com.lordemex.contacts.list;

import com.lordemex.api.ContactPerson;
import com.lordemex.residents.MvpView;

import java.util.List;

public interface ContactListView extends MvpView {

    void showContacts(List<ContactPerson> contacts);

    void showError(String error);

    void showEmptyState();

    void showReorderSuccess(List<ContactPerson> contacts);

    void showReorderError(int code);

    void showNoInternet();

    void showFreemiumMessage();

    void showSaving();

    void hideSaving();
}
