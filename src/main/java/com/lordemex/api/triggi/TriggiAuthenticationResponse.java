/*
 * Jackson bean with two string fields filled from the login answer; other keys are ignored, and a
 * missing key leaves its field null.
 */
package com.lordemex.api.triggi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of Triggi to an account login: the access token and the user id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiAuthenticationResponse {

    private String token;
    private String userId;

    public TriggiAuthenticationResponse() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
