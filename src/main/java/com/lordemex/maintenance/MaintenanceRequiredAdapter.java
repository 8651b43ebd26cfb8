/*
 * Shows a maintenance list in a RecyclerView whose rows are, in order, an optional gateway row,
 * one row per smart device and one row per accessory. Each row has a status indicator, battery and
 * error icons and an upgrade button. onBindViewHolder maps an adapter position to one of these
 * sources and calls the matching bind method on a single holder type, which fills the same set of
 * views for every row kind. Taps on status, battery and error icons are forwarded to the
 * DeviceStatusListener as popups, and upgrade progress is read from and written to the
 * PreferenceAccessor under the device or gateway id. The gateway's connected flag decides whether
 * smart plugs, thermostats and accessories show their real status or an unknown state.
 */
package com.lordemex.maintenance;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.Camera;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SmartDevice;
import com.lordemex.api.Thermostat;
import com.lordemex.devices.DeviceStatusType;
import com.lordemex.devices.DeviceType;
import com.lordemex.devices.DeviceStatusListener;
import com.lordemex.AppUtils;
import com.lordemex.model.Accessory;
import com.lordemex.settings.SettingsAdapter;
import com.lordemex.videoplayer.control_panel.LordemexRecordButton;
import com.phonegap.lordemex.R;

import java.util.List;

public class MaintenanceRequiredAdapter extends RecyclerView.Adapter<MaintenanceRequiredAdapter.RequiredDeviceViewHolder> {
    /**
     * Devices fill the rows before all accessories; a null list counts as zero rows.
     */
    private List<SmartDevice> devices;
    /**
     * Accessories fill the rows after every device; a null list counts as zero rows.
     */
    List<Accessory> accessories;
    private Context context;
    /**
     * When true, offline and error icons, accessory battery icons and the accessory status layout
     * are hidden, and accessory rows show the freemium icon.
     */
    private boolean isFreemium;
    private DeviceStatusListener alertListener;
    /**
     * When true, position 0 is the gateway row and every device and accessory row moves down by
     * one.
     */
    private boolean showGateway;
    /**
     * Its connected flag decides whether smart plugs, thermostats and accessories get real status;
     * a null gateway is treated like a disconnected one for them.
     */
    private GatewayDeviceDto gateway;
    /**
     * One text shared by every holder: thermostat battery binding resets or sets it, and gateway
     * upgrade binding appends to it. Error-icon listeners read it when tapped, not when bound, so
     * they show whatever the latest bind left there.
     */
    private String popupMessage = "";
    /**
     * May be null; upgrade buttons then still appear but neither restore progress nor react to
     * taps.
     */
    private SettingsAdapter.PreferenceAccessor upgradeListener;

    /**
     * Keeps the given lists as they are; either list may be null and then counts as empty.
     */
    public MaintenanceRequiredAdapter(GatewayDeviceDto gateway, List<SmartDevice> devices,
                                      List<Accessory> accessories, Context context,
                                      boolean isFreemium,
                                      DeviceStatusListener alertListener,
                                      boolean showGateway, SettingsAdapter.PreferenceAccessor upgradeHelper) {
        this.devices = devices;
        this.accessories = accessories;
        this.context = context;
        this.isFreemium = isFreemium;
        this.alertListener = alertListener;
        this.showGateway = showGateway;
        this.gateway = gateway;
        this.upgradeListener = upgradeHelper;
    }

