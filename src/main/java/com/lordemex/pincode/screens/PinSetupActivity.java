/*
 * Runs a two-step PIN entry: the pin pad slides up shortly after creation, the first four-digit
 * entry is held in pinValue, and the second entry must match it. The mode, read from saved state
 * or from the launching intent, decides what a match does. During initial setup the pin is handed
 * back as the activity result, after an optional fingerprint opt-in sheet that replaces the pad.
 * Otherwise the pin is written through QueryPreferences and the screen closes. A mismatch clears
 * pinValue and restarts at the first step.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordemex.AppUtils;
import com.lordemex.FingerprintSupport;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.pincode.views.PinPadView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

public class PinSetupActivity extends AppCompatActivity implements PinPadView.PinEnteredListener {

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setup);

        // On M and newer, the content is laid out behind the status bar while the insets stay
        // stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                             | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // setSystemUiVisibility replaces the flags rather than adding to them, so on P and newer
        // the two layout flags are repeated alongside the light navigation bar flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                             | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                             | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        initViews();
        // Must run before the analytics call below, which names the screen from isInitialSetup.
        readInitialState(savedInstanceState);
        // Defers showPinPad by 500 ms, because during onCreate the views have not been measured
        // yet and the heights it reads would be 0.
        returnResultDelayed();
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, isInitialSetup ? "PinSetupScreen" : "PinChangeScreen", null);
    }

    private void initViews() {
        statusText = findViewById(R.id.pin_setup_text);
        pinContainer = findViewById(R.id.pin_view_container);
        sheetContainer = findViewById(R.id.sheet_container);
        fingerprintDialog = findViewById(R.id.fingerprint_dialog);
        fingerprintEnableButton = findViewById(R.id.fingerprint_enable_btn);
        fingerprintSkipButton = findViewById(R.id.fingerprint_skip_btn);
        pinPad = findViewById(R.id.pin_view);
        pinPad.setOnPinEntered(this);
    }

    /**
     * Saved state takes precedence over the intent, so a recreated activity keeps the mode it
     * started in. With neither source, isInitialSetup stays false and the screen acts as a PIN
     * change.
     */
    private void readInitialState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SETUP_CACHE)) {
            isInitialSetup = savedInstanceState.getBoolean(STATE_SETUP_CACHE);
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isInitialSetup = extras.getBoolean("is_initial_setup");
            }
        }
    }

    private static final String STATE_SETUP_CACHE = "setup_cache";
    PinPadView pinPad;

    private TextView statusText;

    private ViewGroup pinContainer;

    private ViewGroup sheetContainer;

    /**
     * Holds the first entry until the second confirms it; null or empty means the next entry is
     * the first.
     */
    private String pinValue;

    private ViewGroup fingerprintDialog;

    private Button fingerprintEnableButton;

    private Button fingerprintSkipButton;

    /**
     * True for the first-time setup flow, false for changing an existing pin.
     */
    private boolean isInitialSetup;

    @Override
    public void onPinEntered(String pin) {
        // Example: entering 1234 stores it and asks for confirmation. Entering 1234 again confirms
        // it, while entering 1243 clears pinValue, shakes the circles and returns to the create
        // prompt.
        if (TextUtils.isEmpty(pinValue)) {
            pinValue = pin;
            statusText.setText(getString(R.string.pin_code_step_enable_confirm));
            // Empties the pad so the confirmation starts from zero digits.
            pinPad.clearPin();
        } else if (pinValue.equals(pin)) {
            onPinConfirmed(pin);
        } else {
            pinValue = null;
            pinPad.showErrorAndClear();
            statusText.setText(getString(R.string.pin_code_step_create));
            TastyToast.makeText(this, getString(R.string.error_pin_match), Toast.LENGTH_SHORT, 3);
            analytics.logEvent("pincodesNotMatch", null);
        }
    }

    /**
     * There are three outcomes. Initial setup with fingerprint support shows the opt-in sheet, and
     * initial setup without it returns the pin at once. A change stores the pin locally and
     * finishes without setting a result.
     */
    private void onPinConfirmed(String pin) {
        if (isInitialSetup && FingerprintSupport.isAvailable(this)) {
            showFingerprintSetup(pin);
        } else if (isInitialSetup) {
            returnResult(pin);
        } else {
            // The value stored is the output of encriptStringSecure given the device name and the
            // pin, not the raw pin itself.
            QueryPreferences.setPinCode(this, LordemexRestClient.encriptStringSecure(AppUtils.getDeviceName(),
                                                                                    pin));
            TastyToast.makeText(this, getString(R.string.pin_set_success), Toast.LENGTH_SHORT, 1);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the mode flag is saved; pinValue and the sheet positions are rebuilt from scratch
        // after recreation.
        outState.putBoolean(STATE_SETUP_CACHE, isInitialSetup);
    }

    /**
     * Both buttons capture the confirmed pin so whichever is pressed can return it. The enable
     * button also sets the fingerprint preference first.
     */
    private void showFingerprintSetup(final String pin) {
        statusText.setText(R.string.fingerprint_setup_title);
        showFingerprintDialog();
        fingerprintEnableButton.setOnClickListener(v -> onFingerprintEnabled(pin, v));
        fingerprintSkipButton.setOnClickListener(v -> onFingerprintSkipped(pin, v));
    }

    private void onFingerprintEnabled(String pin, View v) {
        QueryPreferences.setFingerprintEnabled(this, true);
        returnResult(pin);
    }

    private void onFingerprintSkipped(String pin, View v) {
        returnResult(pin);
    }

    /**
     * Hands the pin to the caller under the "pin_value" extra with RESULT_OK, then closes the
     * screen.
     */
    private void returnResult(String pin) {
        Intent i = new Intent();
        i.putExtra("pin_value", pin);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    private void returnResultDelayed() {
        new Handler().postDelayed(this :: showPinPad, 500);
    }

    /**
     * Places the pad just below the bottom of sheetContainer, then slides it up by its own height
     * over 250 ms so its bottom edge meets the container's. It becomes visible only as the slide
     * starts.
     */
    private void showPinPad() {
        pinPad.setY(sheetContainer.getHeight());
        pinPad.animate()
                .y(sheetContainer.getHeight() - pinPad.getHeight())
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator(1.5f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        pinPad.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    /**
     * Reverses the pad's slide to move it out below the container. Only when that slide ends does
     * fingerprintDialog slide up the same way, so the two are never shown over each other.
     */
    private void showFingerprintDialog() {
        pinPad.setY(sheetContainer.getHeight() - pinPad.getHeight());
        pinPad.animate()
                .y(sheetContainer.getHeight())
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fingerprintDialog.setY(sheetContainer.getHeight());
                        fingerprintDialog.animate()
                                .y(sheetContainer.getHeight() - fingerprintDialog.getHeight())
                                .setDuration(250)
                                .setInterpolator(new DecelerateInterpolator(1.5f))
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        fingerprintDialog.setVisibility(View.VISIBLE);
                                    }
                                }).start();
                    }
                }).start();
    }
}
