/*
 * Describes what a smart plug does for actionWhenOn, actionWhenPartially and actionWhenOff,
 * whether its scheduler is on and its action during an alarm, plus a preset label. Only the full
 * constructor computes that label from the other values. The no-argument constructor and the
 * setters leave presetName as given and never recompute it. The Parcel form carries every field,
 * the label included.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.lordemex.dto.smatplug.SmartPlugAction;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPlugSettings implements Parcelable {

    /**
     * Returned only by findPresetSettingsName; being private, other code sees them through
     * getPresetName.
     */
    private static final String PRESET_LAMP = "Lamp";
    private static final String PRESET_STANDBY = "Standby";
    private static final String PRESET_SCHEDULER = "Scheduler";
    private static final String PRESET_CUSTOM = "Custom";

    private SmartPlugAction actionWhenOn;
    private SmartPlugAction actionWhenPartially;
    private SmartPlugAction actionWhenOff;
    private boolean schedulerOn;
    private SmartPlugAction switchOnDuringAlarm;
    private String presetName;

    public SmartPlugSettings() {
    }

    public SmartPlugSettings(SmartPlugAction actionWhenOn, SmartPlugAction actionWhenPartially, SmartPlugAction actionWhenOff, boolean schedulerOn, SmartPlugAction switchOnDuringAlarm) {
        this.actionWhenOn = actionWhenOn;
        this.actionWhenPartially = actionWhenPartially;
        this.actionWhenOff = actionWhenOff;
        this.schedulerOn = schedulerOn;
        this.switchOnDuringAlarm = switchOnDuringAlarm;

        // Runs after every field it reads is set; called earlier, it would see nulls and false and
        // return "Custom".
        presetName = findPresetSettingsName();
    }

    /**
     * Checks three fixed combinations in order, otherwise returns "Custom", and never looks at
     * switchOnDuringAlarm. The constants sit on the left of equals, so a null action fails to
     * match instead of throwing. Example: scheduler off with TURN_OFF, TURN_OFF, TURN_ON gives
     * "Standby"; the same with NO_ACTION for actionWhenOff gives "Lamp"; scheduler on with
     * NO_ACTION for all three gives "Scheduler".
     */
    private String findPresetSettingsName() {

        if (schedulerOn &&
                SmartPlugAction.NO_ACTION.equals(actionWhenOn) &&
                SmartPlugAction.NO_ACTION.equals(actionWhenPartially) &&
                SmartPlugAction.NO_ACTION.equals(actionWhenOff)) {
            return PRESET_SCHEDULER;
        } else if (!schedulerOn &&
                SmartPlugAction.TURN_OFF.equals(actionWhenOn) &&
                SmartPlugAction.TURN_OFF.equals(actionWhenPartially) &&
                SmartPlugAction.NO_ACTION.equals(actionWhenOff)) {
            return PRESET_LAMP;
        } else if (!schedulerOn &&
                SmartPlugAction.TURN_OFF.equals(actionWhenOn) &&
                SmartPlugAction.TURN_OFF.equals(actionWhenPartially) &&
                SmartPlugAction.TURN_ON.equals(actionWhenOff)) {
            return PRESET_STANDBY;
        } else {
            return PRESET_CUSTOM;
        }
    }

    public SmartPlugAction getActionWhenOn() {
        return actionWhenOn;
    }

    public SmartPlugAction getActionWhenPartially() {
        return actionWhenPartially;
    }

    public SmartPlugAction getActionWhenOff() {
        return actionWhenOff;
    }

    public boolean isSchedulerOn() {
        return schedulerOn;
    }

    public SmartPlugAction getSwitchOnDuringAlarm() {
        return switchOnDuringAlarm;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setActionWhenOn(SmartPlugAction actionWhenOn) {
        this.actionWhenOn = actionWhenOn;
    }

    public void setActionWhenPartially(SmartPlugAction actionWhenPartially) {
        this.actionWhenPartially = actionWhenPartially;
    }

    public void setActionWhenOff(SmartPlugAction actionWhenOff) {
        this.actionWhenOff = actionWhenOff;
    }

    public void setSchedulerOn(boolean schedulerOn) {
        this.schedulerOn = schedulerOn;
    }

    /**
     * Reads the same field as isSchedulerOn.
     */
    public boolean getSchedulerOn(){
        return schedulerOn;
    }

    public void setSwitchOnDuringAlarm(SmartPlugAction switchOnDuringAlarm) {
        this.switchOnDuringAlarm = switchOnDuringAlarm;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    @Override
    public String toString() {
        return "SmartPlugSettings{" +
                "actionWhenOn=" + actionWhenOn +
                ", actionWhenPartially=" + actionWhenPartially +
                ", actionWhenOff=" + actionWhenOff +
                ", schedulerOn=" + schedulerOn +
                ", switchOnDuringAlarm=" + switchOnDuringAlarm +
                ", presetName='" + presetName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each action goes as its ordinal, or -1 for null, and the reader indexes
     * SmartPlugAction.values() by it, so writer and reader must share the same enum order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.actionWhenOn == null ? -1 : this.actionWhenOn.ordinal());
        dest.writeInt(this.actionWhenPartially == null ? -1 : this.actionWhenPartially.ordinal());
        dest.writeInt(this.actionWhenOff == null ? -1 : this.actionWhenOff.ordinal());
        dest.writeByte(this.schedulerOn ? (byte) 1 : (byte) 0);
        dest.writeInt(this.switchOnDuringAlarm != null ? this.switchOnDuringAlarm.ordinal() : -1);
        // The label is stored as is, so the Parcel constructor restores the saved presetName
        // instead of recomputing it.
        dest.writeString(this.presetName);
    }

    /**
     * Reads in writeToParcel's exact order: three actions, the scheduler byte, the alarm action,
     * then presetName.
     */
    protected SmartPlugSettings(Parcel in) {
        int tmpActionWhenOn = in.readInt();
        this.actionWhenOn = tmpActionWhenOn == -1 ? null : SmartPlugAction.values()[tmpActionWhenOn];
        int tmpActionWhenPartially = in.readInt();
        this.actionWhenPartially = tmpActionWhenPartially == -1 ? null : SmartPlugAction.values()[tmpActionWhenPartially];
        int tmpActionWhenOff = in.readInt();
        this.actionWhenOff = tmpActionWhenOff == -1 ? null : SmartPlugAction.values()[tmpActionWhenOff];
        this.schedulerOn = in.readByte() != 0;
        int tmpSwitchOnDuringAlarm = in.readInt();
        this.switchOnDuringAlarm = tmpSwitchOnDuringAlarm == -1 ? null : SmartPlugAction.values()[tmpSwitchOnDuringAlarm];
        this.presetName = in.readString();
    }

    public static final Parcelable.Creator<SmartPlugSettings> CREATOR = new Parcelable.Creator<SmartPlugSettings>() {
        @Override
        public SmartPlugSettings createFromParcel(Parcel source) {
            return new SmartPlugSettings(source);
        }

        @Override
        public SmartPlugSettings[] newArray(int size) {
            return new SmartPlugSettings[size];
        }
    };
}
