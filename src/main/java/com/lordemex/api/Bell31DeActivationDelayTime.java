/*
 * Holds two string settings keyed AWAY and AT_HOME, laid out like Bell31ActivationDelayTime. Gson
 * and Jackson map them to those JSON keys, and the object is carried through an Android Parcel.
 * The Parcel constructor reads away then athome, matching the order writeToParcel writes them.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class Bell31DeActivationDelayTime implements Parcelable {

    @Expose
    @SerializedName("AWAY")
    @JsonProperty("AWAY")
    private String away;
    @Expose
    @SerializedName("AT_HOME")
    @JsonProperty("AT_HOME")
    private String athome;

    public Bell31DeActivationDelayTime() {

    }

    /**
     * Arguments are positional, AWAY first, then AT_HOME.
     */
    public Bell31DeActivationDelayTime(String AWAY, String ATHOME) {
        this.away = AWAY;
        this.athome = ATHOME;
    }

    public String getAWAY() {
        return away;
    }

    public void setAWAY(String AWAY) {
        this.away = AWAY;
    }

    public String getATHOME() {
        return athome;
    }

    public void setATHOME(String ATHOME) {
        this.athome = ATHOME;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(away);
        dest.writeString(athome);
    }

    protected Bell31DeActivationDelayTime(Parcel in) {
        away = in.readString();
        athome = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this static field by name to rebuild instances, including typed arrays
     * through newArray, so it must stay public, static and named CREATOR.
     */
    public static final Creator<Bell31DeActivationDelayTime> CREATOR = new Creator<Bell31DeActivationDelayTime>() {
        @Override
        public Bell31DeActivationDelayTime createFromParcel(Parcel in) {
            return new Bell31DeActivationDelayTime(in);
        }

        @Override
        public Bell31DeActivationDelayTime[] newArray(int size) {
            return new Bell31DeActivationDelayTime[size];
        }
    };
}
