/*
 * Jackson bean holding a single string; any other key of the answer is ignored, and location stays
 * null when the key is absent.
 */
package com.lordemex.api.mozaiq.dto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the Mozaiq login form call: where the user logs in (key "location").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MozaiqLoginUrlResponse {

    private String location;

    public MozaiqLoginUrlResponse() {
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
