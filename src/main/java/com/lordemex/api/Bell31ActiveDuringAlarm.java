/*
 * Holds two on/off switches, one for AWAY mode and one for AT_HOME. Gson and Jackson map them to
 * those JSON keys, and the object is carried through an Android Parcel. Both start false on the
 * no-argument constructor, so JSON missing a key leaves that mode off.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class Bell31ActiveDuringAlarm implements Parcelable {

    @Expose
    @SerializedName("AWAY")
    @JsonProperty("AWAY")
    private boolean away;
    @Expose
    @SerializedName("AT_HOME")
    @JsonProperty("AT_HOME")
    private boolean athome;

    public Bell31ActiveDuringAlarm() {

    }

    public Bell31ActiveDuringAlarm(boolean AWAY, boolean ATHOME) {
        this.away = AWAY;
        this.athome = ATHOME;
    }

    public boolean getAWAY() {
        return away;
    }

    public void setAWAY(boolean AWAY) {
        this.away = AWAY;
    }

    public boolean getATHOME() {
        return athome;
    }

    public void setATHOME(boolean ATHOME) {
        this.athome = ATHOME;
    }


    /**
     * Each boolean goes out as one byte, 1 for true and 0 for false, away first; the Parcel
     * constructor reads them back in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (away ? 1 : 0));
        dest.writeByte((byte) (athome ? 1 : 0));
    }

    protected Bell31ActiveDuringAlarm(Parcel in) {
        // Any nonzero byte counts as true, so only an exact 0 gives false.
        away = in.readByte() != 0;
        athome = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bell31ActiveDuringAlarm> CREATOR = new Creator<Bell31ActiveDuringAlarm>() {
        @Override
        public Bell31ActiveDuringAlarm createFromParcel(Parcel in) {
            return new Bell31ActiveDuringAlarm(in);
        }

        @Override
        public Bell31ActiveDuringAlarm[] newArray(int size) {
            return new Bell31ActiveDuringAlarm[size];
        }
    };
}
