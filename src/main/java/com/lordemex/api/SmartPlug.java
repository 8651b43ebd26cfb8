/*
 * Holds a smart plug's state, settings, two ids, name and three status flags. Jackson ignores JSON
 * keys it cannot map when reading it. It also crosses Android components as a Parcel, with its
 * settings nested as their own Parcelable.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPlug extends LordemexSmartDevice implements Parcelable{

    private SmartPlugState currentState;
    private SmartPlugSettings settings;
    private int sequentialId;
    private String name;
    private int id;
    private boolean supervisionFailure;
    private boolean schedulerEnabled;
    /**
     * Boxed, unlike the other flags. The default constructor, as used by Jackson, leaves it null
     * until set, and getConnected and writeToParcel treat null as false.
     */
    private Boolean connected;

    public SmartPlug() {
    }

    /**
     * connected is autoboxed from the boolean argument, so plugs built this way never hold a null
     * connection state.
     */
    public SmartPlug(int id, int sequentialId, String name, SmartPlugState currentState, SmartPlugSettings settings, boolean supervisionFailure, boolean schedulerEnabled, boolean connected) {
        this.currentState = currentState;
        this.settings = settings;
        this.sequentialId = sequentialId;
        this.name = name;
        this.id = id;
        this.supervisionFailure=supervisionFailure;
        this.schedulerEnabled=schedulerEnabled;
        this.connected=connected;
    }

    public SmartPlugSettings getSettings() {
        return settings;
    }

    public int getSequentialId() {
        return sequentialId;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setCurrentState(SmartPlugState currentState) {
        this.currentState = currentState;
    }

    public void setSettings(SmartPlugSettings settings) {
        this.settings = settings;
    }

    public void setSequentialId(int sequentialId) {
        this.sequentialId = sequentialId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SmartPlugState getCurrentState() {
        return currentState;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSupervisionFailure(boolean supervisionFailure) {
        this.supervisionFailure = supervisionFailure;
    }

    public void setSchedulerEnabled(boolean schedulerEnabled) {
        this.schedulerEnabled = schedulerEnabled;
    }

    public boolean getConnected(){return Boolean.TRUE.equals(connected);}

    public boolean getSupervisonFailure(){return supervisionFailure;}

    public boolean getSchedulerEnabled(){return schedulerEnabled;}


    /**
     * Shows state, settings, ids and name only; the three flags are left out of the text.
     */
    @Override
    public String toString() {
        return "SmartPlug{" +
                "currentState=" + currentState +
                ", settings=" + settings +
                ", sequentialId=" + sequentialId +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must mirror the Parcel constructor. currentState goes as its ordinal, or -1 for
     * null, and settings goes as a nested Parcelable that may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.currentState == null ? -1 : this.currentState.ordinal());
        dest.writeParcelable(this.settings, flags);
        dest.writeInt(this.sequentialId);
        dest.writeString(this.name);
        dest.writeInt(this.id);
        dest.writeByte(this.supervisionFailure ? (byte) 1 : (byte) 0);
        dest.writeByte(this.schedulerEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(Boolean.TRUE.equals(this.connected) ? (byte) 1 : (byte) 0);
    }

    protected SmartPlug(Parcel in) {
        int tmpCurrentState = in.readInt();
        // Restoring through SmartPlugState.values()[i] works only while both sides share the same
        // enum constant order.
        this.currentState = tmpCurrentState == -1 ? null : SmartPlugState.values()[tmpCurrentState];
        this.settings = in.readParcelable(SmartPlugSettings.class.getClassLoader());
        this.sequentialId = in.readInt();
        this.name = in.readString();
        this.id = in.readInt();
        this.supervisionFailure=in.readByte() != 0;
        this.schedulerEnabled=in.readByte() != 0;
        // Reading back always gives a non-null connected, so a null from JSON becomes false after
        // a Parcel round trip.
        this.connected=in.readByte() != 0;
    }

    public static final Parcelable.Creator<SmartPlug> CREATOR = new Parcelable.Creator<SmartPlug>() {
        @Override
        public SmartPlug createFromParcel(Parcel source) {
            return new SmartPlug(source);
        }

        @Override
        public SmartPlug[] newArray(int size) {
            return new SmartPlug[size];
        }
    };
}
