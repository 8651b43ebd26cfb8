/*
 * Declares the callbacks DevicesPresenter uses to report device, accessory and gateway loads to a
 * screen. Each of the two lists has its own loading pair and error callback, and every screen must
 * implement these. The default methods are no-ops, so a screen overrides only the gateway,
 * firmware, sync and account callbacks it needs.
 */
package com.lordemex.devices;

import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SmartDevice;
import com.lordemex.model.Accessory;
import com.lordemex.residents.MvpView;

import java.util.List;

/**
 * What DevicesPresenter reports to its screens (the devices list and the maintenance screen).
 * Callbacks that only one of the screens uses do nothing by default.
 */
public interface DevicesView extends MvpView {

	/**
	 * Delivers the device list and the gateway together in one call.
	 */
	void onDevicesLoaded(List<SmartDevice> devices, GatewayDeviceDto gateway);

	/**
	 * isOffline is true when the gateway is not connected.
	 */
	void onAccessoriesLoaded(List<Accessory> accessories, boolean isOffline);

	void showDevicesError(String message);

	void showAccessoriesError(String message);

	void showDevicesLoading();

	void hideDevicesLoading();

	void showAccessoriesLoading();

	void hideAccessoriesLoading();

	default void showLoading() {
	}

	default void hideLoading() {
	}

	default void hideRefreshing() {
	}

	/**
	 * Error code 1 (nothing to show) for the devices; no screen shows a state of its own for it.
	 */
	default void showNoDevices() {
	}

	/**
	 * The account status (freemium or not) is stored; the maintenance screen starts loading here.
	 */
	default void onAccountStatusLoaded() {
	}

	default void onFirmwareUpgradeFinished(String message) {
	}

	default void showGatewayLoading() {
	}

	default void hideGatewayLoading() {
	}

	default void onGatewayLoadError() {
	}

	default void onGatewayLoaded(GatewayDeviceDto gateway) {
	}

	default void showMessage(String message) {
	}

	default void onSyncStarted() {
	}

	default void onSyncFinished() {
	}
}
