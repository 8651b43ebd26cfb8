/*
 * Runs the maintenance screen, which shows either a freemium upsell or two lists: devices and
 * accessories that need attention, and those that work correctly. After onPostCreate, a
 * DevicesPresenter loads the account status. onAccountStatusLoaded then either shows the upsell or
 * starts a refresh. The device and accessory callbacks store their results in shared fields and
 * rerun refreshLists, which filters both stored lists and fills both list views. Taps on status
 * icons open info dialogs, and push broadcasts received between onResume and onPause trigger
 * reloads. The camera firmware callbacks that arrive through the PreferenceAccessor methods are
 * forwarded to the presenter or open the upgrade screen.
 */
package com.lordemex.maintenance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordemex.AppUtils;
import com.lordemex.CameraSettingsActivity;
import com.lordemex.api.Camera;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.SmartDevice;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.devices.AccessoryDialog;
import com.lordemex.devices.DeviceActionListener;
import com.lordemex.devices.DeviceStatusListener;
import com.lordemex.devices.DeviceStatusType;
import com.lordemex.devices.DeviceType;
import com.lordemex.devices.DevicesPresenter;
import com.lordemex.devices.DevicesView;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.settings.SettingsAdapter;
import com.lordemex.settings.camera.camera_upgrade.CameraUpgradeActivity;
import com.lordemex.ui.analytics.AnalyticsButton;
import com.lordemex.videoplayer.control_panel.LordemexRecordButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The SettingsAdapter.PreferenceAccessor methods below do not read or write preferences directly;
 * each one opens the camera upgrade screen, starts a firmware update, shows a warning dialog, or
 * forwards to a DevicesPresenter getter or setter.
 */
public class MaintenanceActivity extends MvpActivity implements DevicesView, DeviceStatusListener, DeviceActionListener, SettingsAdapter.PreferenceAccessor {

    private FirebaseAnalytics analytics;
    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;
    private SwipeRefreshLayout refreshLayout;
    private MaintenanceRequiredList deviceList;
    private CorrectlyWorkingList accessoryList;

    private boolean freemium;
    private ViewGroup freemiumContainer;
    private TextView freemiumText;
    private AnalyticsButton freemiumButton;

    /**
     * Battery levels at or below this value count as needing maintenance. For example, 20 goes to
     * the maintenance list and 21 to the correctly working list.
     */
    private final int batteryThreshold = 20;

    /**
     * Both lists start empty rather than null, so refreshLists can run before either load has
     * arrived.
     */
    private List<SmartDevice> smartDevices = new ArrayList<>();
    private List<Accessory> accessories = new ArrayList<>();
    /**
     * Stays null until onDevicesLoaded runs, and refreshLists passes it to
     * LordemexRestClient.isGatewayMaintenanceRequired in either case.
     */
    private GatewayDeviceDto gatewayDevice;

    /**
     * Holds the adapter position of the camera whose firmware update was requested last;
     * onFirmwareUpgradeFinished uses it to find the row to update.
     */
    private int devicePosition = 0;

    @Override
    public MvpPresenter createPresenter() {
        // MvpActivity keeps the returned object as mPresenter, and every presenter call in this
        // class casts it back to DevicesPresenter.
        return createMainPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both clients are kept only for refreshDashboard.
        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_maintenance);

        initViews();

