/*
 * Serializable description of one thermostat that Jackson can bind: ids (id, sequentialId), a
 * name, three temperatures (comfort, eco, setpoint), a mode string and optional
 * ThermostatSettings. The two full constructors differ only in settings; the shorter one leaves it
 * null, so callers of getSettings must handle null. HIGHEST_TEMP and LOWEST_TEMP are published
 * bounds only: every setter and constructor stores the float as given.
 */
package com.lordemex.dto.thermostat;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Thermostat object with its own properties
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Thermostat implements Serializable {

    private static final long serialVersionUID = 8568029333622365878L;

    /**
     * The range is 4 to 28; a caller must check a value such as 30f itself, since nothing here
     * clamps it.
     */
    public static final float HIGHEST_TEMP = 28f;
    public static final float LOWEST_TEMP = 4f;

    /**
     * Default to 0.0 after the no-argument constructor, which is below LOWEST_TEMP until set.
     */
    private float comfortTemperature;
    private float ecoTemperature;
    private float setpointTemperature;
    private int sequentialId;
    private String name;
    private long id;
    /**
     * A free string rather than an enum, so any value read from JSON is kept unchecked.
     */
    private String mode;
    private ThermostatSettings settings;

    public Thermostat() {
    }

    /**
     * The argument order differs from the field order: sequentialId comes last, after settings.
     */
    public Thermostat(long id, String name, float comfortTemperature, float ecoTemperature, float setpointTemperature, String mode, ThermostatSettings settings, int sequentialId) {
        this.settings = settings;
        this.comfortTemperature = comfortTemperature;
        this.ecoTemperature = ecoTemperature;
        this.setpointTemperature = setpointTemperature;
        this.sequentialId = sequentialId;
        this.name = name;
        this.id = id;
        this.mode = mode;
    }

    public Thermostat(long id, String name, float comfortTemperature, float ecoTemperature, float setpointTemperature, String mode, int sequentialId) {
        this.comfortTemperature = comfortTemperature;
        this.ecoTemperature = ecoTemperature;
        this.setpointTemperature = setpointTemperature;
        this.sequentialId = sequentialId;
        this.name = name;
        this.id = id;
        this.mode = mode;
        // The same value a field gets by default; it is written out so the lack of settings is
        // explicit.
        this.settings = null;
    }

    public int getSequentialId() {
        return sequentialId;
    }

    public String getName() {
        return name;
    }

    public ThermostatSettings getSettings() {
        return settings;
    }

    public float getComfortTemperature() {
        return comfortTemperature;
    }

    public float getEcoTemperature() {
        return ecoTemperature;
    }

    public float getSetpointTemperature() {
        return setpointTemperature;
    }

    public long getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public void setSettings(ThermostatSettings settings) {
        this.settings = settings;
    }

    public void setComfortTemperature(float comfortTemperature) {
        this.comfortTemperature = comfortTemperature;
    }

    public void setEcoTemperature(float ecoTemperature) {
        this.ecoTemperature = ecoTemperature;
    }

    public void setSetpointTemperature(float setpointTemperature) {
        this.setpointTemperature = setpointTemperature;
    }

    public void setSequentialId(int sequentialId) {
        this.sequentialId = sequentialId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        // Settings are printed through ThermostatSettings.toString, or as "null" when absent.
        return "Thermostat{" +
                "settings=" + settings +
                ", comfortTemperature=" + comfortTemperature +
                ", ecoTemperature=" + ecoTemperature +
                ", setpointTemperature=" + setpointTemperature +
                ", sequentialId=" + sequentialId +
                ", name='" + name + '\'' +
                ", id=" + id +
                ", mode='" + mode + '\'' +
                '}';
    }
}
