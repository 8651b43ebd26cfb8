package com.lordemex.api;

/**
 * Supported device types.
 */
public enum DeviceTypes {

    /**
     * Device is a camera.
     */
    CAMERA,

    /**
     * Device is a smart plug.
     */
    SMARTPLUG,

    /**
     * Device is a thermostat.
     */
    THERMOSTAT

}
