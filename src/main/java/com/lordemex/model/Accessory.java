/*
 * Holds one accessory read from JSON by Jackson, flattened for Android by writeToParcel and
 * rebuilt through CREATOR by the protected Parcel constructor. That constructor must read the
 * fields in exactly the order writeToParcel writes them: device id, type id, name, model,
 * location, then the nested DeviceAttributes. The @Expose marks let Gson include the same fields
 * when Gson is set to require that annotation.
 */
package com.lordemex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One accessory (sensor, remote, bellbox...) of the alarm system as the server lists it. The ids
 * are boxed: callers turn them into strings and compare the type id with Integer lists.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Accessory implements Parcelable{

    /**
     * The JsonProperty names equal the field names, so renaming a field keeps its JSON key
     * unchanged.
     */
    @Expose
    @JsonProperty("deviceId")
    private Integer deviceId;

    @Expose
    @JsonProperty("typeId")
    private Integer typeId;

    @Expose
    @JsonProperty("deviceName")
    private String deviceName;

    @Expose
    @JsonProperty("modelName")
    private String modelName;

    @Expose
    @JsonProperty("location")
    private String location;

    @Expose
    @JsonProperty("deviceAttributes")
    private DeviceAttributes deviceAttributes;

    public Accessory() {
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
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

    public DeviceAttributes getDeviceAttributes() {
        return deviceAttributes;
    }

    public void setDeviceAttributes(DeviceAttributes deviceAttributes) {
        this.deviceAttributes = deviceAttributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed ids because it stores a type tag, so a null id survives
        // the round trip; writeInt would unbox and throw on null.
        dest.writeValue(this.deviceId);
        dest.writeValue(this.typeId);
        dest.writeString(this.deviceName);
        dest.writeString(this.modelName);
        dest.writeString(this.location);
        // Delegates to the nested object's own writeToParcel, passing the flags through; a null
        // value is written as a null marker.
        dest.writeParcelable(this.deviceAttributes, flags);
    }

    protected Accessory(Parcel in) {
        // readValue needs a class loader to rebuild the boxed value, and the cast yields null when
        // null was written.
        this.deviceId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.typeId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.deviceName = in.readString();
        this.modelName = in.readString();
        this.location = in.readString();
        this.deviceAttributes = in.readParcelable(DeviceAttributes.class.getClassLoader());
    }

    public static final Creator<Accessory> CREATOR = new Creator<Accessory>() {
        @Override
        public Accessory createFromParcel(Parcel source) {
            return new Accessory(source);
        }

        @Override
        public Accessory[] newArray(int size) {
            return new Accessory[size];
        }
    };
}
