/*
 * Callbacks a LoginPresenter uses to report login, demo and error outcomes.
 */
package com.lordemex.login;

import com.lordemex.residents.MvpView;

public interface LoginView extends MvpView {

    void showAccountTypeResult();
    void showLoginResult(int accountType);

    void showDemoLogin();
    void showErrorMessage(String errorMessage);
}
