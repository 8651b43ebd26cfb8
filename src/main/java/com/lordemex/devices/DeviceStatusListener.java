/*
 * Shows a status popup for a device status kind, optionally with a message.
 */
package com.lordemex.devices;

public interface DeviceStatusListener {
    void showStatusPopup(DeviceStatusType DeviceStatusType, boolean success);
    void showStatusPopup(DeviceStatusType DeviceStatusType, boolean success, String message);
}
