/*
 * Holds a camera's motion and human detection switches and a human detection confidence level.
 * Gson or Jackson reads them from JSON, and they are nested inside Camera's parcel. The two flags
 * travel as single bytes and the level as a plain int.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson ignores unknown JSON keys here instead of raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CameraFeatures implements Parcelable {

    @Expose
    @SerializedName("motionDetectionEnabled")
    @JsonProperty("motionDetectionEnabled")
    private boolean motionDetectionEnabled;

    @Expose
    @SerializedName("humanDetectionEnabled")
    @JsonProperty("humanDetectionEnabled")
    private boolean humanDetectionEnabled;

    /**
     * Stays 0 when the key is absent from JSON or when the two-flag constructor is used.
     */
    @Expose
    @SerializedName("humanDetectionConfidenceLevel")
    @JsonProperty("humanDetectionConfidenceLevel")
    private int humanDetectionConfidenceLevel;

    public CameraFeatures() {
    }

    /**
     * Leaves humanDetectionConfidenceLevel at 0. Set it separately through its setter when it
     * matters.
     */
    public CameraFeatures(boolean motionDetectionEnabled, boolean humanDetectionEnabled) {
        this.motionDetectionEnabled = motionDetectionEnabled;
        this.humanDetectionEnabled = humanDetectionEnabled;
    }

    public boolean isMotionDetectionEnabled() {
        return motionDetectionEnabled;
    }

    public void setMotionDetectionEnabled(boolean motionDetectionEnabled) {
        this.motionDetectionEnabled = motionDetectionEnabled;
    }

    public int getHumanDetectionConfidenceLevel() {
        return humanDetectionConfidenceLevel;
    }

    public void setHumanDetectionConfidenceLevel(int humanDetectionConfidenceLevel) {
        this.humanDetectionConfidenceLevel = humanDetectionConfidenceLevel;
    }

    public boolean isHumanDetectionEnabled() {
        return humanDetectionEnabled;
    }

    public void setHumanDetectionEnabled(boolean humanDetectionEnabled) {
        this.humanDetectionEnabled = humanDetectionEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the motion flag, then the human flag, then the confidence level. A parcel carries no
     * field names, so the Parcel constructor must read in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.motionDetectionEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.humanDetectionEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.humanDetectionConfidenceLevel);
    }

    /**
     * Any nonzero byte reads as true. The int is read after both flags, matching the write order.
     */
    protected CameraFeatures(Parcel in) {
        this.motionDetectionEnabled = in.readByte() != 0;
        this.humanDetectionEnabled = in.readByte() != 0;
        this.humanDetectionConfidenceLevel = in.readInt();
    }

    public static final Parcelable.Creator<CameraFeatures> CREATOR = new Parcelable.Creator<CameraFeatures>() {
        @Override
        public CameraFeatures createFromParcel(Parcel source) {
            return new CameraFeatures(source);
        }

        @Override
        public CameraFeatures[] newArray(int size) {
            return new CameraFeatures[size];
        }
    };
}
