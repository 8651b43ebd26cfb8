/*
 * Jackson holder of the backend's result; unknown keys are skipped.
 */
package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Plain answer of the backend to a change: {"success":true} or {"success":false,"reason":"..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LordemexBaseResponse {

    /**
     * False when the key is missing, so a reply without it reads as a failure.
     */
    private boolean success;
    /**
     * Null when the reply gives no reason, as on success.
     */
    private String reason;

    public LordemexBaseResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
