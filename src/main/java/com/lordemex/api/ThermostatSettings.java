/*
 * Holds how a thermostat reacts to on, partial and off states, whether its scheduler runs, and a
 * preset name. The four-argument constructor works out that name from the other four values. The
 * setters change fields one at a time and never recompute the name. Parcelling stores each action
 * as its ordinal, with -1 standing for null.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * JSON keys with no matching field are ignored. The no-argument constructor lets Jackson build an
 * empty object and then fill it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThermostatSettings implements Parcelable {
    private ThermostatAction actionWhenOn;
    private ThermostatAction actionWhenPartially;
    private ThermostatAction actionWhenOff;
    private boolean schedulerOn;
    private String presetName;

    /**
     * All actions stay null, schedulerOn is false and presetName is null. No preset name is
     * derived here.
     */
    public ThermostatSettings(){
    }

    /**
     * presetName is set last because findPresetSettingsName reads the four fields assigned just
     * before it.
     */
    public ThermostatSettings(ThermostatAction actionWhenOn, ThermostatAction actionWhenPartially, ThermostatAction actionWhenOff, boolean schedulerOn) {
        this.actionWhenOn = actionWhenOn;
        this.actionWhenPartially = actionWhenPartially;
        this.actionWhenOff = actionWhenOff;
        this.schedulerOn = schedulerOn;
        this.presetName = findPresetSettingsName();
    }

    public ThermostatAction getActionWhenOn() {
        return actionWhenOn;
    }

    public ThermostatAction getActionWhenPartially() {
        return actionWhenPartially;
    }

    public ThermostatAction getActionWhenOff() {
        return actionWhenOff;
    }

    public String getPresetName() {
        return presetName;
    }

    public boolean isSchedulerOn() {
        return schedulerOn;
    }

    /**
     * The constant is on the left of each equals, so null actions don't throw. They match no
     * preset and give "Custom". Example: scheduler off with ECO, ECO, COMFORT gives "Comfortable".
     * The same with DO_NOTHING for off gives "Efficient". Scheduler on with all DO_NOTHING gives
     * "Schedule".
     */
    private String findPresetSettingsName() {
        if (schedulerOn && ThermostatAction.DO_NOTHING.equals(actionWhenOn) && ThermostatAction.DO_NOTHING.equals(actionWhenPartially) && ThermostatAction.DO_NOTHING.equals(actionWhenOff)) {
            return "Schedule";
        }
        if (!schedulerOn && ThermostatAction.ECO.equals(actionWhenOn) && ThermostatAction.ECO.equals(actionWhenPartially) && ThermostatAction.COMFORT.equals(actionWhenOff)) {
            return "Comfortable";
        }
        if (!schedulerOn && ThermostatAction.ECO.equals(actionWhenOn) && ThermostatAction.ECO.equals(actionWhenPartially) && ThermostatAction.DO_NOTHING.equals(actionWhenOff)) {
            return "Efficient";
        }
        return "Custom";
    }

    public void setActionWhenOn(ThermostatAction actionWhenOn) {
        this.actionWhenOn = actionWhenOn;
    }

    public void setActionWhenPartially(ThermostatAction actionWhenPartially) {
        this.actionWhenPartially = actionWhenPartially;
    }

    public void setActionWhenOff(ThermostatAction actionWhenOff) {
        this.actionWhenOff = actionWhenOff;
    }

    public void setSchedulerOn(boolean schedulerOn) {
        this.schedulerOn = schedulerOn;
    }

    /**
     * Sets the name directly. It can disagree with what findPresetSettingsName would compute for
     * the current actions.
     */
    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    @Override
    public String toString() {
        return "ThermostatSettings{" +
                "actionWhenOn=" + actionWhenOn +
                ", actionWhenPartially=" + actionWhenPartially +
                ", actionWhenOff=" + actionWhenOff +
                ", schedulerOn=" + schedulerOn +
                ", presetName='" + presetName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each action is stored as its ordinal, for example COMFORT is 1, and null is stored as
        // -1. Reordering or inserting ThermostatAction constants changes what stored ordinals
        // decode to.
        dest.writeInt(this.actionWhenOn == null ? -1 : this.actionWhenOn.ordinal());
        dest.writeInt(this.actionWhenPartially == null ? -1 : this.actionWhenPartially.ordinal());
        dest.writeInt(this.actionWhenOff == null ? -1 : this.actionWhenOff.ordinal());
        dest.writeByte(this.schedulerOn ? (byte) 1 : (byte) 0);
        dest.writeString(this.presetName);
    }

    /**
     * Reads in the same order writeToParcel writes. -1 maps back to null, and any other int
     * indexes values().
     */
    protected ThermostatSettings(Parcel in) {
        int tmpActionWhenOn = in.readInt();
        this.actionWhenOn = tmpActionWhenOn == -1 ? null : ThermostatAction.values()[tmpActionWhenOn];
        int tmpActionWhenPartially = in.readInt();
        this.actionWhenPartially = tmpActionWhenPartially == -1 ? null : ThermostatAction.values()[tmpActionWhenPartially];
        int tmpActionWhenOff = in.readInt();
        this.actionWhenOff = tmpActionWhenOff == -1 ? null : ThermostatAction.values()[tmpActionWhenOff];
        this.schedulerOn = in.readByte() != 0;
        this.presetName = in.readString();
    }

    public static final Creator<ThermostatSettings> CREATOR = new Creator<ThermostatSettings>() {
        @Override
        public ThermostatSettings createFromParcel(Parcel source) {
            return new ThermostatSettings(source);
        }

        @Override
        public ThermostatSettings[] newArray(int size) {
            return new ThermostatSettings[size];
        }
    };
}
