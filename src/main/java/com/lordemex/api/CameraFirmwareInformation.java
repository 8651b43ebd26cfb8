package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.a.a_2;
import com.google.gson.a.c_2;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Boxed Integer and Boolean fields let missing JSON values stay null instead of becoming 0 or
 * false.
 */
public class CameraFirmwareInformation implements Parcelable {

    @c_2(a = "id")
    @JsonProperty("id")
    @a_2
    private Integer id;

    @c_2(a = "cameraCommonName")
    @JsonProperty("cameraCommonName")
    @a_2
    private String cameraCommonName;

    @c_2(a = "currentFirmwareVersion")
    @JsonProperty("currentFirmwareVersion")
    @a_2
    private String currentFirmwareVersion;

    @c_2(a = "latestFirmwareVersion")
    @JsonProperty("latestFirmwareVersion")
    @a_2
    private String latestFirmwareVersion;

    @c_2(a = "updateRequired")
    @JsonProperty("updateRequired")
    @a_2
    private Boolean updateRequired;

    @c_2(a = "updateStartedAt")
    @JsonProperty("updateStartedAt")
    @a_2
    private String updateStartedAt;

    @c_2(a = "updateStep")
    @JsonProperty("updateStep")
    @a_2
    private String updateStep;

    public CameraFirmwareInformation() {
    }

    public CameraFirmwareInformation(Integer id, String cameraCommonName,
                                     String currentFirmwareVersion, String latestFirmwareVersion,
                                     Boolean updateRequired, String updateStartedAt, String updateStep) {
        this.id = id;
        this.cameraCommonName = cameraCommonName;
        this.currentFirmwareVersion = currentFirmwareVersion;
        this.latestFirmwareVersion = latestFirmwareVersion;
        this.updateRequired = updateRequired;
        this.updateStartedAt = updateStartedAt;
        this.updateStep = updateStep;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Stored version without its first 6 characters.
     */
    public String getCurrentFirmwareVersion() {
        // This throws if the stored value is null or shorter than 6 characters. For example,
        // "abcdef1.2.3" returns "1.2.3".
        return currentFirmwareVersion.substring(6);
    }

    public void setCurrentFirmwareVersion(String currentFirmwareVersion) {
        this.currentFirmwareVersion = currentFirmwareVersion;
    }

    /**
     * Stored version without its first 6 characters.
     */
    public String getLatestFirmwareVersion() {
        // Same precondition as the current version: the stored value must be non-null and at least
        // 6 characters long.
        return latestFirmwareVersion.substring(6);
    }

    public void setLatestFirmwareVersion(String latestFirmwareVersion) {
        this.latestFirmwareVersion = latestFirmwareVersion;
    }

    public Boolean getUpdateRequired() {
        // A null flag reads as false.
        return updateRequired == null ? false : updateRequired;
    }

    public void setUpdateRequired(Boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    public String getCameraCommonName() {
        return cameraCommonName;
    }

    public void setCameraCommonName(String cameraCommonName) {
        this.cameraCommonName = cameraCommonName;
    }

    public String getUpdateStartedAt() {
        return updateStartedAt;
    }

    public void setUpdateStartedAt(String updateStartedAt) {
        this.updateStartedAt = updateStartedAt;
    }

    public String getUpdateStep() {
        return updateStep;
    }

    public void setUpdateStep(String updateStep) {
        this.updateStep = updateStep;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes id, so id must be non-null when parceling. It comes back as a boxed
        // int.
        dest.writeInt(this.id);
        dest.writeString(this.cameraCommonName);
        dest.writeString(this.currentFirmwareVersion);
        dest.writeString(this.latestFirmwareVersion);
        // This goes through getUpdateRequired, so a null flag is written as 0 and restored as
        // false, not null.
        dest.writeByte(getUpdateRequired() ? (byte) 1 : (byte) 0);
        dest.writeString(this.updateStartedAt);
        dest.writeString(this.updateStep);
    }

    /**
     * Reads in writeToParcel order. The versions are restored raw, with their first 6 characters
     * still present, and the getters strip those again.
     */
    protected CameraFirmwareInformation(Parcel in) {
        this.id = in.readInt();
        this.cameraCommonName = in.readString();
        this.currentFirmwareVersion = in.readString();
        this.latestFirmwareVersion = in.readString();
        this.updateRequired = in.readByte() != 0;
        this.updateStartedAt = in.readString();
        this.updateStep = in.readString();
    }

    public static final Parcelable.Creator<CameraFirmwareInformation> CREATOR = new Parcelable.Creator<CameraFirmwareInformation>() {
        @Override
        public CameraFirmwareInformation createFromParcel(Parcel source) {
            return new CameraFirmwareInformation(source);
        }

        @Override
        public CameraFirmwareInformation[] newArray(int size) {
            return new CameraFirmwareInformation[size];
        }
    };
}
