/*
 * Lights-out kind of light rule with no extra fields. Unlike the alarm rule, it declares only the
 * two-argument constructor.
 */
package com.lordemex.api;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiLightsOutRule extends TriggiLightRule implements Serializable {

    public TriggiLightsOutRule(String homeId, List<String> hueLightEndpoints) {
        super(homeId,hueLightEndpoints);
    }
}
