/*
 * Shows LanguageFragment under a toolbar titled with the language settings string. While the
 * screen is in the foreground, a local receiver handles push events: user-removal types log out
 * everywhere, and alarm or firmware types flag the dashboard for a refresh.
 */
package com.lordemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.language.LanguageFragment;
import com.phonegap.lordemex.R;

public class LanguageActivity extends SingleFragmentActivity {

    private Toolbar toolbar;

    @Override
    protected Fragment createInitialFragment() {
        return LanguageFragment.newInstance();
    }

    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both clients are needed by refreshDashboard to log out everywhere.
        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_fragment_with_toolbar);
        initToolbar();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_language_title);
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
    }

    public void refreshDashboard(boolean isLogout) {
        AppUtils.logOutEverywhere(lordemexClient, LanguageActivity.this, triggiClient, isLogout);
    }

    /**
     * The two checks are independent, so a type that matches neither list is ignored.
     */
    private BroadcastReceiver eventReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String type = intent.getStringExtra("event_type");

            if(type.equals("userRemoved") || type.equals("userRemovedUpdate") || type.equals("userRemovedDelete")){
                refreshDashboard(true);
            }

            if(type.equals("alarm") || type.equals("event") || type.equals("alarm_change_event")
                    || type.equals("alarm_status_change_by_scheduler")
                    || type.equals("firmwareUpdateStep") || type.equals("firmwareUpgrade")){
                lordemexClient.setDashboardRequireUpdate(LanguageActivity.this, true);
            }
        }
    };

    @Override
    protected void onPause() {
        // Unregistering on pause pairs with the registration in onResume, so events only reach a
        // visible activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    public String getScreenName() {
        return this.getClass().getSimpleName();
    }
}
