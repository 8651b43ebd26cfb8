/*
 * Jackson holder that wraps a single thermostatStates object; unknown keys are skipped.
 */
package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Details of a Toon thermostat, JSON {"thermostatStates":{"state":[...]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnecoThermostatDetails {

    /**
     * Null when the JSON lacks thermostatStates, so callers must check it before reading its
     * states.
     */
    private EnecoThermostatStates thermostatStates;

    public EnecoThermostatDetails() {
    }

    public EnecoThermostatStates getThermostatStates() {
        return thermostatStates;
    }

    public void setThermostatStates(EnecoThermostatStates thermostatStates) {
        this.thermostatStates = thermostatStates;
    }
}
