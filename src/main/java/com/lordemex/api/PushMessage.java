/*
 * Holds one push message preference as Jackson reads it, and passes it between components as a
 * Parcel that holds the type and then the visibility.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One push message type (e.g. "doorOpenArmed") and its visibility (2 = shown).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMessage implements Parcelable {

    private String type;
    /**
     * Zero when the key is missing, which differs from the shown value 2.
     */
    private int visibility;

    public PushMessage() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeInt(this.visibility);
    }

    /**
     * Reads in the order writeToParcel writes, string then int, so both must change together.
     */
    protected PushMessage(Parcel in) {
        this.type = in.readString();
        this.visibility = in.readInt();
    }

    /**
     * Android rebuilds instances from a Parcel through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
