/*
 * Gates entry to the app behind a stored PIN or a biometric prompt, then routes to the next
 * screen. After layout, a delayed sheet either shows a pending alarm-status progress state or
 * picks biometrics or the sliding PIN pad, and the PIN is decrypted lazily once the pad is up. A
 * correct PIN or a biometric success calls proceedAfterPin, which either changes the alarm state
 * (session check, then status request) or opens the dashboard. Three wrong PINs log the user out
 * to the login screen. remainingAttempts and statusChangePending survive recreation through the
 * saved instance state.
 */
package com.lordemex.pincode.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;

import com.lordemex.AppUtils;
import com.lordemex.DashBoardActivity;
import com.lordemex.FingerprintSupport;
import com.lordemex.alarm.AlarmControl.AlarmState;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.pincode.views.FingerprintView;
import com.lordemex.pincode.views.PinPadView;
import com.fingerprint.scanner.FingerprintController;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phonegap.lordemex.R;

import logging.core.AppLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Listens to its own PinPadView for completed PIN entries and fingerprint-button taps; both
 * listeners are registered in setListeners.
 */
public class PinEnterActivity extends AppCompatActivity
        implements PinPadView.FingerprintClickListener, PinPadView.PinEnteredListener {

    private ViewGroup      pinScreenContainer;
    private ViewGroup      logoContainer;
    private ViewGroup      sheetContainer;
    private PinPadView     pinPadView;
    private FingerprintView fingerprintView;
    private ProgressBar    progressBar;
    private FingerprintController fingerprintController;
    private String         pinCode;
    /**
     * Counts down on each wrong PIN, and reaching 0 logs out; it is saved in onSaveInstanceState
     * so recreating the screen does not restore a fresh 3.
     */
    private int            remainingAttempts = 3;
    /**
     * Set only from the notification_extras extra; when true, a successful unlock disarms the
     * alarm instead of opening the dashboard.
     */
    private boolean        fromNotification  = false;
    /**
     * True while an alarm status request is in flight; showSheet then shows the progress bar and
     * message instead of any unlock UI, and the flag is saved across recreation.
     */
    private boolean        statusChangePending = false;
    private TextView       autoArmMessage;
    /**
     * Shortcut identifier from the intent; null means no shortcut, and it is never read when the
     * notification key is present.
     */
    private String         shortcutAction    = null;
    private FirebaseAnalytics analytics;

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_enter);

        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(9472);
        }
        // On API 28 and up both calls run and the second replaces the first, since
        // setSystemUiVisibility sets the whole flag set rather than adding to it.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getDecorView().setSystemUiVisibility(9488);
        }

        // Views must be bound before setListeners registers callbacks on them.
        bindViews();
        setListeners();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs in onPostCreate, after onCreate has bound the views; extras and saved flags are
        // read before prepareLayout so they are in place when the delayed sheet appears.
        readIntentExtras();
        restoreCacheState(savedInstanceState);
        prepareLayout();
        refreshToken();

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, "PinEnterScreen", null);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;

        // A notification launch takes precedence: the shortcut extra is read only when the
        // notification key is absent, so proceedAfterPin sees at most one of the two.
        if (extras.containsKey("notification_extras")) {
            fromNotification = extras.getBoolean("notification_extras");
        } else if (extras.containsKey("shortcut_action")) {
            shortcutAction = extras.getString("shortcut_action");
        }
    }

    private void restoreCacheState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("change_status_cache")) {
            statusChangePending = savedInstanceState.getBoolean("change_status_cache");
        }
        if (savedInstanceState != null) {
            // Falls back to the current field value, 3 on a fresh instance, when the key is
            // missing.
            remainingAttempts = savedInstanceState.getInt("remaining_attempts", remainingAttempts);
        }
    }

    private void prepareLayout() {
        AppUtils.enableLayoutTransitions(pinScreenContainer);
        AppUtils.enableLayoutTransitions(logoContainer);

        // Together with the 100 ms in scheduleFingerprintCheck, the unlock UI starts about 300 ms
        // after onPostCreate.
        new Handler().postDelayed(this::showSheet, 200);
    }

    private void showSheet() {
        sheetContainer.setVisibility(View.VISIBLE);

        // A recreated activity whose status change was in flight shows only the progress state; no
        // PIN pad or prompt is offered.
        if (statusChangePending) {
            progressBar.setVisibility(View.VISIBLE);
            autoArmMessage.setVisibility(View.VISIBLE);
            return;
        }
        scheduleFingerprintCheck();
    }

    private void scheduleFingerprintCheck() {
        new Handler().postDelayed(this::showPinOrFingerprint, 100);
    }

    private void showPinOrFingerprint() {
        // Biometrics are used only if the device supports them and the user turned them on in
        // settings; otherwise the PIN pad slides up and the PIN is decrypted once the animation
        // ends.
        boolean fingerprintAvailable = FingerprintSupport.isAvailable(this)
                && QueryPreferences.isFingerprintEnabled(this);

        if (fingerprintAvailable) {
            startFingerprintAuth();
        } else {
            slideUpView(pinPadView, this::loadPinCode);
        }
    }

    private void loadPinCode() {
        // Decrypts only when no PIN is cached, so the repeated calls after each slide-up reuse the
        // first result; the stored cipher text is passed together with the device name.
        if (TextUtils.isEmpty(pinCode)) {
            AppLogger.debug("Fetching Pin from storage");
            String ciphered = QueryPreferences.getPinCode(this);
            pinCode = LordemexRestClient.decryptStringSecure(AppUtils.getDeviceName(), ciphered);
        }
    }

    // ------------------------------------------------------------------
    // View binding & listeners
    // ------------------------------------------------------------------

    private void bindViews() {
        pinScreenContainer  = findViewById(R.id.pin_screen_container);
        logoContainer       = findViewById(R.id.logo_container);
        sheetContainer      = findViewById(R.id.sheet_container);
        pinPadView          = findViewById(R.id.pin_view);
        fingerprintView     = findViewById(R.id.fingerprint_view);
        progressBar         = findViewById(R.id.pin_progress);
        autoArmMessage      = findViewById(R.id.auto_arm_message);
    }

    private void setListeners() {
        pinPadView.setOnPinEntered(this);
        pinPadView.setFingerprintButtonListener(this);
        // The fingerprint view's cancel button only stops the controller; it does not bring the
        // PIN pad back.
        fingerprintView.setOnNegativeButtonListener(this::cancelFingerprint);
    }

    private void cancelFingerprint() {
        if (fingerprintController != null) {
            fingerprintController.stopListening();
        }
    }

    // ------------------------------------------------------------------
    // Lifecycle helpers
    // ------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Any partly typed PIN is discarded whenever the screen returns to the foreground.
        pinPadView.clearPin();
        // Listening restarts only if the fingerprint view is on screen, matching the stop in
        // onPause.
        if (fingerprintController != null && fingerprintView.getVisibility() == View.VISIBLE) {
            fingerprintController.startListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fingerprintController != null) {
            fingerprintController.stopListening();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in restoreCacheState.
        outState.putBoolean("change_status_cache", statusChangePending);
        outState.putInt("remaining_attempts", remainingAttempts);
    }

    // ------------------------------------------------------------------
    // Animations
    // ------------------------------------------------------------------

    private void slideUpView(View view, PinPadView.AnimationFinishedListener listener) {
        // Starts the view just below the sheet's bottom edge and animates it up until its bottom
        // lines up with the sheet's bottom; for a 1000 px sheet and a 400 px view, y goes from
        // 1000 to 600 over 250 ms.
        view.setY(sheetContainer.getHeight());

        view.animate()
                .y(sheetContainer.getHeight() - view.getHeight())
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible only once motion begins, so the view never flashes at its
                        // previous position.
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationFinished();
                        }
                    }
                })
                .start();
    }

    private void slideDownView(View view, boolean shouldProceed) {
        // The reverse of slideUpView: from fully shown (sheet height minus view height) down to
        // the sheet's height, where it sits below the sheet.
        view.setY(sheetContainer.getHeight() - view.getHeight());

        view.animate()
                .y(sheetContainer.getHeight())
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE rather than GONE keeps the view measured, so a later
                        // slideUpView still reads its real height.
                        view.setVisibility(View.INVISIBLE);
                        if (shouldProceed) {
                            // Only the correct-PIN path passes true; the fingerprint button passes
                            // false so hiding the pad does not unlock.
                            proceedAfterPin();
                        }
                    }
                })
                .start();
    }

    // ------------------------------------------------------------------
    // Pin entry
    // ------------------------------------------------------------------

    @Override
    public void onPinEntered(String enteredPin) {
        // If the PIN was never loaded, pinCode is null and equals returns false, so every entry
        // counts as wrong.
        if (enteredPin.equals(pinCode)) {
            // The progress bar is shown before the slide so it is visible while proceedAfterPin
            // runs at the animation's end.
            progressBar.setVisibility(View.VISIBLE);
            slideDownView(pinPadView, true);
            analytics.logEvent("correctPinEvent", null);
        } else {
            analytics.logEvent("incorrectPinEvent", null);
            pinPadView.showErrorAndClear();
            remainingAttempts--;

            // Starting from 3, the third wrong entry takes the count from 1 to 0 and triggers
            // logout.
            if (remainingAttempts == 0) {
                analytics.logEvent("tooManyTriesPinEvent", null);
                logOutAndExit();
            }
        }
    }

    private void logOutAndExit() {
        // Logs out first, then starts login with NEW_TASK and CLEAR_TASK so no earlier screen,
        // this one included, stays on the back stack.
        LordemexRestClient.getClient(this).logOut(this, false);

        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    // ------------------------------------------------------------------
    // Fingerprint
    // ------------------------------------------------------------------

    @Override
    public void onFingerprintClick() {
        analytics.logEvent("tapFingerBtn", null);
        // Hides the pad without proceeding; if the prompt then errors or is cancelled, onFailure
        // slides it back up.
        slideDownView(pinPadView, false);
        startFingerprintAuth();
    }

    private void startFingerprintAuth() {
        showBiometricPrompt();
    }

    private void showBiometricPrompt() {
        // Authentication callbacks run on this single-thread executor, not on the main thread,
        // which is why both callback paths move back to the UI thread.
        Executor executor = Executors.newSingleThreadExecutor();

        BiometricCallback biometricCallback = new BiometricCallback() {
            @Override
            public void onSuccess() {
                // onAuthenticationSucceeded calls this directly on the executor thread, so the UI
                // work is posted with runOnUiThread.
                runOnUiThread(this::showProgressAndProceed);
            }

            private void showProgressAndProceed() {
                progressBar.setVisibility(View.VISIBLE);
                proceedAfterPin();
            }

            private void reloadPin() {
                loadPinCode();
            }

            @Override
            public void onFailure() {
                // Runs on the main thread because createBiometricCallback posts it through a
                // main-looper handler; reloadPin makes sure a PIN is loaded to compare against.
                slideUpView(pinPadView, this::reloadPin);
            }
        };

        BiometricPrompt biometricPrompt =
                new BiometricPrompt(this, executor, createBiometricCallback(biometricCallback));

        BiometricPrompt.PromptInfo promptInfo =
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(R.string.dialog_biometric_title))
                        .setNegativeButtonText(getString(R.string.dialog_fingerprint_cancel))
                        .setConfirmationRequired(false)
                        .build();

        biometricPrompt.authenticate(promptInfo);
    }

    private BiometricPrompt.AuthenticationCallback createBiometricCallback(BiometricCallback callback) {
        final Handler handler = new Handler(getMainLooper());

        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Errors include the user pressing the negative button, so cancelling the prompt
                // brings back the PIN pad.
                handler.post(callback::onFailure);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callback.onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // A single unrecognised finger leaves the prompt open for another try; nothing
                // here touches the attempt count or the UI.
                super.onAuthenticationFailed();
            }
        };
    }

    // ------------------------------------------------------------------
    // Post-authentication navigation
    // ------------------------------------------------------------------

    private void proceedAfterPin() {
        // Priority order: a notification launch disarms, then a shortcut applies its action, and
        // otherwise the dashboard opens.
        if (fromNotification) {
            disarmAlarm();
        } else if (shortcutAction != null) {
            applyShortcutAction();
        } else {
            openDashboard();
        }
    }

    private void disarmAlarm() {
        checkSessionThenChangeStatus(AlarmState.OFF);
    }

    private void applyShortcutAction() {
        // Each known shortcut action maps to one target alarm state for the session-checked status
        // change.
        switch (shortcutAction) {
            case "alarm_arm":
                checkSessionThenChangeStatus(AlarmState.ON);
                break;
            case "alarm_disarm":
                checkSessionThenChangeStatus(AlarmState.OFF);
                break;
            case "alarm_partially_arm":
                checkSessionThenChangeStatus(AlarmState.PARTIALLY_ON);
                break;
        }
    }

    private void checkSessionThenChangeStatus(AlarmState targetState) {
        // Confirms the session before sending the status change; both error overloads fall back to
        // showStatusError.
        LordemexRestClient.getClient(this).checkSession(this, new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String result) {
                changeAlarmStatus(targetState);
            }

            @Override
            public void onError(int statusCode) {
                showStatusError();
            }

            @Override
            public void onError(int statusCode, String message) {
                showStatusError();
            }
        });
    }

    private void changeAlarmStatus(final AlarmState targetState) {
        // Set before the request so a recreation meanwhile shows the progress state;
        // showStatusError clears it, and success leaves this activity.
        statusChangePending = true;
        autoArmMessage.setVisibility(View.VISIBLE);

        LordemexRestClient.getClient(this)
                .changeAlarmStatus(this, targetState, new LordemexHttpHandlerListener() {
                    @Override
                    public void onSuccess(String result) {
                        openDashboard();
                    }

                    @Override
                    public void onError(int statusCode) {
                        showStatusError();
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        showStatusError();
                    }
                });
    }

    private void showStatusError() {
        statusChangePending = false;
        progressBar.setVisibility(View.GONE);
        autoArmMessage.setVisibility(View.GONE);
        pinPadView.clearPin();
        // Returns the user to the PIN pad so they can unlock again; loadPinCode only decrypts if
        // nothing is cached.
        slideUpView(pinPadView, this::loadPinCode);
        com.sdsmdg.tastytoast.TastyToast.makeText(
                getApplicationContext(),
                getString(R.string.auto_arm_error_unknown),
                0,
                3);
    }

    private void refreshToken() {
        // Started from onPostCreate alongside the unlock UI; nothing here waits for its result.
        LordemexRestClient.getClient(this).refreshToken(this);
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashBoardActivity.class));
        // No enter animation, and this screen slides out downward; finish keeps it off the back
        // stack.
        overridePendingTransition(0, R.anim.slide_out_bottom);
        finish();
    }

    // ------------------------------------------------------------------
    // Inner callback interface
    // ------------------------------------------------------------------

    interface BiometricCallback {
        /**
         * onSuccess may be called off the main thread while onFailure is posted to it;
         * PinOveralyActivity reuses this package-private interface.
         */
        void onSuccess();
        void onFailure();
    }
}
