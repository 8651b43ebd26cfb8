/*
 * One smart plug as a serializable record: a long id, an int sequential id, a name, its current
 * state and its settings. It is read from JSON through the no-arg constructor and setters.
 * SmartPlugState supplies the state lookups and SmartPlugSettings the preset derivation.
 */
package com.lordemex.dto.smatplug;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON fields are skipped. Missing ones leave id and sequentialId at 0 and the object
 * fields null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPlug implements Serializable{

    private static final long serialVersionUID = 4704135146342627004L;
    private SmartPlugState currentState;
    private SmartPlugSettings settings;
    private int sequentialId;
    private String name;
    private long id;

    public SmartPlug() {
    }

    /**
     * The parameter order (id, sequentialId, name, currentState, settings) differs from the field
     * order, so callers must match it exactly.
     */
    public SmartPlug(long id, int sequentialId, String name, SmartPlugState currentState, SmartPlugSettings settings) {
        this.currentState = currentState;
        this.settings = settings;
        this.sequentialId = sequentialId;
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the settings object itself, so changes made through it affect this plug.
     */
    public SmartPlugSettings getSettings() {
        return settings;
    }

    public int getSequentialId() {
        return sequentialId;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public void setCurrentState(SmartPlugState currentState) {
        this.currentState = currentState;
    }

    public void setSettings(SmartPlugSettings settings) {
        this.settings = settings;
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

    public SmartPlugState getCurrentState() {
        return currentState;
    }

    /**
     * Includes the nested settings' and state's own toString output.
     */
    @Override
    public String toString() {
        return "SmartPlug{" +
                "currentState=" + currentState +
                ", settings=" + settings +
                ", sequentialId=" + sequentialId +
                ", name='" + name + '\'' +
                ", id=" + id +
                '}';
    }
}
