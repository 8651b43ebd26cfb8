/*
 * Carries two string settings, one for AWAY mode and one for AT_HOME. Gson and Jackson map them to
 * those upper-case JSON keys, and the object travels through an Android Parcel. writeToParcel and
 * the Parcel constructor must handle the two strings in the same order, away then athome, or the
 * values swap on arrival.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class Bell31ActivationDelayTime implements Parcelable {

    @Expose
    @SerializedName("AWAY")
    @JsonProperty("AWAY")
    private String away;
    @Expose
    @SerializedName("AT_HOME")
    @JsonProperty("AT_HOME")
    private String athome;

    public Bell31ActivationDelayTime() {

    }

    public Bell31ActivationDelayTime(String AWAY, String ATHOME) {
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


    /**
     * Only the two strings are written, and flags goes unused because nothing nested is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(away);
        dest.writeString(athome);
    }

    /**
     * Rebuilt through CREATOR, and a null string written for either field reads back as null.
     */
    protected Bell31ActivationDelayTime(Parcel in) {
        away = in.readString();
        athome = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bell31ActivationDelayTime> CREATOR = new Creator<Bell31ActivationDelayTime>() {
        @Override
        public Bell31ActivationDelayTime createFromParcel(Parcel in) {
            return new Bell31ActivationDelayTime(in);
        }

        @Override
        public Bell31ActivationDelayTime[] newArray(int size) {
            return new Bell31ActivationDelayTime[size];
        }
    };
}
