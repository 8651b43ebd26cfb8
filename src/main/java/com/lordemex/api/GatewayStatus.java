/*
 * Carries a single enabled flag for a gateway, mapped to the JSON key enabled by Gson and Jackson.
 * Android parcels that flag through writeToParcel and the matching Parcel constructor.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GatewayStatus extends LordemexSmartDevice implements Parcelable {

    /**
     * A boxed Boolean, so a JSON body without the key leaves it null rather than false.
     */
    @Expose
    @SerializedName("enabled")
    @JsonProperty("enabled")
    private Boolean enabled;

    public GatewayStatus() { }

    public GatewayStatus(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel holds one byte, 1 for true and 0 for false, and the Parcel constructor reads
        // that same byte back, treating any non-zero value as true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    protected GatewayStatus(Parcel in) {
        this.enabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GatewayStatus> CREATOR = new Parcelable.Creator<GatewayStatus>() {
        @Override
        public GatewayStatus createFromParcel(Parcel source) {
            return new GatewayStatus(source);
        }

        @Override
        public GatewayStatus[] newArray(int size) {
            return new GatewayStatus[size];
        }
    };
}
