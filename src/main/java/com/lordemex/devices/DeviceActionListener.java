/*
 * Receives taps on device rows; the gateway callback defaults to doing nothing.
 */
package com.lordemex.devices;

import com.lordemex.api.GatewayDeviceDto;
import com.lordemex.api.SmartDevice;

public interface DeviceActionListener {
  default void onGatewayClicked(GatewayDeviceDto gatewayDeviceDto) {
  }
  void onDeviceClicked(SmartDevice device);
}
