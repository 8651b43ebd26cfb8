/*
 * Wraps the list of EnecoThermostatState entries found under the JSON key state, skipping unknown
 * fields; the list stays null when the key is absent.
 */
package com.lordemex.api;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnecoThermostatStates {

    private List<EnecoThermostatState> state;

    public EnecoThermostatStates() {

    }

    public EnecoThermostatStates(List<EnecoThermostatState> state) {
        this.state = state;
    }

    public List<EnecoThermostatState> getState() {
        return state;
    }

    public void setState(List<EnecoThermostatState> state) {
        this.state = state;
    }
}
