/*
 * Jackson bean for one id/value pair; the value is always kept as a String, so callers parse it
 * themselves, and unknown keys are ignored.
 */
package com.lordemex.api.mozaiq.dto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One feature of a Mozaiq device (e.g. a daily plan's sunset time): its id and value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MozaiqFeature {

    private String id;
    private String value;

    public MozaiqFeature() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
