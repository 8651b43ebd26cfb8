/*
 * Jackson holder of the token; it stays null when the answer lacks it, and unknown keys are
 * skipped.
 */
package com.lordemex.api.mozaiq.dto;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the Mozaiq setup server to getAuthToken: the session token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MozaiqAuthResponse {

    private String token;

    public MozaiqAuthResponse() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
