/*
 * Serializable base for light rules, holding a home id and a list of light endpoint strings. Both
 * constructors are package-private, so other packages create rules through the subclasses or
 * through Jackson.
 */
package com.lordemex.api;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiLightRule implements Serializable {

    private String homeId;
    /**
     * The list passed in is stored and returned as the same reference, so changes made through
     * either side are shared.
     */
    private List<String> hueLightEndpoints;

    TriggiLightRule() {
    }

    TriggiLightRule(String homeId, List<String> hueLightEndpoints ) {
        this.homeId = homeId;
        this.hueLightEndpoints = hueLightEndpoints;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public List<String> getHueLightEndpoints() {
        return hueLightEndpoints;
    }

    public void setHueLightEndpoints(List<String> hueLightEndpoints) {
        this.hueLightEndpoints = hueLightEndpoints;
    }
}
