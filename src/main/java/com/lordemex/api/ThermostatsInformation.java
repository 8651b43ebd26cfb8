/*
 * Wraps a list of Thermostat objects so the codehaus Jackson mapper can bind a JSON object to it,
 * using the no-argument constructor and the setter.
 */
package com.lordemex.api;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Fields in the incoming JSON with no matching property are skipped instead of failing the whole
 * read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThermostatsInformation implements Serializable {

    private static final long serialVersionUID = 3924715239851091510L;
    private List<Thermostat> thermostats;

    public ThermostatsInformation() {
    }

    public ThermostatsInformation(List<Thermostat> thermostats) {
        this.thermostats = thermostats;
    }

    public List<Thermostat> getThermostats() {
        return thermostats;
    }

    public void setThermostats(List<Thermostat> thermostats) {
        this.thermostats = thermostats;
    }

    @Override
    public String toString() {
        return "ThermostatsInformation{" +
                "thermostats=" + thermostats +
                '}';
    }
}
