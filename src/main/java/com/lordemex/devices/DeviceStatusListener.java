package com.lordemex.devices;

/**
 * The overloads differ only in whether a message accompanies the result.
 */
public interface DeviceStatusListener {
    void onStatusChanged(DeviceStatusType DeviceStatusType, boolean success);
    void onStatusChanged(DeviceStatusType DeviceStatusType, boolean success, String message);
}
