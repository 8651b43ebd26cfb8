/*
 * Wraps one device as an id, a DeviceType and a payload that extends LordemexSmartDevice. getName
 * chooses the payload's concrete class from the type and casts to read its name, so the payload's
 * class must match the type. In a Parcel the type travels as an enum ordinal, and the payload as a
 * nested Parcelable whose class name is recorded.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordemex.devices.DeviceType;

public class SmartDevice implements Parcelable {

    private String mId;
    private DeviceType mDeviceType;
    private LordemexSmartDevice mData;


    public SmartDevice(String deviceId, DeviceType deviceType, LordemexSmartDevice smartPlugObject) {
        super();
        this.mId=deviceId;
        this.mDeviceType=deviceType;
        this.mData=smartPlugObject;
    }

    public SmartDevice() {
    }

    public String getId() {
        return mId;
    }

    public DeviceType getDeviceType() {
        return mDeviceType;
    }

    public LordemexSmartDevice getData() {
        return mData;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public void setDeviceType(DeviceType mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public void setData(LordemexSmartDevice mData) {
        this.mData = mData;
    }

    /**
     * Any type other than these three gets the fixed label "Smart device"; a payload of the wrong
     * class throws ClassCastException.
     */
    public String getName()
    {
        switch(mDeviceType){
            case SMARTPLUG:
                return((SmartPlug)mData).getName();
            case THERMOSTAT:
                return((Thermostat)mData).getName();
            case CAMERA:
                return((Camera)mData).getName();
        }

        return "Smart device";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        // Null is written as -1 and is read back via DeviceType.values()[i], so writer and reader
        // must share the same enum order.
        dest.writeInt(this.mDeviceType == null ? -1 : this.mDeviceType.ordinal());
        dest.writeParcelable(this.mData, flags);
    }

    protected SmartDevice(Parcel in) {
        this.mId = in.readString();
        int tmpMDeviceType = in.readInt();
        this.mDeviceType = tmpMDeviceType == -1 ? null : DeviceType.values()[tmpMDeviceType];
        // The class loader resolves the concrete payload class that writeParcelable recorded.
        this.mData = in.readParcelable(LordemexSmartDevice.class.getClassLoader());
    }

    public static final Parcelable.Creator<SmartDevice> CREATOR = new Parcelable.Creator<SmartDevice>() {
        @Override
        public SmartDevice createFromParcel(Parcel source) {
            return new SmartDevice(source);
        }

        @Override
        public SmartDevice[] newArray(int size) {
            return new SmartDevice[size];
        }
    };
}
