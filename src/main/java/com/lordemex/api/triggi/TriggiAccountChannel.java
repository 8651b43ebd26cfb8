/*
 * Jackson bean whose only field maps the JSON key _id, matched through the get_id and set_id
 * accessor names; all other keys are ignored.
 */
package com.lordemex.api.triggi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One channel (e.g. philips-hue) linked to the Triggi account; only its id is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiAccountChannel {

    private String _id;

    public TriggiAccountChannel() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
