/*
 * Screen that lists smart devices, a gateway and accessories, and opens the matching settings or
 * schedule screen when one is tapped. A DevicesPresenter built in createPresenter loads the data
 * and calls back through the DevicesView methods here, which hand results to the DeviceList and
 * AccessoryList views and switch their loading and error states. The lists are refreshed through
 * the presenter on every resume, on swipe-to-refresh and from the retry buttons. The last shown
 * lists are saved to the instance state bundle and redrawn from it after recreation. While
 * resumed, a local broadcast receiver reacts to push events.
 */
package com.lordemex.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordemex.AppUtils;
import com.lordemex.CameraSettingsActivity;
import com.lordemex.api.Camera;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.SmartDevice;
import com.lordemex.api.SmartPlug;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.scheduler.gateway.GatewayScheduleActivity;
import com.lordemex.scheduler.smartplug.SmartPlugScheduleActivity;
import com.lordemex.settings.accessories.AccessorySettingsActivity;
import com.lordemex.settings.bellbox16.Bellbox16SettingsActivity;
import com.lordemex.settings.bellbox31.Bellbox31SettingsActivity;
import com.lordemex.settings.otherAccessories.OtherAccessoriesSettingsActivity;
import com.phonegap.lordemex.R;

import java.util.ArrayList;
import java.util.List;

public class DevicesListActivity extends MvpActivity implements DevicesView, AccessoryListener, DeviceActionListener
{
    private LordemexRestClient restClient;
    private TriggiRestClient triggiClient;

    private DeviceList deviceList;
    private AccessoryList accessoryList;

    private boolean isFreemium;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Registered in onResume and unregistered in onPause, so push events are only handled while
     * this screen is in front.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String eventType = intent.getStringExtra("event_type");

            // Any of the three user-removed events calls fetchData(true), which hands both REST
            // clients to AppUtils.logOutEverywhere.
            if (eventType.equals("userRemoved") ||
                    eventType.equals("userRemovedUpdate") ||
                    eventType.equals("userRemovedDelete"))
            {
                fetchData(true);
            }


