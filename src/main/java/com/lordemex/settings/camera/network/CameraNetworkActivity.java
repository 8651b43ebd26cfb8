/*
 * Shows the camera's current Wi-Fi network and the list of networks the camera has scanned, and
 * lets the user pick one or type one in by hand, then sends the choice to the camera through the
 * presenter. onCreate builds the views, and onPostCreate reads the camera id from the intent,
 * wires the listeners and starts the first scan. The presenter reports back through the
 * CameraNetworkView methods. After a save succeeds, the screen sends a local
 * "camera_network_updated" broadcast and closes itself. While resumed, it listens for push events
 * that either log the user out everywhere or flag the dashboard for an update.
 */
package com.lordemex.settings.camera.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.api.AccessPoint;
import com.lordemex.api.Camera;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.resources.InputValidator;
import com.lordemex.residents.MvpActivity;
import com.lordemex.settings.camera.wifi_connection.CheckWifiConnectionActivity;
import com.lordemex.ui.LordemexSnackbar;
import com.lordemex.ui.LoadingErrorView;
import com.phonegap.lordemex.R;

import java.util.List;

/**
 * The activity that shows the wifi networks of the camera and manages all changes related to that
 */

public class CameraNetworkActivity extends MvpActivity<CameraNetworkPresenter> implements CameraNetworkView {

    private LordemexRestClient restClient;
    private TriggiRestClient triggiRestClient;
    private RecyclerView networkList;
    private TextView currentSsidView;
    private ImageView refreshButton;
    private ViewGroup wifiConnectionContainer;
    /**
     * Kept in a field so that showSaveError can dismiss the previous snackbar before showing a new
     * one.
     */
    private LordemexSnackbar snackbar;
    private LoadingErrorView loadingErrorView;
    private ViewGroup rootContainer;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Button manualButton;
    /**
     * Set only by loadCameraInfo from the "camera_id_extra" intent extra; it stays null when that
     * extra is absent and is then passed on as null to scans and saves.
     */
    private String cameraId;
    /**
     * Stays null when the camera is not found; it is still sent along with every save.
     */
    private String cameraName;

