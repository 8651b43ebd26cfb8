/*
 * Lets the user ask the server whether a camera is connected to Wi-Fi and shows the answer in a
 * snackbar. The camera id comes from the launching intent, and the check button passes it to the
 * presenter. The presenter drives the toolbar progress bar and calls back with a status or an
 * error. While the screen is resumed it also listens for local push-event broadcasts. User-removal
 * events log out everywhere, and alarm, event and firmware events mark the dashboard as needing an
 * update.
 */
package com.lordemex.settings.camera.wifi_connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.ConnectionStatus;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.ui.LordemexSnackbar;
import com.lordemex.ui.LoadingErrorView;
import com.phonegap.lordemex.R;

public class CheckWifiConnectionActivity extends MvpActivity<CheckWifiConnectionPresenter>
        implements CheckWifiConnectionView {

    /**
     * Stays null when the intent has no "camera_id_extra" entry. In that case null is passed to
     * the presenter unchanged.
     */
    private String cameraId;

    private ViewGroup rootContainer;
    private Toolbar toolbar;
    private Button checkButton;
    private LoadingErrorView loadingErrorView;
    private TextView statusLabel;
    private ProgressBar progressBar;

    private LordemexSnackbar snackbar;

    /**
     * Both clients are created in onCreate and are used only by resetCameraConnection.
     */
    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;

    @Override
    public CheckWifiConnectionPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = LordemexRestClient.getClient(this);
        triggiRestClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_check_wifi_connection);
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The id is read before the click listener is set, so a click always sends the id taken
        // from the intent.
        readCameraId();
        setListeners();
    }

    private void initViews() {
        rootContainer = findViewById(R.id.camera_network_root_container);
        checkButton = findViewById(R.id.btn_check_wifi_connection);
        loadingErrorView = findViewById(R.id.connection_loading);
        progressBar = findViewById(R.id.toolbar_progress_bar);
        statusLabel = findViewById(R.id.connection_status_label);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.camera_settings_check_wifi_connection));
        }
    }

    private void readCameraId() {
        Bundle params = getIntent().getExtras();
        if (params != null && params.containsKey("camera_id_extra")) {
            cameraId = params.getString("camera_id_extra");
        }
    }

    private void setListeners() {
        checkButton.setOnClickListener(v -> onCheckClicked(v));
    }

    private void onCheckClicked(View view) {
        mPresenter.checkConnection(cameraId);
    }

    public CheckWifiConnectionPresenter buildPresenter() {
        return new CheckWifiConnectionPresenter(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showConnectionStatus(ConnectionStatus status) {
        // Connected and not-connected are both normal results, so neither shows the error icon.
        if (status.getConnected()) {
            showMessage(R.string.camera_check_wifi_connection_success, false);
        } else {
            showMessage(R.string.camera_check_wifi_connection_not_connected, false);
        }
    }

    @Override
    public void showConnectionError() {
        showMessage(R.string.camera_check_wifi_connection_failed, true);
    }

    /**
     * The icon is turned on only for errors. Otherwise setIconVisible is not called, and the icon
     * stays as make created it.
     */
    private void showMessage(int resId, boolean isError) {
        if (snackbar != null) snackbar.dismiss();
        snackbar = LordemexSnackbar.make(rootContainer, 0);
        snackbar.setText(getString(resId));
        if (isError) {
            snackbar.setIconVisible(isError);
        }
        snackbar.show();
    }


    /**
     * Passes show straight to AppUtils.logOutEverywhere along with both REST clients.
     */
    public void resetCameraConnection(boolean show) {
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient,
                show);
    }

    /**
     * The two lists are checked independently. An event type that is in neither list is ignored.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");
            if (eventType.equals("userRemoved")
                    || eventType.equals("userRemovedUpdate")
                    || eventType.equals("userRemovedDelete")) {
                // All three user-removal variants trigger the same reset, with show set to true.
                resetCameraConnection(true);
            }
            if (eventType.equals("alarm")
                    || eventType.equals("event")
                    || eventType.equals("alarm_change_event")
                    || eventType.equals("alarm_status_change_by_scheduler")
                    || eventType.equals("firmwareUpdateStep")
                    || eventType.equals("firmwareUpgrade")) {
                // These events only set the dashboard-update flag; nothing on this screen changes.
                LordemexRestClient.setDashboardRequireUpdate(CheckWifiConnectionActivity.this, true);
            }
        }
    };

    @Override
    protected void onPause() {
        // Unregisters here to pair with the registration in onResume, so the receiver is active
        // only while the screen is resumed.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    public String getActivityName() {
        return this.getClass().getSimpleName();
    }
}