            //These events can change the dashboard data, so flag it for an update
            if (eventType.equals("alarm") || eventType.equals("event") ||
                    eventType.equals("alarm_change_event") ||  eventType.equals("alarm_status_change_by_scheduler") ||
                    eventType.equals("firmwareUpdateStep") || eventType.equals("firmwareUpgrade"))
            {
                LordemexRestClient.setDashboardRequireUpdate(DevicesListActivity.this, true);
            }

        }
    };

    /**
     * mPresenter is cast to DevicesPresenter throughout this class, which matches the type
     * buildPresenter returns here.
     */
    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both clients are kept only to be passed to logOutEverywhere in fetchData.
        restClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);

        setContentView(R.layout.activity_devices);
        initViews();//Initialise layout
        // A swipe calls refresh(false), while onResume and the devices retry button pass true.
        refreshLayout.setOnRefreshListener(() -> refreshFromServer());
    }

    private void refreshFromServer() {

        ((DevicesPresenter) mPresenter).refresh(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        isFreemium = QueryPreferences.isFreemium(this);

        // Restores only when at least one list key is present; otherwise the lists stay empty
        // until the presenter reports data.
        if (savedInstanceState != null &&
                (savedInstanceState.containsKey("devices_cache") || savedInstanceState.containsKey("accessories_cache")))
        {
            restoreState(savedInstanceState);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) //Adds information to the outState(Bundle) to restore states
    {
        super.onSaveInstanceState(outState);
        // getDevices returns the ArrayList that DeviceList's filter builds, so the cast holds for
        // devices; the gateway is saved separately and may be null.
        outState.putParcelableArrayList("devices_cache", (ArrayList<? extends Parcelable>) deviceList.getDevices());
        outState.putParcelable("gateway_cache", deviceList.getGateway());
        outState.putParcelableArrayList("accessories_cache", (ArrayList<? extends Parcelable>) accessoryList.getAccessories());
    }

    private void restoreState(Bundle savedInstanceState)
    {
        // Any of these may be null if it was never stored: showDevices treats a null list as empty
        // and, with a null gateway as well, shows the no-devices message, while a null accessory
        // list gives zero rows.
        ArrayList<SmartDevice> devices = savedInstanceState.getParcelableArrayList("devices_cache");
        GatewayDeviceDto gateway = savedInstanceState.getParcelable("gateway_cache");
        deviceList.showDevices(gateway, devices, this);

        ArrayList<Accessory> accessories = savedInstanceState.getParcelableArrayList("accessories_cache");
        accessoryList.showAccessories(accessories, this);
    }

    private void initViews() //Initialise layout
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.your_devices);
        }

        deviceList = (DeviceList) findViewById(R.id.device_list);
        deviceList.setHeader(getString(R.string.devices_header_smart_devices));
        // The header text is set but then hidden, so both lists are shown without headers.
        deviceList.hideHeader();

        accessoryList = (AccessoryList) findViewById(R.id.accessory_list);
        accessoryList.setHeader(getString(R.string.devices_header_accessories));
        accessoryList.hideHeader();

        ViewGroup containerLayout = (ViewGroup) findViewById(R.id.lists_container);
        AppUtils.enableLayoutTransitions(containerLayout);

        refreshLayout = findViewById(R.id.residents_swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorOrange),
                getResources().getColor(R.color.colorSkyDark),
                getResources().getColor(R.color.colorBrownDark),
                getResources().getColor(R.color.colorYellow)
        );
    }

    @Override
    public void onDevicesLoaded(List<SmartDevice> devices, GatewayDeviceDto gateway)
    {
        deviceList.showDevices(gateway, devices, this);
    }

    /**
     * Called when accessories arrive and when either list starts its own loading indicator, so the
     * swipe spinner is not shown alongside them; devices arriving or failing do not stop it.
     */
    private void stopRefreshing() {

        if( refreshLayout.isRefreshing() ) {
            refreshLayout.setRefreshing( false );
        }
    }

    @Override
    public void onAccessoriesLoaded(List<Accessory> accessories, boolean isFromCache)
    {
        accessoryList.showAccessories(accessories, this);
        stopRefreshing();
    }

    private void reloadAccessories()
    {
        ((DevicesPresenter) mPresenter).loadAccessories();
    }

    @Override
    public void showDevicesError(final String message)
    {
        // Retry calls refresh(true) on the presenter, and BaseDeviceList hides the error view
        // right after calling it.
        deviceList.showErrorWithRetry(message, this::forceRefresh);
    }


    private void forceRefresh() {
        ((DevicesPresenter) mPresenter).refresh(true);
    }

    @Override
    public void showAccessoriesError(final String message)
    {

        // Retry here reloads only the accessories, unlike the devices retry, which refreshes
        // through refresh(true).
        accessoryList.showErrorWithRetry(message, this::reloadAccessories);
    }


    public DevicesPresenter buildPresenter()
    {
        return new DevicesPresenter(this);
    }

    @Override
    public void onDeviceClicked(SmartDevice device)//Opens the corresponding smart device setting page
    {
        // Only cameras and smart plugs open a screen; any other device type is ignored, matching
        // DeviceList, which keeps only those two types.
        if (device.getDeviceType().equals(DeviceType.CAMERA))
        {

            Camera camera = ((Camera) device.getData());
            // isOutdoor is true only for model name CAM-08, so every other camera logs the
            // tapInCameraSetting event name.
            boolean isOutdoor = camera.getModelName().equals("CAM-08");

            logFirebaseEvent(isOutdoor?"tapOutCameraSetting":"tapInCameraSetting");

            startActivity(CameraSettingsActivity.createIntent(this, camera));
        }
        else if (device.getDeviceType().equals(DeviceType.SMARTPLUG))
        {
            logFirebaseEvent("tapSmartPlugSetting");
            startActivity(SmartPlugScheduleActivity.createIntent(this, (SmartPlug) device.getData()));
        }
    }

    @Override
    public void onGatewayClicked(GatewayDeviceDto gateway) {
        startActivity(GatewayScheduleActivity.newIntent(this, gateway));
    }

    @Override
    public void showDevicesLoading()
    {
        deviceList.setLoading(true);
        stopRefreshing();
    }

    @Override
    public void hideDevicesLoading()
    {
        deviceList.setLoading(false);
    }

    @Override
    public void showAccessoriesLoading()
    {
        accessoryList.setLoading(true);
        stopRefreshing();
    }

    @Override
    public void hideAccessoriesLoading()
    {
        accessoryList.setLoading(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //refresh data from server
        if(mPresenter != null)
            ((DevicesPresenter)mPresenter).refresh(true);

        // Registers for the push action on each resume; onPause unregisters it, so at most one
        // registration is active at a time.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.lordemex.events.push"));
    }

    public void fetchData(boolean ischanged) {

        // The flag is passed through unchanged; the receiver above always passes true.
        AppUtils.logOutEverywhere(restClient, this, triggiClient,ischanged);

    }

    @Override
    protected void onPause()
    {
        // Unregistered before super.onPause, pairing with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();

    }

    @Override
    public String getActivityName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public void onAccessoryClicked(Accessory accessory) {

        // Picks the settings screen by accessory type id: 15, 16, 35 and 52 open the general
        // accessory settings, 30, 28 and 29 the Bellbox16 screen, 131 the Bellbox31 screen, and
        // any other id the fallback screen. For example, type id 28 is not in the first list, so
        // the second check matches and Bellbox16SettingsActivity starts.
        List<Integer> devices = new ArrayList<>();
        devices.add(15);
        devices.add(16);
        devices.add(35);
        devices.add(52);

        List<Integer> bellBox16 = new ArrayList<>();
        bellBox16.add(30);
        bellBox16.add(28);
        bellBox16.add(29);

        List<Integer> bellBox31 = new ArrayList<>();
        bellBox31.add(131);

        if(devices.contains(accessory.getTypeId()))
            startActivity(AccessorySettingsActivity.createIntent(this, accessory));
        else if(bellBox16.contains(accessory.getTypeId()))
            startActivity(Bellbox16SettingsActivity.newIntent(this, accessory));
        else if (bellBox31.contains(accessory.getTypeId()))
            startActivity(Bellbox31SettingsActivity.createIntent(this,accessory));
        else
            startActivity(OtherAccessoriesSettingsActivity.createIntent(this, accessory));
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onSyncFinished() {

    }
}
