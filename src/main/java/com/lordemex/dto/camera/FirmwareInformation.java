/*
 * Pairs a numeric device id and a numeric model id with a firmware version string, as a
 * Jackson-mapped, serializable bean that ignores unknown JSON fields.
 */
package com.lordemex.dto.camera;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FirmwareInformation implements Serializable {

    /**
     * Fixed stream version; instances serialized under a different value fail to deserialize.
     */
    private static final long serialVersionUID = 7329987735136671588L;

    /**
     * Primitive long, so an id missing from the JSON reads as 0 rather than null and cannot be
     * told apart from an explicit zero; modelId behaves the same.
     */
    private long deviceId;
    private long modelId;
    /**
     * Stored as text, so versions are neither parsed nor compared numerically here.
     */
    private String firmwareVersion;

    /**
     * Used by Jackson before it calls the setters.
     */
    public FirmwareInformation() {
    }

    public FirmwareInformation(long deviceId, long modelId, String firmwareVersion) {
        this.deviceId = deviceId;
        this.modelId = modelId;
        this.firmwareVersion = firmwareVersion;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getModelId() {
        return modelId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public String toString() {
        return "FirmwareInformation{" +
                "deviceId=" + deviceId +
                ", modelId=" + modelId +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                '}';
    }
}
