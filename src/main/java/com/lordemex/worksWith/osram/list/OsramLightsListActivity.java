/*
 * Lets the user pick which Osram lights belong to one Mozaiq scene, then saves, updates or deletes
 * that scene. onCreate binds the views, and onPostCreate reads the intent extras and asks
 * OsramScenePresenter to load devices. showDevices drops provider devices, fills the list and
 * preselects the ids passed in. The connect button collects the selected ids and picks create,
 * delete or update from the scene type and whether a scene id was given. A successful save is
 * broadcast locally as "osram_lights_updated" before the activity finishes, and while resumed it
 * listens for push events that log out or flag the dashboard for refresh.
 */
package com.lordemex.worksWith.osram.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.mozaiq.dto.MozaiqDevice;
import com.lordemex.api.mozaiq.dto.MozaiqSceneResponse;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.CircularProgressButtonStated;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

public class OsramLightsListActivity extends MvpActivity implements OsramSceneView {

    private RecyclerView recyclerView;
    private PhilipsLightAdapter adapter;
    private CircularProgressButtonStated connectButton;
    private ProgressBar progressBar;

    private LordemexRestClient lordemexClient;
    private TriggiRestClient triggiClient;

    private String listType;
    private String sceneId;
    private List<String> providerIds;

    private List<MozaiqDevice> devices = new ArrayList<>();
    private List<String> selectedDeviceIds;

