/*
 * Describes a camera's current and latest firmware and the state of an update. Gson or Jackson
 * fills it from JSON, and it is parceled inside Camera. The version getters cut a fixed
 * six-character prefix from the stored strings, while the parcel keeps the untrimmed values, so a
 * round trip never shortens them twice. updateRequired may be null after JSON parsing, and both
 * its getter and the parcel turn null into false.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class CameraFirmwareInformation implements Parcelable {

    /**
     * Boxed, so a JSON payload without this key leaves it null.
     */
    @SerializedName("id")
    @JsonProperty("id")
    @Expose
    private Integer id;

    @SerializedName("cameraCommonName")
    @JsonProperty("cameraCommonName")
    @Expose
    private String cameraCommonName;

    @SerializedName("currentFirmwareVersion")
    @JsonProperty("currentFirmwareVersion")
    @Expose
    private String currentFirmwareVersion;

    @SerializedName("latestFirmwareVersion")
    @JsonProperty("latestFirmwareVersion")
    @Expose
    private String latestFirmwareVersion;

    /**
     * Boxed, so a missing JSON key leaves it null rather than false. getUpdateRequired hides that
     * difference from callers.
     */
    @SerializedName("updateRequired")
    @JsonProperty("updateRequired")
    @Expose
    private Boolean updateRequired;

    @SerializedName("updateStartedAt")
    @JsonProperty("updateStartedAt")
    @Expose
    private String updateStartedAt;

    @SerializedName("updateStep")
    @JsonProperty("updateStep")
    @Expose
    private String updateStep;

    /**
     * Used by the JSON libraries. Every field starts null.
     */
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
        // Throws NullPointerException if the field was never set, and
        // StringIndexOutOfBoundsException if it has fewer than 6 characters. For example, a stored
        // "abcdef2.1.0" yields "2.1.0".
        return currentFirmwareVersion.substring(6);
    }

    public void setCurrentFirmwareVersion(String currentFirmwareVersion) {
        this.currentFirmwareVersion = currentFirmwareVersion;
    }

    /**
     * Stored version without its first 6 characters.
     */
    public String getLatestFirmwareVersion() {
        // Uses the same trimming as getCurrentFirmwareVersion, with the same null and length
        // preconditions on the stored string.
        return latestFirmwareVersion.substring(6);
    }

    public void setLatestFirmwareVersion(String latestFirmwareVersion) {
        this.latestFirmwareVersion = latestFirmwareVersion;
    }

    public Boolean getUpdateRequired() {
        // Maps a null field to false, so a JSON payload without "updateRequired" reports that no
        // update is needed.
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

    /**
     * Writes the raw version strings, not the trimmed getter results, so the rebuilt object trims
     * them only once. updateRequired goes through its getter, so a null value is written as 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cameraCommonName);
        dest.writeString(this.currentFirmwareVersion);
        dest.writeString(this.latestFirmwareVersion);
        dest.writeByte(getUpdateRequired() ? (byte) 1 : (byte) 0);
        dest.writeString(this.updateStartedAt);
        dest.writeString(this.updateStep);
    }

    /**
     * Reads in the same order as writeToParcel. updateRequired always comes back as a non-null
     * Boolean, so a null before parceling becomes false afterwards.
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

    /**
     * Camera's readParcelable finds this field through this class's loader to rebuild the nested
     * firmware data.
     */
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
