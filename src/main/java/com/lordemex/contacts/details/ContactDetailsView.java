/*
 * Callbacks through which the details presenter reports delete failures or closes the screen.
 */
package com.lordemex.contacts.details;

import com.lordemex.residents.MvpView;

public interface ContactDetailsView extends MvpView {

    void showError(String message);

    void closeScreen();
}
