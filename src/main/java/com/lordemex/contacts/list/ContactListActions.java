/*
 * Callbacks raised by the contact list rows: open details, drag start and end, and add contact.
 */
package com.lordemex.contacts.list;

import com.lordemex.api.ContactPerson;

public interface ContactListActions {

    void openContactDetails(ContactPerson contact);

    void onDragStarted();

    void onDragEnded();

    void openAddContact();
}
