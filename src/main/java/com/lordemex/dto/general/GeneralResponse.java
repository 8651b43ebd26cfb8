/*
 * Serializable Jackson bean for a one-flag answer; success is a primitive, so it is false when the
 * key is absent, and the second constructor builds a result directly.
 */
package com.lordemex.dto.general;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the backend to a device command, JSON {"success":true}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;

    public GeneralResponse() {
    }

    public GeneralResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
