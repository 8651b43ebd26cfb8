/*
 * Holds one camera's state, read from JSON by Gson or Jackson, and passes it between Android
 * components as a Parcelable. The simple settings are strings. The alarm, push-message, firmware
 * and feature settings are nested Parcelable objects that the camera writes and reads in turn
 * inside its own parcel. writeToParcel and the Parcel constructor must keep the same field order.
 * CREATOR is the entry point Android uses to rebuild the object.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson skips JSON keys that have no matching property instead of failing, so payloads with
 * extra keys still parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Camera extends LordemexSmartDevice implements Parcelable {

    private String id;

    private String name;

    private String modelName;

    private String cameraStatus;

    private String ssid;

    @SerializedName("alarmState")
    @Expose
    @JsonProperty("alarmState")
    private CameraAlarmState alarmState;

    @SerializedName("pushMessages")
    @Expose
    @JsonProperty("pushMessages")
    private CameraPushMessages pushMessages;

    @SerializedName("firmwareInformation")
    @Expose
    private CameraFirmwareInformation firmwareInformation;

    @SerializedName("features")
    @Expose
    private CameraFeatures features;

    /**
     * Parceled with writeStringArray and read back with createStringArray, so a null array stays
     * null after a round trip.
     */
    @SerializedName("supportedResolutions")
    @Expose
    @JsonProperty("supportedResolutions")
    private String[] supportedResolutions;

    @SerializedName("selectedResolution")
    @Expose
    @JsonProperty("selectedResolution")
    private String selectedResolution;

    @SerializedName("nightVision")
    @Expose
    @JsonProperty("nightVision")
    private String nightVision;

    @SerializedName("registrationStatus")
    @Expose
    @JsonProperty("registrationStatus")
    private String registrationStatus;

    // Only filled by deserialization; it is neither exposed nor parceled
    @SerializedName("hardwareAddress")
    @Expose
    @JsonProperty("hardwareAddress")
    private String hardwareAddress;

    /**
     * No-argument constructor for Gson and Jackson, which then fill the fields by reflection or
     * setters. Every field starts null.
     */
    public Camera() {
    }

    /**
     * Sets every field except hardwareAddress, which stays null. Nested objects and the array are
     * stored by reference.
     */
    public Camera(String id, String name, String modelName, String cameraStatus, String ssid,
                  CameraAlarmState alarmState, CameraPushMessages pushMessages,
                  CameraFirmwareInformation firmwareInformation, CameraFeatures features,
                  String[] supportedResolutions, String selectedResolution, String nightVision,
                  String registrationStatus) {
        this.id = id;
        this.name = name;
        this.modelName = modelName;
        this.cameraStatus = cameraStatus;
        this.ssid = ssid;
        this.alarmState = alarmState;
        this.pushMessages = pushMessages;
        this.firmwareInformation = firmwareInformation;
        this.features = features;
        this.supportedResolutions = supportedResolutions;
        this.selectedResolution = selectedResolution;
        this.nightVision = nightVision;
        this.registrationStatus = registrationStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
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

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public CameraAlarmState getAlarmState() {
        return alarmState;
    }

    public void setAlarmState(CameraAlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public CameraPushMessages getPushMessages() {
        return pushMessages;
    }

    public void setPushMessages(CameraPushMessages pushMessages) {
        this.pushMessages = pushMessages;
    }

    public CameraFeatures getFeatures() {
        return features;
    }

    public void setFeatures(CameraFeatures features) {
        this.features = features;
    }

    public String[] getSupportedResolutions() {
        return supportedResolutions;
    }

    public void setSupportedResolutions(String[] supportedResolutions) {
        this.supportedResolutions = supportedResolutions;
    }

    public String getSelectedResolution() {
        return selectedResolution;
    }

    public void setSelectedResolution(String selectedResolution) {
        this.selectedResolution = selectedResolution;
    }

    public String getNightVision() {
        return nightVision;
    }

    public void setNightVision(String nightVision) {
        this.nightVision = nightVision;
    }

    public String getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(String registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a write without the matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.modelName);
        dest.writeString(this.cameraStatus);
        dest.writeString(this.ssid);
        // writeParcelable records the nested object's class name before its data, so a null nested
        // object is written as a marker and read back as null.
        dest.writeParcelable(this.alarmState, flags);
        dest.writeParcelable(this.pushMessages, flags);
        dest.writeParcelable(this.firmwareInformation, flags);
        dest.writeParcelable(this.features, flags);
        dest.writeStringArray(this.supportedResolutions);
        dest.writeString(this.selectedResolution);
        dest.writeString(this.nightVision);
        dest.writeString(this.registrationStatus);
    }

    /**
     * Reached through CREATOR. Each read mirrors one write in writeToParcel, in the same position.
     */
    protected Camera(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.modelName = in.readString();
        this.cameraStatus = in.readString();
        this.ssid = in.readString();
        // Each nested class's own class loader is passed so Android can find that class's CREATOR
        // while unparceling.
        this.alarmState = in.readParcelable(CameraAlarmState.class.getClassLoader());
        this.pushMessages = in.readParcelable(CameraPushMessages.class.getClassLoader());
        this.firmwareInformation = in.readParcelable(CameraFirmwareInformation.class.getClassLoader());
        this.features = in.readParcelable(CameraFeatures.class.getClassLoader());
        this.supportedResolutions = in.createStringArray();
        this.selectedResolution = in.readString();
        this.nightVision = in.readString();
        this.registrationStatus = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild Camera objects from parcels and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator<Camera>() {
        @Override
        public Camera createFromParcel(Parcel source) {
            return new Camera(source);
        }

        @Override
        public Camera[] newArray(int size) {
            return new Camera[size];
        }
    };

    public CameraFirmwareInformation getFirmwareInformation() {
        return firmwareInformation;
    }

    public void setFirmwareInformation(CameraFirmwareInformation firmwareInformation) {
        this.firmwareInformation = firmwareInformation;
    }
}
