/*
 * Screen that explains how to connect an outside service and offers a button that opens a connect
 * URL from string resources in an external viewer. onCreate binds the toolbar, text view and
 * button. onPostCreate attaches the click handler and fills in the text, whose format takes the
 * app name from another module's resources. While resumed, a local receiver watches push events:
 * user-removal types trigger logout through AppUtils, and alarm, event and firmware types flag the
 * dashboard for an update.
 */
package com.lordemex.worksWith.conrad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.PinLockActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.phonegap.lordemex.R;

public class ConradActivity extends PinLockActivity {

    /**
     * The tv_text3 view, whose text is set in setupText after the views are bound.
     */
    private TextView titleText;
	private Button connectButton;

    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_conrad);
        this.initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Both steps use views bound in initViews, which onCreate has already run.
        this.setupListeners();
        this.setupText();
    }

    private void initViews() {
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.conrad_connect_title);
        }

        // TextView
        titleText = findViewById(R.id.tv_text3);
        // Button
        connectButton = findViewById(R.id.url_button);
    }

    private void setupListeners() {
        connectButton.setOnClickListener(this::openConnectUrl);
    }

    /**
     * Logs the tap under a fixed event name, then opens the URL with ACTION_VIEW.
     */
    private void openConnectUrl(View view) {
        logFirebaseEvent("tapConradConnectUrlBtn");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.conrad_connect_url)));
        // Starts the viewer in its own task rather than on this activity's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void setupText() {
        // conrad_connect_text3 is formatted with the app name string as its argument.
        titleText.setText(getString(R.string.conrad_connect_text3, getString(com.pedro.vlc.R.string.app_name)));
    }

	@Override
	public String getActivityName() {
		return getClass().getSimpleName();
	}

    /**
     * Passes both REST clients and the logOut flag to AppUtils.logOutEverywhere.
     */
    public void refreshDashboard(final boolean logOut)
    {
        AppUtils.logOutEverywhere(lordemexClient, this, triggiClient, logOut);
    }

    @Override
    protected void onPause()
    {
        // Unregistering here pairs with the registration in onResume, so the receiver is active
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // The type is checked against both lists on its own. Only the first list triggers
            // logout, and only the second sets the dashboard update flag.
            String eventType = intent.getStringExtra("event_type");
            if(     eventType.equals("userRemoved") ||
                    eventType.equals("userRemovedUpdate") ||
                    eventType.equals("userRemovedDelete"))
            {
                refreshDashboard(true);
            }

            if(     eventType.equals("alarm") ||
                    eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||
                    eventType.equals("alarm_status_change_by_scheduler") ||
                    eventType.equals("firmwareUpdateStep") ||
                    eventType.equals("firmwareUpgrade"))
            {
                LordemexRestClient.setDashboardRequireUpdate(ConradActivity.this, true);
            }
        }
    };

}