        // A swipe calls refresh(false); the account-status path and the push broadcasts call
        // refresh(true).
        refreshLayout.setOnRefreshListener(() -> refreshDevices());
    }

    private void refreshDevices() {
        ((DevicesPresenter) mPresenter).refresh(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The result comes back through onAccountStatusLoaded, which is the only place the device
        // load is started at screen start.
        super.onPostCreate(savedInstanceState);
        ((DevicesPresenter) mPresenter).loadAccountStatus();
    }

    /**
     * Shows a freemium message if the account is freemium or shows the maintenance and correctly working views
     */
    private void applyFreemiumState() {
        // The flag is read from preferences at this point and stored in a field, so refreshLists
        // later passes the value read here to both lists.
        freemium = QueryPreferences.isFreemium(this);

        if (freemium) {
            // In the freemium branch no refresh is started, so both lists stay unfilled.
            refreshLayout.setVisibility(View.GONE);
            freemiumText.setText(getString(R.string.freemium_message, getString(com.pedro.vlc.R.string.app_name)));
            freemiumContainer.setVisibility(View.VISIBLE);
            freemiumButton.setOnClickListener(this::openUpgradePage);
        } else {
            freemiumContainer.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            ((DevicesPresenter) mPresenter).refresh(true);
        }

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, "open_maintenanceScreen", null);

    }

    /**
     * Opens the upgrade URL
     */
    private void openUpgradePage(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url))));
    }


    /**
     * Finds all devices that require maintenance
     *
     * @param devices list of all smart devices
     * @param isOffline flag for whether the gateway is offline
     * @return filtered smart devices
     */
    private List<SmartDevice> filterMaintenanceRequired(List<SmartDevice> devices, boolean isOffline) {
        // The three type checks are separate ifs, and each device matches at most one of them.
        // Devices of any other type are dropped. The camera check ignores isOffline and depends
        // only on the camera's own status and update flag.
        List<SmartDevice> updatedDevices = new ArrayList<>();
        for (SmartDevice device : devices) {

            if (device.getDeviceType().equals(DeviceType.CAMERA)) {

                // For example, a camera reporting "online" that needs an update lands here, even
                // though its status is fine.
                if (getCameraStatus(device).equalsIgnoreCase("offline") || LordemexRestClient.getIsUpdateRequired(device)) {
                    updatedDevices.add(device);
                }
            }

            if (device.getDeviceType().equals(DeviceType.SMARTPLUG)) {
                // When the gateway is offline, every smart plug lands here, whatever its own
                // state.
                if (!LordemexRestClient.isSmartPlugCorrectlyWorking(device) || isOffline) {
                    updatedDevices.add(device);
                }
            }

            if (device.getDeviceType().equals(DeviceType.THERMOSTAT)) {
                if (!LordemexRestClient.isThermostatCorrectlyWorking(device) || isOffline) {
                    updatedDevices.add(device);
                }
            }
        }
        return updatedDevices;
    }

    /**
     * Filters all accessories that require maintenance
     *
     * @param isOffline whether the gateway is not connected
     */
    private List<Accessory> filterMaintenanceAccessories(List<Accessory> accessories, boolean isOffline) {
        List<Accessory> updatedAccessories = new ArrayList<>();
        for (Accessory accessory : accessories) {
            // Accessories with no supervision value are skipped in both accessory filters, so they
            // appear in neither list.
            if (accessory.getDeviceAttributes().getSupervisionFailure() != null) {
                // Only the text "false", in any case, counts as a good signal; any other non-null
                // value counts as a supervision failure.
                boolean signalIsStrongEnough = accessory.getDeviceAttributes().getSupervisionFailure().equalsIgnoreCase("false");
                // Integer.parseInt throws NumberFormatException on a non-numeric battery level,
                // and nothing here catches it.
                int battery = Integer.parseInt(accessory.getDeviceAttributes().getCurrentBatteryLevel());

                if (!signalIsStrongEnough || battery <= batteryThreshold || isOffline) {
                    updatedAccessories.add(accessory);
                }
            }
        }
        return updatedAccessories;
    }

    /**
     * Filters correctly working devices
     *
     * @param isOffline whether the gateway is not connected
     */
    private List<SmartDevice> filterCorrectlyWorking(List<SmartDevice> devices, boolean isOffline) {
        // Each condition is the exact negation of the one in filterMaintenanceRequired, so a
        // device lands in at most one of the two lists. A camera whose status is neither "online"
        // nor "offline" and that needs no update lands in neither.
        List<SmartDevice> updatedDevices = new ArrayList<>();

        for (SmartDevice device : devices) {
            if (device.getDeviceType().equals(DeviceType.CAMERA)) {

                if (getCameraStatus(device).equalsIgnoreCase("online") && !LordemexRestClient.getIsUpdateRequired(device)) {

                    updatedDevices.add(device);
                }
            }

            if (device.getDeviceType().equals(DeviceType.SMARTPLUG)) {
                if (LordemexRestClient.isSmartPlugCorrectlyWorking(device) && !isOffline) {
                    updatedDevices.add(device);
                }
            }

            if (device.getDeviceType().equals(DeviceType.THERMOSTAT)) {
                if (LordemexRestClient.isThermostatCorrectlyWorking(device) && !isOffline) {
                    updatedDevices.add(device);
                }
            }
        }
        return updatedDevices;
    }

    /**
     * Filters correctly working accessories
     *
     * @param isOffline whether the gateway is not connected
     * @return filtered list of accessories
     */
    private List<Accessory> filterCorrectAccessories(List<Accessory> accessories, boolean isOffline) {
        List<Accessory> updatedAccessories = new ArrayList<>();
        for (Accessory accessory : accessories) {
            if (accessory.getDeviceAttributes().getSupervisionFailure() != null) {
                boolean signalIsStrongEnough = accessory.getDeviceAttributes().getSupervisionFailure().equalsIgnoreCase("false");
                int battery = Integer.parseInt(accessory.getDeviceAttributes().getCurrentBatteryLevel());

                // Example: a battery of 21 with the text "false" and the gateway online goes here;
                // the same accessory with a battery of 20 goes to the maintenance list.
                if (signalIsStrongEnough && battery > batteryThreshold && !isOffline) {
                    updatedAccessories.add(accessory);
                }
            }
        }
        return updatedAccessories;
    }

    private String getCameraStatus(SmartDevice device) {
        // Only camera-type devices reach this method; a payload that is not a Camera would throw
        // ClassCastException.
        Camera camera = (Camera) device.getData();
        return camera.getCameraStatus();
    }

    /**
     * Init all views
     */
    private void initViews() {
        // Must run after setContentView and before the refresh listener is set in onCreate, since
        // it fills the view fields that later callbacks use.
        final Toolbar appBar = findViewById(R.id.toolbar);
        freemiumContainer = findViewById(R.id.freemium_container);
        freemiumText = findViewById(R.id.freemium_tv);
        freemiumButton = findViewById(R.id.freemium_activate);

        setSupportActionBar(appBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_maintenance);
        }

        deviceList = findViewById(R.id.device_list);
        // Both lists are custom views from the layout; only the header text sets them apart here.
        deviceList.setHeader(getString(R.string.maintenace_required_devices_header));

        accessoryList = findViewById(R.id.accessory_list);
        accessoryList.setHeader(getString(R.string.correctly_working_devices_header));

        // Animates the layout changes of the lists container when rows or sections appear and
        // disappear.
        AppUtils.enableLayoutTransitions((ViewGroup) findViewById(R.id.lists_container));

        refreshLayout = findViewById(R.id.residents_swipe_refresh_layout);
        // The pull-to-refresh spinner cycles through these four colours.
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorOrange),
                getResources().getColor(R.color.colorSkyDark), getResources().getColor(R.color.colorBrownDark),
                getResources().getColor(R.color.colorYellow));

    }

    /**
     * Callback for all devices load.
     */
    @Override
    public void onDevicesLoaded(List<SmartDevice> devices, GatewayDeviceDto data) {
        // The offline flag comes from the gateway's connection state, and it is used together with
        // whatever accessory list is stored at this point.
        smartDevices = devices;
        gatewayDevice = data;
        refreshLists(!data.getConnected());
    }

    /**
     * Once both the device and accessory lists are set, hides the pull-to-refresh view if it is showing
     */
    private void hideRefreshingIfLoaded() {
        // The two lists are non-null from construction, so in practice this stops the spinner
        // whenever it is showing, unless a callback stored null.
        if (smartDevices != null && accessories != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Filters and shows maintenance required and correctly working devices.
     *
     * @param isOffline connection status
     */
    private void refreshLists(boolean isOffline) {
        // Both views are rebuilt from the stored fields on every call, so it does not matter which
        // load, devices or accessories, arrived last.
        List<SmartDevice> maintenanceRequiredDevices = this.filterMaintenanceRequired(smartDevices, isOffline);
        List<Accessory> maintenanceRequiredAccessories = filterMaintenanceAccessories(accessories, isOffline);

        // The gateway alone can make the maintenance section show content, even when no device or
        // accessory needs attention.
        if (maintenanceRequiredDevices.size() > 0 || maintenanceRequiredAccessories.size() > 0 || LordemexRestClient.isGatewayMaintenanceRequired(gatewayDevice, this)) {
            deviceList.hideContent();
            // The first argument is the gateway maintenance result, and the accessory list is
            // filtered again instead of reusing the list from above.
            deviceList.showDevices(LordemexRestClient.isGatewayMaintenanceRequired(gatewayDevice, this), gatewayDevice, maintenanceRequiredDevices, filterMaintenanceAccessories(accessories, isOffline), freemium, this, this);
        } else {
            // Runs only when the devices, the accessories and the gateway all need no maintenance.
            deviceList.showNoDevices();
        }

        List<SmartDevice> correctlyWorkingDevices = this.filterCorrectlyWorking(smartDevices, isOffline);
        List<Accessory> correctlyWorkingAccessories = filterCorrectAccessories(accessories, isOffline);

        // The gateway counts as correctly working when it needs no maintenance, so this section
        // shows content in that case even with no devices or accessories.
        if (correctlyWorkingDevices.size() > 0 || correctlyWorkingAccessories.size() > 0 || !LordemexRestClient.isGatewayMaintenanceRequired(gatewayDevice, this)) {
            accessoryList.clearDeviceList();
            // The first argument here is the negated gateway maintenance result, passed into
            // CorrectlyWorkingList.showDevices as its isOffline parameter.
            accessoryList.showDevices(!LordemexRestClient.isGatewayMaintenanceRequired(gatewayDevice, this), gatewayDevice, filterCorrectlyWorking(smartDevices, isOffline), filterCorrectAccessories(accessories, isOffline), freemium, this);
        } else {
            // Runs only when no device or accessory works correctly and the gateway needs
            // maintenance.
            accessoryList.showNoDevicesMessage();
        }
    }

    /**
     * Callback for load accessories.
     *
     * @param isOffline whether the gateway is not connected
     */
    @Override
    public void onAccessoriesLoaded(List<Accessory> accessories, boolean isOffline) {
        // Here the offline flag comes from the presenter, not from gatewayDevice, and refreshLists
        // uses it with the smart devices stored earlier.
        this.accessories = accessories;
        refreshLists(isOffline);
        // The temporary device-updated flag is cleared only after the lists have been rebuilt.
        QueryPreferences.setTempDeviceUpdated(getApplicationContext(), false);
        hideRefreshingIfLoaded();
    }

    /**
     * Callback for error on load smart devices
     */
    @Override
    public void showDevicesError(String errorMessage) {
        // The error and its retry button appear on the maintenance list, and the retry asks the
        // presenter to reload accessories.
        deviceList.showErrorWithRetry(errorMessage, this::onRetryRefresh);
    }

    /**
     * When the retry button is pressed the presenter reloads the accessories
     */
    private void onRetryRefresh() {
        ((DevicesPresenter) mPresenter).loadAccessories();
    }

    @Override
    public void showAccessoriesError(String message) {
        // Shown on the maintenance list as well; its retry also reloads accessories.
        deviceList.showErrorWithRetry(message, this::onRetryPressed);
    }

    /**
     * When the retry button is pressed the presenter reloads the accessories
     */
    private void onRetryPressed() {
        ((DevicesPresenter) mPresenter).loadAccessories();
    }

    /**
     * Creates and return a DevicePresenter
     *
     * @return DevicePresenter
     */
    public DevicesPresenter createMainPresenter() {
        // Called once, through createPresenter.
        return new DevicesPresenter(this);
    }

    /**
     * Callback for single item click.
     */
    @Override
    public void onDeviceClicked(SmartDevice device) {

        // Only camera rows open a settings screen; taps on other device types do nothing.
        if (device.getDeviceType().equals(DeviceType.CAMERA)) {
            Camera camera = (Camera) device.getData();
            Intent intent = CameraSettingsActivity.createIntent(this, camera);
            startActivity(intent);
        }
    }

    @Override
    public void showDevicesLoading() {
        // Calling hideRefreshingIfLoaded here stops the swipe spinner once the list shows its own
        // loading indicator.
        deviceList.setLoading(true);
        hideRefreshingIfLoaded();
    }

    @Override
    public void hideDevicesLoading() {
        deviceList.setLoading(false);
    }

    @Override
    public void showAccessoriesLoading() {
        // Same handling as for devices, applied to the correctly working list.
        accessoryList.setLoading(true);
        hideRefreshingIfLoaded();
    }

    @Override
    public void hideAccessoriesLoading() {
        accessoryList.setLoading(false);
    }

    /**
     * The gateway callbacks below have empty bodies; this screen reads gateway data only through
     * onDevicesLoaded.
     */
    @Override
    public void showGatewayLoading() {
    }

    @Override
    public void onFirmwareUpgradeFinished(String message) {
        // An empty message means the request went through; any other tells the user why it failed.
        if (!message.isEmpty()) {
            TastyToast.makeText(this, message, TastyToast.LENGTH_LONG, TastyToast.ERROR);
        }

        // When the row is scrolled off screen, findViewHolderForAdapterPosition returns null and
        // the next line throws. The catch then swallows that, so only the toast, if any, is shown.
        try {
            // The row is looked up by its adapter position (the adapters have no stable ids).
            RecyclerView.ViewHolder holder = deviceList.getRecyclerView().findViewHolderForAdapterPosition(devicePosition);
            View itemView = holder.itemView;

            LordemexRecordButton button = itemView.findViewById(R.id.cam_upgrade_btn);
            // The same message is passed on, so an empty message marks the button's upgrade as
            // finished without an error.
            button.finishUpgrade(message, "", false);

        } catch (Exception e) {
            //ignore exception
        }
    }

    @Override
    public void hideGatewayLoading() {
    }


    @Override
    public void onGatewayLoadError() {

    }

    @Override
    public void onGatewayLoaded(GatewayDeviceDto gateway) {
    }

    @Override
    public void onAccountStatusLoaded() {
        // Fires after loadAccountStatus from onPostCreate, so the freemium flag is read only once
        // the account status is known.
        applyFreemiumState();
    }

    /**
     * Callback for single item status click.
     * Shows different message depending on whether it is an icon on an device or an accessory. Also
     * depends on the device type and status give different message.
     *
     * @param type      type of click status
     * @param isSuccess whether there is an issue
     */
    @Override
    public void showStatusPopup(DeviceStatusType type, boolean isSuccess) {
        // Types without a case here, such as those handled with a message, show
        // nothing.
        switch (type) {

            // Only the failure dialog carries a more-info button, which leads to the accessory
            // failure page.
            case SIGNAL_STRENGTH:
                if (isSuccess) {
                    //accessory powered from battery has normal signal strength indicator
                    logFirebaseEvent("tapSignalOK");
                    showSimpleDialog(R.drawable.icon_popup_signal_strength, R.string.popup_signal_strength_title, getString(R.string.popup_signal_strength_content));
                } else {
                    logFirebaseEvent("tapSignalNOK");
                    showDialogWithInfo(R.drawable.ic_exclamation_mark_dialog_orange, R.string.popup_accessory_error_title, getString(R.string.popup_accessory_error_content), R.string.accessory_failur_url);
                }
                break;

            // The isSuccess flag is ignored; a tap on a freemium-locked item always shows the
            // upgrade dialog.
            case FREEMIUM:
                showFreemiumDialog();
                break;

            // The battery dialogs here log no analytics event, unlike the signal and status cases.
            case BATTERY_LEFT:
                if (isSuccess) {
                    //accessory powered from battery has normal battery indicator.
                    showSimpleDialog(R.drawable.icon_popup_battery_healthy, R.string.popup_battery_ok_title, getString(R.string.popup_battery_ok_content));
                } else {
                    //dialog with info button for accessory with low battery
                    showDialogWithInfo(R.drawable.icon_battery_almost_empty, R.string.popup_battery_almost_empty_title, getString(R.string.popup_battery_empty_content, getString(com.pedro.vlc.R.string.app_name)), R.string.accessory_battery_low_url);
                }
                break;
            // The status case is used for camera status icons; offline adds a more-info link.
            case STATUS:
                if (isSuccess) {
                    //green status indicator of the camera tapped.
                    logFirebaseEvent("tapCameraOnline");
                    showSimpleDialog(R.drawable.icon_popup_signal_strength, R.string.popup_device_online_title, getString(R.string.popup_device_online_content));
                } else {
                    //camera offline dialog with info button.
                    logFirebaseEvent("tapCameraOffline");
                    showDialogWithInfo(R.drawable.ic_exclamation_mark_dialog_orange, R.string.popup_device_offline_title, getString(R.string.popup_device_offline_content), R.string.camera_offline_url);
                }
                break;
            // The success dialog uses the signal-strength icon, just as the device-online dialog
            // does.
            case GATEWAYSTATUS:
                if (isSuccess) {
                    //gateway is connected (status) dialog
                    logFirebaseEvent("tapGatewayOnline");
                    showSimpleDialog(R.drawable.icon_popup_signal_strength, R.string.popup_gateway_online_title, getString(R.string.popup_gateway_online_content));
                } else {
                    //gateway is not connected (status) dialog.
                    logFirebaseEvent("tapGatewayOffline");
                    showDialogWithInfo(R.drawable.ic_exclamation_mark_dialog_orange, R.string.popup_gateway_offline_title, getString(R.string.popup_gateway_offline_content), R.string.gateway_offline_url);
                }
                break;

            // The isSuccess flag is ignored; this always shows the gateway-offline explanation
            // with its link.
            case ACCESSORY_UNKNOWN:
                //gateway is offline so no other devices can be checked because they all depend on the gateway
                showDialogWithInfo(R.drawable.ic_exclamation_mark_dialog_orange, R.string.gateway_offline_accessories_error_title, getString(R.string.gateway_offline_accessories_error_message, getString(com.pedro.vlc.R.string.app_name)), R.string.gateway_offline_url);
                break;

        }
    }

    /**
     * Callback for single item status click.
     * Shows different message depending on the type
     */
    @Override
    public void showStatusPopup(DeviceStatusType type, boolean isSuccess, String message) {
        // This overload receives a caller-supplied message. The gateway-multiple case uses that
        // message as the dialog body; the other cases use string resources, and any type not
        // listed shows nothing.
        switch (type) {
            // With no failure there is nothing to explain, so success shows no dialog.
            case GATEWAYMULTIPLE:
                //gateway issues (icon indicator in the gateway section) clicked
                if (!isSuccess) {
                    logFirebaseEvent("tapGWIssuesUpdate");
                    showDialogWithInfo(R.drawable.ic_exclamation_mark_dialog_orange, R.string.popup_gateway_issues_title, message, R.string.gateway_offline_url);
                }

                break;
            // Success means the gateway runs on mains power; failure means it runs on battery and
            // the level is low.
            case GATEWAYBATTERY:
                if (isSuccess) {
                    //gateway is powered from mains so battery is OK
                    logFirebaseEvent("tapGWBatteryOk");
                    showSimpleDialog(R.drawable.icon_popup_battery_healthy, R.string.popup_gateway_battery_ok_title, getString(R.string.popup_gateway_battery_ok_content));
                } else {
                    //gateway is powered from battery and battery is low.
                    logFirebaseEvent("tapGWBatteryNOk");
                    showDialogWithInfo(R.drawable.icon_battery_almost_empty, R.string.popup_gateway_battery_almost_empty_title, getString(R.string.popup_gateway_battery_empty_content), R.string.gateway_battery_low);
                }
                break;
            // Unlike the accessory battery case, the low-battery dialog here has no more-info
            // button.
            case THERMOSTATBATTERY:
                if (isSuccess) {
                    //thermostat battery OK dialog
                    logFirebaseEvent("tapBatteryOK");
                    showSimpleDialog(R.drawable.icon_popup_battery_healthy, R.string.popup_battery_ok_title, getString(R.string.popup_battery_ok_content));
                } else {
                    //thermostat battery low dialog
                    logFirebaseEvent("tapBatteryNOK");
                    showSimpleDialog(R.drawable.icon_battery_almost_empty, R.string.popup_battery_almost_empty_title, getString(R.string.popup_battery_empty_content));
                }
                break;
            // Only the failure case, where an update is needed, shows a dialog.
            case DEVICEUPDATE:
                if (!isSuccess) {
                    //camera update needed dialog
                    logFirebaseEvent("tapCamUpdateNeeded");
                    showSimpleDialog(R.drawable.ic_exclamation_mark_dialog_orange, R.string.popup_device_requires_update_title, getString(R.string.popup_device_requires_update_content));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so push broadcasts are
        // handled only while the screen is in the foreground.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(mPushMessageReceiver, new IntentFilter("com.lordemex.events.push"));

    }

    /* Mobile push notification handling */
    private BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String eventType = intent.getStringExtra("event_type");
            timber.log.Timber.d("mPushMessageReceiver onReceive: eventType = " + eventType);

            // Broadcasts with no event type are ignored.
            if (eventType == null) {
                return;
            }


            // Firmware progress events both reload this screen and mark the dashboard as needing
            // an update.
            if (eventType.equals("firmwareUpgrade")
                    || eventType.equals("firmwareUpdateStep")) {
                ((DevicesPresenter) mPresenter).refresh(true);
                LordemexRestClient.setDashboardRequireUpdate(MaintenanceActivity.this, true);
            }

            // Restore events and the matching fault events below take the same action: a full
            // reload that re-sorts devices between the two lists.
            if (eventType.equals("cpgunreachablerestore")
                    || eventType.equals("panelbatterylowrestore")
                    || eventType.equals("panelbatterymissrestore")
                    || eventType.equals("sensormissingrestore")
                    || eventType.equals("jamrestore")
                    || eventType.equals("sensorbatterylowrestore")) {
                ((DevicesPresenter) mPresenter).refresh(true);
            }

            if (eventType.equals("cpgunreachable")
                    || eventType.equals("panelbatterylow")
                    || eventType.equals("panelbatterymiss")
                    || eventType.equals("sensormissing")
                    || eventType.equals("jam")
                    || eventType.equals("sensorbatterylow")) {
                ((DevicesPresenter) mPresenter).refresh(true);
            }

            // Gateway and camera upgrade notices reload the screen but do not flag the dashboard.
            if (eventType.equals("gatewayUpgrade")
                    || eventType.equals("cameraUpgrade")) {
                ((DevicesPresenter) mPresenter).refresh(true);
            }

            // User-removal events call refreshDashboard, which calls AppUtils.logOutEverywhere
            // instead of reloading this screen.
            if (eventType.equals("userRemoved")
                    || eventType.equals("userRemovedUpdate")
                    || eventType.equals("userRemovedDelete")) {
                refreshDashboard();
            }

            // Alarm events do not change maintenance state here; they only mark the dashboard as
            // needing an update.
            if (eventType.equals("alarm")
                    || eventType.equals("event")
                    || eventType.equals("alarm_change_event")
                    || eventType.equals("alarm_status_change_by_scheduler")) {
                LordemexRestClient.setDashboardRequireUpdate(MaintenanceActivity.this, true);
            }
        }
    };

    /**
     * Shows a simple dialog with only info about the accessory or gateway
     *
     * @param iconResId   - resource Id for the icon
     * @param titleResId  - resource Id for the title
     * @param description - description of the device status,
     */
    private void showSimpleDialog(int iconResId, int titleResId, String description) {
        // The dialog is built without a button, so it offers no action beyond what AccessoryDialog
        // provides on its own.
        AccessoryDialog alert = new AccessoryDialog.Builder(this)
                .setIconRes(iconResId)
                .setTitleRes(titleResId)
                .setMessage(description)
                .build();
        alert.show();
    }

    /**
     * Shows a dialog with a button that opens an info URL
     *
     * @param iconResId   - resource Id for the icon
     * @param titleResId  - resource Id for the title
     * @param description - description of the device status
     * @param urlResId    - resource Id for the URL to obtain info from
     */
    private void showDialogWithInfo(int iconResId, int titleResId, String description, int urlResId) {
        // The URL is resolved before the dialog is built, so the button lambda captures a plain
        // string rather than a resource id.
        String url = getString(urlResId);
        AccessoryDialog alert = new AccessoryDialog.Builder(this)
                .setIconRes(iconResId)
                .setTitleRes(titleResId)
                .setMessage(description)
                .setYesButton(R.string.more_info, (view1) -> this.openUrlFromDialog(url, view1))
                .build();
        alert.show();

    }

    /**
     * Opens the given URL from the showDialogWithInfo dialog
     */
    private void openUrlFromDialog(String url, View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The browser intent gets NEW_TASK so the link opens as its own task when launched from
        // the dialog.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Creates the freemium dialog
     */
    private void showFreemiumDialog() {
        // Shows the same freemium text as the inline banner, but adds an upgrade button.
        AccessoryDialog alert = new AccessoryDialog.Builder(this)
                .setIconRes(R.drawable.icon_popup_freemium)
                .setTitleRes(R.string.function_not_available)
                .setMessage(String.format(getString(R.string.freemium_message), getString(com.pedro.vlc.R.string.app_name)))
                .setYesButton(R.string.upgrade, this::onFreemiumUpgradeClicked)
                .build();
        alert.show();
    }

    /**
     * Opens the freemium upgrade URL
     */
    private void onFreemiumUpgradeClicked(View view) {
        // The event is logged before the browser is opened, so the tap is counted even if no app
        // can handle the URL.
        logFirebaseEvent("freemiumUrlOpened");
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.freemium_upgrade_url)));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    /*camera fw upgrade screen */

    @Override
    public String getActivityName() {
        // Returns the runtime class's simple name, so a subclass would report its own name.
        return this.getClass().getSimpleName();

    }

    @Override
    public void setIntForKey(String key, int value) {
        // The key is the camera id, passed on to CameraUpgradeActivity as the camera_id_extra
        // extra; the int value is not used.
        logFirebaseEvent("tapNewCamFirmware");

        Intent i = new Intent(this, CameraUpgradeActivity.class);
        i.putExtra("camera_id_extra", key);
        this.startActivity(i);
        this.overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }

    private void saveCameraUpgradeTime(String cameraId) {
        // elapsedRealtime counts milliseconds since boot, so the stored time can only be compared
        // with readings taken before the next reboot.
        long mills = SystemClock.elapsedRealtime();
        QueryPreferences.saveUpgradeTime(this, mills, cameraId);
        QueryPreferences.setCamUpdated(this, false, cameraId);
    }

    @Override
    public void removeIntForKey(String key, int value) {
        logFirebaseEvent("tapNewCamFirmware");

        // The position is recorded before the update starts so onFirmwareUpgradeFinished can find
        // the same row when the presenter reports back.
        devicePosition = value;

        // set and save time of update session
        saveCameraUpgradeTime(key);

        // call update from presenter
        ((DevicesPresenter) this.mPresenter).updateFirmware();
    }

    /**
     * Forwards the step as the remaining seconds for the camera id; readInt returns that value.
     */
    @Override
    public void setStringForId(int step, String id) {
        ((DevicesPresenter) this.mPresenter).setRemainingSeconds(step, id);
    }

    /**
     * Forwards the step as the current progress for the camera id; readIntOrDefault returns that
     * value.
     */
    @Override
    public void removeStringForId(int step, String id) {
        ((DevicesPresenter) this.mPresenter).setCurrentProgress(step, id);
    }

    /**
     * Returns the presenter's remaining seconds for this id, as set through setStringForId.
     */
    @Override
    public int readInt(String id) {
        return ((DevicesPresenter) this.mPresenter).getRemainingSeconds(id);
    }

    /**
     * Returns the presenter's current progress for this id, as set through removeStringForId.
     */
    @Override
    public int readIntOrDefault(String id) {
        return ((DevicesPresenter) this.mPresenter).getCurrentProgress(id);
    }

    /**
     * Returns the upgrade time stored for this camera, which comes from saveCameraUpgradeTime via
     * the presenter.
     */
    @Override
    public Long readLong(String id) {
        return ((DevicesPresenter) this.mPresenter).getUpgradeTime(id);
    }

    /**
     * Reads the presenter's camera-updated flag for this id, which saveCameraUpgradeTime clears
     * when an update starts.
     */
    @Override
    public boolean readBoolean(String id) {
        return ((DevicesPresenter) this.mPresenter).isCamUpdated(id);
    }

    /**
     * The boolean comes first and the camera id second, the reverse of the order that readBoolean
     * takes.
     */
    @Override
    public void setBooleanForKey(boolean b, String key) {
        ((DevicesPresenter) this.mPresenter).setCamUpdated(b, key);
    }

    @Override
    public void clearKey(String key) {
        // The key fills the format argument of the firmware warning text.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        alertDialogBuilder.setTitle(this.getString(R.string.warning_dialog_title));
        alertDialogBuilder.setMessage(this.getString(R.string.camera_info_specific_warning_firmware_body, key));
        alertDialogBuilder.setPositiveButton(this.getString(R.string.ok), MaintenanceActivity::dismissFirmwareDialog);
        alertDialogBuilder.create().show();
    }

    /**
     * The dismiss helpers are static and use only the dialog they are given, so the button
     * listeners hold no reference to the activity.
     */
    private static void dismissFirmwareDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    @Override
    public void clearAll(String cammera) {
        // Unlike the other two warnings, this dialog uses the default AlertDialog theme and does
        // not use the camera argument.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MaintenanceActivity.this);
        alertDialogBuilder.setTitle(this.getString(R.string.warning_dialog_title));
        alertDialogBuilder.setMessage(this.getString(R.string.camera_upgrade_recent_request_warning));
        alertDialogBuilder.setPositiveButton(this.getString(R.string.ok), MaintenanceActivity::dismissRecentRequestDialog);
        alertDialogBuilder.create().show();
    }

    private static void dismissRecentRequestDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void removeKey(String cammera) {
        // Any exception while building or showing the dialog is swallowed, so no warning appears
        // and nothing is logged.
        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
            alertDialogBuilder.setTitle(this.getString(R.string.warning_dialog_title));
            alertDialogBuilder.setMessage(this.getString(R.string.camera_info_finished_update_warning_firmware_body, cammera, cammera));
            alertDialogBuilder.setPositiveButton(this.getString(R.string.ok), MaintenanceActivity::dismissWarningDialog);
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } catch (Exception e) {

        }
    }

    public void refreshDashboard() {
        // The false argument and the stored clients are passed straight to
        // AppUtils.logOutEverywhere.
        AppUtils.logOutEverywhere(this.restClient, this, this.triggiClient, false);
    }

    private static void dismissWarningDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onPause() {
        // The receiver is unregistered before the superclass pause runs, matching its registration
        // in onResume.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushMessageReceiver);
        super.onPause();
    }
}