    /**
     * Registered on the local broadcast manager only between onResume and onPause. User-removal
     * events log out everywhere as a locked account, while alarm, event and firmware events only
     * mark the dashboard as needing an update.
     */
    private BroadcastReceiver sceneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String alarm = intent.getStringExtra("event_type");
            if (alarm.equals("userRemoved") || alarm.equals("userRemovedUpdate") || alarm.equals("userRemovedDelete")) {
                refreshDashboard(true);
            }
            if (alarm.equals("alarm") || alarm.equals("event") || alarm.equals("alarm_change_event") || alarm.equals("alarm_status_change_by_scheduler") || alarm.equals("firmwareUpdateStep") || alarm.equals("firmwareUpgrade")) {
                LordemexRestClient.setDashboardRequireUpdate(OsramLightsListActivity.this, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lordemexClient = LordemexRestClient.getClient(this);
        triggiClient = TriggiRestClient.getClient(this);
        setContentView(R.layout.activity_osram_lights_list);
        // Binds the list, button, progress bar and toolbar and wires the button click to the save
        // logic.
        showDailyPlanConnected();
    }

    private void showDailyPlanConnected() {
        recyclerView = findViewById(R.id.osram_lights_list);
        connectButton = findViewById(R.id.osram_connect_button);
        progressBar = findViewById(R.id.toolbar_progress_bar);
        connectButton.setOnClickListener(this::onConnectClicked);
        Toolbar toolBar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.select_lights_title);
        }
    }

    private void onConnectClicked(View view) {
        showDevicesError();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the progress bar and button that startLoading touches already
        // exist when the device load begins.
        showDisconnected();
    }

    @Override
    public MvpPresenter createPresenter() {
        return createScenePresenter();
    }

    public OsramScenePresenter createScenePresenter() {
        return new OsramScenePresenter(this);
    }

    private void showDisconnected() {
        // Any extra may be absent, and the field is null then. Later code needs listType to be an
        // OsramSceneType name and providerIds to be non-null, since showScenes iterates it.
        Bundle extras = getIntent().getExtras();
        this.listType = extras != null ? extras.getString("light_list_type") : null;
        this.sceneId = extras != null ? extras.getString("scene_id") : null;
        this.selectedDeviceIds = extras != null ? extras.getStringArrayList("osram_selected_devices") : null;
        this.providerIds = extras != null ? extras.getStringArrayList("mozaiq_provider_ids") : null;
        ((OsramScenePresenter) mPresenter).loadDevices();
    }

    private void showScenesError() {
        // Each loaded device whose id is in the passed-in selection is toggled once. For example,
        // devices a, b, c with selection c, a toggle a and then c, leaving b as it was.
        if (selectedDeviceIds != null && selectedDeviceIds.size() > 0) {
            for (MozaiqDevice device : devices) {
                for (String selectedDevice : selectedDeviceIds) {
                    if (device.getId().equals(selectedDevice)) {
                        // showAuthUrl is given a device id here. The break ends the inner loop at
                        // the first match, so an id listed twice in the selection toggles its
                        // device only once.
                        showAuthUrl(selectedDevice);
                        break;
                    }
                }
            }
        }
    }

    private void showDevicesError() {
        timber.log.Timber.d("Save Osram Lights: ");
        // This is a fresh list of the selected ids; the presenter appends provider ids to it,
        // which leaves the activity's own state untouched.
        ArrayList<String> selectedDevices = showStateCacheConnected();
        // valueOf throws if listType is null or not one of the three constant names. With no scene
        // id the scene is always created, even when nothing is selected; with a scene id and an
        // empty selection it is deleted.
        switch (OsramSceneType.valueOf(listType)) {
            case PRESENCE_SIMULATION:
                if (sceneId == null) {
                    ((OsramScenePresenter) mPresenter).createPresenceScene(selectedDevices, providerIds);
                } else if (selectedDevices.size() == 0) {
                    ((OsramScenePresenter) mPresenter).deleteScene(sceneId);
                } else {
                    ((OsramScenePresenter) mPresenter).updatePresenceScene(sceneId, selectedDevices, providerIds);
                }
                break;
            case ALARM_LIGHT:
                if (sceneId == null) {
                    ((OsramScenePresenter) mPresenter).createAlarmScene(selectedDevices, providerIds);
                } else if (selectedDevices.size() == 0) {
                    ((OsramScenePresenter) mPresenter).deleteScene(sceneId);
                } else {
                    ((OsramScenePresenter) mPresenter).updateAlarmScene(sceneId, selectedDevices, providerIds);
                }
                break;
            case LIGHTS_OUT:
                if (sceneId == null) {
                    ((OsramScenePresenter) mPresenter).createLightsOffScene(selectedDevices, providerIds);
                } else if (selectedDevices.size() == 0) {
                    ((OsramScenePresenter) mPresenter).deleteScene(sceneId);
                } else {
                    ((OsramScenePresenter) mPresenter).updateLightsOffScene(sceneId, selectedDevices, providerIds);
                }
                break;
        }
    }

    @Override
    public void showConnectError(int errorResponse) {
    }

    @Override
    public void onSceneSaved(MozaiqSceneResponse sceneResponse) {
        // The device list and id from the server reply are broadcast with the current listType,
        // then the screen closes.
        broadcastSceneUpdate((ArrayList) sceneResponse.getDevices(), sceneResponse.getId());
        finish();
    }

    private void broadcastSceneUpdate(ArrayList<String> arrayList, String id) {
        Intent intent = new Intent("osram_lights_updated");
        intent.putExtra("light_list_type", listType);
        intent.putExtra("osram_scene_id", id);
        intent.putStringArrayListExtra("osram_lights_selected", arrayList);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    @Override
    public void showDevices(List<MozaiqDevice> mozaiqDevicesResponse) {
        // Filtering happens before the adapter is built, so positions in devices match the adapter
        // positions used later by notifyItemChanged.
        devices = showScenes(mozaiqDevicesResponse);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.list_item_divider_interrupted));
        adapter = new PhilipsLightAdapter(devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        // Preselection runs only after the adapter exists, because showAuthUrl calls adapter
        // methods.
        showScenesError();
    }

    // Provider devices are left out of the selectable list
    private List<MozaiqDevice> showScenes(List<MozaiqDevice> mozaiqDevicesResponse) {
        // For example, a reply of d1, p1, d2 with providerIds p1 gives d1, d2, and the order is
        // kept.
        List<MozaiqDevice> filtered = new ArrayList<>();

        for (MozaiqDevice device : mozaiqDevicesResponse) {
            boolean isProvider = false;
            for (String providerId : providerIds) {
                if (device.getId().equals(providerId)) {
                    isProvider = true;
                }
            }
            if (!isProvider) filtered.add(device);
        }

        return filtered;
    }

    @Override
    public void showLoading() {
        // The presenter calls this when the device list fails to load, and it shows a short error
        // toast.
        TastyToast.makeText(this, "Failed to load device list", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }

    @Override
    public void startLoading() {
        // With the button disabled, no second save can be started from it while a request is
        // pending.
        progressBar.setVisibility(View.VISIBLE);
        connectButton.setEnabled(false);
    }

    @Override
    public void stopLoading() {
        progressBar.setVisibility(View.INVISIBLE);
        connectButton.setEnabled(true);
    }

    private void showAuthUrl(String deviceId) {
        // Scans the whole list and flips every device with that id, handing the same list back to
        // the adapter and refreshing only the changed row.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getId().equals(deviceId)) {
                devices.get(i).toggleSelected();
                adapter.setDevices(devices);
                adapter.notifyItemChanged(i);
            }
        }
    }

    public ArrayList<String> showStateCacheConnected() {
        ArrayList<String> result = new ArrayList<>();
        for (MozaiqDevice device : devices) {
            // Ids come out in list order, so the request lists lights in the order they appear on
            // screen.
            if (device.isSelected()) result.add(device.getId());
        }
        return result;
    }

    public void refreshDashboard(boolean isLockedAccount) {
        // isLockedAccount is passed on unchanged, and sceneReceiver always passes true.
        AppUtils.logOutEverywhere(lordemexClient, this, triggiClient, isLockedAccount);
    }

    @Override
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onPause() {
        // Pairs with registration in onResume, so the receiver does not run while the screen is
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.sceneReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.sceneReceiver, new IntentFilter("com.lordemex.events.push"));
    }

    /**
     * Constant names must match the "light_list_type" extra exactly, since showDevicesError
     * converts it with valueOf.
     */
    public enum OsramSceneType {
        PRESENCE_SIMULATION,
        ALARM_LIGHT,
        LIGHTS_OUT
    }
}
