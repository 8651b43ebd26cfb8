/*
 * Runs the login screen: it routes the user to the intro, PIN entry, PIN setup, background chooser
 * or dashboard depending on stored preferences and login results. onCreate sets the layout and
 * shows the intro if needed, and onPostCreate binds views, acts on the launch intent and attaches
 * listeners, in that order. Button taps go to LoginPresenter, which reports back through the
 * LoginView callbacks. A password login then asks for the account type, and a resident account
 * goes on to PIN setup. A demo login skips both steps. Results of the PIN setup and background
 * screens come back through onActivityResult, keyed by the two request codes.
 */
package com.lordemex.login;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lordemex.AppUtils;
import com.lordemex.DashBoardActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.intro.IntroChooserActivity;
import com.lordemex.pincode.screens.PinEnterActivity;
import com.lordemex.pincode.screens.PinSetupActivity;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.setup.ChoseBackgroundActivity;
import com.lordemex.shortcuts.ShortcutHelper;
import com.lordemex.ui.LordemexSnackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.phonegap.lordemex.R;

import java.util.Locale;

import logging.core.AppLogger;

public class LoginActivity extends MvpActivity<LoginPresenter> implements LoginView {

    /**
     * The two request codes are what onActivityResult uses to tell the background chooser's result
     * from the PIN setup result.
     */
    private static final int REQUEST_CODE_WELCOME_BACKGROUND = 1;
    private static final int REQUEST_CODE_PIN_SETUP = 55;
    private ViewGroup rootLayout;
    private ProgressBar progressBar;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button demoButton;
    private TextView forgotPasswordText;

    @Override
    public LoginPresenter createPresenter() {
        // The presenter is built with this activity as its Context, so it can read preferences and
        // strings through it.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lordemex_login);
        // Shortcuts are created on every launch. Later steps only enable or disable them,
        // depending on whether a PIN is stored.
        ShortcutHelper.createShortcuts(this);
        QueryPreferences.setPushNotifications(this, null);

        // When the intro has not been shown yet, this finishes the activity and opens the intro
        // chooser instead.
        showIntroIfNeeded();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // bindViews has to run before handleDeepLink, because handleDeepLink writes into
        // usernameEdit.
        bindViews();
        handleDeepLink();
        setupListeners();
    }

