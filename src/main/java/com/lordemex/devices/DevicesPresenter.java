/*
 * Loads the device list for the view by chaining four requests: gateway, then cameras, then smart
 * plugs, then thermostats. Each request is started only from the previous one's success callback.
 * Each successful step sets its loaded flag and appends wrapped SmartDevice entries to the shared
 * devices list. Once all flags are set, the list and gateway go to the view and the accessory
 * request starts, while any failure ends the chain with an error or empty-state view. Separate
 * entry points load the freemium flag, start a gateway firmware update, and read or write per-key
 * upgrade values in QueryPreferences.
 */
package com.lordemex.devices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lordemex.api.AccountCameras;
import com.lordemex.api.Camera;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.SmartDevice;
import com.lordemex.api.SmartPlug;
import com.lordemex.api.SmartPlugsInformation;
import com.lordemex.api.Thermostat;
import com.lordemex.api.ThermostatsInformation;
import com.lordemex.dto.account.AccountStatusDto;
import com.lordemex.model.Accessories;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpBasePresenter;
import com.google.android.gms.common.util.CollectionUtils;
import com.phonegap.lordemex.R;
import logging.core.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class DevicesPresenter extends MvpBasePresenter<DevicesView> {

	/**
	 * This list accumulates entries across the whole request chain and is handed to the view
	 * as-is; refresh clears it before reloading.
	 */
	private List<SmartDevice> devices = new ArrayList<>();
	private LordemexRestClient restClient;
	private Context context;
	private boolean camerasLoaded = false;
	private boolean smartPlugsLoaded = false;
	private boolean thermostatsLoaded = false;
	private boolean gatewayLoaded = false;
	private boolean refreshPending = false;
	/**
	 * This decides whether loading indicators are shown and later hidden. refresh sets it from its
	 * argument, and loadAccountStatus forces it to true.
	 */
	private boolean showLoading = false;


	public DevicesPresenter(@NonNull final Context context) {
		this.context = context;
		this.restClient = LordemexRestClient.getClient(context);
	}
	
	private GatewayDeviceDto gateway;

	/**
	 * Every outcome, success or either error, ends in onLoadComplete, so an attached view gets
	 * onAccountStatusLoaded even when the request fails.
	 */
	public void loadAccountStatus() {
		showLoading = true;
		if(isAttached() && showLoading) {
			getView().showLoading();
		}
		
		restClient.getAccountStatus(context, new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String content) {
				AccountStatusDto statusDto = LordemexFetcher.getAccountStatus(content);
				// An unparsable response leaves the previously stored freemium flag unchanged.
				if (statusDto != null) {
					boolean freemium = statusDto.isFreemium();
					QueryPreferences.setFreemium(context, freemium);
					AppLogger.log("onSuccess: getAccountStatus: isFreemium = " + freemium);
				}
				onLoadComplete();
			}

			@Override
			public void onError(int errorCode) {
				onLoadComplete();
			}

			@Override
			public void onError(int errorCode, String content) {
				onLoadComplete();
			}

		});
	}

	public void refresh(boolean showLoading){
		this.showLoading = showLoading;
		if(isAttached() && showLoading) {
			getView().showLoading();
		}
		// The add methods only append, so clearing first keeps a reload from duplicating every
		// device.
		devices.clear();
		loadGateway();
	}


	/**
	 * This is started from maybeShowDevices, so accessories are only requested after the device
	 * list has been delivered.
	 */
	public void loadAccessories() {
		if(isAttached() && showLoading) {
			getView().showAccessoriesLoading();
		}

		restClient.getAccesoires(context, new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String content) {
				Accessories accessories = LordemexFetcher.getAccessory(content);
				// A null or empty result is reported as code 1, which showAccessoriesError turns
				// into an empty list instead of an error message.
				if (accessories == null || CollectionUtils.isEmpty(accessories.getAccessories())) {
					showAccessoriesError(1);
				} else {
					showAccessories(accessories.getAccessories());
				}
			}

			@Override
			public void onError(int errorCode) {
				showAccessoriesError(errorCode);
			}

			@Override
			public void onError(int errorCode, String content) {
				showAccessoriesError(errorCode);
			}

		});
	}


	private void loadCameras(){
		restClient.getCameraListSecure(context, new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String content) {
				// The flag is set before parsing, so a step whose response holds no cameras still
				// counts as loaded and the chain continues.
				camerasLoaded = true;
				AccountCameras accountCameras = LordemexFetcher.getCameras(content);
				if (accountCameras != null && !CollectionUtils.isEmpty(accountCameras.getCameras())) {
					addCameras(accountCameras);
				}
				// Smart plugs are only requested after cameras succeed; an error stops the chain
				// and nothing is shown.
				loadSmartPlugs();
			}

			@Override
			public void onError(int errorCode) {
				showDevicesError(errorCode);
			}

			@Override
			public void onError(int errorCode, String content) {
				showDevicesError(errorCode);
			}

		});
	}

	private void loadGateway(){
		restClient.getGateway(context, new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String content) {
				gatewayLoaded = true;
				// A gateway that cannot be parsed is treated like code 1 and shows the no-devices
				// state, and no cameras are requested.
				gateway = LordemexFetcher.getGateway(content);
				if (gateway != null) {
					loadCameras();
				} else {
					showDevicesError(1);
				}
			}

			@Override
			public void onError(int errorCode) {
				showDevicesError(errorCode);
			}

			@Override
			public void onError(int errorCode, String content) {
				showDevicesError(errorCode);
			}

		});
	}

	private void loadSmartPlugs(){
		restClient.getSmartPlugsSecure(context, new LordemexHttpHandlerListener() {

			@Override
			public void onSuccess(String content) {
				smartPlugsLoaded = true;
				SmartPlugsInformation smartPlugsInformation = LordemexFetcher.getSmartPlugs(content);
				if (smartPlugsInformation != null && !CollectionUtils.isEmpty(smartPlugsInformation.getSmartPlugs())) {
					addSmartPlugs(smartPlugsInformation);
				}
				loadThermostats();
			}

			@Override
			public void onError(int errorCode) {
				showDevicesError(errorCode);
			}

			@Override
			public void onError(int errorCode, String content) {
				showDevicesError(errorCode);
			}
		});
	}

	private void loadThermostats(){
		restClient.getThermostatsSecure(context, new LordemexHttpHandlerListener() {
			@Override
			public void onSuccess(String content) {
				thermostatsLoaded = true;
				ThermostatsInformation thermostatsInformation = LordemexFetcher.getThermostats(content);
				if (thermostatsInformation != null && !CollectionUtils.isEmpty(thermostatsInformation.getThermostats())) {
					addThermostats(thermostatsInformation);
				}
				maybeShowDevices();
			}

			@Override
			public void onError(int errorCode) {
				showDevicesError(errorCode);
			}

			@Override
			public void onError(int errorCode, String content) {
				showDevicesError(errorCode);
			}
		});
	}

	private void addCameras(@NonNull final AccountCameras accountCameras){
		for (final Camera camera : accountCameras.getCameras()) {
			// The id is prefixed with its source so ids from different device types cannot
			// collide; for example, camera 5 becomes "cam_5" while plug 5 becomes "sp_5".
			String id = "cam_" + camera.getId();
			devices.add(new SmartDevice(id, DeviceType.CAMERA, camera));
		}
	}

	private void addSmartPlugs(@NonNull final SmartPlugsInformation smartPlugsInformation){
		for (final SmartPlug smartPlug : smartPlugsInformation.getSmartPlugs()) {
			String id = "sp_" + smartPlug.getId();
			devices.add(new SmartDevice(id, DeviceType.SMARTPLUG, smartPlug));
		}
	}

	private void addThermostats(@NonNull final ThermostatsInformation thermostatsInformation){
		for (final Thermostat thermostat : thermostatsInformation.getThermostats()) {
			String id = "ts_" + thermostat.getId();
			devices.add(new SmartDevice(id, DeviceType.THERMOSTAT, thermostat));
		}
	}

	private void onLoadComplete(){
		if (isAttached()) {
			if(showLoading) {
				getView().hideLoading();
			}

			getView().hideRefreshing();
			// The account status is stored now; the maintenance screen decides here whether to load.
			getView().onAccountStatusLoaded();
		}
	}

	/**
	 * All four flags are required, even though this is reached only from the last step of the
	 * chain.
	 */
	private void maybeShowDevices(){
		// Devices are shown only after every source has been loaded
		if (camerasLoaded && smartPlugsLoaded && thermostatsLoaded && gatewayLoaded) {
			showDevices(devices, gateway);
			loadAccessories();
		}
	}

	private void showDevices(@NonNull final List<SmartDevice> devices, GatewayDeviceDto gatewayDeviceDto) {
		if (isAttached()) {
			if(showLoading) {
				getView().hideLoading();
			}
			getView().onDevicesLoaded(devices, gatewayDeviceDto);
		}
	}


	private void showAccessories(@NonNull final List<Accessory> accessories) {
		if (isAttached()) {

			if(showLoading) {
				getView().hideAccessoriesLoading();
			}
			// Accessories are delivered only with a gateway, because the disabled flag passed
			// along is the gateway's disconnected state.
			if(gateway != null) {
				getView().onAccessoriesLoaded(accessories, !gateway.getConnected());
			}
		}
	}

	private void showDevicesError(int errorCode) {
		if (isAttached()) {
			// The loading indicator is hidden here whatever showLoading holds.
			getView().hideLoading();
			// Code 1 means there is nothing to show and leads to the empty state. Any other code
			// is appended to the localized message; for example, 500 yields the devices_error text
			// followed by " 500".
			if(errorCode != 1){
				getView().showDevicesError(context.getString(R.string.devices_error) + " " + errorCode);
			}else{
				getView().showNoDevices();
			}

		}
	}

	private void showAccessoriesError(int errorCode) {
		if (isAttached()) {
			getView().hideAccessoriesLoading();
			if(errorCode != 1){
				getView().showAccessoriesError(context.getString(R.string.accessories_error) + " " + errorCode);
			}else {
				// With no gateway, the disabled flag is false, so the empty accessory list is
				// shown as enabled.
				getView().onAccessoriesLoaded(new ArrayList<>(), gateway != null && !gateway.getConnected());
			}
		}
	}

	/**
	 * Success and failure both report through onFirmwareUpgradeFinished, and the view tells them
	 * apart by whether the message is empty.
	 */
	public void updateFirmware() {
		restClient.updateGatewayFirmware(context, new LordemexHttpHandlerListener() {

			@Override
			public void onSuccess(String content) {
				// The response body is not passed on; an empty message means the request went through.
				onFirmwareUpdated("");
			}

			@Override
			public void onError(int errorCode) {
				// The failure message is the localized text followed by the numeric error code.
				onFirmwareUpdateFailed(context.getString(R.string.camera_upgrade_update_failed_msg1) + " " + errorCode);
			}

			@Override
			public void onError(int errorCode, String content) {
				onFirmwareUpdateFailed(context.getString(R.string.camera_upgrade_update_failed_msg1) + " " + errorCode);
			}
		});
	}

	private void onFirmwareUpdated(String response) {
		if (isAttached()) {
			getView().onFirmwareUpgradeFinished(response);
		}
	}

	private void onFirmwareUpdateFailed(final String message) {
		if (isAttached()) {
			getView().onFirmwareUpgradeFinished(message);
		}
	}


	/**
	 * The setters and getters below pass straight through to QueryPreferences, storing one value
	 * per key for the upgrade progress.
	 */
	public void setRemainingSeconds(int integer, String key){
		QueryPreferences.setRemainingSeconds(context, integer, key);
	}

	public void setCurrentProgress(int integer, String key){
		QueryPreferences.setCurrentProgress(context, integer, key);
	}

	public void setCamUpdated(boolean bool, String key){
		QueryPreferences.setCamUpdated(context, bool, key);
	}
	
	public boolean isCamUpdated(String key){
		return QueryPreferences.getCamUpdated(context, key);
	}

	public int getRemainingSeconds(String key){
		return QueryPreferences.getRemainingSeconds(context, key);
	}
	public Long getUpgradeTime(String key){
		return QueryPreferences.getUpgradeTime(context, key);
	}
	public int getCurrentProgress(String key){
		return QueryPreferences.getCurrentProgress(context, key);
	}
}
