/*
 * Shows the account's smart devices and alarm accessories in two lists, filled from authenticated
 * HTTP requests. Once the view exists, a spinner appears and two request paths start. One is a
 * chain of camera, smart plug and thermostat requests whose results are stored on the shared rest
 * client. The other is an accessories request that appends to accessoryList. Both paths end by
 * calling updateUI, which reads the collected data back, toggles the empty-state cards and
 * attaches the two adapters. The account request started in onCreate sets freemium, which is
 * passed to the accessories adapter when that adapter is first built.
 */
package com.lordemex.devices;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.lordemex.CameraSettingsActivity;
import com.lordemex.LordemexApplication;
import com.lordemex.LordemexFragment;
import com.phonegap.lordemex.R;
import com.lordemex.adapters.AccessoriesAdapter;
import com.lordemex.api.DeviceTypes;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.SmartDevice;
import com.lordemex.dto.camera.AccountCameras;
import com.lordemex.dto.camera.BasicCameraInformation;
import com.lordemex.dto.smatplug.SmartPlugsInformation;
import com.lordemex.dto.thermostat.ThermostatsInformation;
import com.lordemex.model.Accessories;
import com.lordemex.model.Accessory;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Request callbacks write into the fields below and updateUI reads them, so the data fields and
 * views must already exist when any request started here finishes.
 */
public class DevicesFragment extends LordemexFragment {
    private static final String TAG = "DevicesFragment";

    /**
     * Obtained once in onCreate; the chained callbacks store cameras, plugs and thermostats on it,
     * and updateUI asks the same object for dashboard devices.
     */
    private LordemexRestClient mLordemexRestClient;

    private RecyclerView mRecyclerView;

    private RecyclerView accessoriesRecyclerView;
    /**
     * Created on the first updateUI pass and reused on later passes through setItems.
     */
    private DevicesAdapter mAdapter;
    private AccessoriesAdapter accessoriesAdapter;

    private TextView mErrorMessage;
    private CardView no_accessories,no_device;
    private TextView accessories_header;
    private Button mGetDevicesButton;
    /**
     * Stays false until an account response carries a boolean freemium value; a missing or
     * non-boolean value leaves it unchanged.
     */
    private boolean freemium;
    /**
     * Created in onCreate, so it is non-null before any accessories response can append to it.
     */
    private List<Accessory> accessoryList;
    LinearLayoutManager mlayoutManager, alayoutManager;

    /**
     * Built in onViewCreated and shown by initApiCallCamera, which is why it must be created
     * before the request chain starts.
     */
    private KProgressHUD hud;
    private ProgressBar progressBar;


    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static DevicesFragment newInstance() {
        Bundle args = new Bundle();
        DevicesFragment fragment = new DevicesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment framework adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_devices, container, false);

        initView(v);

