/*
 * Holds a named walking-signal flag for a bell box. Gson and Jackson map it to the JSON keys
 * "name" and "walkinSignal", and it is flattened into an Android Parcel for passing between
 * components. The Parcel constructor reads back exactly what writeToParcel writes, in the same
 * order, and CREATOR is how the platform calls that constructor.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson skips unknown JSON keys here instead of rejecting the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bell16WalkingSignal extends BellBoxGeneric implements Parcelable {
    @Expose
    @SerializedName("name")
    @JsonProperty("name")
    private String name;
    /**
     * Starts true, so an object built by the no-argument constructor and filled from JSON that
     * lacks this key keeps the flag on.
     */
    @Expose
    @SerializedName("walkinSignal")
    @JsonProperty("walkinSignal")
    private boolean walkinSignal = true;

    public Bell16WalkingSignal() {

    }

    /**
     * Reads name first and then the flag byte, matching writeToParcel; any nonzero byte counts as
     * true.
     */
    protected Bell16WalkingSignal(Parcel in) {
        name = in.readString();
        walkinSignal = in.readByte() != 0;
    }

    public Bell16WalkingSignal(String name, boolean walkinSignal) {
        this.name = name;
        this.walkinSignal = walkinSignal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isWalkinSignal() {
        return walkinSignal;
    }

    public void settWalkingSignal(boolean walkinSignal) {
        this.walkinSignal = walkinSignal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (walkinSignal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bell16WalkingSignal> CREATOR = new Creator<Bell16WalkingSignal>() {
        @Override
        public Bell16WalkingSignal createFromParcel(Parcel in) {
            return new Bell16WalkingSignal(in);
        }

        @Override
        public Bell16WalkingSignal[] newArray(int size) {
            return new Bell16WalkingSignal[size];
        }
    };
}
