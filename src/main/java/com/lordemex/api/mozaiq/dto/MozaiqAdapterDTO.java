/*
 * Plain mutable holder of an auth token, an adapter name and a user id, set one by one through the
 * setters before the body is sent. Any field not set stays null, and no check ties the values
 * together.
 */
package com.lordemex.api.mozaiq.dto;

/**
 * Form body that logs one of Mozaiq's own adapters (countdown timer, state cache) in.
 */
public class MozaiqAdapterDTO {

    private String authToken;
    private String name;
    private String userId;

    public MozaiqAdapterDTO() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
