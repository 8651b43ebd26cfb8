/*
 * Three thermostat actions, each tied to a fixed string key; getAction maps a key back to its
 * constant.
 */
package com.lordemex.dto.thermostat;

public enum ThermostatAction {
    ECO("thermostat_eco"),
    COMFORT("thermostat_comfort"),
    DO_NOTHING("thermostat_no_action");

    private String name;

    ThermostatAction(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Exact, case-sensitive match over all constants; "thermostat_eco" gives ECO, while unknown or
     * null keys give null.
     */
    public static ThermostatAction getAction(String actionName) {
        for (ThermostatAction thermostatAction : ThermostatAction.values()) {
            if (thermostatAction.getName().equals(actionName)) {
                return thermostatAction;
            }
        }
        return null;
    }
}
