/*
 * Carries out the network side of login for a LoginView: a password login, a follow-up
 * account-type check, and logout. It hands each outcome back as a view callback. Both requests
 * check connectivity before sending and show the loading state only when a view is attached. The
 * callbacks run later and only touch the view when getView() is non-null. Every outcome calls
 * stopLoading before the next view call. Failures become one of three LoginError values, and each
 * value maps to a string resource.
 */
package com.lordemex.login;

import android.content.Context;

import com.lordemex.AppUtils;
import com.lordemex.api.AccountType;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.residents.MvpBasePresenter;
import com.phonegap.lordemex.R;

public class LoginPresenter extends MvpBasePresenter<LoginView> {

    private LordemexRestClient restClient;
    private Context context;

    public LoginPresenter(Context context) {
        restClient = LordemexRestClient.getClient(context);
        this.context = context;
    }

    /**
     * With no network, the NO_INTERNET error is reported without starting the loading state or
     * sending a request. On success the demo flag picks the next callback: showDemoLogin for demo,
     * or showAccountTypeResult, which leads to checkAccountType.
     */
    public void login(final String username, final String password, final boolean demo) {
        if (!AppUtils.isNetworkAvailable(context)) {
            showLoginError(LoginError.NO_INTERNET);
            return;
        }

        if (isAttached()) {
            getView().startLoading();
        }
        restClient.authenticateByPassword(context, username, password, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                // The gateway model is reset to 0 on every successful authentication, before the
                // demo branch.
                QueryPreferences.setGatewayModel(context, 0);
                if (demo) {
                    onDemoLoginSuccess();
                } else {
                    onLoginSuccess();
                }
            }

            @Override
            public void onError(int statusCode) {
                // Only status 400 is treated as wrong credentials. Every other status, for example
                // 500 or 401, shows the generic authentication error.
                if (statusCode == 400) {
                    showLoginError(LoginError.WRONG_CREDENTIALS);
                } else {
                    showLoginError(LoginError.UNKNOWN);
                }
            }

            @Override
            public void onError(int statusCode, String message) {

            }
        });
    }

    public void logOut() {
        // Unlike logOutKeepingData, this always passes true.
        restClient.logOut(context, true);
    }

    /**
     * Second step of a password login. It parses the response into an AccountType and passes its
     * int value to showLoginResult. Any error status shows the generic error.
     */
    public void checkAccountType() {
        if (!AppUtils.isNetworkAvailable(context)) {
            showLoginError(LoginError.NO_INTERNET);
            return;
        }

        if (isAttached()) {
            getView().startLoading();
        }
        restClient.checkAccountType(context, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                AccountType accountType = LordemexFetcher.getAccountType(response);
                showAccountType(accountType);
            }

            @Override
            public void onError(int statusCode) {
                showLoginError(LoginError.UNKNOWN);
            }

            @Override
            public void onError(int statusCode, String message) {

            }
        });
    }

    public void logOutKeepingData(boolean keepData) {
        restClient.logOut(context, keepData);
    }

    private void onDemoLoginSuccess() {
        if (getView() != null) {
            getView().stopLoading();
            getView().showDemoLogin();
        }
    }

    private void onLoginSuccess() {
        if (getView() != null) {
            getView().stopLoading();
            getView().showAccountTypeResult();
        }
    }

    private void showAccountType(AccountType accountType) {
        if (getView() != null) {
            getView().stopLoading();
            getView().showLoginResult(accountType.getAccountType());
        }
    }


    /**
     * The default branch repeats the UNKNOWN message, so any value added to LoginError later still
     * shows an error text.
     */
    private void showLoginError(LoginError loginError) {
        if (getView() != null) {
            getView().stopLoading();
            String loginMessage ="";
            switch (loginError) {
                case NO_INTERNET: {
                    loginMessage = context.getString(R.string.error_no_internet_title);
                    break;
                }
                case WRONG_CREDENTIALS: {
                    loginMessage = context.getString(R.string.error_wrong_credentials);
                    break;
                }
                case UNKNOWN: {
                    loginMessage = context.getString(R.string.authenticate_error);
                    break;
                }
                default: {
                    loginMessage = context.getString(R.string.authenticate_error);
                    break;
                }
            }
            getView().showErrorMessage(loginMessage);
        }
    }

    enum LoginError {
        NO_INTERNET, WRONG_CREDENTIALS, UNKNOWN
    }
}
