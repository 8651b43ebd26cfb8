/*
 * Shows a PIN or biometric lock as an overlay above a blurred copy of a bitmap handed in by the
 * launching intent, and simply finishes once the user is verified. onCreate restores the attempt
 * count, binds views and builds the background from saved state, the intent extra or a plain
 * colour. It then fades the overlay in and only afterwards picks biometrics or the sliding PIN
 * pad. Success on either path fades the overlay out and finishes it; three wrong PINs log out to
 * the login screen. Back presses are swallowed, so the overlay is left only by unlocking or
 * logging out.
 */
package com.lordemex.pincode.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.lordemex.AppUtils;
import com.lordemex.FingerprintSupport;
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

public class PinOveralyActivity extends AppCompatActivity
        implements PinPadView.FingerprintClickListener, PinPadView.PinEnteredListener {

    /**
     * After blurBackground this holds the ARGB_8888 copy of the incoming image, not the blurred
     * result; that copy is what gets saved and blurred again after recreation.
     */
    private Bitmap backgroundBitmap;

    private FrameLayout overlayContainer;
    private ViewGroup   sheetContainer;
    private PinPadView  pinPadView;
    private FingerprintView fingerprintView;
    private ImageView   backgroundView;

    private String pinCode;
    private FingerprintController fingerprintController;

    /**
     * Counts down on each wrong PIN; it is restored first thing in onCreate so recreation keeps
     * the count.
     */
    private int remainingAttempts = 3;
    private FirebaseAnalytics analytics;

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            remainingAttempts = savedInstanceState.getInt("remaining_attempts", remainingAttempts);
        }
        setContentView(R.layout.activity_pin_overaly);

        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(9472);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and up this call replaces the previous one, since setSystemUiVisibility
            // sets the whole flag set.
            getWindow().getDecorView().setSystemUiVisibility(9488);
        }

        bindViews();
        setListeners();
        loadBackground(savedInstanceState);

        // The unlock UI is chosen only after the 300 ms fade, which itself waits 100 ms, so it
        // starts about 400 ms after onCreate.
        fadeInOverlay(this::showPinOrFingerprint);
        refreshSession();

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, "PinOverlayScreen", null);
    }

    private void showPinOrFingerprint() {
        boolean fingerprintAvailable = FingerprintSupport.isAvailable(this)
                && QueryPreferences.isFingerprintEnabled(this);

        if (fingerprintAvailable) {
            startFingerprintAuth();
        } else {
            slideUpView(pinPadView, this::loadPinCode);
        }
    }

    private void loadPinCode() {
        if (TextUtils.isEmpty(pinCode)) {
            AppLogger.debug("Fetching Pin from storage");
            String ciphered    = QueryPreferences.getPinCode(this);
            String deviceName  = AppUtils.getDeviceName();
            try {
                // A decryption exception is caught and pinCode stays empty, so every PIN entry
                // compares unequal until a later call succeeds.
                pinCode = LordemexRestClient.decryptStringSecure(deviceName, ciphered);
            } catch (Exception exception) {
                // the pin stays unset when decryption fails
            }
        }
    }

    // ------------------------------------------------------------------
    // Views and background image
    // ------------------------------------------------------------------

    private void bindViews() {
        overlayContainer = findViewById(R.id.container);
        backgroundView   = findViewById(R.id.background);
        sheetContainer   = findViewById(R.id.sheet_container);
        pinPadView       = findViewById(R.id.pin_view);
        fingerprintView  = findViewById(R.id.fingerprint_view);
    }

    private void setListeners() {
        pinPadView.setOnPinEntered(this);
        pinPadView.setFingerprintButtonListener(this);
        fingerprintView.setOnNegativeButtonListener(this::cancelFingerprint);
    }

    private void cancelFingerprint() {
        if (fingerprintController != null) {
            fingerprintController.stopListening();
        }
    }

    private void loadBackground(Bundle savedInstanceState) {
        // Saved state wins over the intent, so after recreation the cached copy is reused rather
        // than the original extra.
        if (savedInstanceState != null && savedInstanceState.containsKey("background_cache")) {
            backgroundBitmap = savedInstanceState.getParcelable("background_cache");
            applyBackground();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An extras bundle without a background key yields null here, and applyBackground then
            // falls back to the colour.
            backgroundBitmap = extras.getParcelable("background");
            applyBackground();
        } else {
            backgroundView.setBackgroundColor(
                    androidx.core.content.ContextCompat.getColor(this, R.color.colorSkyDark));
        }
    }

    private void applyBackground() {
        if (backgroundBitmap != null) {
            backgroundView.setImageBitmap(blurBackground());
        } else {
            backgroundView.setBackgroundColor(
                    androidx.core.content.ContextCompat.getColor(this, R.color.colorSkyDark));
        }
    }

    private Bitmap blurBackground() {
        try {
            // Replaces the field with an ARGB_8888 copy, matching the U8_4 element the blur uses;
            // if copying throws, the original bitmap is kept.
            backgroundBitmap = copyBitmap(backgroundBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Output has the source's size; if any RenderScript step throws, the exception is dropped
        // and this bitmap is returned without the blur written into it.
        Bitmap output = Bitmap.createBitmap(
                backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        try {
            RenderScript rs           = RenderScript.create(this);
            Allocation   input        = Allocation.createFromBitmap(rs, backgroundBitmap);
            Allocation   blurOutput   = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur blur  =
                    ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            // The radius is in pixels; ScriptIntrinsicBlur accepts values up to 25.
            blur.setRadius(15f);
            blur.forEach(blurOutput);
            blurOutput.copyTo(output);
            // The RenderScript context is destroyed once the blurred pixels are copied into
            // output.
            rs.destroy();
        } catch (Exception ignored) {
        }
        return output;
    }

    private Bitmap copyBitmap(Bitmap source) {
        // Reads every pixel into one int array and writes them into a new ARGB_8888 bitmap; for
        // 1080 by 1920 that is 2,073,600 ints, about 8.3 MB, held alongside both bitmaps.
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Bitmap copy = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        copy.setPixels(pixels, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
        return copy;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("remaining_attempts", remainingAttempts);
        if (backgroundBitmap != null) {
            // The unblurred copy is parcelled so loadBackground can rebuild the blur after
            // recreation.
            outState.putParcelable("background_cache", backgroundBitmap);
        }
    }

    interface FadeInListener {
        /**
         * Called once the fade-in finishes; fadeInOverlay calls it without a null check, so a
         * listener must be passed.
         */
        void onEntered();
    }

    @Override
    public void onResume() {
        super.onResume();
        pinPadView.clearPin();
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
    public void onBackPressed() {
        // Intentionally blocked
    }

    // ------------------------------------------------------------------
    // Animations
    // ------------------------------------------------------------------

    private void fadeInOverlay(FadeInListener listener) {
        // Alpha is reset to 0 first so the fade always starts from fully transparent.
        overlayContainer.setAlpha(0f);
        overlayContainer.animate()
                .alpha(1f)
                .setDuration(300)
                .setStartDelay(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onEntered();
                    }
                })
                .start();
    }

    private void dismissOverlay() {
        // Biometric success arrives on the executor thread, so the fade is moved to the UI thread;
        // PIN success already runs there and goes through the same path.
        runOnUiThread(this::fadeOutOverlay);
    }

    private void fadeOutOverlay() {
        overlayContainer.setAlpha(1f);
        overlayContainer.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // finishOverlay runs only after the fade completes, so the overlay is
                        // never cut off mid-animation.
                        finishOverlay();
                    }
                })
                .start();
    }

    private void slideUpView(View view, PinPadView.AnimationFinishedListener listener) {
        // Starts the view below the sheet and raises it until its bottom meets the sheet's bottom;
        // a 400 px pad in a 1000 px sheet moves from y 1000 to 600.
        view.setY(sheetContainer.getHeight());

        view.animate()
                .y(sheetContainer.getHeight() - view.getHeight())
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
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

    private void slideDownView(final View view, final boolean shouldDismiss) {
        view.setY(sheetContainer.getHeight() - view.getHeight());

        view.animate()
                .y(sheetContainer.getHeight())
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE keeps the view measured, so the next slideUpView reads its
                        // real height.
                        view.setVisibility(View.INVISIBLE);
                        if (shouldDismiss) {
                            // Only the correct-PIN path passes true; the fingerprint button passes
                            // false so hiding the pad does not dismiss.
                            dismissOverlay();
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
        // A null or empty pinCode never equals the entered text, so the entry counts as wrong.
        if (enteredPin.equals(pinCode)) {
            slideDownView(pinPadView, true);
        } else {
            pinPadView.showErrorAndClear();
            remainingAttempts--;

            // Starting from 3, the third wrong entry brings the count to 0 and logs out.
            if (remainingAttempts == 0) {
                logOutAndExit();
            }
        }
    }

    private void logOutAndExit() {
        // Logs out, then clears the whole task so the login screen is the only one left.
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
        logEvent("tapPinCoBiometricBtn");
        // Hides the pad without dismissing; an error or cancel in the prompt slides it back.
        slideDownView(pinPadView, false);
        startFingerprintAuth();
    }

    private void startFingerprintAuth() {
        showBiometricPrompt();
    }

    private void showBiometricPrompt() {
        // Authentication callbacks run on this executor's thread, not the main thread.
        Executor executor = Executors.newSingleThreadExecutor();

        final PinEnterActivity.BiometricCallback biometricCallback = new PinEnterActivity.BiometricCallback() {
            @Override
            public void onSuccess() {
                // Called on the executor thread; dismissOverlay posts the fade to the UI thread.
                dismissOverlay();
            }

            private void reloadPin() {
                loadPinCode();
            }

            @Override
            public void onFailure() {
                // Runs on the main thread because createBiometricCallback posts it through a
                // main-looper handler; reloadPin makes sure a PIN is loaded.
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

    private BiometricPrompt.AuthenticationCallback createBiometricCallback(PinEnterActivity.BiometricCallback callback) {
        final Handler handler = new Handler(getMainLooper());

        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Errors include pressing the negative button, so cancelling the prompt brings
                // back the PIN pad.
                handler.post(callback::onFailure);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callback.onSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                // A single unrecognised finger keeps the prompt open; nothing else happens.
                super.onAuthenticationFailed();
            }
        };
    }

    final void finishOverlay() {
        // finish comes first, then overridePendingTransition replaces the exit animation with
        // fade_out and no enter animation.
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private void refreshSession() {
        // Started during onCreate alongside the fade-in; nothing here waits for its result.
        LordemexRestClient.getClient(this).refreshToken(this);
    }

    public void logEvent(String eventName) {
        // analytics is assigned at the end of onCreate, before any user input can reach this
        // method.
        analytics.logEvent(eventName, null);
    }
}
