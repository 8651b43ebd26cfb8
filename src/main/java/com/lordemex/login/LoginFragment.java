/*
 * Shows the login screen and picks one of three ways in. A PIN pad appears when a PIN is stored. A
 * silent token login starts when a stored refresh token exists. Otherwise the username and
 * password form is shown, and a recognised fingerprint also takes the token route. checkPincode
 * makes this choice after onCreateView binds the views, and again on each onResume. The form and
 * demo buttons run through authenticateWithPassword, while the PIN, fingerprint and stored-token
 * logins run through authenticateWithRefreshToken. All of them share the one LordemexRestClient
 * from onCreate and report results to the host activity through Callbacks.
 */
package com.lordemex.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordemex.Crypto;
import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.pincode.PinCodeView;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;

import java.util.Locale;

import timber.log.Timber;

public class LoginFragment extends LordemexFragment implements FingerPrintAuthCallback {

    private static final String TAG = "LoginFragment";

    private ImageView mLogo;
    private TextView mForgotPassword;
    private Button mLoginButton;
    private Button mDemoButton;
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    private EditText mUsernameEdit;
    private EditText mPasswordEdit;
    private TextInputLayout mUsernameTextLayout;
    private TextInputLayout mPasswordTextLayout;
    private LordemexRestClient mLordemexClient;
    private Callbacks mLocalCallbacks;
    private ViewGroup mLoginPanel;
    private ViewGroup mLoginRootLayout;
    private ViewGroup mLoginContainer;

    public static final String EXTRA_SUCCESS = "com.lordemex.login.success";
    /**
     * Counts the wrong PIN entries still allowed, starting at 3. The first two misses reset and
     * shake the pad, and the third logs out and falls back to the password form. The counter is
     * only ever decremented, so misses add up across the onResume re-checks for the life of the
     * fragment.
     */
    private int wrongPinAttempts = 3;
    private PinCodeView mPinCodeView;
    private ProgressBar mLoginScreenProgress;

    /**
     * Tells the host which route succeeded: PASSWORD comes from authenticateWithPassword and TOKEN
     * from authenticateWithRefreshToken.
     */
    public enum AuthorizationMethod {
        PASSWORD,
        TOKEN
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException at
        // attach time. onDetach clears the field, which is why most result handlers check it for
        // null before reporting.
        mLocalCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mLocalCallbacks = null;
    }

    public Callbacks getLocalCallbacks() {
        return mLocalCallbacks;
    }

    public static LoginFragment newInstance() {
        Bundle bundle = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLordemexClient = LordemexRestClient.getClient(getActivity());
        boolean fingerPrintEnabled = QueryPreferences.isFingerprintEnabled(getActivity());
        //Init fingerprint helper
        if (Crypto.fingerPrintAvailable(getActivity()) && fingerPrintEnabled) {
            // The helper exists only when fingerprint hardware is usable and the user enabled
            // fingerprints in preferences. When it is null, onResume and onPause skip starting and
            // stopping it.
            mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(getActivity(), this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        TextView version = (TextView) view.findViewById(R.id.version_text);
        // Reads this app's own version name into the version text. If the lookup throws, the text
        // stays as the layout defines it.
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        mLoginRootLayout = (ViewGroup) view.findViewById(R.id.login_root_layout);
        mLoginContainer = (ViewGroup) view.findViewById(R.id.login_container);
        mLoginContainer.setVisibility(View.VISIBLE);

        mLoginScreenProgress = (ProgressBar) view.findViewById(R.id.login_screen_progress);
        mLoginScreenProgress.setVisibility(View.GONE);
        // Walks the whole view tree from the root, so touching any non-input area dismisses the
        // keyboard.
        setupUI(mLoginRootLayout);

        //Link layouts
        mUsernameTextLayout = (TextInputLayout) view.findViewById(R.id.username_layout);
        mPasswordTextLayout = (TextInputLayout) view.findViewById(R.id.password_layout);

        //Link fields
        mUsernameEdit = (EditText) view.findViewById(R.id.username_edit);
        // Each keystroke re-runs validation, so the layout's error state follows the current text
        // of the field.
        mUsernameEdit.addTextChangedListener(editTextListener(mUsernameEdit, mUsernameTextLayout, getString(R.string.username_error)));
        mPasswordEdit = (EditText) view.findViewById(R.id.password_edit);
        mPasswordEdit.addTextChangedListener(editTextListener(mPasswordEdit, mPasswordTextLayout, getString(R.string.password_error)));

        String lastUser = QueryPreferences.getLastUser(getActivity());
        // Prefills the username only when an earlier login stored a non-empty one.
        if (!lastUser.isEmpty()) {
            mUsernameEdit.setText(lastUser);
        }

        mLoginButton = (Button) view.findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        mDemoButton = (Button) view.findViewById(R.id.demo_button);
        mDemoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDemo();
            }
        });


