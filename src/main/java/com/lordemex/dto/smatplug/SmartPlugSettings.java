/*
 * Serializable plug settings: three actions for the on, partial and off cases, two flags, and a
 * preset label. The 5-argument constructor derives the label from the actions and the scheduler
 * flag. The no-arg constructor and setters, used when reading JSON, take the label as given.
 */
package com.lordemex.dto.smatplug;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPlugSettings implements Serializable {

    /**
     * The four labels that findPresetSettingsName can return.
     */
    private static final String PRESET_LAMP = "Lamp";
    private static final String PRESET_SCHEDULER = "Scheduler";
    private static final String PRESET_STANDBY = "Standby";
    private static final String PRESET_CUSTOM = "Custom";

    private static final long serialVersionUID = 8600401345442903586L;

    private SmartPlugAction actionWhenOn;
    private SmartPlugAction actionWhenPartially;
    private SmartPlugAction actionWhenOff;
    /**
     * switchOnDuringAlarm plays no part in choosing the preset.
     */
    private boolean schedulerOn;
    private boolean switchOnDuringAlarm;
    private String presetName;

    public SmartPlugSettings() {
    }

    public SmartPlugSettings(SmartPlugAction actionWhenOn, SmartPlugAction actionWhenPartially,
                             SmartPlugAction actionWhenOff, boolean schedulerOn, boolean switchOnDuringAlarm) {
        this.actionWhenOn = actionWhenOn;
        this.actionWhenPartially = actionWhenPartially;
        this.actionWhenOff = actionWhenOff;
        this.schedulerOn = schedulerOn;
        this.switchOnDuringAlarm = switchOnDuringAlarm;

        // Computed once here. Later setter calls never refresh presetName, so it can disagree with
        // the fields after they change.
        this.presetName = findPresetSettingsName();
    }

    /**
     * Checks the presets in a fixed order and returns the first match, otherwise Custom. Each
     * check needs the scheduler flag and all three actions to match exactly. A null action never
     * equals a constant, so any null action leads to Custom.
     */
    private String findPresetSettingsName() {
        // For example, schedulerOn true with NO_ACTION for all three gives Scheduler, while
        // schedulerOn true with any other action gives Custom.
        if (    schedulerOn
                && SmartPlugAction.NO_ACTION.equals(actionWhenOn)
                && SmartPlugAction.NO_ACTION.equals(actionWhenPartially)
                && SmartPlugAction.NO_ACTION.equals(actionWhenOff)) {
            return PRESET_SCHEDULER;
        } else if ( !schedulerOn
                && SmartPlugAction.TURN_OFF.equals(actionWhenOn)
                && SmartPlugAction.TURN_OFF.equals(actionWhenPartially)
                && SmartPlugAction.NO_ACTION.equals(actionWhenOff)) {
            // Lamp and Standby differ only in actionWhenOff: NO_ACTION gives Lamp and TURN_ON
            // gives Standby. Both need the scheduler off and TURN_OFF for the on and partial
            // cases.
            return PRESET_LAMP;
        } else if ( !schedulerOn
                && SmartPlugAction.TURN_OFF.equals(actionWhenOn)
                && SmartPlugAction.TURN_OFF.equals(actionWhenPartially)
                && SmartPlugAction.TURN_ON.equals(actionWhenOff)) {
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

    public boolean isSwitchOnDuringAlarm() {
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

    public void setSwitchOnDuringAlarm(boolean switchOnDuringAlarm) {
        this.switchOnDuringAlarm = switchOnDuringAlarm;
    }

    /**
     * Accepts any string, so a label read from JSON need not be one of the four presets.
     */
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
}
