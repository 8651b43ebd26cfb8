/*
 * Alarm kind of light rule that adds no fields. Its no-arg constructor is package-private and sits
 * next to the public two-argument one.
 */
package com.lordemex.api;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiLightAlarmRule extends TriggiLightRule implements Serializable {

    TriggiLightAlarmRule() {
    }

    public TriggiLightAlarmRule(String homeId, List<String> hueLightEndpoints ){
        super(homeId,hueLightEndpoints);
    }
}
