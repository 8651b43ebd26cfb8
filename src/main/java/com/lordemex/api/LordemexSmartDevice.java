/*
 * Base Parcelable for device models. It has no fields, so it writes nothing and its Parcel
 * constructor reads nothing, which leaves each subclass, such as GatewayDelays, to parcel its own
 * fields.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

public class LordemexSmartDevice implements Parcelable {

    public LordemexSmartDevice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected LordemexSmartDevice(Parcel in) {
    }

    /**
     * Rebuilds only a plain base instance; a subclass needs its own CREATOR to come back with its
     * own type.
     */
    public static final Creator<LordemexSmartDevice> CREATOR = new Creator<LordemexSmartDevice>() {
        @Override
        public LordemexSmartDevice createFromParcel(Parcel source) {
            return new LordemexSmartDevice(source);
        }

        @Override
        public LordemexSmartDevice[] newArray(int size) {
            return new LordemexSmartDevice[size];
        }
    };
}