    @Override
    public CameraNetworkPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The rest clients are fetched before the layout is set; they are used only later, by
     * syncCameraData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restClient = LordemexRestClient.getClient(this);
        triggiRestClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_camera_network);
        // Must run after setContentView, because each findViewById lookup needs the inflated
        // layout.
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadCameraInfo();
        setListeners();
        // cameraId must already be set by loadCameraInfo at this point, which is why this call
        // comes last.
        mPresenter.scanNetworks(cameraId);
    }

    private void initViews() {
        rootContainer = (ViewGroup) findViewById(R.id.camera_network_root_container);
        currentSsidView = (TextView) findViewById(R.id.network_current_ssid_tv);
        networkList = (RecyclerView) findViewById(R.id.network_list);
        refreshButton = (ImageView) findViewById(R.id.network_list_refresh_btn);
        manualButton = (Button) findViewById(R.id.network_chose_manual_btn);
        loadingErrorView = (LoadingErrorView) findViewById(R.id.loading_error_view);
        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        wifiConnectionContainer = (ViewGroup) findViewById(R.id.check_wifi_connection_container);

        setSupportActionBar(toolbar);
        // The action bar can be null depending on the theme, so the setup is skipped rather than
        // crashing.
        if(getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.network_wifi_page_title));
        }
    }

    /**
     * Reads the camera synchronously through the presenter. A null or empty SSID (for example "")
     * shows the no-network text and hides the security row. Without the extra, nothing is changed
     * here.
     */
    private void loadCameraInfo() {
        // Camera info
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("camera_id_extra")) {
            cameraId = bundle.getString("camera_id_extra");
            Camera camera = mPresenter.fetchCamera(cameraId);
            if(camera != null) {
                cameraName = camera.getName();
            }

            // SSID
            if(camera != null && camera.getSsid() != null && !camera.getSsid().equals("")) {
                currentSsidView.setText(camera.getSsid());
            } else {
                currentSsidView.setText(R.string.camera_no_wifi_network);
                findViewById(R.id.network_current_security).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The manual button passes a null SSID into the dialog, so both the name and password fields
     * are shown.
     */
    private void setListeners() {
        refreshButton.setOnClickListener(this::refreshNetworks);
        wifiConnectionContainer.setOnClickListener(this::openCheckWifiConnection);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logFirebaseEvent("tapSetWifiManually");
                // Manual add network
                showNetworkDialog(null, this::saveManualNetwork);
            }

            // The method reference in onClick is bound to this anonymous listener, so it resolves
            // to this private helper, which saves with the name the user typed.
            private void saveManualNetwork(String ssid, String password) {
                mPresenter.saveCameraNetwork(cameraId, ssid, password, cameraName);
            }
        });
    }

    private void refreshNetworks(View v) {
        mPresenter.scanNetworks(cameraId);
    }

    /**
     * Forwards the same camera id extra key, so the next screen can identify the camera.
     */
    private void openCheckWifiConnection(View v) {
        logFirebaseEvent("tapCheckWifiConnect");
        Intent intent = new Intent(this, CheckWifiConnectionActivity.class);
        intent.putExtra("camera_id_extra", cameraId);
        startActivity(intent);
    }

    /**
     * Builds a new adapter on each call, replacing the previous list.
     */
    private void showNetworks(List<AccessPoint> accessPoints) {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted_long));
        NetworkListAdapter adapter = new NetworkListAdapter(accessPoints, this::onAccessPointSelected);
        networkList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // addItemDecoration adds to any existing decorations, so without this check each refresh
        // would stack another divider.
        if (networkList.getItemDecorationCount() == 0) {
            networkList.addItemDecoration(itemDecoration);
        }
        networkList.setAdapter(adapter);
    }

    /**
     * A secured network asks for a password. Any other network only shows a warning and offers no
     * way to save.
     */
    private void onAccessPointSelected(AccessPoint accessPoint) {
        // auth 3 marks a secured network
        if(accessPoint.getAuth() == 3) {
            logFirebaseEvent("tapSetWifiSSIDList");
            showNetworkDialog(accessPoint.getEssid(), this::saveCameraNetwork);
        } else {
            logFirebaseEvent("tapUnsecureWifiSSID");
            showSecurityWarning(accessPoint.getEssid());
        }
    }

    private void saveCameraNetwork(String ssid, String password) {
        mPresenter.saveCameraNetwork(cameraId, ssid, password, cameraName);
    }

    /**
     * Called by createPresenter; the presenter receives this activity as its Context.
     */
    public CameraNetworkPresenter newPresenter() {
        return new CameraNetworkPresenter(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Also runs when showCurrentSsid closes the screen after a save, so both exits animate the
        // same way.
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
    }

    // ========================================================================
    // Dialogs etc.

    private void showNetworkDialog(String ssid, SaveSettingListener listener) {
        // A null SSID means manual mode, where the user types the network name. Otherwise the name
        // is fixed and only the password is asked for.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.text_input_network_layout, null);
        TextView descriptionView = (TextView)dialogView.findViewById(R.id.chose_network_info);
        EditText ssidEditText = (EditText)dialogView.findViewById(R.id.network_name_et);
        EditText passwordEditText = (EditText)dialogView.findViewById(R.id.network_password_et);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);



        if (ssid == null) {
            // This is meant for adding previously unknown networks
            descriptionView.setVisibility(View.VISIBLE);
            ssidEditText.setVisibility(View.VISIBLE);
            builder.setTitle(getString(R.string.other_network_btn));
        } else {
            descriptionView.setVisibility(View.GONE);
            ssidEditText.setVisibility(View.GONE);
            builder.setTitle(getString(R.string.network_dialog_title_connect_to, ssid));
        }
        builder.setView(dialogView);
        // The builder's listener is a no-op. The real handler is attached after show, so the
        // dialog stays open when validation fails instead of dismissing itself automatically.
        builder.setPositiveButton(getString(R.string.network_dialog_connect), (dialog, which) -> doNothing(dialog, which));
        builder.setNegativeButton(getString(R.string.network_dialog_cancel), (dialog, which) -> onDialogCancel(dialog, which));

        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton only returns the button once show() has been called, so this must come after
        // it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> {
            onDialogConfirm(ssid, ssidEditText, passwordEditText, dialog, listener, view);
        });
    }

    private static void doNothing(DialogInterface dialog, int which) {
        // nothing
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Each checkNotEmpty sits on the left of &&, so every field is checked even after one has
     * failed. Example: an empty name with a filled password leaves allValid false, so the dialog
     * stays open and the listener is not called.
     */
    private static void onDialogConfirm(String ssid, EditText ssidEditText, EditText passwordEditText, AlertDialog dialog, SaveSettingListener listener, View view) {
        boolean allValid = true;
        if (ssid == null) {
            allValid = InputValidator.checkNotEmpty(ssidEditText) && allValid;
        }
        allValid = InputValidator.checkNotEmpty(passwordEditText) && allValid;

        if (allValid) {
            dialog.dismiss();
             // In manual mode the typed name is used; otherwise the SSID chosen from the list is
             // used.
             listener.onSaveSetting(ssid == null ? ssidEditText.getText().toString() : ssid, passwordEditText.getText().toString());
        }
    }

    /**
     * This dialog is informational only; its single button just dismisses it.
     */
    private void showSecurityWarning(String ssid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.wifi_networks_error_title));
        builder.setMessage(getString(R.string.ssid_not_secure_message, ssid));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onWarningOk(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void onWarningOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void startLoading() {
        // Hidden during a scan so the user cannot start a second one; stopLoading shows it again.
        refreshButton.setVisibility(View.GONE);
        loadingErrorView.showLoading(true, getString(R.string.wifi_networks_loading_msg));
    }

    @Override
    public void stopLoading() {
        refreshButton.setVisibility(View.VISIBLE);
        loadingErrorView.setLoading(false);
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
    public void showAccessPoints(List<AccessPoint> accessPoints) {
        showNetworks(accessPoints);
    }

    @Override
    public void showLoadError() {
        loadingErrorView.showCustomError(getString(R.string.wifi_networks_error_title), getString(R.string.wifi_networks_error_body), 0);
    }

    /**
     * Called only after a successful save. The broadcast goes out before onBackPressed closes this
     * screen.
     */
    @Override
    public void showCurrentSsid(String ssid) {
        currentSsidView.setText(ssid);
        Intent refreshIntent = new Intent("camera_network_updated");
        LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);
        onBackPressed();
    }

    @Override
    public void showSaveError() {
        // Dismissing first prevents snackbars from stacking on repeated save failures.
        if(snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = LordemexSnackbar.make(rootContainer, 0);
        snackbar.setText(getString(R.string.camera_network_error));
        snackbar.setIconVisible(true);
        snackbar.show();
    }

    /**
     * Receives the final SSID, whether typed or chosen, together with the password.
     */
    interface SaveSettingListener {
        void onSaveSetting(String ssid, String password);
    }

    /**
     * Acts on "event_type". The three user-removed types trigger a logout with reload; the alarm,
     * event and firmware types only flag the dashboard. A type can match at most one of these
     * groups.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("event_type");
            if(type.equals("userRemoved") || type.equals("userRemovedUpdate") || type.equals("userRemovedDelete")) {
                syncCameraData(true);
            }
            if(type.equals("alarm") ||
                    type.equals("event") ||
                    type.equals("alarm_change_event") ||
                    type.equals("alarm_status_change_by_scheduler") ||
                    type.equals("firmwareUpdateStep") ||
                    type.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(CameraNetworkActivity.this,true );
            }
        }
    };

    /**
     * Delegates to AppUtils.logOutEverywhere with both rest clients and passes reloadData through.
     */
    public void syncCameraData(boolean reloadData) {
        AppUtils.logOutEverywhere(restClient, this, triggiRestClient, reloadData);
    }

    @Override
    protected void onPause() {
        // The receiver is registered only between onResume and onPause, so events that arrive
        // while the screen is paused are not seen here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                eventReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    @Override
    public String getActivityName() {
        // Returns the simple class name, which is "CameraNetworkActivity" for this class.
        return this.getClass().getSimpleName();
    }
}
