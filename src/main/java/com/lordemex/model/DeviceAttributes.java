/*
 * Carries the state of one alarm device as plain strings. The strings are filled from JSON through
 * the Jackson property names and carry Gson Expose marks, and the object is passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the same fourteen
 * fields in the same order, and CREATOR is how the platform rebuilds instances from a Parcel.
 */
package com.lordemex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of failing the Jackson mapping, so extra keys in the input
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DeviceAttributes implements Parcelable{

    /**
     * Each field is a String whatever its meaning, so values such as battery level, rssi or
     * connection state arrive as text and callers must parse them. The JSON keys mix lower and
     * upper initial letters, and each must match the incoming key exactly.
     */
    @Expose
    @JsonProperty("sensorMode")
    private String sensorMode;

    @Expose
    @JsonProperty("CurrentBatteryLevel")
    private String currentBatteryLevel;

    @Expose
    @JsonProperty("instantAlarmEnabled")
    private String instantAlarmEnabled;

    @Expose
    @JsonProperty("supervisionFailure")
    private String supervisionFailure;

    @Expose
    @JsonProperty("TamperingDetected")
    private String tamperingDetected;

    @Expose
    @JsonProperty("id2")
    private String id2;

    @Expose
    @JsonProperty("IsConnected")
    private String isConnected;

    @Expose
    @JsonProperty("IsBypassed")
    private String isBypassed;

    @Expose
    @JsonProperty("supervision")
    private String supervision;

    @Expose
    @JsonProperty("siren")
    private String siren;

    @Expose
    @JsonProperty("rssi")
    private String rssi;

    @Expose
    @JsonProperty("ControlError")
    private String controlError;

    @Expose
    @JsonProperty("zone")
    private String zone;

    @Expose
    @JsonProperty("AlarmStatus")
    private String alarmStatus;

    public String getSensorMode() {
        return sensorMode;
    }

    public void setSensorMode(String sensorMode) {
        this.sensorMode = sensorMode;
    }

    public String getCurrentBatteryLevel() {
        return currentBatteryLevel;
    }

    public void setCurrentBatteryLevel(String currentBatteryLevel) {
        this.currentBatteryLevel = currentBatteryLevel;
    }

    public String getInstantAlarmEnabled() {
        return instantAlarmEnabled;
    }

    public void setInstantAlarmEnabled(String instantAlarmEnabled) {
        this.instantAlarmEnabled = instantAlarmEnabled;
    }

    public String getSupervisionFailure() {
        return supervisionFailure;
    }

    public void setSupervisionFailure(String supervisionFailure) {
        this.supervisionFailure = supervisionFailure;
    }

    public String getTamperingDetected() {
        return tamperingDetected;
    }

    public void setTamperingDetected(String tamperingDetected) {
        this.tamperingDetected = tamperingDetected;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(String isConnected) {
        this.isConnected = isConnected;
    }

    public String getIsBypassed() {
        return isBypassed;
    }

    public void setIsBypassed(String isBypassed) {
        this.isBypassed = isBypassed;
    }

    public String getSupervision() {
        return supervision;
    }

    public void setSupervision(String supervision) {
        this.supervision = supervision;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getControlError() {
        return controlError;
    }

    public void setControlError(String controlError) {
        this.controlError = controlError;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(String alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public String getSiren() {
        return siren;
    }

    public void setSiren(String siren) {
        this.siren = siren;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors or other special objects are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes is the wire format. The Parcel constructor reads fields back in
        // exactly this sequence, with siren between supervision and rssi. Adding or moving a field
        // here needs the same change there, or values land in the wrong fields.
        dest.writeString(this.sensorMode);
        dest.writeString(this.currentBatteryLevel);
        dest.writeString(this.instantAlarmEnabled);
        dest.writeString(this.supervisionFailure);
        dest.writeString(this.tamperingDetected);
        dest.writeString(this.id2);
        dest.writeString(this.isConnected);
        dest.writeString(this.isBypassed);
        dest.writeString(this.supervision);
        dest.writeString(this.siren);
        dest.writeString(this.rssi);
        dest.writeString(this.controlError);
        dest.writeString(this.zone);
        dest.writeString(this.alarmStatus);
    }

    /**
     * Gives JSON mapping a no-argument way to create the object; every field stays null until it
     * is set.
     */
    public DeviceAttributes() {
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel; readString returns null for
     * fields that were null when written, so nulls survive the round trip.
     */
    protected DeviceAttributes(Parcel in) {
        this.sensorMode = in.readString();
        this.currentBatteryLevel = in.readString();
        this.instantAlarmEnabled = in.readString();
        this.supervisionFailure = in.readString();
        this.tamperingDetected = in.readString();
        this.id2 = in.readString();
        this.isConnected = in.readString();
        this.isBypassed = in.readString();
        this.supervision = in.readString();
        this.siren = in.readString();
        this.rssi = in.readString();
        this.controlError = in.readString();
        this.zone = in.readString();
        this.alarmStatus = in.readString();
    }

    /**
     * The platform looks this up under this exact name when unparcelling. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<DeviceAttributes> CREATOR = new Creator<DeviceAttributes>() {
        @Override
        public DeviceAttributes createFromParcel(Parcel source) {
            return new DeviceAttributes(source);
        }

        @Override
        public DeviceAttributes[] newArray(int size) {
            return new DeviceAttributes[size];
        }
    };
}