        return v;
    }

    private void initView(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.devices_list);
        // Declares that the list's own size does not depend on its contents, so item changes need
        // not relayout the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mlayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mlayoutManager);
        new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);

        accessoriesRecyclerView = (RecyclerView) v.findViewById(R.id.accessories_list);
        alayoutManager = new LinearLayoutManager(getActivity());
        accessoriesRecyclerView.setHasFixedSize(true);
        accessoriesRecyclerView.setLayoutManager(alayoutManager);
        new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);

        // Both lists have nested scrolling turned off, so they do not dispatch nested scroll
        // events to an enclosing parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        accessoriesRecyclerView.setNestedScrollingEnabled(false);
        mErrorMessage = (TextView) v.findViewById(R.id.devices_error_message);

        accessories_header = (TextView) v.findViewById(R.id.accessories_header);
        no_accessories = (CardView) v.findViewById(R.id.no_accessories);

        no_device = (CardView) v.findViewById(R.id.no_device);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is already available here because the fragment is attached before onCreate
        // runs.
        mLordemexRestClient = LordemexRestClient.getClient(getActivity());

        accessoryList = new ArrayList<>();

        // Starts the account request early so freemium is more likely to be set before updateUI
        // first builds the accessories adapter; nothing waits for this response.
        checkAuthorizedUser();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // Both request paths start together and run independently; the accessories response may
        // arrive before or after the device chain ends, and each path calls updateUI.
        initApiCallCamera();

        initCallAcesssories();


    }

    private void updateUI() {
        // Reads back what the camera, plug and thermostat callbacks stored on the client; when
        // updateUI runs first from the accessories callback, this may not yet include them.
        List<SmartDevice> items = mLordemexRestClient.getDashBoardDevices();

        if (items == null || items.isEmpty()) {
            mErrorMessage.setText(R.string.no_devices_found);
            mErrorMessage.setVisibility(View.VISIBLE);
            no_device.setVisibility(View.VISIBLE);

            // An empty list replaces null so the devices adapter can always call size() on it.
            items = new ArrayList<>();

        } else {
            mErrorMessage.setVisibility(View.GONE);
            no_device.setVisibility(View.GONE);
        }

        // Because this check runs after the devices check, it decides mErrorMessage's final state.
        // With two devices and no accessories the message is visible; with no devices and three
        // accessories it is hidden while no_device stays visible.
        if (accessoryList == null || accessoryList.isEmpty()){
            mErrorMessage.setText(R.string.no_devices_found);
            mErrorMessage.setVisibility(View.VISIBLE);
            no_accessories.setVisibility(View.VISIBLE);
        } else {
            mErrorMessage.setVisibility(View.GONE);
            no_accessories.setVisibility(View.GONE);
        }

        if (mAdapter == null) {
            mAdapter = new DevicesAdapter(items);
        } else {
            mAdapter.setItems(items);
        }

        if (accessoriesAdapter == null){
            // freemium is read only here, when the adapter is first created; later passes hand
            // over just the new list.
            accessoriesAdapter = new AccessoriesAdapter(getActivity(), accessoryList, freemium, getActivity());
        }else {
            accessoriesAdapter.setItems(accessoryList);
        }
        // Setting the adapters on every pass makes each RecyclerView drop its current rows and
        // bind them again, so the lists swapped in with setItems appear.
        mRecyclerView.setAdapter(mAdapter);
        accessoriesRecyclerView.setAdapter(accessoriesAdapter);
    }

    /**
     * The row's views are looked up once here and reused each time the row is recycled for another
     * device.
     */
    private class DevicesHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private ImageView mIcon;
        private ImageView mSettingsButton;

        public DevicesHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.devices_name);
            mIcon = (ImageView) itemView.findViewById(R.id.devices_icon);
            mSettingsButton = (ImageView) itemView.findViewById(R.id.devices_settings_button);

        }

        /**
         * Rows are recycled, so each branch sets both the button's visibility and its click
         * listener; nothing carries over from the device previously shown in the row.
         */
        public void bindItem(final SmartDevice device) {
            mTitle.setText(device.getName());
            mIcon.setImageResource(getImageResourceByType(device.getDeviceType()));
            // Camera rows set the settings button from their camera data; other rows hide it.
            if (device.getDeviceType().equals(DeviceTypes.CAMERA)) {

                // Camera devices carry BasicCameraInformation as their data; this final local is
                // captured by the click listener below.
                final BasicCameraInformation information = (BasicCameraInformation) device.getData();
                mSettingsButton.setVisibility(shouldShowSettings(information) ? View.VISIBLE : View.INVISIBLE);

                mSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(CameraSettingsActivity.newIntent(getActivity(),
                                information));
                    }


                });
            } else {
                mSettingsButton.setVisibility(View.INVISIBLE);
                // Clearing the listener keeps a recycled former camera row from opening the
                // previous camera's settings.
                mSettingsButton.setOnClickListener(null);
            }
        }

        // Only CAM-06 cameras offer a settings screen
        private boolean shouldShowSettings(BasicCameraInformation information) {
            switch (information.getModelName()) {
                case "CAM-06":
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Any DeviceTypes value not listed falls out of the switch and gets the default device
         * icon.
         */
        private int getImageResourceByType(DeviceTypes deviceType) {
            switch (deviceType) {
                case SMARTPLUG:
                    return R.drawable.ic_smart_plug_big;
                case CAMERA:
                    return R.drawable.camera_orange_icon;
                case THERMOSTAT:
                    return R.drawable.icon_notifications_thermostat_set_point;
            }
            return R.drawable.ic_default_device;
        }
    }

    /**
     * Keeps the list it is given by reference; setItems swaps that reference without notifying,
     * which is why updateUI sets the adapter again afterwards.
     */
    private class DevicesAdapter extends RecyclerView.Adapter<DevicesHolder> {

        private List<SmartDevice> mDevicesItems;

        public DevicesAdapter(List<SmartDevice> devicesItems) {
            mDevicesItems = devicesItems;
        }

        @Override
        public DevicesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // The parent supplies layout parameters, but the row is not attached, because
            // RecyclerView attaches rows itself.
            View view = layoutInflater.inflate(R.layout.list_item_devices, parent, false);
            return new DevicesHolder(view);

        }

        @Override
        public void onBindViewHolder(DevicesHolder holder, int position) {
            SmartDevice deviceItem = mDevicesItems.get(position);
            holder.bindItem(deviceItem);
        }

        @Override
        public int getItemCount() {
            return mDevicesItems.size();
        }

        public void setItems(List<SmartDevice> items) {
            mDevicesItems = items;
        }
    }

    /**
     * Reads the account record with the stored access token. Only its freemium flag is used, and a
     * failed request leaves freemium at its current value.
     */
    private void checkAuthorizedUser(){

        // The token is read from the KEY_ACCESS_TOKEN preference each time a request is built, so
        // each request uses whatever token is stored at that moment.
        AndroidNetworking.get("https://portal.homealarm.example/alarmOauth/secure/v1/alarmsystem/account/")
                .addHeaders("Authorization", "Bearer " + LordemexApplication.getInstance().getPrefString("KEY_ACCESS_TOKEN"))
                .setTag("account")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("HOMEALARM account", "account: " + response.toString());
                        try {
                            // getBoolean throws JSONException when the key is missing or not a
                            // boolean; the exception is caught, so freemium keeps its current
                            // value.
                            freemium = response.getBoolean("freemium");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        Log.e("ERRO", "is: " + error);
                    }
                });


    }

    // Cameras, smart plugs and thermostats are fetched one after another
    private void initApiCallCamera(){
        hud.show();
        AndroidNetworking.get("https://portal.homealarm.example/alarmOauth/secure/v1/camera/list")
                .addHeaders("Authorization", "Bearer " + LordemexApplication.getInstance().getPrefString("KEY_ACCESS_TOKEN"))
                .setTag("cameraList")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("HOMEALARM cameraList", "camera: " + response.toString());

                        // The response is parsed again from its string form into AccountCameras;
                        // the null test short-circuits, so a null parse result never reaches
                        // getCameras().
                        AccountCameras cameras = LordemexFetcher.getCameras(response.toString());
                        if (cameras != null && !cameras.getCameras().isEmpty()) {
                            // The same result goes to both setCameras and addCameras; only a
                            // non-empty list reaches either call, so an empty response leaves the
                            // client's camera data as it was.
                            mLordemexRestClient.setCameras(cameras);
                            mLordemexRestClient.addCameras(cameras);
                            // The smart plug request starts whether or not cameras were found,
                            // after a response or a failure.
                            initApiCallSmartPlug();
                            Timber.d("onSuccess: cameras has been set");
                        } else {
                            Timber.d("onSuccess: cameras are null");
                            initApiCallSmartPlug();

                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.e("ERRO", "is: " + error);
                        initApiCallSmartPlug();
                    }
                });
    }

    private void initApiCallSmartPlug(){
        AndroidNetworking.get("https://portal.homealarm.example/alarmOauth/secure/v1/plug/")
                .addHeaders("Authorization", "Bearer " + LordemexApplication.getInstance().getPrefString("KEY_ACCESS_TOKEN"))
                .setTag("plug")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("HOMEALARM plugList", "plugList: " + response.toString());

                        // Same pattern as the cameras: only a parsed, non-empty plug list is
                        // stored on the client.
                        SmartPlugsInformation information = LordemexFetcher.getSmartPlugs(response.toString());
                        if (information != null && !information.getSmartPlugs().isEmpty()) {
                            mLordemexRestClient.setSmartPlugs(information);
                            mLordemexRestClient.addSmartPlugs(information);
                            // The thermostat request follows the same rule: it runs after any plug
                            // response or failure.
                            initApiCallThermoStat();
                            Timber.d("onSuccess: SmartPlugs has been set");
                        } else {
                            Timber.d("onSuccess: SmartPlugs are null or empty");
                            initApiCallThermoStat();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("ERRO", "is: " + error);
                        initApiCallThermoStat();
                    }
                });
    }

    private void initApiCallThermoStat(){
        AndroidNetworking.get("https://portal.homealarm.example/alarmOauth/secure/v1/thermostat/")
                .addHeaders("Authorization", "Bearer " + LordemexApplication.getInstance().getPrefString("KEY_ACCESS_TOKEN"))
                .setTag("thermostat")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("HOMEALARM thermostat", "thermostat: " + response.toString());

                        ThermostatsInformation information = LordemexFetcher.getThermostats(response.toString());
                        // Only a parsed, non-empty thermostat list is stored; an empty or
                        // unparsable response changes nothing on the client.
                        if (information != null && !information.getThermostats().isEmpty()) {
                            mLordemexRestClient.setThermostats(information);
                            mLordemexRestClient.addThermoStats(information);
                            Timber.d("onSuccess: SmartPlugs has been set");
                        } else {
                            Timber.d("onSuccess: thermostats are null or empty");
                        }
                        // The chain always ends in updateUI, after success, empty data or failure.
                        // So the device list is built even when all three requests fail, and
                        // no_device is then shown unless the client still returns devices.
                        updateUI();
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("ERRO", "is: " + error);
                        updateUI();
                    }
                });
    }

    /**
     * Fetches accessories parsed directly into Accessories, independent of the device chain.
     */
    private void initCallAcesssories(){

        AndroidNetworking.get("https://portal.homealarm.example/alarmOauth/secure/v1/alarmsystem/accessories/")
                .addHeaders("Authorization", "Bearer " + LordemexApplication.getInstance().getPrefString("KEY_ACCESS_TOKEN"))
                .setTag("accessoriesList")
                .setPriority(Priority.HIGH)
                .build()
                .getAsObject(Accessories.class, new ParsedRequestListener<Accessories>() {
                    @Override
                    public void onResponse(Accessories accessories) {
                        Log.e("HOMEALARM accessories", "accessories: " + accessories.toString());
                        // The lists are rebuilt here and again when the thermostat request
                        // finishes, so devices loaded later are still shown. Entries are appended
                        // to the list created in onCreate and earlier ones are never cleared.
                        accessoryList.addAll(accessories.getAccessories());
                        // The spinner shown in initApiCallCamera is dismissed when the
                        // accessories request finishes.
                        hud.dismiss();
                        updateUI();
                    }

                    @Override
                    public void onError(ANError error) {
                        hud.dismiss();
                        // On failure the list keeps whatever it already held, so updateUI shows
                        // those earlier entries or, if there are none, the no_accessories card.
                        updateUI();
                    }
                });

    }

}
