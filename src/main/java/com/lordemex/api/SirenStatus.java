/*
 * Carries one siren on or off flag under the JSON key "sirenOn" for both Gson and Jackson, and
 * crosses a Parcel as a single byte.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SirenStatus extends LordemexSmartDevice implements Parcelable
{

    @Expose
    @SerializedName("sirenOn")
    @org.codehaus.jackson.annotate.JsonProperty("sirenOn")
    private Boolean sirenOn;

    public SirenStatus() {
    }

    /**
     * Autoboxes the argument, so instances built here never hold a null sirenOn.
     */
    public SirenStatus(boolean shouldTurnOn) {
        sirenOn = shouldTurnOn;
    }

    public void setSirenOn(boolean sirenOn) {
        this.sirenOn = sirenOn;
    }

    public boolean getSirenOn() {
        return this.sirenOn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(sirenOn ? (byte) 1 : (byte) 0);
    }

    protected SirenStatus(Parcel in) {
        sirenOn = in.readByte() != 0;
    }

    /**
     * Lets Parcel.readParcelable rebuild this type, for example as the payload of a SmartDevice.
     */
    public static final Parcelable.Creator<SirenStatus> CREATOR = new Parcelable.Creator<SirenStatus>() {
        @Override
        public SirenStatus createFromParcel(Parcel source) {
            return new SirenStatus(source);
        }

        @Override
        public SirenStatus[] newArray(int size) {
            return new SirenStatus[size];
        }
    };
}
