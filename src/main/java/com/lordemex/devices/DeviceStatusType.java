/*
 * Lists the kinds of device status a DeviceStatusListener popup can report.
 */
package com.lordemex.devices;

public enum DeviceStatusType {

	SIGNAL_STRENGTH,
    STATUS,
    GATEWAYSTATUS,
    GATEWAYMULTIPLE,
    GATEWAYBATTERY,
    THERMOSTATBATTERY,
    DEVICEUPDATE,
    BATTERY_LEFT,
    FREEMIUM,
	ACCESSORY_UNKNOWN;
}
