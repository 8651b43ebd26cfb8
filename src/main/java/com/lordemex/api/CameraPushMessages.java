/*
 * Holds three on/off flags for motion, recordings and livestream push messages. Gson reads them
 * from JSON, and Camera carries them inside its parcel.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CameraPushMessages implements Parcelable {

    /**
     * Has no initializer, so a JSON payload without this key leaves the flag false; the same holds
     * for the other two flags.
     */
    @SerializedName("motion")
    @Expose
    private boolean motion;

    @SerializedName("recordings")
    @Expose
    private boolean recordings;

    @SerializedName("livestream")
    @Expose
    private boolean livestream;

    public CameraPushMessages() {
    }

    public CameraPushMessages(boolean motion, boolean recordings, boolean livestream) {
        this.motion = motion;
        this.recordings = recordings;
        this.livestream = livestream;
    }

    public boolean isMotion() {
        return motion;
    }

    public void setMotion(boolean motion) {
        this.motion = motion;
    }

    public boolean isRecordings() {
        return recordings;
    }

    public void setRecordings(boolean recordings) {
        this.recordings = recordings;
    }

    public boolean isLivestream() {
        return livestream;
    }

    public void setLivestream(boolean livestream) {
        this.livestream = livestream;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one byte per flag, in the order motion, recordings, livestream. The Parcel
     * constructor reads them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.motion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recordings ? (byte) 1 : (byte) 0);
        dest.writeByte(this.livestream ? (byte) 1 : (byte) 0);
    }

    /**
     * Any nonzero byte is read as true.
     */
    protected CameraPushMessages(Parcel in) {
        this.motion = in.readByte() != 0;
        this.recordings = in.readByte() != 0;
        this.livestream = in.readByte() != 0;
    }

    /**
     * Android's entry point for rebuilding this object, used when Camera reads its pushMessages
     * field.
     */
    public static final Parcelable.Creator<CameraPushMessages> CREATOR = new Parcelable.Creator<CameraPushMessages>() {
        @Override
        public CameraPushMessages createFromParcel(Parcel source) {
            return new CameraPushMessages(source);
        }

        @Override
        public CameraPushMessages[] newArray(int size) {
            return new CameraPushMessages[size];
        }
    };
}