        mForgotPassword = (TextView) view.findViewById(R.id.forgot_password_text);
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getActivity().getString(R.string.forgot_password_url)));
                startActivity(i);
            }
        });

        mLogo = (ImageView) view.findViewById(R.id.logo_image_view);
        mLoginPanel = (ViewGroup) view.findViewById(R.id.login_panel);
        mPinCodeView = (PinCodeView) view.findViewById(R.id.pincode_view);

        // Decides the first screen. onResume calls checkPincode again, so the choice is re-made
        // each time the fragment returns to the foreground.
        checkPincode();

        return view;
    }

    private void checkPincode() {
        Timber.d("onCreateView: check pin");

        // The PIN pad is used only when the flag says a PIN is set and a PIN value can also be
        // read back.
        if (LordemexRestClient.isPinCodeSet(getActivity()) && LordemexRestClient.getPinCode(getActivity()) != null) {
            Timber.d("onCreateView: isPinCodeSet, show pinpad");
            showPINCode();

            // Compares the entered PIN with the stored one. On a match the token login starts, and
            // the pad shows its loading state and is disabled while the request runs.
            mPinCodeView.setPinListener(pin -> {
                Timber.d("onPinEntered: ");
                if (pin.equals(LordemexRestClient.getPinCode(getActivity()))) {
                    authenticateWithRefreshToken("1234");
                    mPinCodeView.startLoading();
                    mPinCodeView.setEnabled(false);
                } else {
                    wrongPinAttempts--;
                    if (wrongPinAttempts > 0) {
                        mPinCodeView.reset();
                        mPinCodeView.shake();
                    } else {
                        // Once attempts reach zero, the client is logged out and the password form
                        // replaces the pad.
                        mLordemexClient.logOut(getActivity());
                        showLoginWithPasswordView();
                    }
                }
            });


        } else {
            Timber.d("onCreateView: PIN is not set, hide PinPad");
            hidePINCode();
            // With no PIN but a stored refresh token, the form is hidden behind a progress spinner
            // and a token login starts on its own. The onError handler in
            // authenticateWithRefreshToken makes the form visible again.
            if (LordemexRestClient.isDefaultRefreshTokenStored(getActivity())) {
                mLoginContainer.setVisibility(View.INVISIBLE);
                mLoginScreenProgress.setVisibility(View.VISIBLE);
                authenticateWithRefreshToken("1234");
            } else {
                showLoginWithPasswordView();
            }
        }
    }

    private void showLoginWithPasswordView() {
        Timber.d("showLoginWithPasswordView: ");
        mLoginContainer.setVisibility(View.VISIBLE);
        mLoginScreenProgress.setVisibility(View.INVISIBLE);
        mLogo.setVisibility(View.VISIBLE);
        mLoginPanel.setVisibility(View.VISIBLE);
        mPinCodeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Token login shared by the PIN pad, fingerprint and stored-token paths. Results that arrive
     * after the fragment is no longer added are dropped, because its activity and views can no
     * longer be used. A success reports TOKEN to the host.
     */
    private void authenticateWithRefreshToken(String pin) {
        mLordemexClient.authenticate(getActivity(), pin, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String jsonResponse) {
                Timber.d("onSuccess: ");
                if (!LoginFragment.this.isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }
                if (getLocalCallbacks() != null) {
                    getLocalCallbacks().onLoginSuccess(AuthorizationMethod.TOKEN);
                }
            }

            @Override
            public void onError(int httpResponseCode) {
                Timber.d("onError() called with: errorCode = [" + httpResponseCode + "]");
                if (!LoginFragment.this.isAdded()) {
                    Timber.d("onError: The fragment was detached.");
                    return;
                }
                // On failure the form replaces the spinner and the host receives the HTTP code
                // before the PIN pad is hidden, which leaves password entry as the way forward.
                mLoginContainer.setVisibility(View.VISIBLE);
                mLoginScreenProgress.setVisibility(View.GONE);
                if (getLocalCallbacks() != null) {
                    getLocalCallbacks().onLoginError(httpResponseCode);
                }
                hidePINCode();
            }
        });
    }

    /**
     * Stops the pad's loading state and clears the digits entered. onResume runs this before
     * checkPincode shows the pad again.
     */
    private void cleanPinView() {
        if (mPinCodeView == null) {
            return;
        }

        mPinCodeView.stopLoading();
        mPinCodeView.reset();
    }

    /**
     * Swaps the logo and form for the pad in PIN_PAD mode and re-enables it, which undoes the
     * disable applied after a correct PIN.
     */
    private void showPINCode() {
        if (mPinCodeView == null) {
            return;
        }

        mLogo.setVisibility(View.INVISIBLE);
        mLoginPanel.setVisibility(View.INVISIBLE);
        mPinCodeView.setMode(PinCodeView.PinMode.PIN_PAD);
        mPinCodeView.setVisibility(View.VISIBLE);
        mPinCodeView.setEnabled(true);
    }

    /**
     * Besides restoring the logo and form, on API 21 and above this clears the translucent status
     * bar flag and sets the status bar colour for the form screen.
     */
    protected void hidePINCode() {
        if (mPinCodeView == null) {
            return;
        }

        mLogo.setVisibility(View.VISIBLE);
        mLoginPanel.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorBlackTransparent));
        }
        mPinCodeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mLoginContainer is already bound when it is passed to
        // Utils.fetchNavigationBar.
        Utils.fetchNavigationBar(getActivity(), mLoginContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pad is cleared before fingerprint listening starts and before checkPincode decides
        // which screen to show.
        cleanPinView();
        if (mFingerPrintAuthHelper != null) {
            mFingerPrintAuthHelper.startAuth();
        }

        checkPincode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fingerprint listening lasts only while the fragment is resumed; stopping it here pairs
        // with startAuth in onResume.
        if (mFingerPrintAuthHelper != null) {
            mFingerPrintAuthHelper.stopAuth();
        }
    }

    /**
     * The fingerprint availability and failure callbacks are empty. In those cases the screen
     * stays as it is, and the PIN and password routes remain available.
     */
    @Override
    public void onNoFingerPrintHardwareFound() {
    }

    @Override
    public void onNoFingerPrintRegistered() {
    }

    @Override
    public void onBelowMarshmallow() {
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // A recognised fingerprint skips the PIN and starts the same token login that a correct
        // PIN does, showing the pad's loading state.
        authenticateWithRefreshToken("1234");
        mPinCodeView.startLoading();
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
    }

    /**
     * Builds a watcher bound to one field, its layout and its error text; only onTextChanged does
     * any work.
     */
    private TextWatcher editTextListener(final EditText edit, final TextInputLayout layout, final String error) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Utils.validateTextField(edit, layout, error, getActivity());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Do extra tasks on login
     * method depends on {@link #mUsernameEdit}, {@link #mPasswordEdit}
     * conditions, of {@link Utils#validateTextField}
     */
    private void login() {
        // Hides the keyboard, then validates the username before the password. The first field
        // that fails stops the login before any preference is changed.
        hideKeyboard();
        if (!Utils.validateTextField(mUsernameEdit, mUsernameTextLayout, getString(R.string.username_error), getActivity())) {
            return;
        }
        if (!Utils.validateTextField(mPasswordEdit, mPasswordTextLayout, getString(R.string.password_error), getActivity())) {
            return;
        }

        String lastUser = QueryPreferences.getLastUser(getActivity());
        // Switching accounts resets the stored notification count. For example, last user "userA"
        // and typed "userB" sets it to 0, while typing "userA" again keeps it. The name is saved
        // before the request is sent, so it is remembered even if authentication fails.
        if (!mUsernameEdit.getText().toString().equals(lastUser)) {
            //User has changed, reset notification counter
            QueryPreferences.setNotificationsQuantity(getActivity(), 0);
        }
        QueryPreferences.setLastUser(getActivity(), mUsernameEdit.getText().toString());

        authenticateWithPassword(mUsernameEdit.getText().toString(), mPasswordEdit.getText().toString(), new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String jsonResponse) {
                // Marks the session as non-demo. authenticateWithPassword runs this listener
                // before the host's onLoginSuccess, so the flag is already set when the host
                // reacts.
                QueryPreferences.setIsDemo(getActivity(), false);
            }

            @Override
            public void onError(int httpResponseCode) {

            }
        });
    }

    private void loginDemo() {
        hideKeyboard();
        String account;

        if ("lordemex".equals("woonveilig")) {
            account = "woonveiligdemo";
        } else {
            // With no stored app language, the system locale's language code is used. For example,
            // a system language of "de" gives lordemex4 and "en" falls through to lordemex7.
            String demoLanguage = QueryPreferences.getStoredLanguage(getActivity());
            if (demoLanguage == null) {
                demoLanguage = Locale.getDefault().getLanguage();
                Timber.d("loginDemo: DID NOT found stored language. Use system language = " + demoLanguage);
            } else {
                Timber.d("loginDemo: found stored language. Use that, language = " + demoLanguage);
            }
            account = getAccountForLanguage(demoLanguage);
        }
        Timber.d("loginDemo: login = " + account);
        // The demo flag is set before the request. A failed demo login that reaches this fragment
        // clears it again in onError.
        QueryPreferences.setIsDemo(getActivity(), true);

        // The demo account name serves as both username and password.
        authenticateWithPassword(account, account, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String jsonResponse) {

            }

            @Override
            public void onError(int httpResponseCode) {
                QueryPreferences.setIsDemo(getActivity(), false);
            }
        });

        // The notification count is reset as soon as the request is issued, without waiting for
        // its result.
        QueryPreferences.setNotificationsQuantity(getActivity(), 0);
    }

    /**
     * Returns demo account for selected {@param language}
     * <p>
     * fr - lordemex5
     * nl - woonveiligdemo
     * de - lordemex4
     * any other - lordemex7
     *
     * @param language language, used in application
     * @return account of demo for selected language
     */
    @NonNull
    private String getAccountForLanguage(String language) {
        // A null language would make this String switch throw NullPointerException; loginDemo
        // substitutes the system language before calling it.
        String account;
        switch (language) {
            case "fr":
                account = "lordemex5";
                break;
            case "nl":
                account = "woonveiligdemo";
                break;
            case "de":
                account = "lordemex4";
                break;
            default:
                account = "lordemex7";
                break;
        }
        return account;
    }

    /**
     * Wraps the client call and drops results once the fragment is no longer added. It runs the
     * caller's listener first and then informs the host, so effects such as the demo flag are in
     * place before the host reacts. A success reports PASSWORD.
     */
    private void authenticateWithPassword(String username, String password, LordemexHttpHandlerListener listener) {
        mLordemexClient.authenticateByPassword(getActivity(), username, password, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String jsonResponse) {
                if (!LoginFragment.this.isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }
                if (listener != null) {
                    listener.onSuccess(jsonResponse);
                }
                getLocalCallbacks().onLoginSuccess(AuthorizationMethod.PASSWORD);
            }

            @Override
            public void onError(int httpResponseCode) {
                if (!LoginFragment.this.isAdded()) {
                    Timber.d("onError: The fragment was detached.");
                    return;
                }
                if (listener != null) {
                    listener.onError(httpResponseCode);
                }
                if (getLocalCallbacks() != null) {
                    getLocalCallbacks().onLoginError(httpResponseCode);
                }
            }
        });
    }

    /**
     * Recursively adds, to every view that is neither an EditText nor a Button, a touch listener
     * that hides the keyboard. Returning false leaves the touch unconsumed, so the view's normal
     * touch handling still runs.
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText) && !(view instanceof Button)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Does nothing when no view in the activity has focus, because there is then no window token
     * to hide the keyboard from.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sends the result code to the target fragment with an empty intent and the target request
     * code. Without a target fragment nothing is sent.
     */
    private void sendResult(int result) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = new Intent();

        getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
    }

    /**
     * The soft keyboard is forced visible only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Implemented by the host activity. onAttach casts the activity to this type, and every login
     * result is routed through it.
     */
    public interface Callbacks {
        void onLoginSuccess(AuthorizationMethod method);

        void onLoginError(int httpResponseCode);
    }
}
