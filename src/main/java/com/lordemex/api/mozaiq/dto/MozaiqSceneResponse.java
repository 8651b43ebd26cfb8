/*
 * Jackson bean for one scene read from Mozaiq; unknown keys are skipped, so only the id, the name
 * and the devices array of id strings are kept.
 */
package com.lordemex.api.mozaiq.dto;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A Mozaiq scene: its id, name (e.g. "ScenePresenceSimulation") and device ids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MozaiqSceneResponse {

    private String id;
    private String name;
    /**
     * Null when the JSON has no devices key; the getter hands back this same list, not a copy.
     */
    private List<String> devices;

    public MozaiqSceneResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getDevices() {
        return devices;
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }
}
