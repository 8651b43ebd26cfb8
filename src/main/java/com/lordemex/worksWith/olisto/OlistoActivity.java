/*
 * Android screen that shows a toolbar and a button which opens an external app or its store page,
 * and reacts to local push-event broadcasts while it is in the foreground. onCreate fetches both
 * REST clients and inflates the layout, and onPostCreate then wires the button. The receiver is
 * registered in onResume and removed in onPause, so events are handled only between those two
 * calls. User-removal events log out through updateDashboard(true), while alarm and firmware
 * events only flag the dashboard for an update.
 */
package com.lordemex.worksWith.olisto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.PinLockActivity;
import com.lordemex.AppUtils;
import com.phonegap.lordemex.R;

public class OlistoActivity extends PinLockActivity {

    private Button urlButton;

    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    /**
     * The two if blocks check disjoint sets of event names, so at most one of them acts on a given
     * broadcast.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String eventIntentName = intent.getStringExtra("event_type");

            if (eventIntentName.equals("userRemoved")
                    || eventIntentName.equals("userRemovedUpdate")
                    || eventIntentName.equals("userRemovedDelete")) {
                // User-removal events force a logout from both the Lordemex and Triggi clients.
                updateDashboard(true);
            }

            if (eventIntentName.equals("alarm")
                    || eventIntentName.equals("event")
                    || eventIntentName.equals("alarm_change_event")
                    || eventIntentName.equals("alarm_status_change_by_scheduler")
                    || eventIntentName.equals("firmwareUpdateStep")
                    || eventIntentName.equals("firmwareUpgrade")) {
                // No logout or redraw happens here; the flag is only recorded through the Lordemex
                // client.
                LordemexRestClient.setDashboardRequireUpdate(OlistoActivity.this, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_olisto);
        setupToolbar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs in onPostCreate because urlButton is assigned in setupToolbar during onCreate;
        // before that the field is null.
        setupUrlButton();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.olisto_title);
        }
        // This lookup needs the layout from setContentView, which is why setupToolbar is called
        // after it.
        urlButton = (Button) findViewById(R.id.url_button);
    }

    private void setupUrlButton() {
        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logFirebaseEvent("tapOlistoUrlBtn");
                // The package name comes from string resources and is handed to
                // AppUtils.openAppOrStore.
                String appName = getString(R.string.olisto_app_package_name);
                AppUtils.openAppOrStore(OlistoActivity.this, appName);
            }
        });
    }

    public void updateDashboard(boolean isForceUpdate) {
        // Both clients are passed together, and the force flag is forwarded unchanged.
        AppUtils.logOutEverywhere(lordemexClient, this, triggiClient, isForceUpdate);
    }


    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the same receiver is never registered twice
        // across resume cycles.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only local broadcasts with this exact action reach eventReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver,
                new IntentFilter("com.lordemex.events.push"));
    }


    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

}