    @Override
    public RequiredDeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false so the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.maintenance_required_devices, viewGroup, false);
        return new RequiredDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RequiredDeviceViewHolder holder, int position) {
        // With the gateway row, 2 devices and 3 accessories: position 0 is the gateway, 1 and 2
        // map to devices 0 and 1, and 3 to 5 map to accessories 0 to 2 through position - 2 - 1.
        if (showGateway){
            if (position == 0) {
                holder.bindGateway(position);
            }else {
                int adjustPos = position -1;
                if (adjustPos < deviceCount()) {
                    // The device index, not the adapter position, is passed on and later stored as
                    // the camera's upgrade position.
                    holder.bindDevice(devices.get(adjustPos), adjustPos);
                } else {
                    holder.bindAccessory(accessories.get(position - deviceCount() - 1));
                }
            }
        }else {
            // Without the gateway row, 2 devices and 3 accessories give positions 0 and 1 for the
            // devices and 2 to 4 for accessories 0 to 2.
            if (position < deviceCount()) {
                holder.bindDevice(devices.get(position), position);
            } else {
                holder.bindAccessory(accessories.get(position - deviceCount()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Must match the mapping in onBindViewHolder: the gateway adds one row and a null
        // accessory list adds none.
        if (showGateway){
            return 1 + deviceCount() + (accessories != null ? accessories.size() : 0);
        }else {
            return deviceCount() + (accessories != null ? accessories.size() : 0);
        }
    }

    private int deviceCount() {
        return devices != null ? devices.size() : 0;
    }

    /**
     * One holder type serves gateway, device and accessory rows, so a recycled holder keeps
     * anything the previous bind set on views that the new bind does not touch.
     */
    class RequiredDeviceViewHolder extends RecyclerView.ViewHolder{

        private ImageView deviceIcon;
        private TextView deviceName;
        private TextView stateText;
        private LinearLayout cameraStatusLayout;
        private LinearLayout errorLayout;
        private ImageView batteryIcon;
        private ImageView freemiumIcon;
        private ImageView errorIcon;
        private ImageView offlineIcon;
        private ImageView statusIcon;
        private LordemexRecordButton upgradeButton;
        /**
         * Levels at or below 20 count as low and levels of 21 and above count as OK.
         */
        private final int batteryThreshold = 20;

        RequiredDeviceViewHolder(View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.devices_icon);
            deviceName = itemView.findViewById(R.id.devices_name);
            stateText = itemView.findViewById(R.id.camera_state);
            cameraStatusLayout = itemView.findViewById(R.id.camera_status_layout);
            errorLayout = itemView.findViewById(R.id.device_error_layout);
            batteryIcon = itemView.findViewById(R.id.accessory_battery);
            freemiumIcon = itemView.findViewById(R.id.accessory_freemium);
            errorIcon = itemView.findViewById(R.id.device_error_icon);
            offlineIcon = itemView.findViewById(R.id.offline_error_icon);
            statusIcon = itemView.findViewById(R.id.camera_status_icon);
            upgradeButton = itemView.findViewById(R.id.cam_upgrade_btn);
        }

        void bindDevice(SmartDevice device, int position){
            deviceIcon.setImageResource(deviceIconResource(device.getDeviceType(), device));
            deviceName.setText(device.getName());
            // Hidden first because holders are recycled; only the camera branch can show the
            // button again on a device row.
            upgradeButton.setVisibility(View.GONE);

            // The three type checks are separate ifs; a device type matching none of them gets
            // only its icon and name.
            if (device.getDeviceType().equals(DeviceType.CAMERA)){
                // A camera counts as online only when its status string is "online", ignoring
                // case; any other value binds it as offline with STATUS popups.
                boolean isOnline = LordemexRestClient.getStatus(device).equalsIgnoreCase("online");
                bindStatus(isOnline, false, false, false, false);
                bindCameraUpgrade(LordemexRestClient.getIsUpdateRequired(device), isOnline,
                        getCamera(device), position);
            }

            if (device.getDeviceType().equals(DeviceType.SMARTPLUG)) {

                // With a null or disconnected gateway, the smart plug row shows the unknown state
                // instead of a signal status.
                if (gateway != null && gateway.getConnected()) {
                    boolean correctlyWorking = LordemexRestClient.isSmartPlugCorrectlyWorking(device);
                    bindStatus(correctlyWorking, false, false, true, false);
                }
                else bindUnknown();
            }

            if (device.getDeviceType().equals(DeviceType.THERMOSTAT)){

                if (gateway != null && gateway.getConnected()){
                    boolean signalStatus = LordemexRestClient.isThermostatCorrectlyWorking(device);
                    bindStatus(signalStatus, false, false, false, true);
                    Thermostat thermostat = (Thermostat)device.getData();
                    // parseInt throws NumberFormatException when the level is not a whole number,
                    // which ends this bind.
                    int batteryLevel = Integer.parseInt(thermostat.getCurrentBatteryLevel());
                    // The battery counts as OK only with no supervision failure and a level above
                    // the threshold: level 20 is low, and level 45 with no failure is OK. The
                    // thermostat's own connected flag decides whether any battery views are
                    // touched.
                    bindBattery(!thermostat.getSupervisonFailure() && (batteryLevel> batteryThreshold), thermostat.getConnected());
                }
                else bindUnknown();

            }
        }

        void bindAccessory(Accessory accessory){
            // The icon comes from the accessory's numeric type id and the name line shows its
            // location.
            deviceIcon.setImageResource(accessoryIconResource(accessory.getTypeId().intValue()));
            deviceName.setText(accessory.getLocation());
            upgradeButton.setVisibility(View.GONE);

            // Without a connected gateway, the status, battery and freemium views are not rebound;
            // only the unknown state is applied.
            if (gateway != null && gateway.getConnected()) {
                bindAccessoryStatus(accessory);
                bindAccessoryBattery(accessory);
                bindFreemium();
            }else  bindUnknown();
        }


        void bindGateway(int position){
            deviceIcon.setImageResource(R.drawable.ic_gateway_icon);
            deviceName.setText(deviceName.getResources().getString(R.string.gateway_text));
            // With a null gateway only the icon and name are set.
            if (gateway != null) {
                // The update check takes the context as well as the gateway, and its result
                // decides whether the upgrade button appears.
                boolean isGatewayMultiple = LordemexRestClient.isGatewayUpdateRequired(gateway, context);
                bindGatewayState(gateway.getConnected(), gateway.getBatteryOk(), isGatewayMultiple, position);
            }
        }

        private void bindGatewayState(boolean isConnected, boolean isBatteryOk, boolean isGatewayMultiple, int position){
            // The gateway flag makes status taps open GATEWAYSTATUS popups.
            bindStatus(isConnected, false, true, false, false);
            bindGatewayUpgrade(isGatewayMultiple, isConnected, position);
        }

        /**
         * Runs only for a connected thermostat and first resets popupMessage, so a low battery
         * replaces the shared text instead of adding to it.
         */
        private void bindBattery(boolean isBatteryOk, boolean isConnected){
            if (isConnected) {
                popupMessage = "";
                batteryIcon.setVisibility(View.VISIBLE);
                batteryIcon.setImageResource(isBatteryOk ?
                        R.drawable.accessory_battery_ok : R.drawable.accessory_battery_low);
                // The battery icon always opens the THERMOSTATBATTERY popup and passes whether the
                // battery is OK.
                batteryIcon.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.THERMOSTATBATTERY, isBatteryOk, context.getString(R.string.popup_battery_empty_content)));

                if (!isBatteryOk) {
                    // In this block the error icon appears for a low battery unless the user is
                    // freemium.
                    errorIcon.setVisibility(isFreemium || !isConnected ? View.GONE : View.VISIBLE);
                    popupMessage = context.getString(R.string.popup_battery_empty_content);
                    errorIcon.setOnClickListener(view ->  alertListener.showStatusPopup(DeviceStatusType.THERMOSTATBATTERY, false, popupMessage));
                }
            }
        }

        /**
         * Acts only for a connected gateway; the button is then shown exactly when an update is
         * required.
         */
        private void bindGatewayUpgrade(boolean isUpdateRequired, boolean isConnected, int position){
            if (isConnected) {
                upgradeButton.setVisibility(isUpdateRequired ? View.VISIBLE : View.GONE);
                if (isUpdateRequired) {
                    // The id is converted to a string to act as the preference key, and isGateway
                    // true selects the cooldown and timed-download path on tap.
                    bindUpgradeButton(""+gateway.getId(), context.getString(R.string.gateway_text), position, true);
                    errorIcon.setVisibility(View.GONE);
                    // Appends to whatever text earlier binds left in popupMessage, separated by a
                    // blank line.
                    popupMessage = popupMessage + "\n\n" + context.getString(R.string.popup_gateway_requires_update_content);
                    errorIcon.setOnClickListener(view ->  alertListener.showStatusPopup(DeviceStatusType.GATEWAYMULTIPLE, false, popupMessage));
                }
            }
        }

        private void bindCameraUpgrade(boolean isUpdateRequired, boolean isConnected, Camera camera, int position){
            if (isConnected) {
                // The upgrade button is only shown or hidden while the camera is online. When it
                // is offline, the button stays hidden as bindDevice left it.
                upgradeButton.setVisibility(isUpdateRequired ? View.VISIBLE : View.GONE);
                if (isUpdateRequired) {
                    // Cameras use their own id and name as keys; isGateway false makes a tap only
                    // record the row position.
                    bindUpgradeButton(camera.getId(), camera.getName(), position, false);
                    errorIcon.setVisibility(View.GONE);
                    // The listener reads popupMessage at tap time, so it shows whatever the shared
                    // field then holds.
                    errorIcon.setOnClickListener(view ->  alertListener.showStatusPopup(DeviceStatusType.DEVICEUPDATE, false, popupMessage));
                }
            }
        }

        private void bindUpgradeButton(String id,String name, int position, boolean isGateway){
            // Shown unconditionally here, since both callers only reach this when an update is
            // required.
            upgradeButton.setVisibility(View.VISIBLE);
            if (upgradeListener != null) {
                upgradeButton.setUpgradeListener(upgradeListener);
                // Progress resumes only when the stored position and total are both positive and
                // the finished flag is false. For example, 3 and 10 with no finish resume the
                // timed progress, while 0 for either leaves the button idle.
                int pos = upgradeListener.readInt(id);
                int tot = upgradeListener.readIntOrDefault(id);
                boolean finished = upgradeListener.readBoolean(id);

                if (pos > 0 && tot > 0 && !finished){
                    upgradeButton.startTimedProgress(name, id, pos, tot );
                }
            }
            upgradeButton.setOnInteractListener(() -> {
                if (upgradeListener == null) return;

                if (!isGateway) {
                    // For a camera, a tap only records the row index under its id; no progress
                    // starts here.
                    upgradeListener.setIntForKey(id, position);
                }else {
                    long timeOut = upgradeListener.readLong(id);
                    // Reads the same boolean key as the finished flag above and passes it with the
                    // stored time to isCooldownExpired.
                    boolean cooldown = upgradeListener.readBoolean(id);
                    // Once the cooldown has expired, the stored index and the name key are cleared
                    // before a new timed download starts; otherwise everything under the name is
                    // cleared and nothing starts.
                    if (AppUtils.isCooldownExpired(timeOut, cooldown)){
                        if (upgradeListener != null) {
                            upgradeListener.removeIntForKey(id, position);
                            upgradeListener.clearKey(name);
                        }
                        upgradeButton.startTimedDownload(name, id);
                    } else {
                        upgradeListener.clearAll(name);
                    }
                }
            });
        }

        private void bindFreemium(){
            freemiumIcon.setVisibility(isFreemium ? View.VISIBLE : View.GONE);
            freemiumIcon.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.FREEMIUM, true));
        }

        private void bindAccessoryStatus(Accessory accessory){
            // The status layout is hidden for freemium users, but the status views are still bound
            // below.
            cameraStatusLayout.setVisibility(isFreemium ? View.GONE : View.VISIBLE);
            // With no supervision attribute, bindStatus is not called and the status views keep
            // their recycled state.
            if (accessory.getDeviceAttributes().getSupervisionFailure() != null) {
                // A value of "false" in any case means no supervision failure, so the accessory
                // shows online; "true" or any other text shows it offline.
                boolean supervision = accessory.getDeviceAttributes().getSupervisionFailure().equalsIgnoreCase("false");
                bindStatus(supervision, true, false, false, false);
            }
        }

        /**
         * isAccessory, isSmartPlug and isThermostat are checked first, then isGateway. If several
         * are true, SIGNAL_STRENGTH popups win; if all are false, the row gets camera STATUS
         * popups.
         */
        private void bindStatus(boolean isOnline, boolean isAccessory, boolean isGateway, boolean isSmartPlug,
                                boolean isThermostat){
            statusIcon.setVisibility(View.VISIBLE);
            if (isOnline){
                offlineIcon.setVisibility(View.GONE);
                stateText.setTextColor(stateText.getResources().getColor(R.color.colorHome));
                stateText.setText(context.getString(R.string.camera_status_online));
                // The status dot is a plain ColorDrawable in the same colour as the state text.
                statusIcon.setImageDrawable(new ColorDrawable(statusIcon.getResources().getColor(R.color.colorHome)));

                if (isAccessory || isSmartPlug || isThermostat) {
                    cameraStatusLayout.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.SIGNAL_STRENGTH, true));
                }else if (isGateway){
                    cameraStatusLayout.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.GATEWAYSTATUS, true));
                }
                else {
                    cameraStatusLayout.setOnClickListener(view->alertListener.showStatusPopup(DeviceStatusType.STATUS, true));}
            }else {
                stateText.setTextColor(stateText.getResources().getColor(R.color.colorRedError));
                stateText.setText(context.getString(R.string.camera_status_offline));
                statusIcon.setImageDrawable(new ColorDrawable(statusIcon.getResources().getColor(R.color.colorRedError)));
                // Only the offline branch shows the offline icon, and it hides the icon for
                // freemium users.
                offlineIcon.setVisibility(isFreemium ? View.GONE : View.VISIBLE);

                if (isAccessory || isSmartPlug || isThermostat) {
                    offlineIcon.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.SIGNAL_STRENGTH, false));
                    cameraStatusLayout.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.SIGNAL_STRENGTH, false));
                }else if (isGateway){
                    offlineIcon.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.GATEWAYSTATUS, false));
                    cameraStatusLayout.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.GATEWAYSTATUS, false));
                }
                else {
                    offlineIcon.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.STATUS, false));
                    cameraStatusLayout.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.STATUS, false));
                }
            }
        }

        /**
         * Used when no connected gateway is available; it hides the status dot and turns the
         * offline icon into a question mark that opens the ACCESSORY_UNKNOWN popup.
         */
        private void bindUnknown(){
            stateText.setTextColor(stateText.getResources().getColor(R.color.colorRedError));
            stateText.setText(stateText.getResources().getString(R.string.resident_unknown));
            statusIcon.setVisibility(View.GONE);
            offlineIcon.setVisibility(isFreemium ? View.GONE : View.VISIBLE);
            offlineIcon.setImageResource(R.drawable.ic_question_mark_com);
            cameraStatusLayout.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.ACCESSORY_UNKNOWN, false));
            offlineIcon.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.ACCESSORY_UNKNOWN, false));
        }

        private void bindAccessoryBattery(Accessory accessory){
            // The constant comes first, so a null attribute simply counts as not working, unlike
            // bindAccessoryStatus, which skips that case.
            boolean correctlyWorking = "false".equalsIgnoreCase(accessory.getDeviceAttributes().getSupervisionFailure());
            batteryIcon.setVisibility(!isFreemium && correctlyWorking ? View.VISIBLE : View.GONE);

            int batteryLevel = Integer.parseInt(accessory.getDeviceAttributes().getCurrentBatteryLevel());
            // Example: level 15 with supervision "false" and no freemium shows the low-battery
            // icon and the error icon; level 20 is also low, while 21 is OK and hides the error
            // icon.
            if (batteryLevel <= batteryThreshold){
                errorIcon.setVisibility(isFreemium || !correctlyWorking ? View.GONE : View.VISIBLE);
            } else {
                errorIcon.setVisibility(View.GONE);
            }
            batteryIcon.setImageResource(batteryLevel> batteryThreshold ?
                    R.drawable.accessory_battery_ok : R.drawable.accessory_battery_low);
            // Both icons open BATTERY_LEFT, passing true only for a level above the threshold.
            batteryIcon.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.BATTERY_LEFT, batteryLevel> batteryThreshold));
            errorIcon.setOnClickListener(view -> alertListener.showStatusPopup(DeviceStatusType.BATTERY_LEFT, batteryLevel> batteryThreshold));

        }

        /**
         * Any device type not handled in the switch falls back to the default device icon.
         */
        private int deviceIconResource(DeviceType deviceType, SmartDevice device){
            switch (deviceType){
                case CAMERA:
                    return isOutdoorCamera(device) ? R.drawable.ic_outdoor_camera_icon : R.drawable.ic_indoor_camera_icon;
                case SMARTPLUG:
                    return R.drawable.ic_smart_plug_icon;
                case THERMOSTAT:
                    return R.drawable.ic_thermostatic_radiator_valve_icon;
            }
            return R.drawable.ic_default_device;
        }

        /**
         * Only cameras whose model name is one of the two listed values get the outdoor icon;
         * every other camera, and any non-camera, returns false.
         */
        private boolean isOutdoorCamera(SmartDevice device){
            if (device.getDeviceType().equals(DeviceType.CAMERA)){
                Camera camera = (Camera)device.getData();
                if (camera.getModelName().equals("CAM-08") || camera.getModelName().equals("CAM-06"))
                    return true;
            }
            return false;
        }

        private Camera getCamera(SmartDevice device){
            // The cast throws ClassCastException if a camera device's data is not a Camera.
            return (Camera)device.getData();
        }

        /**
         * Several type ids share one icon, and any id not listed gets the generic icon.
         */
        private int accessoryIconResource(int typeId){
            switch (typeId){
                case 49:
                    return R.drawable.ic_panic_button_icon;
                case 15:
                    return R.drawable.ic_door_window_sensor_icon; //Door/Window sensor
                case 36:
                    return R.drawable.icon_notifications_thermostat_set_point;
                case 35:
                    return R.drawable.ic_glass_break_detector_icon; //Glass break detector
                case 51:
                    return R.drawable.ic_outdoor_camera_icon; //Outdoor camera
                case 17:
                    return R.drawable.ic_smoke_detector_icon; //Smoke detector
                case 131:
                    return R.drawable.ic_bellbox_icon; //Bell box
                case 28:
                    return R.drawable.ic_bellbox_icon; //Bell box
                case 20:
                    return R.drawable.ic_panic_button_icon;//Panic button
                case 16:
                    return R.drawable.ic_movement_detector_icon;//Movement detector
                case 31:
                    return R.drawable.ic_movement_detector_icon;//Movement detector
                case 30:
                    return R.drawable.ic_indoor_siren_icon;//Indoor siren
                case 21:
                    return R.drawable.ic_leakage_detector_icon;//leakage detector
                case 25:
                    return R.drawable.ic_co_detector_icon;//CO detector
                case 18:
                    return R.drawable.ic_co_detector_icon; //co dector
                case 52:
                    return R.drawable.ic_glass_break_detector_icon;//Glass break detector
                case 19:
                    return R.drawable.ic_keypad_icon; //keypad
                case 27:
                    return R.drawable.ic_keypad_icon; //wireless keypad
                case 14:
                    return R.drawable.ic_keyfob_icon; //key fob
                case 50:
                    return R.drawable.ic_smart_plug_icon; //smart plug
                case 22:
                    return R.drawable.ic_panic_button_icon; //panic bar
            }
            return R.drawable.ic_generic;
        }

    }
}
