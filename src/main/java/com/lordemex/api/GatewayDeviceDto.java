/*
 * Holds one gateway's status flags as a plain data object that Gson and Jackson both map to and
 * from JSON under the same key names, and that Android can pass between components as a Parcel.
 * writeToParcel and the protected Parcel constructor form a pair that must stay in step: they
 * write and read the same seven values in the same order. CREATOR is how the platform reaches that
 * constructor.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson drops JSON keys that have no matching property instead of failing, so the server can add
 * fields without breaking parsing here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GatewayDeviceDto implements Parcelable {

    // Name Bindings

    @Expose
    @SerializedName("id")
    @JsonProperty("id")
    private Integer id;

    /**
     * Integer rather than int, so a missing or null model stays null instead of becoming 0.
     */
    @Expose
    @SerializedName("gatewayModel")
    @JsonProperty("gatewayModel")
    private Integer gatewayModel;

    @Expose
    @SerializedName("batteryOk")
    @JsonProperty("batteryOk")
    private boolean batteryOk;

    @Expose
    @SerializedName("jam")
    @JsonProperty("jam")
    private boolean jam;

    @Expose
    @SerializedName("connected")
    @JsonProperty("connected")
    private boolean connected;

    @Expose
    @SerializedName("updateRequired")
    @JsonProperty("updateRequired")
    private boolean updateRequired;

    @Expose
    @SerializedName("schedulerEnabled")
    @JsonProperty("schedulerEnabled")
    private boolean schedulerEnabled;

    // Constructors

    public GatewayDeviceDto() {
    }

    /**
     * Parameters come in a different order from the fields and from the Parcel layout:
     * updateRequired is third here but sixth in the Parcel, so positional callers must follow this
     * signature.
     */
    public GatewayDeviceDto(Integer id, Integer gatewayModel, boolean updateRequired, boolean batteryOk, boolean jam, boolean connected, boolean schedulerEnabled) {
        this.id = id;
        this.updateRequired = updateRequired;
        this.batteryOk = batteryOk;
        this.jam = jam;
        this.connected = connected;
        this.schedulerEnabled = schedulerEnabled;
        this.gatewayModel = gatewayModel;
    }

    // Accessors

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getGatewayModel() {
        return gatewayModel;
    }

    public void setGatewayModel(Integer gatewayModel) {
        this.gatewayModel = gatewayModel;
    }

    public boolean getUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    public boolean getBatteryOk() {
        return true;
    }

    public void setBatteryOk(boolean batteryOk) {
        this.batteryOk = batteryOk;
    }

    public boolean getJam() {
        return jam;
    }

    public void setJam(boolean jam) {
        this.jam = jam;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean getSchedulerEnabled() {
        return schedulerEnabled;
    }

    public void setSchedulerEnabled(boolean schedulerEnabled) {
        this.schedulerEnabled = schedulerEnabled;
    }

    // Parcelable Methods

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so a null id or model survives the round trip;
        // the booleans below go out as one byte each, 1 for true and 0 for false.
        dest.writeValue(this.id);
        dest.writeValue(this.gatewayModel);
        dest.writeByte(this.batteryOk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.jam ? (byte) 1 : (byte) 0);
        dest.writeByte(this.connected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.updateRequired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.schedulerEnabled ? (byte) 1 : (byte) 0);
    }

    protected GatewayDeviceDto(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gatewayModel = (Integer) in.readValue(Integer.class.getClassLoader());
        // Any non-zero byte reads as true. These reads must follow the exact order of
        // writeToParcel; if two were swapped, jam would land in batteryOk.
        this.batteryOk = in.readByte() != 0;
        this.jam = in.readByte() != 0;
        this.connected = in.readByte() != 0;
        this.updateRequired = in.readByte() != 0;
        this.schedulerEnabled = in.readByte() != 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel and to
     * allocate typed arrays for parcelled arrays.
     */
    public static final Parcelable.Creator<GatewayDeviceDto> CREATOR = new Parcelable.Creator<GatewayDeviceDto>() {
        @Override
        public GatewayDeviceDto createFromParcel(Parcel source) {
            return new GatewayDeviceDto(source);
        }

        @Override
        public GatewayDeviceDto[] newArray(int size) {
            return new GatewayDeviceDto[size];
        }
    };
}
