/*
 * Lists the three device kinds that pick icons and click behavior.
 */
package com.lordemex.devices;

public enum DeviceType {
	
	CAMERA,
	SMARTPLUG,
	THERMOSTAT;

}
