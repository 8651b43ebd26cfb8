/*
 * Only holds the AlarmState enum; its constants carry no fields, just their names and the ordinals
 * ON=0, OFF=1, PARTIALLY_ON=2.
 */
package com.lordemex.alarm;

/**
 * The alarm system's arming states as the app switches between them.
 */
public class AlarmControl {

    /**
     * ON = armed (away), PARTIALLY_ON = armed at home, OFF = disarmed.
     */
    public enum AlarmState {
        ON,
        OFF,
        PARTIALLY_ON
    }
}
