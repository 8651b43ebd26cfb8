/*
 * Bundles a camera name with a wireless mode, SSID and passphrase for conversion to and from JSON
 * by Gson, using the key names in the annotations. The class has no behavior beyond its
 * constructors, getters and setters.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CameraNetworkDTO {

    @SerializedName("cameraName")
    @Expose
    private String cameraName;

    @SerializedName("wirelessMode")
    @Expose
    private String wirelessMode;

    @SerializedName("ssid")
    @Expose
    private String ssid;

    /**
     * Stored as a plain string and emitted exactly as given. As with wirelessMode, this class
     * applies no check to the value.
     */
    @SerializedName("passphrase")
    @Expose
    private String passphrase;

    /**
     * Gson uses this constructor to build instances. All fields start null, and Gson's default
     * settings leave null fields out of the JSON it writes.
     */
    public CameraNetworkDTO() {
    }

    public CameraNetworkDTO(String cameraName, String wirelessMode, String ssid, String passphrase) {
        this.cameraName = cameraName;
        this.wirelessMode = wirelessMode;
        this.ssid = ssid;
        this.passphrase = passphrase;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getWirelessMode() {
        return wirelessMode;
    }

    public void setWirelessMode(String wirelessMode) {
        this.wirelessMode = wirelessMode;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
}
