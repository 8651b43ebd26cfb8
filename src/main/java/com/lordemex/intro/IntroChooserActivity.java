/*
 * First intro screen, offering to start or skip the tour. Starting launches IntroActivity for a
 * result, and skipping calls finishIntro directly. When the tour returns, onActivityResult also
 * calls finishIntro, whatever the request or result code. finishIntro records in QueryPreferences
 * that the intro was shown, opens LoginActivity and finishes this screen, so back navigation does
 * not return here.
 */
package com.lordemex.intro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lordemex.PinLockActivity;
import com.lordemex.api.QueryPreferences;
import com.lordemex.login.LoginActivity;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.phonegap.lordemex.R;

import logging.core.AppLogger;

public class IntroChooserActivity extends PinLockActivity {

    private AnalyticsButton startTourButton, skipTourButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro_chooser);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Make black icons on marshmallow
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // On API 28 and above this overwrites the earlier flags, adding a light navigation bar
        // alongside the light status bar.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        // bindViews must run before setListeners, which dereferences the buttons it assigns.
        bindViews();
        setListeners();
    }

    private void bindViews() {
        startTourButton = findViewById(R.id.start_tour_button);
        skipTourButton = findViewById(R.id.skip_tour_button);
    }

    private void setListeners() {
        startTourButton.setOnClickListener(this::onStartTourClicked);
        skipTourButton.setOnClickListener(this::onSkipTourClicked);
    }

    private void onStartTourClicked(View v) {
        AppLogger.log("onClick: Start tour clicked");

        logFirebaseEvent("tapTourBtn");

        Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
        // Request code 1 is not checked in onActivityResult; any return from the tour, including
        // back, ends the intro.
        startActivityForResult(intent, 1);
    }

    private void onSkipTourClicked(View v) {
        finishIntro();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finishIntro();
    }

    private void finishIntro() {
        QueryPreferences.setIntroShown(this, true);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }


}
