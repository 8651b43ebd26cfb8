/*
 * Holds an alarm name and two independent boolean flags, isAtHome and isOn, as a Jackson-mapped,
 * Java-serializable bean; JSON properties it does not know are ignored.
 */
package com.lordemex.dto.alarm;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmStatusInformation implements Serializable{

    /**
     * Fixed stream version; instances serialized under a different value fail to deserialize.
     */
    private static final long serialVersionUID = -7492488877792773373L;
    
    private boolean isAtHome;
    private boolean isOn;
    private String alarmName;

    /**
     * Used by Jackson; both flags start false and the name starts null until setters run.
     */
    public AlarmStatusInformation(){
    }

    public AlarmStatusInformation(boolean isAtHome, boolean isOn, String alarmName) {
        this.isAtHome = isAtHome;
        this.isOn = isOn;
        this.alarmName = alarmName;
    }

    public boolean isAtHome() {
        return isAtHome;
    }

    public void setAtHome(boolean atHome) {
        isAtHome = atHome;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    @Override
    public String toString() {
        return "AlarmStatusInformation{" +
                "isAtHome=" + isAtHome +
                ", isOn=" + isOn +
                ", alarmName='" + alarmName + '\'' +
                '}';
    }
}
