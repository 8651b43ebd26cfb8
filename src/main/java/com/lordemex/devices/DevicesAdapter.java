/*
 * Feeds a RecyclerView with one row per smart device, optionally preceded by a single gateway row.
 * The constructor takes the device list and gateway from the caller, and onBindViewHolder maps
 * each adapter position to either the gateway or a device. The view holder then sets the icon,
 * name and schedule indicator and routes clicks to the DeviceActionListener. Smart plug rows and
 * the gateway row read the gateway's connected state, so gateway must be non-null whenever either
 * kind of row is bound.
 */
package com.lordemex.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordemex.api.Camera;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SmartDevice;
import com.lordemex.api.SmartPlug;
import com.phonegap.lordemex.R;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceViewHolder> {

	/**
	 * When true, the item count grows by one and every device sits one position later. For
	 * example, with 3 devices there are 4 rows, and row 2 shows devices.get(1).
	 */
	boolean hasGatewayItem = false;


	public DevicesAdapter(boolean hasGatewayItem, GatewayDeviceDto gatewayDeviceDto, List<SmartDevice> devices, DeviceActionListener deviceActionListener, Context context) {
		this.devices = devices;
		this.listener = deviceActionListener;
		this.context = context;
		this.gateway = gatewayDeviceDto;
		this.hasGatewayItem = hasGatewayItem;
	}

	GatewayDeviceDto gateway;

	private List<SmartDevice> devices;
	private DeviceActionListener listener;
	private Context context;

	@Override
	public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_devices, parent, false));
	}

	@Override
	public void onBindViewHolder(DeviceViewHolder holder, int position) {
		// With a gateway row, position 0 is the gateway and devices are shifted by one
		if(hasGatewayItem){
			if(position == 0){
				holder.bindGateway(position);
			}else{
				holder.bindDevice(devices.get(position-1));
			}
		}else{
			holder.bindDevice(devices.get(position));
		}
	}

	@Override
	public int getItemCount() {
		if(hasGatewayItem){
			// A null device list counts as zero, so a gateway-only adapter still has one row.
			return 1 + (devices != null? devices.size():0);
		}else{
			return devices == null? 0 : devices.size();
		}
	}


	class DeviceViewHolder extends RecyclerView.ViewHolder {

		private ImageView icon;
		private TextView nameView;
		private TextView scheduleView;

		DeviceViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.devices_icon);
			nameView = (TextView) itemView.findViewById(R.id.devices_name);
			scheduleView = (TextView) itemView.findViewById(R.id.schedule_state);
		}

		void bindDevice(@NonNull final SmartDevice device) {
			icon.setImageResource(getIconRes(device.getDeviceType(), device));
			nameView.setText(device.getName());
			// The indicator and enabled state are reset first because holders are reused for other
			// rows; only the smart plug branch below changes them again.
			scheduleView.setVisibility(View.GONE);
			itemView.setEnabled(true);
			if(device.getDeviceType() == DeviceType.SMARTPLUG){
				if(isSchedulerOn(device)){
					scheduleView.setVisibility(View.VISIBLE);
				}

				// A disconnected gateway disables smart plug rows; cameras and thermostats stay
				// enabled regardless.
				if(!gateway.getConnected()){
					itemView.setEnabled(false);
				}
			}
			itemView.setOnClickListener(v -> onDeviceClick(device, v));
		}

		private void onDeviceClick(@NonNull final SmartDevice device, final View v) {
			// The clicked view is not used; only the bound device is forwarded.
			listener.onDeviceClicked(device);
		}

		void bindGateway(int position) {
			icon.setImageResource(R.drawable.ic_gateway_icon);
			nameView.setText(nameView.getResources().getString(R.string.gateway_text));
			// The gateway row's schedule indicator follows the gateway's own scheduler flag, not
			// any device's.
			if(gateway.getSchedulerEnabled()){
				scheduleView.setVisibility(View.VISIBLE);
			}else{
				scheduleView.setVisibility(View.GONE);
			}
			itemView.setOnClickListener(v -> onGatewayClick(v));
			// The click listener is still attached, but a disabled row does not deliver clicks.
			if(!gateway.getConnected()){
				itemView.setEnabled(false);
			}
		}

		private void onGatewayClick(View v) {
			listener.onGatewayClicked(gateway);
		}

		@DrawableRes
		private int getIconRes(@NonNull DeviceType deviceType, @NonNull final SmartDevice device) {
			// A type without a matching case falls through to the default icon after the switch.
			switch (deviceType) {
				case CAMERA:
					if (isOutdoorCamera(device)) {
						return R.drawable.ic_outdoor_camera_icon;
					} else {
						return R.drawable.ic_indoor_camera_icon;
					}
				case THERMOSTAT:
					return R.drawable.ic_thermostatic_radiator_valve_icon;
				case SMARTPLUG:
					return R.drawable.ic_smart_plug_icon;
			}

			return R.drawable.ic_default_device;
		}

		private boolean isOutdoorCamera(@NonNull final SmartDevice device) {
			if (device.getDeviceType().equals(DeviceType.CAMERA)) {
				Camera camera = (Camera) device.getData();
				// Only these two model names get the outdoor icon; every other camera model is
				// shown with the indoor icon.
				return camera.getModelName().equals("CAM-08") || camera.getModelName().equals("CAM-06");
			} else {
				return false;
			}
		}

		private boolean isSchedulerOn(@NonNull final SmartDevice device) {
			// This is called only for SMARTPLUG rows, whose data is expected to be a SmartPlug;
			// any other data type would throw ClassCastException here.
			SmartPlug smartPlug = (SmartPlug) device.getData();
			return smartPlug.getSchedulerEnabled();

		}
	}

}
