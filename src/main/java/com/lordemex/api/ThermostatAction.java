/*
 * Lists the three actions a thermostat can take, each tied to a fixed string key, with a reverse
 * lookup from that key.
 */
package com.lordemex.api;

public enum ThermostatAction {
    ECO("thermostat_eco"), COMFORT("thermostat_comfort"), DO_NOTHING("thermostat_no_action");
    private String name;

    ThermostatAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when no key matches, including when name is null. Callers must check for null.
     */
    public static ThermostatAction getAction(String name) {
        for (ThermostatAction action: values()) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }
}