    private void showIntroIfNeeded() {
        boolean introShown = QueryPreferences.getIntroShown(this);
        if (!introShown) {
            Intent intent = new Intent(LoginActivity.this, IntroChooserActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Decides the start route from the intent and stored credentials. With no refresh token,
     * shortcuts are disabled and the user is logged out keeping data. With a token and a PIN, a
     * deep link for a user other than the last one opens a confirmation dialog, and anything else
     * goes to PIN entry. With a token but no PIN, shortcuts are disabled and the user is logged
     * out without keeping data.
     */
    private void handleDeepLink() {
        Intent intent = getIntent();

        String username = "";
        // The username is only taken when the "deep_link" extra is present and true. A missing or
        // false flag leaves it empty, so the field keeps the last user's name.
        boolean isDeepLink = intent.hasExtra("deep_link");
        if (isDeepLink) {
            isDeepLink = intent.getBooleanExtra("deep_link", false);
            if (isDeepLink) {
                username = intent.getStringExtra("user_name");
            }
        }
        // TextUtils.isEmpty also covers a null result from getStringExtra when "user_name" is
        // absent.
        if (!TextUtils.isEmpty(username)) {
            usernameEdit.setText(username);
        }

        String storedRefreshToken = QueryPreferences.getStoredRefreshToken(this);
        if (storedRefreshToken == null) {
            ShortcutHelper.setShortcutsEnabled(this, false);
            mPresenter.logOutKeepingData(true);
        } else {
            String pinCode = QueryPreferences.getPinCode(this);
            if (pinCode != null) {
                if (isDeepLink && !username.equals(QueryPreferences.getLastUser(this))) {
                    showDeepLinkDialog();
                } else {
                    openPinEnter();
                }
            } else {
                ShortcutHelper.setShortcutsEnabled(this, false);
                mPresenter.logOutKeepingData(false);
            }
        }
    }

    /**
     * Shown when a deep link names a different user from the one whose PIN is stored. Continue
     * keeps that session and opens PIN entry, while the negative button logs out without keeping
     * data.
     */
    private void showDeepLinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(R.string.deep_link_dialog_title);
        builder.setMessage(R.string.deep_link_dialog_msg);
        builder.setPositiveButton(R.string.continue_label, (dialog, which) -> LoginActivity.this.onDeepLinkContinue(dialog, which));
        builder.setNegativeButton(R.string.menu_unlink_phone, (dialog, which) -> LoginActivity.this.onDeepLinkUnlink(dialog, which));
        builder.show();
    }

    private void onDeepLinkContinue(DialogInterface dialog, int which) {
        openPinEnter();
    }

    private void onDeepLinkUnlink(DialogInterface dialog, int which) {
        mPresenter.logOutKeepingData(false);
    }

    private void bindViews() {
        TextView versionTextView = findViewById(R.id.version_text);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTextView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The version label is simply left empty
        }

        rootLayout = findViewById(R.id.login_root_layout);
        progressBar = findViewById(R.id.login_screen_progress);
        // The progress bar starts hidden and is only shown between startLoading and stopLoading.
        progressBar.setVisibility(View.GONE);
        usernameLayout = findViewById(R.id.username_layout);
        passwordLayout = findViewById(R.id.password_layout);
        usernameEdit = findViewById(R.id.username_edit);
        passwordEdit = findViewById(R.id.password_edit);
        loginButton = findViewById(R.id.login_button);
        demoButton = findViewById(R.id.demo_button);
        forgotPasswordText = findViewById(R.id.forgot_password_text);
        ImageView logoImageView = findViewById(R.id.logo_image_view);
        ViewGroup loginPanel = findViewById(R.id.login_panel);

        // The button label is a format string that takes the app name as its argument.
        loginButton.setText(getString(R.string.sign_in_button, getString(com.pedro.vlc.R.string.app_name)));

        // The username field is pre-filled with the last user saved by attemptLogin.
        // handleDeepLink runs after this and can replace it with the deep-link username.
        String lastUser = QueryPreferences.getLastUser(this);
        if (!lastUser.isEmpty()) {
            usernameEdit.setText(lastUser);
        }
    }

    private void setupListeners() {
        usernameEdit.addTextChangedListener(createTextWatcher(usernameEdit, usernameLayout, getString(R.string.username_error)));
        passwordEdit.addTextChangedListener(createTextWatcher(passwordEdit, passwordLayout, getString(R.string.password_error)));

        loginButton.setOnClickListener(this::onLoginClicked);
        demoButton.setOnClickListener(this::onDemoClicked);
        forgotPasswordText.setOnClickListener(this::onForgotPasswordClicked);
    }

    private void onLoginClicked(View v) {
        attemptLogin();
    }

    private void onDemoClicked(View v) {
        loginDemo();
    }

    private void onForgotPasswordClicked(View v) {
        logFirebaseEvent("tapForgotPassBtn");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.forgot_password_url)));
        startActivity(intent);
    }

    /**
     * Builds a watcher that re-runs required-field validation on every text change, so the field's
     * error appears or clears while the user types rather than only on submit.
     */
    private TextWatcher createTextWatcher(final EditText editText, final TextInputLayout textInputLayout, final String message) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtils.validateRequiredField(editText, textInputLayout, message, getApplicationContext());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    /**
     * Validation stops at the first empty field. An empty username returns before the password is
     * checked, so only one error is flagged per tap.
     */
    private void attemptLogin() {
        logFirebaseEvent("tapLoginBtn");
        AppUtils.hideKeyboard(this);

        if (!AppUtils.validateRequiredField(usernameEdit, usernameLayout, getString(R.string.username_error), this)) {
            return;
        }

        if (!AppUtils.validateRequiredField(passwordEdit, passwordLayout, getString(R.string.password_error), this)) {
            return;
        }

        // The username is saved before the request is sent, so the next launch pre-fills it even
        // if this login fails.
        QueryPreferences.setLastUser(this, usernameEdit.getText().toString());

        mPresenter.login(usernameEdit.getText().toString(), passwordEdit.getText().toString(), false);
    }

    /**
     * Picks the demo account from the stored language, or the device language if none is stored.
     * The account name is sent as both username and password, and the demo flag makes a successful
     * response go to showDemoLogin instead of the account-type check.
     */
    private void loginDemo() {
        AppUtils.hideKeyboard(this);

        String storedLanguage = QueryPreferences.getStoredLanguage(this);
        if (storedLanguage == null) {
            storedLanguage = Locale.getDefault().getLanguage();
            AppLogger.log("loginDemo: DID NOT found stored language. Use system language = " + storedLanguage);
        } else {
            AppLogger.log("loginDemo: found stored language. Use that, language = " + storedLanguage);
        }

        String login = demoLoginForLanguage(storedLanguage);
        AppLogger.log("loginDemo: login = "+login);
        mPresenter.login(login, login, true);
    }

    /**
     * Unlisted languages fall back to the "en" account; for example, a device set to "es" with no
     * stored language gets "lordemex7".
     */
    private String demoLoginForLanguage(String lang) {
        switch (lang) {
            case "en":
                return "lordemex7";
            case "de":
                return "lordemex4";
            case "fr":
                return "lordemex5";
            case "nl":
                return "woonveiligdemo";
            default:
                return "lordemex7";
        }
    }

    /**
     * The background chooser's result is ignored and the dashboard always opens. A PIN setup
     * result continues only when it returns RESULT_OK with extras. In that case the PIN is stored
     * encrypted, shortcuts are enabled, and the background chooser or dashboard opens depending on
     * whether a background ID is stored. Any other PIN setup outcome logs out without keeping
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_WELCOME_BACKGROUND: {
                openDashboard();
                break;
            }
            case REQUEST_CODE_PIN_SETUP: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String pin = bundle.getString("pin_value");

                        // The PIN is encrypted with the device name as the first argument before
                        // it is stored, and it is not stored as entered.
                        QueryPreferences.setPinCode(this, LordemexRestClient.encriptStringSecure(AppUtils.getDeviceName(), pin));

                        ShortcutHelper.setShortcutsEnabled(this, true);

                        int backgroundId = QueryPreferences.getStoredBackgroundId(this);
                        // A stored background ID of -1 means no background has been picked yet, so
                        // the chooser is opened first. When it returns, the first case in this
                        // switch opens the dashboard.
                        if (backgroundId == -1) {
                            openBackgroundChooser();
                        } else {
                            openDashboard();
                        }
                    } else {
                        mPresenter.logOutKeepingData(false);
                    }
                } else {
                    mPresenter.logOutKeepingData(false);
                }
                break;
            }
            default:
                break;
        }
    }

    private void openPinEnter() {
        Intent intent = new Intent(this, PinEnterActivity.class);
        // NO_HISTORY keeps PIN entry off the back stack once the user leaves it, and this activity
        // finishes, so Back does not return to either screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    private void openPinSetup() {
        Intent intent = new Intent(this, PinSetupActivity.class);
        // The "is_initial_setup" flag is sent to the PIN setup screen. Its result returns under
        // REQUEST_CODE_PIN_SETUP and reads the "pin_value" extra.
        intent.putExtra("is_initial_setup", true);
        startActivityForResult(intent, REQUEST_CODE_PIN_SETUP);
    }

    private void openBackgroundChooser() {
        Intent intent = new Intent(this, ChoseBackgroundActivity.class);
        startActivityForResult(intent, REQUEST_CODE_WELCOME_BACKGROUND);
    }

    private void openDashboard() {
        Intent intent = new Intent(this, DashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    public LoginPresenter newPresenter() {
        return new LoginPresenter(LoginActivity.this);
    }

    /**
     * The form is disabled while a request is in flight, so a second tap cannot send a duplicate
     * login. stopLoading re-enables it.
     */
    @Override
    public void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        setFormEnabled(false);
    }

    @Override
    public void stopLoading() {
        progressBar.setVisibility(View.GONE);
        setFormEnabled(true);
    }

    private void setFormEnabled(boolean isEnabled) {
        usernameEdit.setEnabled(isEnabled);
        passwordEdit.setEnabled(isEnabled);
        loginButton.setEnabled(isEnabled);
        demoButton.setEnabled(isEnabled);
        forgotPasswordText.setEnabled(isEnabled);
    }

    @Override
    public void showDemoLogin() {
        // Demo mode is flagged and the notification count is reset to 0 before the user leaves
        // this screen.
        QueryPreferences.setIsDemo(getApplicationContext(), true);
        QueryPreferences.setNotificationsQuantity(getApplicationContext(), 0);

        int backgroundId = QueryPreferences.getStoredBackgroundId(getApplicationContext());
        if (backgroundId == -1) {
            openBackgroundChooser();
        } else {
            openDashboard();
        }
    }

    @Override
    public void showAccountTypeResult() {
        mPresenter.checkAccountType();
    }

    @Override
    public void showLoginResult(int accountType) {
        String username = usernameEdit.getText().toString();
        // Account type 1 is a resident account
        if (accountType == 1) {
            logFirebaseEvent("loginCorrectEvent");
            QueryPreferences.setIsDemo(getApplicationContext(), false);
            openPinSetup();
        } else {
            mPresenter.logOut();
            showWrongAccountTypeDialog(username);
        }
    }

    /**
     * Has three cases. If the other app is installed and enabled, it offers an open button. If it
     * is not installed and the package name matches the hard-coded one, it shows a not-available
     * message with no positive button. Otherwise it offers a download button. Cancel is always
     * present.
     */
    public void showWrongAccountTypeDialog(final String username) {
        String cameraAppLink = getCameraPackageName();
        boolean isCameraAppInstalled = isAppEnabled(cameraAppLink, getPackageManager());
        String message = "";
        String openBtnText = "";
        boolean showOpenAction = true;

        if (isCameraAppInstalled) {
            openBtnText = getString(R.string.wrong_account_type_dialog_open_btn);
            message = getString(R.string.wrong_account_type_open_dialog_msg, getString(com.pedro.vlc.R.string.app_name), getString(com.pedro.vlc.R.string.app_name));
            showOpenAction = true;
        } else {
            openBtnText = getString(R.string.wrong_account_type_dialog_download_btn);
            if (cameraAppLink.equals("com.lordemex.camera")) {
                message = getString(R.string.wrong_account_type_download_not_available_dialog_msg, getString(com.pedro.vlc.R.string.app_name));
                showOpenAction = false;
            } else {
                message = getString(R.string.wrong_account_type_download_dialog_msg, getString(com.pedro.vlc.R.string.app_name), getString(com.pedro.vlc.R.string.app_name));
                showOpenAction = true;
            }
        }

        AlertDialog.Builder wrongAccountTypeDialog = new AlertDialog.Builder(LoginActivity.this);
        wrongAccountTypeDialog.setTitle(getString(R.string.wrong_account_type_dialog_title))
                .setMessage(message);
        if (showOpenAction) {
            wrongAccountTypeDialog.setPositiveButton(openBtnText, (dialog, which) -> LoginActivity.this.onWrongAccountOpen(username, dialog, which));
        }

        wrongAccountTypeDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> LoginActivity.onWrongAccountCancel(dialog, which))
                .create()
                .show();
    }

    private void onWrongAccountOpen(String username, DialogInterface dialog, int which) {
        openApp(username);
    }

    private static void onWrongAccountCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Launches the other app directly when it is installed and enabled. Otherwise it opens that
     * package's store page in a browser or store intent.
     */
    public void openApp(String username) {
        String packageName = getCameraPackageName();

        if (isAppEnabled(packageName, getPackageManager())) {
            launchDeepLink(username, packageName);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Targets an explicit splash activity inside the other package in a fresh task. It passes the
     * same "user_name" and "deep_link" extras that handleDeepLink reads on this side.
     */
    private void launchDeepLink(String username, String packageName) {
        Intent newIntent = new Intent();
        final ComponentName cn = new ComponentName(packageName, getSplashActivityName());
        newIntent.setComponent(cn);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        newIntent.putExtra("user_name", username);
        newIntent.putExtra("deep_link", true);
        try {
            startActivity(newIntent);
        } catch (ActivityNotFoundException e) {
            // A missing splash activity shows a short toast and does not crash the screen.
            Toast.makeText(this, "Activity Not Found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // The error text is also logged with the failure event before it is shown in the snackbar.
        logFirebaseEvent("loginIncorrectEvent", errorMessage);

        LordemexSnackbar snackbar = LordemexSnackbar.make(rootLayout, errorMessage, 0);
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    private String getSplashActivityName() {
        return "com.lordemex.security.presentation.ui.splash.LordemexSplashActivity";
    }

    private String getCameraPackageName() {
        return "com.lordemex.camera";
    }

    /**
     * Returns false when the package is not installed, and otherwise the ApplicationInfo.enabled
     * flag. A package that is installed but disabled also counts as unavailable.
     */
    public static boolean isAppEnabled(String packageName, PackageManager packageManager) {
        boolean enabled;
        try {
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, 0);
            enabled = packageInfo.enabled;
            return enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
