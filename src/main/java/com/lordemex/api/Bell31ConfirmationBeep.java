/*
 * Holds three string settings keyed AWAY, AT_HOME and DISARM. Gson and Jackson map them to those
 * JSON keys, and the object is carried through an Android Parcel. It has no parent type, so the
 * parcel holds just the three strings, written and read back in the order away, athome, disarm.
 * CREATOR hands the Parcel to the protected constructor that does the reading.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class Bell31ConfirmationBeep implements Parcelable {

    @Expose
    @SerializedName("AWAY")
    @JsonProperty("AWAY")
    private String away;
    @Expose
    @SerializedName("AT_HOME")
    @JsonProperty("AT_HOME")
    private String athome;
    @Expose
    @SerializedName("DISARM")
    @JsonProperty("DISARM")
    private String disarm;

    public Bell31ConfirmationBeep() {

    }

    /**
     * Takes the values by position in the same AWAY, AT_HOME, DISARM order the Parcel uses, so
     * swapped arguments silently land in the wrong mode.
     */
    public Bell31ConfirmationBeep(String AWAY, String ATHOME, String DISARM) {
        this.away = AWAY;
        this.athome = ATHOME;
        this.disarm = DISARM;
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

    public String getDISARM() {
        return disarm;
    }

    public void setDISARM(String DISARM) {
        this.disarm = DISARM;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(away);
        dest.writeString(athome);
        dest.writeString(disarm);
    }

    /**
     * Must mirror writeToParcel exactly: a new field needs a read here at the same position as its
     * write.
     */
    protected Bell31ConfirmationBeep(Parcel in) {
        away = in.readString();
        athome = in.readString();
        disarm = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bell31ConfirmationBeep> CREATOR = new Creator<Bell31ConfirmationBeep>() {
        @Override
        public Bell31ConfirmationBeep createFromParcel(Parcel in) {
            return new Bell31ConfirmationBeep(in);
        }

        @Override
        public Bell31ConfirmationBeep[] newArray(int size) {
            return new Bell31ConfirmationBeep[size];
        }
    };
}
