/*
 * Holds the ThermostatAction for the on, partially and off states, a scheduler flag, and a preset
 * label. The four-argument constructor derives presetName from the other four values through
 * findPresetSettingsName. The no-argument constructor and the setters do not recompute it, so
 * after an action or the flag is changed, presetName keeps its old value unless setPresetName is
 * called.
 */
package com.lordemex.dto.thermostat;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThermostatSettings implements Serializable {

    private static final long serialVersionUID = -8185016593928449952L;

    private ThermostatAction actionWhenOn;
    private ThermostatAction actionWhenPartially;
    private ThermostatAction actionWhenOff;
    private boolean schedulerOn;
    private String presetName;

    public ThermostatSettings() {
    }

    public ThermostatSettings(ThermostatAction actionWhenOn, ThermostatAction actionWhenPartially, ThermostatAction actionWhenOff, boolean schedulerOn) {
        this.actionWhenOn = actionWhenOn;
        this.actionWhenPartially = actionWhenPartially;
        this.actionWhenOff = actionWhenOff;
        this.schedulerOn = schedulerOn;
        // Must run after the four assignments above, because findPresetSettingsName reads those
        // fields.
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
     * Only exact combinations get a named preset. Scheduler on with all three set to DO_NOTHING
     * gives "Schedule". Scheduler off with ECO, ECO, COMFORT gives "Comfortable". Scheduler off
     * with ECO, ECO, DO_NOTHING gives "Efficient". Anything else, such as scheduler on with ECO
     * actions, falls back to "Custom". equals is called on the constant, so a null action just
     * fails the test instead of throwing.
     */
    private String findPresetSettingsName() {
        String presetName = "Custom";
        if (schedulerOn && ThermostatAction.DO_NOTHING.equals(actionWhenOn) && ThermostatAction.DO_NOTHING.equals(actionWhenPartially) && ThermostatAction.DO_NOTHING.equals(actionWhenOff)) {
            presetName = "Schedule";
        } else if (!schedulerOn && ThermostatAction.ECO.equals(actionWhenOn) && ThermostatAction.ECO.equals(actionWhenPartially) && ThermostatAction.COMFORT.equals(actionWhenOff)) {
            presetName = "Comfortable";
        } else if (!schedulerOn && ThermostatAction.ECO.equals(actionWhenOn) && ThermostatAction.ECO.equals(actionWhenPartially) && ThermostatAction.DO_NOTHING.equals(actionWhenOff)) {
            presetName = "Efficient";
        }
        return presetName;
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
     * Stores any label as given, without checking that it matches the actions.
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
}
