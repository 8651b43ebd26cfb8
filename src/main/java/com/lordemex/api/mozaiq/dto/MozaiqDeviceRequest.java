/*
 * Mutable bean carrying a device id and the label to give it; both fields start null and are
 * filled through the setters before the form is sent.
 */
package com.lordemex.api.mozaiq.dto;

/**
 * Form body that gives a device a label.
 */
public class MozaiqDeviceRequest {

    private String deviceId;
    private String label;

    public MozaiqDeviceRequest() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
