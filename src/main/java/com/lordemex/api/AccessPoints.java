/*
 * Jackson data holder for the networks a camera sees; unknown JSON keys are skipped when reading.
 */
package com.lordemex.api;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wi-Fi networks a camera sees, JSON {"accessPoints":[{"alg","auth","essid","signal"}]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessPoints {

    /**
     * Stays null when the JSON lacks the key.
     */
    private List<AccessPoint> accessPoints;

    public AccessPoints() {
    }

    public List<AccessPoint> getAccessPoints() {
        return accessPoints;
    }

    public void setAccessPoints(List<AccessPoint> accessPoints) {
        this.accessPoints = accessPoints;
    }
}
