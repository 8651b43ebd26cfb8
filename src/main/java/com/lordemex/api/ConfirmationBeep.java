/*
 * Holds a single sound-level string. Gson or Jackson reads it from JSON, and it travels between
 * Android components as a Parcelable whose parcel content is only that string.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson ignores unknown JSON keys here, so payloads carrying other keys still parse into this
 * one field.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfirmationBeep extends LordemexSmartDevice implements Parcelable {

    @SerializedName("soundLevel")
    @JsonProperty("soundLevel")
    @Expose
    private String soundLevel;

    public ConfirmationBeep() {
    }

    public ConfirmationBeep(String soundLevel) {
        this.soundLevel = soundLevel;
    }

    public void setSoundLevel(String soundLevel) {
        this.soundLevel = soundLevel;
    }

    public String getSoundLevel() {
        return soundLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only soundLevel, and the Parcel constructor reads back only that string, so the two
     * methods must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.soundLevel);
    }

    /**
     * Reached through CREATOR. A null soundLevel written with writeString is read back as null.
     */
    protected ConfirmationBeep(Parcel in) {
        this.soundLevel = in.readString();
    }

    public static final Parcelable.Creator<ConfirmationBeep> CREATOR = new Parcelable.Creator<ConfirmationBeep>() {
        @Override
        public ConfirmationBeep createFromParcel(Parcel source) {
            return new ConfirmationBeep(source);
        }

        @Override
        public ConfirmationBeep[] newArray(int size) {
            return new ConfirmationBeep[size];
        }
    };
}
