/*
 * Holds a gateway's activation and deactivation delay times and whether each signal is enabled. It
 * moves these values through three forms: Gson and Jackson JSON through the annotated fields, and
 * Android Parcels through writeToParcel and the Parcel constructor that CREATOR calls. The parcel
 * write and the parcel read must keep the same field order.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GatewayDelays extends LordemexSmartDevice implements Parcelable {

    /**
     * Each field carries the same key for Gson (Expose, SerializedName) and Jackson
     * (JsonProperty), so renaming a key means changing every annotation on that field.
     */
    @Expose
    @SerializedName("deactivationDelayTime")
    @JsonProperty("deactivationDelayTime")
    private int deactivationDelayTime;

    @Expose
    @SerializedName("activationDelayTime")
    @JsonProperty("activationDelayTime")
    private int activationDelayTime;

    @Expose
    @SerializedName("deactivationSignalEnabled")
    @JsonProperty("deactivationSignalEnabled")
    private boolean deactivationSignalEnabled;

    @Expose
    @SerializedName("activationSignalEnabled")
    @JsonProperty("activationSignalEnabled")
    private boolean activationSignalEnabled;

    /**
     * Jackson needs this no-argument constructor to build the object before it fills the fields;
     * the other public constructors carry no creator annotation.
     */
    public GatewayDelays() {
        super();
    }

    public GatewayDelays(int deactivationDelayTime, int activationDelayTime, boolean deactivationSignalEnabled, boolean activationSignalEnabled) {
        this.deactivationDelayTime = deactivationDelayTime;
        this.activationDelayTime = activationDelayTime;
        this.deactivationSignalEnabled = deactivationSignalEnabled;
        this.activationSignalEnabled = activationSignalEnabled;
    }

    public void setDeActivationDelayTime(int time) {
        this.deactivationDelayTime = time;
    }

    public int getDeActivationDelayTime() {
        return this.deactivationDelayTime;
    }

    public void setActivationDelayTime(int time) {
        this.activationDelayTime = time;
    }

    public int getActivationDelayTime() {
        return this.activationDelayTime;
    }

    public void setDeactivationSignalEnabled(boolean enabled) {
        this.deactivationSignalEnabled = enabled;
    }

    public void setActivationSignalEnabled(boolean enabled) {
        this.activationSignalEnabled = enabled;
    }

    public boolean getDeactivationSignalEnabled() {
        return deactivationSignalEnabled;
    }

    public boolean getActivationSignalEnabled() {
        return activationSignalEnabled;
    }

    /**
     * Android calls CREATOR to rebuild an instance from a Parcel; it hands the work to the
     * protected Parcel constructor.
     */
    public static final Creator<GatewayDelays> CREATOR = new Creator<GatewayDelays>() {
        @Override
        public GatewayDelays createFromParcel(Parcel in) {
            return new GatewayDelays(in);
        }

        @Override
        public GatewayDelays[] newArray(int size) {
            return new GatewayDelays[size];
        }
    };

    /**
     * Writes two ints and then two bytes, and the Parcel constructor reads them back in exactly
     * this order. Swapping either side would load values into the wrong fields. Nothing is written
     * for LordemexSmartDevice, which matches its empty writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deactivationDelayTime);
        dest.writeInt(activationDelayTime);
        // A boolean goes into the parcel as one byte, 1 for true and 0 for false; the reader
        // treats any nonzero byte as true.
        dest.writeByte((byte) (deactivationSignalEnabled ? 1 : 0));
        dest.writeByte((byte) (activationSignalEnabled ? 1 : 0));
    }

    /**
     * The implicit super() call runs the no-argument base constructor, which reads nothing, so the
     * first readInt lands on the first value writeToParcel wrote.
     */
    protected GatewayDelays(Parcel in) {
        deactivationDelayTime = in.readInt();
        activationDelayTime = in.readInt();
        deactivationSignalEnabled = in.readByte() != 0;
        activationSignalEnabled = in.readByte() != 0;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
