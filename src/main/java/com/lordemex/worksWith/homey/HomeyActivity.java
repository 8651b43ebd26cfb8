/*
 * Shows the Homey integration screen: a toolbar with an up button, an info text that names the
 * app, and a button that opens the Homey web page in an outside viewer. While the screen is in the
 * foreground, a local broadcast receiver handles pushes. It logs the user out everywhere when the
 * user was removed, and flags the dashboard for an update on alarm, event and firmware messages.
 * The clients are fetched in onCreate before the views are built. The click listener is attached
 * only in onPostCreate, after setupViews has found the button.
 */
package com.lordemex.worksWith.homey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.PinLockActivity;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.phonegap.lordemex.R;

public class HomeyActivity extends PinLockActivity
{

    private Button urlButton;
    private TextView infoText;
    private TriggiRestClient triggiClient;
    private LordemexRestClient lordemexClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both clients are kept only to hand to AppUtils.logOutEverywhere when a user-removal push
        // arrives.
        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_homey);
        setupViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupListeners();
    }

    private void setupViews(){
        setSupportActionBar(findViewById(R.id.toolbar));
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.homey_title);
        }
        urlButton = findViewById(R.id.url_button);
        infoText = findViewById(R.id.homey_text_3);
        // The string resource is a format whose single argument is the app name, read from
        // com.pedro.vlc.R.
        infoText.setText(getString(R.string.homey_text_3, getString(com.pedro.vlc.R.string.app_name)));
    }

    private void setupListeners(){
        // This needs urlButton, which setupViews assigns during onCreate, so it runs from
        // onPostCreate and not earlier.
        urlButton.setOnClickListener(this::openHomeyUrl);
    }

    private void openHomeyUrl(View view)
    {
        logFirebaseEvent("tapHomeyUrlbtn");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.homey_url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void refreshDashboard(boolean logout)
    {
        AppUtils.logOutEverywhere(lordemexClient, this, triggiClient, logout);
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String eventType = intent.getStringExtra("event_type");
            if(eventType.equals("userRemoved") || eventType.equals("userRemovedUpdate") || eventType.equals("userRemovedDelete"))
            {
                // Passing true logs the user out; alarm and firmware events below only set a flag
                // and leave the session alone.
                refreshDashboard(true);
            }
            if(eventType.equals("alarm") ||
                    eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||
                    eventType.equals("alarm_status_change_by_scheduler") ||
                    eventType.equals("firmwareUpdateStep") ||
                    eventType.equals("firmwareUpgrade"))
            {
                // This only marks the dashboard as needing an update; nothing on this screen
                // reloads in response.
                LordemexRestClient.setDashboardRequireUpdate(HomeyActivity.this, true);
            }
        }
    };

    @Override
    protected void onPause()
    {
        // Pairing this with the registration in onResume means pushes reach this screen only while
        // it is in front, and the receiver is never left registered after the screen pauses.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    public String getActivityName()
    {
        return getClass().getSimpleName();
    }
}
