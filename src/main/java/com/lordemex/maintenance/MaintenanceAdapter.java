/*
 * Fills a RecyclerView with one row per smart device and per accessory, optionally preceded by a
 * gateway row, all using the same row layout. The adapter holds the device, accessory and gateway
 * data, the display flags and the listener. bindItem maps an adapter position to one of those
 * sources and hands it to the DeviceViewHolder, whose bind methods fill the icon, name, status and
 * battery views. The holder reads the adapter's context, compactMode, gateway and listener fields
 * directly. Taps on status, battery and freemium views are passed to the shared
 * DeviceStatusListener as popup requests.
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
import com.lordemex.devices.DeviceStatusListener;
import com.lordemex.devices.DeviceStatusType;
import com.lordemex.devices.DeviceType;
import com.lordemex.model.Accessory;
import com.phonegap.lordemex.R;

import java.util.List;

public class MaintenanceAdapter extends RecyclerView.Adapter<MaintenanceAdapter.DeviceViewHolder> {
	List<Accessory> accessories;
	private List<SmartDevice> devices;
	/**
	 * When true, accessory rows hide their status and battery views and show the freemium icon
	 * instead.
	 */
	private boolean compactMode;
	private GatewayDeviceDto gateway;
	/**
	 * When true, position 0 is the gateway row and every other position shifts by one;
	 * getItemCount adds one row for it.
	 */
	private boolean gatewayMode;
	private DeviceStatusListener listener;
	private Context context;

	public MaintenanceAdapter(GatewayDeviceDto gatewayDto, List<SmartDevice> devices, List<Accessory> accessories, Context context, boolean compactMode,
			DeviceStatusListener listener, boolean showGateway) {
		this.devices = devices;
		this.compactMode = compactMode;
		this.accessories = accessories;
		this.context = context;
		this.listener = listener;
		this.gatewayMode = showGateway;
		this.gateway = gatewayDto;
	}

	public DeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		return new DeviceViewHolder(LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.correctly_working_devices, parent, false));
	}

	@Override
	public void onBindViewHolder(DeviceViewHolder holder, int position) {
		bindItem(holder, position);
	}

	/**
	 * Devices come first, then accessories. Example in gateway mode with 2 devices and 3
	 * accessories: position 0 is the gateway. Positions 1 and 2 become device indices 0 and 1
	 * after subtracting one. Positions 3 to 5 become accessory indices 0 to 2 after also
	 * subtracting the device count.
	 */
	public void bindItem(DeviceViewHolder holder, int position) {
		if (gatewayMode) {
			// In gateway mode the first row shows the gateway itself.
			if (position == 0) {
				holder.bindGateway();
				return;
			}
			position -= 1;
			if (position < devices.size()) {
				holder.bindDevice(devices.get(position));
			} else {
				holder.bindAccessory(accessories.get(position- devices.size()));
			}
		} else {
			if (position < devices.size()) {
				holder.bindDevice(devices.get(position));
			} else {
				holder.bindAccessory(accessories.get(position- devices.size()));
			}
		}
	}

	@Override
	public MaintenanceAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return inflateViewHolder(viewGroup, i);
	}

	@Override
	public int getItemCount() {
		if (gatewayMode) {
			// Counts the gateway row plus both lists; when both lists are null this is just the
			// single gateway row.
			return  1 + ((devices == null && accessories == null) ? 0 : devices.size() + accessories.size());
		}
		return (devices == null && accessories == null) ? 0 : devices.size() + accessories.size();
	}

	class DeviceViewHolder extends RecyclerView.ViewHolder {

		private ImageView deviceIcon;
		private ImageView freemiumIcon;
		private TextView deviceName;
		private LinearLayout cameraStatusLayout;
		private TextView cameraState;
		private ImageView cameraStatusIcon;
		private ImageView batteryIcon;

		/**
		 * A battery level at or below this value is shown as low, so 20 is low and 21 is ok.
		 */
		private final int batteryThreshold = 20;

		DeviceViewHolder(View itemView) {
			super(itemView);
			deviceIcon = (ImageView) itemView.findViewById(R.id.devices_icon);
			deviceName = (TextView) itemView.findViewById(R.id.devices_name);
			cameraStatusLayout = (LinearLayout) itemView.findViewById(R.id.camera_status_layout);
			cameraState = (TextView) itemView.findViewById(R.id.camera_state);
			cameraStatusIcon = (ImageView) itemView.findViewById(R.id.camera_status_icon);
			batteryIcon = (ImageView) itemView.findViewById(R.id.accessory_battery);
			freemiumIcon = (ImageView) itemView.findViewById(R.id.accessory_freemium);
		}

		/**
		 * The battery and freemium views are hidden first because a reused holder may still show
		 * them from an accessory or thermostat row. Only camera, smart plug and thermostat types
		 * then set the status text and color.
		 */
		void bindDevice(SmartDevice device) {
			batteryIcon.setVisibility(View.GONE);
			cameraStatusLayout.setVisibility(View.VISIBLE);
			freemiumIcon.setVisibility(View.GONE);
			deviceIcon.setImageResource(iconForDevice(device.getDeviceType(), device));
			deviceName.setText(device.getName());
			if (device.getDeviceType().equals(DeviceType.CAMERA)) {
				// A camera counts as online only if its status text equals online, ignoring case.
				boolean isOnline = LordemexRestClient.getStatus(device).equalsIgnoreCase("online");
				setCameraStatus(isOnline, false, false, false, false);
			}
			if (device.getDeviceType().equals(DeviceType.SMARTPLUG)) {

				boolean isOnline = LordemexRestClient.isSmartPlugCorrectlyWorking(device);
				// The isSmartPlug flag makes a tap on the status open the signal strength popup.
				setCameraStatus(isOnline, false, false, true, false);
			}
			if (device.getDeviceType().equals(DeviceType.THERMOSTAT)) {
				boolean isOnline = LordemexRestClient.isThermostatCorrectlyWorking(device);
				setCameraStatus(isOnline, false, false, false, true);
				// Among devices, only thermostats show the battery icon, and tapping it opens the
				// battery-empty popup.
				batteryIcon.setVisibility(View.VISIBLE);
				batteryIcon.setOnClickListener(this::onBatteryClick);
			}
		}

		private void onBatteryClick(View view) {
			listener.showStatusPopup(DeviceStatusType.THERMOSTATBATTERY, true, context.getString(R.string.popup_battery_empty_content));
		}

		/**
		 * Online uses colorHome and the online text; otherwise colorAway and the offline text. A
		 * click listener is set only when online, chosen in this order: supervision, smart plug or
		 * thermostat gives signal strength; then this gatewayMode parameter, not the adapter
		 * field, gives gateway status; anything else gives plain status.
		 */
		private void setCameraStatus(boolean isOnline, boolean hasSupervision, boolean gatewayMode, boolean isSmartPlug, boolean isThermostat) {
			if (isOnline) {
				cameraState.setTextColor(cameraState.getResources().getColor(R.color.colorHome));
				cameraState.setText(context.getString(R.string.camera_status_online));
				cameraStatusIcon.setImageDrawable(new ColorDrawable(cameraStatusIcon.getResources().getColor(R.color.colorHome)));
				if (hasSupervision || isSmartPlug || isThermostat) {
					cameraStatusLayout.setOnClickListener(this::onSignalStrengthClick);
				} else if (gatewayMode){
					cameraStatusLayout.setOnClickListener(this::onGatewayStatusClick);
				} else cameraStatusLayout.setOnClickListener(this::onStatusClick);
			} else {
				cameraState.setTextColor(cameraState.getResources().getColor(R.color.colorAway));
				cameraState.setText(context.getString(R.string.camera_status_offline));
				cameraStatusIcon.setImageDrawable(new ColorDrawable(cameraStatusIcon.getResources().getColor(R.color.colorAway)));
			}
		}

		private void onSignalStrengthClick(View view) {
			listener.showStatusPopup(DeviceStatusType.SIGNAL_STRENGTH, true);
		}

		private void onGatewayStatusClick(View view) {
			listener.showStatusPopup(DeviceStatusType.GATEWAYSTATUS, true);
		}

		private void onStatusClick(View view) {
			listener.showStatusPopup(DeviceStatusType.STATUS, true);
		}

		/**
		 * The helpers run in this order: bindSupervision may set the status view, and bindBattery
		 * sets the battery icon. Both depend on the accessory's supervision failure attribute.
		 */
		void bindAccessory(Accessory accessory) {
			deviceIcon.setImageResource(iconForAccessoryType(accessory.getTypeId()));
			deviceName.setText(accessory.getLocation());
			bindSupervision(accessory);
			bindBattery(accessory);
			setupFreemiumIcon();
		}

		private void setupFreemiumIcon() {
			// The freemium icon appears only in compact mode, where bindSupervision and
			// bindBattery hide the status and battery views.
			freemiumIcon.setVisibility(compactMode ? View.VISIBLE : View.GONE);
			freemiumIcon.setOnClickListener(this::onFreemiumClick);
		}

		private void onFreemiumClick(View view) {
			listener.showStatusPopup(DeviceStatusType.FREEMIUM, true);
		}

		void bindGateway() {
			cameraStatusLayout.setVisibility(View.VISIBLE);
			freemiumIcon.setVisibility(View.GONE);
			deviceIcon.setImageResource(R.drawable.ic_gateway_icon);
			deviceName.setText(deviceName.getResources().getString(R.string.gateway_text));
			// With a null gateway, the row gets its icon and name but the status view is not
			// updated.
			if(gateway != null){
				boolean isOnline = gateway.getConnected();
				setCameraStatus(isOnline, false, true, false, false);
			}
		}

		private void bindSupervision(Accessory accessory) {
			cameraStatusLayout.setVisibility(compactMode ? View.GONE : View.VISIBLE);
			// A missing supervision failure value leaves the status view untouched. The string
			// false means supervision is fine and shows as online; any other value shows as
			// offline.
			if (accessory.getDeviceAttributes().getSupervisionFailure() != null) {
				boolean isSupervisionOk = accessory.getDeviceAttributes().getSupervisionFailure().equalsIgnoreCase("false");
				setCameraStatus(isSupervisionOk, true, false, false, false);
			}
		}

		private void bindBattery(Accessory accessory) {
			// The battery icon shows only outside compact mode and when the supervision failure
			// attribute is the string false. Calling equalsIgnoreCase on the literal makes a null
			// attribute give false instead of throwing.
			boolean batterySupervision = "false".equalsIgnoreCase(accessory.getDeviceAttributes().getSupervisionFailure());
			batteryIcon.setVisibility((!compactMode && batterySupervision) ? View.VISIBLE : View.GONE);
			// The level arrives as text, and Integer.parseInt throws NumberFormatException if it
			// is not a whole number. Example: 45 gives the ok icon, 20 gives the low one.
			int batteryLevel = Integer.parseInt(accessory.getDeviceAttributes().getCurrentBatteryLevel());
			batteryIcon.setImageResource(batteryLevel > batteryThreshold ? R.drawable.accessory_battery_ok : R.drawable.accessory_battery_low);
			// The parsed level is captured so the popup later reports whether it was above the
			// threshold.
			batteryIcon.setOnClickListener((v) -> onBatteryLevelClick(batteryLevel, v));
		}

		private void onBatteryLevelClick(int batteryLevel, View view) {
			listener.showStatusPopup(DeviceStatusType.BATTERY_LEFT, batteryLevel > batteryThreshold);
		}

		private int iconForDevice(DeviceType deviceType, SmartDevice device) {
			switch (deviceType) {
				case SMARTPLUG:
					return R.drawable.ic_smart_plug_icon;
				case THERMOSTAT:
					return R.drawable.ic_thermostatic_radiator_valve_icon;
				case CAMERA:
					// Only cameras whose model name is exactly CAM-08 or CAM-06 get the outdoor
					// icon.
					return isOutdoorCamera(device) ? R.drawable.ic_outdoor_camera_icon :
							R.drawable.ic_indoor_camera_icon;
				default:
					return R.drawable.ic_default_device;
			}
		}

		private boolean isOutdoorCamera(SmartDevice device) {
			if (device.getDeviceType().equals(DeviceType.CAMERA)) {
				// The cast relies on a camera device's data being a Camera instance.
				Camera camera = (Camera) device.getData();
				return camera.getModelName().equals("CAM-08")
						|| camera.getModelName().equals("CAM-06");
			}
			return false;
		}

		/**
		 * Maps the accessory's numeric type id to an icon. Several ids share one icon, and any id
		 * not listed falls back to ic_generic.
		 */
		private int iconForAccessoryType(int accessoryType) {
			switch (accessoryType) {
				case 14:
					return R.drawable.ic_keyfob_icon;
				case 15:
					return R.drawable.ic_door_window_sensor_icon;
				case 16:
					return R.drawable.ic_movement_detector_icon;
				case 17:
					return R.drawable.ic_smoke_detector_icon;
				case 18:
					return R.drawable.ic_co_detector_icon;

				case 20:
					return R.drawable.ic_panic_button_icon;

				case 25:
					return R.drawable.ic_co_detector_icon;

				case 27:
					return R.drawable.ic_keypad_icon;

				case 28:
					return R.drawable.ic_bellbox_icon;

				case 30:
					return R.drawable.ic_indoor_siren_icon;

				case 31:
					return R.drawable.ic_movement_detector_icon;

				case 35:
					return R.drawable.ic_glass_break_detector_icon;

				case 36:
					return R.drawable.icon_notifications_thermostat_set_point;

				case 50:
					return R.drawable.ic_smart_plug_icon;

				case 52:
					return R.drawable.ic_glass_break_detector_icon;

				case 19:
					return R.drawable.ic_keypad_icon;

				case 22:
					return R.drawable.ic_panic_button_icon;

				case 49:
					return R.drawable.ic_panic_button_icon;

				case 51:
					return R.drawable.ic_outdoor_camera_icon;

				case 21:
					return R.drawable.ic_leakage_detector_icon;

				case 131:
					return R.drawable.ic_bellbox_icon;

				default:
					return R.drawable.ic_generic;
			}
		}
	}
}
