/*
 * Describes one device: numeric device and type ids, display strings for name, model and location,
 * and a map of free-form string attributes. Jackson builds it through the no-arg constructor and
 * setters and drops unknown JSON properties. Code can instead use the six-argument constructor or
 * the two-argument one, which sets only the id and the attributes.
 */
package com.lordemex.dto.device;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Represents device object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInformation implements Serializable {

	private static final long serialVersionUID = -8401743177016676665L;

	/**
	 * Only the no-arg constructor guarantees a non-null map; the other constructors and the setter
	 * store whatever map is passed, null included, and the getter hands back that same instance.
	 */
	private Map<String, String> deviceAttributes;
    private long deviceId;
    private long typeId;
    private String deviceName;
    private String modelName;
    private String location;

    public DeviceInformation() {
        // Capacity 0 keeps an empty map cheap until attributes are added.
        this.deviceAttributes= new HashMap<String, String>(0);
    }

    public DeviceInformation(long deviceId, long typeId, String deviceName,
                             String modelName, String location, Map<String, String> deviceAttributes) {
        this.deviceId = deviceId;
        this.typeId = typeId;
        this.deviceName = deviceName;
        this.modelName = modelName;
        this.location = location;
        this.deviceAttributes = deviceAttributes;
    }

    /**
     * Leaves typeId at 0 and the name, model and location strings null.
     */
    public DeviceInformation(long deviceId, Map<String, String> deviceAttributes) {
        this.deviceId = deviceId;
        this.deviceAttributes = deviceAttributes;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Map<String, String> getDeviceAttributes() {
        return deviceAttributes;
    }

    public void setDeviceAttributes(Map<String, String> deviceAttributes) {
        this.deviceAttributes = deviceAttributes;
    }

    @Override
    public String toString() {
        // Leaves typeId and modelName out of the text.
        return "DeviceInformation{" +
                "deviceId=" + deviceId +
                ", deviceName=\"" + deviceName +
                ", location=\"" + location +
                "\", deviceAttributes=" + deviceAttributes +
                '}';
    }
}
