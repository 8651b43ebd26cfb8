/*
 * Models one thermostat: its name and ids, its comfort, eco and setpoint temperatures, its mode,
 * its battery and health flags, and an optional ThermostatSettings. It can be built directly or
 * rebuilt from a Parcel. writeToParcel writes eleven values, and the Parcel constructor reads them
 * back in the same order. Any field added to one of them must be added at the same place in the
 * other.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Thermostat extends LordemexSmartDevice implements Parcelable {

    /**
     * May be null. The eight-argument constructor leaves it unset.
     */
    private ThermostatSettings settings;
    private float comfortTemperature;
    private float ecoTemperature;
    private float setpointTemperature;
    private int sequentialId;
    private String name;
    private long id;
    private String mode;
    private String currentBatteryLevel;
    private boolean supervisionFailure;
    private Boolean connected;

    /**
     * Fixed bounds of 4 and 28 for callers to use. The setters in this class do not clamp
     * temperatures to them.
     */
    public final static float LOWEST_TEMP = 4;
    public final static float HIGHEST_TEMP = 28;
    public Thermostat() {
    }

    /**
     * This constructor takes no settings, battery level or supervision flag. settings and
     * currentBatteryLevel stay null, and supervisionFailure stays false.
     */
    public Thermostat(long id, String name,float comfortTemperature, float ecoTemperature,float setpointTemperature,String mode, int sequentialId,boolean connected ){
        this.comfortTemperature=comfortTemperature;
        this.ecoTemperature=ecoTemperature;
        this.setpointTemperature=setpointTemperature;
        this.sequentialId=sequentialId;
        this.name=name;
        this.id=id;
        this.mode=mode;
        this.settings = null;
        this.connected = connected;
    }
    public Thermostat(long id, String name, float comfortTemperature, float ecoTemperature, float setpointTemperature, String mode, ThermostatSettings settings, int sequentialId,boolean supervisionFailure, boolean connected ){
        this.settings=settings;
        this.comfortTemperature=comfortTemperature;
        this.ecoTemperature=ecoTemperature;
        this.setpointTemperature=setpointTemperature;
        this.sequentialId=sequentialId;
        this.name=name;
        this.id=id;
        this.mode=mode;
        this.currentBatteryLevel=currentBatteryLevel;
        this.supervisionFailure = supervisionFailure;
        this.connected = connected;
    }

    public int getSequentialId() {
        return sequentialId;
    }

    public String getName() {
        return name;
    }

    public ThermostatSettings getSettings() {
        return settings;
    }

    public float getComfortTemperature() {
        return comfortTemperature;
    }

    public float getEcoTemperature() {
        return ecoTemperature;
    }

    public float getSetpointTemperature() {
        return setpointTemperature;
    }

    public long getId() {
        return id;
    }

    /**
     * connected is a Boolean object, and the no-argument constructor leaves it null. This getter
     * and writeToParcel treat null as false.
     */
    public boolean getConnected() {
        return Boolean.TRUE.equals(connected);
    }

    public boolean getSupervisonFailure() { return supervisionFailure; }

    public String getCurrentBatteryLevel() { return currentBatteryLevel; }

    public String getMode(){
        return this.mode;
    }

    public void setSettings(ThermostatSettings settings) {
        this.settings = settings;
    }

    public void setComfortTemperature(float comfortTemperature) {
        this.comfortTemperature = comfortTemperature;
    }

    public void setEcoTemperature(float ecoTemperature) {
        this.ecoTemperature = ecoTemperature;
    }

    public void setSetpointTemperature(float setpointTemperature) {
        this.setpointTemperature = setpointTemperature;
    }

    public void setSequentialId(int sequentialId) {
        this.sequentialId = sequentialId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setCurrentBatteryLevel(String currentBatteryLevel) { this.currentBatteryLevel = currentBatteryLevel; }

    public void setConnected(boolean connected) { this.connected = connected; }

    public void setSupervisionFailure(boolean supervisionFailure) {
        this.supervisionFailure = supervisionFailure;
    }

    /**
     * Leaves out currentBatteryLevel, supervisionFailure and connected.
     */
    @Override
    public String toString() {
        return "Thermostat{" +
                "settings=" + settings +
                ", comfortTemperature=" + comfortTemperature +
                ", ecoTemperature=" + ecoTemperature +
                ", setpointTemperature=" + setpointTemperature +
                ", sequentialId=" + sequentialId +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", mode='" + mode + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes a null marker when settings is null. readParcelable then gives
        // null back, so a thermostat without settings survives the round trip.
        dest.writeParcelable(this.settings, flags);
        dest.writeFloat(this.comfortTemperature);
        dest.writeFloat(this.ecoTemperature);
        dest.writeFloat(this.setpointTemperature);
        dest.writeInt(this.sequentialId);
        dest.writeString(this.name);
        dest.writeLong(this.id);
        dest.writeString(this.mode);
        dest.writeString(this.currentBatteryLevel);
        // Booleans are written as one byte each, 1 or 0, and read back with a != 0 test.
        dest.writeByte(this.supervisionFailure ? (byte) 1 : (byte) 0);
        // A null connected is written as 0, so after unparcelling it becomes false.
        dest.writeByte(Boolean.TRUE.equals(this.connected) ? (byte) 1 : (byte) 0);
    }

    protected Thermostat(Parcel in) {
        // Uses ThermostatSettings' class loader so the nested parcelable can be created.
        this.settings = in.readParcelable(ThermostatSettings.class.getClassLoader());
        this.comfortTemperature = in.readFloat();
        this.ecoTemperature = in.readFloat();
        this.setpointTemperature = in.readFloat();
        this.sequentialId = in.readInt();
        this.name = in.readString();
        this.id = in.readLong();
        this.mode = in.readString();
        this.currentBatteryLevel = in.readString();
        this.supervisionFailure = in.readByte() != 0;
        // After this, connected is never null, even if it was null before parcelling.
        this.connected = in.readByte() != 0;
    }

    public static final Creator<Thermostat> CREATOR = new Creator<Thermostat>() {
        @Override
        public Thermostat createFromParcel(Parcel source) {
            return new Thermostat(source);
        }

        @Override
        public Thermostat[] newArray(int size) {
            return new Thermostat[size];
        }
    };
}
