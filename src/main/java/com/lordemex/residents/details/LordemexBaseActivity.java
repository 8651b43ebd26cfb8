/*
 * Gives each screen a shared base that loads the locale, applies fonts, passes local update
 * broadcasts to the matching subclass, and sends the user to the login screen after a long
 * absence. A timestamp kept through LordemexRestClient drives the lock. onCreate and onStop store
 * the current time, onDestroy and sendResult store zero, and onResume compares the stored time
 * with now. Zero means no absence to measure. The receiver is registered in onCreate and
 * unregistered in onDestroy, so subclasses must keep calling super.
 */
package com.lordemex.residents.details;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lordemex.LoginActivity;
import com.lordemex.ResidentDetailsActivity;
import com.lordemex.Utils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.house.details.HouseDetailsActivity;
import com.lordemex.house.details.HouseDetailsDto;
import com.lordemex.residents.Resident;
import com.lordemex.residents.list.ResidentListActivity;

import java.lang.ref.WeakReference;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class LordemexBaseActivity extends AppCompatActivity {
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Absence in milliseconds after which onResume asks for the PIN again: 30 * 1000 is thirty
     * seconds.
     */
    public static final int PIN_CODE_TIME = 30 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.loadLocale(this);
        // Stamps creation time so the first onResume measures a near-zero gap and clears it
        // without prompting.
        LordemexRestClient.setLastTimeShown(this, System.currentTimeMillis());
        setupReceiver();
    }

    private void setupReceiver() {
        // Dispatches by action and by the runtime type of this activity: resident updates go to
        // the details or list screen, house updates go to the house details screen, and an intent
        // without extras or any other combination is ignored.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Timber.d(intent.getAction());
                WeakReference<LordemexBaseActivity> activityRef =
                        new WeakReference<>(LordemexBaseActivity.this);
                if ("resident_updated".equals(intent.getAction())) {
                    if (activityRef.get() instanceof ResidentDetailsActivity) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            ((ResidentDetailsActivity) activityRef.get()).updateResident(
                                    (Resident) extras.getParcelable("resident_modifications"));
                        }
                    }

                    if (activityRef.get() instanceof ResidentListActivity) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            ((ResidentListActivity) activityRef.get()).updateResidentListItem(
                                    (Resident) extras.getParcelable("resident_modifications"));
                        }
                    }
                }
                if ("house_details_updated".equals(intent.getAction())) {
                    if (activityRef.get() instanceof HouseDetailsActivity) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            ((HouseDetailsActivity) activityRef.get()).updateHouseDetails(
                                    (HouseDetailsDto) extras.getParcelable("house_details_modifications"));
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("resident_updated");
        filter.addAction("house_details_updated");
        // Local broadcasts stay inside this process; the matching unregister in onDestroy stops
        // the anonymous receiver from outliving the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context must be in place before any layout is inflated, so its font settings
        // reach inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy: ");
        LordemexRestClient.setLastTimeShown(this, 0L);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LordemexRestClient.setLastTimeShown(this, System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A subclass that returns false skips the check and leaves the stored timestamp untouched.
        if (!showPinCode()) return;
        if (LordemexRestClient.getLastTimeShown(this) > 0) {
            // Example: stopped at 100000 ms and resumed at 145000 ms gives 45000, above
            // PIN_CODE_TIME, so login is shown if a PIN is set; a gap of 20000 does nothing.
            long elapsedTime = System.currentTimeMillis() - LordemexRestClient.getLastTimeShown(this);

            // Cleared before deciding so the same absence is never measured twice.
            LordemexRestClient.setLastTimeShown(this, 0L);
            Timber.d("onResume: = " + elapsedTime);
            if (LordemexRestClient.isPinCodeSet(this) && elapsedTime > PIN_CODE_TIME && showPinCode()) {
                showLoginScreen();
            }
        } else {
            Timber.d("onResume: App was not in background, but activity resumed.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the toolbar up arrow through onBackPressed so sendResult runs for it too.
                LordemexBaseActivity.this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Timber.d("onBackPressed: ");
        sendResult();
        super.onBackPressed();
    }

    /**
     * Reports RESULT_OK with an empty intent and clears the timestamp, so a read after this
     * navigation finds zero.
     */
    public void sendResult() {
        final Intent data = new Intent();
        LordemexRestClient.setLastTimeShown(this, 0L);
        setResult(Activity.RESULT_OK, data);
    }

    public void showLoginScreen() {
        Timber.d("showLoginScreen()");
        final Intent intent = LoginActivity.newIntent(this);
        // CLEAR_TOP removes screens above an existing login instance in the task, NO_HISTORY keeps
        // login off the back stack once left, and finish closes the locked screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    protected boolean showPinCode() {
        return true;
    }
}
