/*
 * Holds three on/off flags saying in which of the away, home and asleep modes a camera's alarm is
 * active. Gson reads them from JSON, and Camera carries them inside its parcel. All three flags
 * default to false, so a JSON object missing a key leaves that mode off.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CameraAlarmState implements Parcelable {

    @SerializedName("activeWhenAway")
    @Expose
    private boolean activeWhenAway = false;

    @SerializedName("activeWhenHome")
    @Expose
    private boolean activeWhenHome = false;

    @SerializedName("activeWhenAsleep")
    @Expose
    private boolean activeWhenAsleep = false;

    public CameraAlarmState() {
    }

    public CameraAlarmState(boolean activeWhenAway, boolean activeWhenHome, boolean activeWhenAsleep) {
        this.activeWhenAway = activeWhenAway;
        this.activeWhenHome = activeWhenHome;
        this.activeWhenAsleep = activeWhenAsleep;
    }

    public boolean isActiveWhenAway() {
        return activeWhenAway;
    }

    public void setActiveWhenAway(boolean activeWhenAway) {
        this.activeWhenAway = activeWhenAway;
    }

    public boolean isActiveWhenHome() {
        return activeWhenHome;
    }

    public void setActiveWhenHome(boolean activeWhenHome) {
        this.activeWhenHome = activeWhenHome;
    }

    public boolean isActiveWhenAsleep() {
        return activeWhenAsleep;
    }

    public void setActiveWhenAsleep(boolean activeWhenAsleep) {
        this.activeWhenAsleep = activeWhenAsleep;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is stored as one byte, 1 for true and 0 for false, in the order away, home,
     * asleep. The Parcel constructor must read them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.activeWhenAway ? (byte) 1 : (byte) 0);
        dest.writeByte(this.activeWhenHome ? (byte) 1 : (byte) 0);
        dest.writeByte(this.activeWhenAsleep ? (byte) 1 : (byte) 0);
    }

    /**
     * Any nonzero byte counts as true, so only 0 yields false.
     */
    protected CameraAlarmState(Parcel in) {
        this.activeWhenAway = in.readByte() != 0;
        this.activeWhenHome = in.readByte() != 0;
        this.activeWhenAsleep = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract. Camera's readParcelable finds this field to rebuild the
     * nested alarm state.
     */
    public static final Parcelable.Creator<CameraAlarmState> CREATOR = new Parcelable.Creator<CameraAlarmState>() {
        @Override
        public CameraAlarmState createFromParcel(Parcel source) {
            return new CameraAlarmState(source);
        }

        @Override
        public CameraAlarmState[] newArray(int size) {
            return new CameraAlarmState[size];
        }
    };
}
