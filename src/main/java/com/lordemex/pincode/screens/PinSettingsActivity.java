/*
 * Lets the user change their PIN and turn biometric unlock on or off. The switch is loaded from
 * preferences before its listener is attached, and each toggle logs two analytics events and
 * stores the new value. onResume disables the switch whenever the device cannot do biometrics. The
 * passcode button opens PinSetupActivity marked as not the initial setup.
 */
package com.lordemex.pincode.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.lordemex.FingerprintSupport;
import com.lordemex.PinLockActivity;
import com.lordemex.api.QueryPreferences;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.phonegap.lordemex.R;

public class PinSettingsActivity extends PinLockActivity {

    private AnalyticsButton passcodeButton;
    private Switch          fingerprintSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_settings);
        setupToolbar();
        bindViews();
        // Runs before setListeners so setting the initial state does not fire onFingerprintToggled
        // and log a change.
        loadFingerprintState();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFingerprintAvailability();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.settings_passcode_title));
        }
    }

    private void bindViews() {
        fingerprintSwitch = findViewById(R.id.passcode_settings_fingerprint_sw);
        passcodeButton    = findViewById(R.id.passcode_settings_btn);
    }

    private void loadFingerprintState() {
        fingerprintSwitch.setChecked(QueryPreferences.isFingerprintEnabled(this));
    }

    private void setListeners() {
        passcodeButton.setOnClickListener(this::openPinSetup);
        fingerprintSwitch.setOnCheckedChangeListener(this::onFingerprintToggled);
    }

    private void openPinSetup(View view) {
        Intent setupIntent = new Intent(this, PinSetupActivity.class);
        setupIntent.putExtra("is_initial_setup", false);
        startActivity(setupIntent);
    }

    private void onFingerprintToggled(CompoundButton button, boolean isChecked) {
        logFirebaseEvent("changeBiometricState");
        // For example, turning the switch on logs fingerprintSwitchedEvent_on.
        logFirebaseEvent("fingerprintSwitchedEvent_" + (isChecked ? "on" : "off"));
        QueryPreferences.setFingerprintEnabled(this, isChecked);
    }

    private void updateFingerprintAvailability() {
        if (!FingerprintSupport.isAvailable(this)) {
            // If the switch was on, unchecking it here fires onFingerprintToggled, which stores
            // false and logs the off events.
            fingerprintSwitch.setChecked(false);
            fingerprintSwitch.setEnabled(false);
        } else {
            fingerprintSwitch.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no selection reaches the superclass handling.
        return true;
    }

    @Override
    public String getActivityName() {
        // Returns the simple class name, PinSettingsActivity.
        return this.getClass().getSimpleName();
    }
}
