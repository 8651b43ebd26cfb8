/*
 * Describes one camera through five strings: id, name, model name, status and infrared value. It
 * is the element type of the list in AccountCameras, is mapped by Jackson with unknown properties
 * ignored, and is Java-serializable.
 */
package com.lordemex.dto.camera;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicCameraInformation implements Serializable {

    /**
     * Fixed stream version; instances serialized under another value fail to deserialize.
     */
    private static final long serialVersionUID = -7269916232436253490L;

    /**
     * The identifier is kept as a String here, while FirmwareInformation holds its device id as a
     * long.
     */
    private String id;
    private String name;
    private String modelName;
    /**
     * Status and infrared value are free text; no set of allowed values is enforced here.
     */
    private String cameraStatus;
    private String infraredValue;

    /**
     * Needed by Jackson; all five fields stay null until set.
     */
    public BasicCameraInformation() {
    }

    public BasicCameraInformation(String id, String name, String modelName, String cameraStatus, String infraredValue) {
        this.id = id;
        this.name = name;
        this.modelName = modelName;
        this.cameraStatus = cameraStatus;
        this.infraredValue = infraredValue;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(String cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public String getInfraredValue() {
        return infraredValue;
    }

    public void setInfraredValue(String infraredValue) {
        this.infraredValue = infraredValue;
    }

    @Override
    public String toString() {
        // Quotes every value, so a null field prints as 'null' inside quotes.
        return "BasicCameraInformation{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", modelName='" + modelName + '\'' +
                ", cameraStatus='" + cameraStatus + '\'' +
                ", infraredValue='" + infraredValue + '\'' +
                '}';
    }
}
