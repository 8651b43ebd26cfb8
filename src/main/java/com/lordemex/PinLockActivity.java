/*
 * Base activity that asks for the PIN again after the app has been away too long. onPause stores
 * the current time and a screenshot. onResume computes the time since then, clears the stored
 * time, and starts the PIN overlay when a PIN is set, the gap exceeds PIN_CODE_TIME and the
 * overlay is not already showing. isPinShown survives recreation through the saved state. The
 * class also owns the local broadcast receiver and logs a screen-view event on each resume.
 */
package com.lordemex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.api.LordemexRestClient;
import com.lordemex.pincode.screens.PinOveralyActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import logging.core.AppLogger;

/**
 * Shows Pin activity if app is in background for longer than "PIN_CODE_TIME".
 */
public abstract class PinLockActivity extends AppCompatActivity {
    /**
     * The check is strictly greater-than, so a gap of exactly 30000 ms does not prompt.
     */
    public static final int PIN_CODE_TIME = 30000; //in milliseconds

    private static final String CACHED_PIN_SHOWN = "isPinShown";

    private Bitmap mScreenshot;
    private boolean isPinShown;

    public boolean logScreenName = true;

    private FirebaseAnalytics mFirebaseAnalytics;

    private LordemexBroadcastReceiver mLordemexInternalBroadcast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyStoredLanguage(this);

        // Storing the creation time means the first onResume of a new activity measures only the
        // short gap since onCreate and takes the not-enough-time branch.
        LordemexRestClient.setLastTimeShown(this, System.currentTimeMillis());

        setupReceiver();
        setupFirebase();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate and before onResume, so the restored flag is in place
        // for the resume check.
        if (savedInstanceState != null && savedInstanceState.containsKey(CACHED_PIN_SHOWN)) {
            isPinShown = savedInstanceState.getBoolean(CACHED_PIN_SHOWN);
        }

        AppLogger.log("onPostCreate: Pin is/was shown: " + isPinShown);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CACHED_PIN_SHOWN, isPinShown);
    }

    private void setupReceiver() {
        mLordemexInternalBroadcast = new LordemexBroadcastReceiver(PinLockActivity.this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.log("onDestroy: ");
        // Resets the stored time to 0, which onResume reads as no background gap, and removes the
        // receiver registered in onCreate.
        LordemexRestClient.setLastTimeShown(this, 0);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLordemexInternalBroadcast);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.log("onPause: stored time = " + LordemexRestClient.getLastTimeShown(this));
        AppLogger.log("onPause: store time = " + System.currentTimeMillis());
        LordemexRestClient.setLastTimeShown(this, System.currentTimeMillis());

        // The screenshot is taken at pause, so the overlay background shows the screen as it was
        // when the user left.
        takeScreenshot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LordemexRestClient.getLastTimeShown(this) > 0) {
            // Example: paused at 100000 ms and resumed at 145000 gives 45000, above 30000, so the
            // overlay starts if a PIN is set; resumed at 120000 gives 20000 and no prompt.
            long backgroundTime = System.currentTimeMillis() - LordemexRestClient.getLastTimeShown(this);
            // Cleared at once, so a later resume without a pause falls into the else branch
            // instead of reusing this timestamp.
            LordemexRestClient.setLastTimeShown(this, 0);
            AppLogger.log("onResume: time in background = " + backgroundTime / 1000 + " seconds");
            if (LordemexRestClient.isPinCodeSet(this) && backgroundTime > PIN_CODE_TIME && !isPinShown) {
                AppLogger.log("onResume: show pin");
                showPinOverlay();
            } else if (isPinShown) {
                AppLogger.log("onResume: Pin was already shown");
                isPinShown = false;
            } else if (backgroundTime <= PIN_CODE_TIME) {
                AppLogger.log("onResume: Not enough time in background to show pin");
                LordemexRestClient.setLastTimeShown(this, 0);
            }
        } else {
            AppLogger.log("onResume: App was not in background, but activity resumed.");
            isPinShown = false;
        }

        if (logScreenName) {
            logAnalyticsScreenViewEvent();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPinOverlay() {
        isPinShown = true;

        Intent intent = new Intent(this, PinOveralyActivity.class);
        // mScreenshot is null when no drawing cache was available at the last pause.
        intent.putExtra("background", mScreenshot);
        startActivity(intent);
    }

    /**
     * Captures a downscaled copy of the content view, used as the pin overlay background.
     */
    public void takeScreenshot() {
        final View rootView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap rootBitmap = rootView.getDrawingCache();
        if (rootBitmap == null) {
            mScreenshot = null;
        } else {
            BitmapDrawable rootDrawable = new BitmapDrawable(getResources(), rootBitmap);
            // Both sides are divided by 10 using integer division, so 1080x1920 becomes 108x192,
            // and no filtering is applied.
            mScreenshot = Bitmap.createScaledBitmap(rootDrawable.getBitmap(), rootBitmap.getWidth() / 10, rootBitmap.getHeight() / 10, false);
        }
    }

    /**
     * Empty by default; subclasses may override.
     */
    protected void enhanceScreenshotBlur() {

    }

    /**
     * takeScreenshot runs on every onPause and replaces any bitmap set here.
     */
    protected void setScreenshot(Bitmap bitmap) {
        mScreenshot = bitmap;
    }

    private void setupFirebase() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    private void logAnalyticsScreenViewEvent() {

        String screenName = getActivityName();
        // Only the text before the first "Activity" is kept: "ResidentsListActivity" becomes
        // "ResidentsList", and a name starting with "Activity" becomes empty.
        if (screenName.contains("Activity")) {
            screenName = screenName.split("Activity")[0];
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

    }

    public void logFirebaseEvent(String event) {
        mFirebaseAnalytics.logEvent(event, null);
    }

    /**
     * Log an event with an item name
     * @param event -> name of the event
     * @param screenName -> value logged as the item name
     */
    public void logFirebaseEvent(String event, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Must not return null, since the screen-view logging calls contains on the result.
     */
    public abstract String getActivityName();
}
