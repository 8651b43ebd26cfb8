/*
 * Gathers the full settings of one bell box: siren sound, strobe and chime switches, confirmation
 * volumes, and four nested per-mode objects. Those objects cover confirmation beeps, activation
 * and deactivation delays, and activity during alarm. Gson and Jackson map every field to its JSON
 * key, and the class passes through an Android Parcel. writeToParcel and the Parcel constructor
 * walk the fourteen fields in field-declaration order, not the order of the long constructor's
 * parameters. Any change must therefore be made in both methods at the same position.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson skips extra keys in incoming JSON instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bellbox31Setting extends LordemexSmartDevice implements Parcelable {

    /**
     * This field and the other three nested settings carry no JsonProperty, so Jackson reaches
     * them through the matching getter and setter, whose names give the same key.
     */
    @Expose
    @SerializedName("confirmationBeep")
    private Bell31ConfirmationBeep confirmationBeep;
    @Expose
    @SerializedName("activationDelayTime")
    private Bell31ActivationDelayTime activationDelayTime;
    @Expose
    @SerializedName("deactivationDelayTime")
    private Bell31DeActivationDelayTime deactivationDelayTime;
    @Expose
    @SerializedName("chime")
    @JsonProperty("chime")
    private String chime;
    @Expose
    @SerializedName("activeDuringAlarm")
    private Bell31ActiveDuringAlarm activeDuringAlarm;
    @Expose
    @SerializedName("sirenSound")
    @JsonProperty("sirenSound")
    private String sirenSound;

    /**
     * The six strobe and chime flags start false under the no-argument constructor, so any key
     * absent from JSON leaves that feature off.
     */
    @Expose
    @SerializedName("strobeDuringAlarm")
    @JsonProperty("strobeDuringAlarm")
    private boolean strobeDuringAlarm;
    @Expose
    @SerializedName("strobeAfterAlarm")
    @JsonProperty("strobeAfterAlarm")
    private boolean strobeAfterAlarm;
    @Expose
    @SerializedName("strobeConfirmation")
    @JsonProperty("strobeConfirmation")
    private boolean strobeConfirmation;
    @Expose
    @SerializedName("strobeExitFlash")
    @JsonProperty("strobeExitFlash")
    private boolean strobeExitFlash;
    @Expose
    @SerializedName("strobeEntryFlash")
    @JsonProperty("strobeEntryFlash")
    private boolean strobeEntryFlash;
    @Expose
    @SerializedName("doorChime")
    @JsonProperty("doorChime")
    private boolean doorChime;
    /**
     * Volumes are kept as strings and passed through unchanged; nothing here parses or checks
     * them.
     */
    @Expose
    @SerializedName("armConfirmVolume")
    @JsonProperty("armConfirmVolume")
    private String armConfirmVolume;
    @Expose
    @SerializedName("disarmConfirmVolume")
    @JsonProperty("disarmConfirmVolume")
    private String disarmConfirmVolume;

    /**
     * Parameters arrive with the scalars first, then the four nested objects, and chime last,
     * unlike the field and Parcel order. Nested objects are stored by reference, so later changes
     * to them show through this object.
     */
    public Bellbox31Setting(String sirenSound, boolean strobeDuringAlarm, boolean strobeAfterAlarm, boolean strobeConfirmation, boolean strobeExitFlash, boolean strobeEntryFlash, boolean doorChime, String armConfirmVolume, String disarmConfirmVolume, Bell31ConfirmationBeep confirmationBeep, Bell31ActivationDelayTime activationDelayTime, Bell31DeActivationDelayTime deactivationDelayTime, Bell31ActiveDuringAlarm activeDuringAlarm, String chime) {
        this.sirenSound = sirenSound;
        this.strobeDuringAlarm = strobeDuringAlarm;
        this.strobeAfterAlarm = strobeAfterAlarm;
        this.strobeConfirmation = strobeConfirmation;
        this.strobeExitFlash = strobeExitFlash;
        this.strobeEntryFlash = strobeEntryFlash;
        this.doorChime = doorChime;
        this.armConfirmVolume = armConfirmVolume;
        this.disarmConfirmVolume = disarmConfirmVolume;
        this.confirmationBeep = confirmationBeep;
        this.activationDelayTime = activationDelayTime;
        this.deactivationDelayTime = deactivationDelayTime;
        this.activeDuringAlarm = activeDuringAlarm;
        this.chime = chime;
    }

    public String getSirenSound() {
        return sirenSound;
    }

    public void setSirenSound(String sirenSound) {
        this.sirenSound = sirenSound;
    }

    public boolean isStrobeDuringAlarm() {
        return strobeDuringAlarm;
    }

    public void setStrobeDuringAlarm(boolean strobeDuringAlarm) {
        this.strobeDuringAlarm = strobeDuringAlarm;
    }

    public boolean isStrobeAfterAlarm() {
        return strobeAfterAlarm;
    }

    public void setStrobeAfterAlarm(boolean strobeAfterAlarm) {
        this.strobeAfterAlarm = strobeAfterAlarm;
    }

    public boolean isStrobeConfirmation() {
        return strobeConfirmation;
    }

    public void setStrobeConfirmation(boolean strobeConfirmation) {
        this.strobeConfirmation = strobeConfirmation;
    }

    public boolean isStrobeExitFlash() {
        return strobeExitFlash;
    }

    public void setStrobeExitFlash(boolean strobeExitFlash) {
        this.strobeExitFlash = strobeExitFlash;
    }

    public boolean isStrobeEntryFlash() {
        return strobeEntryFlash;
    }

    public void setStrobeEntryFlash(boolean strobeEntryFlash) {
        this.strobeEntryFlash = strobeEntryFlash;
    }

    public boolean isDoorChime() {
        return doorChime;
    }

    public void setDoorChime(boolean doorChime) {
        this.doorChime = doorChime;
    }

    public String getArmConfirmVolume() {
        return armConfirmVolume;
    }

    public void setArmConfirmVolume(String armConfirmVolume) {
        this.armConfirmVolume = armConfirmVolume;
    }

    public String getDisarmConfirmVolume() {
        return disarmConfirmVolume;
    }

    public void setDisarmConfirmVolume(String disarmConfirmVolume) {
        this.disarmConfirmVolume = disarmConfirmVolume;
    }

    public Bell31ConfirmationBeep getConfirmationBeep() {
        return confirmationBeep;
    }

    public void setConfirmationBeep(Bell31ConfirmationBeep confirmationBeep) {
        this.confirmationBeep = confirmationBeep;
    }

    public Bell31ActivationDelayTime getActivationDelayTime() {
        return activationDelayTime;
    }

    public void setActivationDelayTime(Bell31ActivationDelayTime activationDelayTime) {
        this.activationDelayTime = activationDelayTime;
    }

    public Bell31DeActivationDelayTime getDeactivationDelayTime() {
        return deactivationDelayTime;
    }

    public void setDeactivationDelayTime(Bell31DeActivationDelayTime deactivationDelayTime) {
        this.deactivationDelayTime = deactivationDelayTime;
    }

    public Bell31ActiveDuringAlarm getActiveDuringAlarm() {
        return activeDuringAlarm;
    }

    public void setActiveDuringAlarm(Bell31ActiveDuringAlarm activeDuringAlarm) {
        this.activeDuringAlarm = activeDuringAlarm;
    }

    public String getChime() {
        return chime;
    }

    public void setChime(String chime) {
        this.chime = chime;
    }

    /**
     * Used when Gson or Jackson build an instance from JSON; every field starts at null or false
     * until filled.
     */
    public Bellbox31Setting() {

    }


    /**
     * Nested objects go out through writeParcelable, which records the class name before the
     * contents and handles a null entry, so an absent nested setting comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(confirmationBeep, flags);
        dest.writeParcelable(activationDelayTime, flags);
        dest.writeParcelable(deactivationDelayTime, flags);
        dest.writeString(chime);
        dest.writeParcelable(activeDuringAlarm, flags);
        dest.writeString(sirenSound);
        // Each boolean becomes one byte, 1 or 0.
        dest.writeByte((byte) (strobeDuringAlarm ? 1 : 0));
        dest.writeByte((byte) (strobeAfterAlarm ? 1 : 0));
        dest.writeByte((byte) (strobeConfirmation ? 1 : 0));
        dest.writeByte((byte) (strobeExitFlash ? 1 : 0));
        dest.writeByte((byte) (strobeEntryFlash ? 1 : 0));
        dest.writeByte((byte) (doorChime ? 1 : 0));
        dest.writeString(armConfirmVolume);
        dest.writeString(disarmConfirmVolume);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: the three nested objects, chime, the fourth
     * nested object, siren sound, six flag bytes and two volume strings. Reading one value out of
     * turn shifts every later field.
     */
    protected Bellbox31Setting(Parcel in) {
        // Each nested read is given that class's loader so the class name stored by
        // writeParcelable resolves to its CREATOR.
        confirmationBeep = in.readParcelable(Bell31ConfirmationBeep.class.getClassLoader());
        activationDelayTime = in.readParcelable(Bell31ActivationDelayTime.class.getClassLoader());
        deactivationDelayTime = in.readParcelable(Bell31DeActivationDelayTime.class.getClassLoader());
        chime = in.readString();
        activeDuringAlarm = in.readParcelable(Bell31ActiveDuringAlarm.class.getClassLoader());
        sirenSound = in.readString();
        // A nonzero byte becomes true, so the 1 written for true comes back true and 0 comes back
        // false.
        strobeDuringAlarm = in.readByte() != 0;
        strobeAfterAlarm = in.readByte() != 0;
        strobeConfirmation = in.readByte() != 0;
        strobeExitFlash = in.readByte() != 0;
        strobeEntryFlash = in.readByte() != 0;
        doorChime = in.readByte() != 0;
        armConfirmVolume = in.readString();
        disarmConfirmVolume = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel;
     * newArray gives a typed array of the requested size with every slot null.
     */
    public static final Creator<Bellbox31Setting> CREATOR = new Creator<Bellbox31Setting>() {
        @Override
        public Bellbox31Setting createFromParcel(Parcel in) {
            return new Bellbox31Setting(in);
        }

        @Override
        public Bellbox31Setting[] newArray(int size) {
            return new Bellbox31Setting[size];
        }
    };
}
