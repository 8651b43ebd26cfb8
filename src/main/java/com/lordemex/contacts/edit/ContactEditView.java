/*
 * Declares the screen callbacks for a loading state, an error string and one contact.
 */
package com.lordemex.contacts.edit;

import com.lordemex.api.ContactPerson;
import com.lordemex.residents.MvpView;

public interface ContactEditView extends MvpView {

    void showLoading();

    void showError(String messageRes);

    void showContact(ContactPerson contact);
}
