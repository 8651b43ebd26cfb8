/*
 * Mutable bean of three string fields filled through its setters; it has no Jackson annotations
 * and carries exactly the token, home id and user id it is given, each null until set.
 */
package com.lordemex.api.mozaiq.dto;

/**
 * Form body that logs the home's alarm adapter in at Mozaiq.
 */
public class MozaiqLordemexLoginDTO {

    private String authToken;
    private String homeId;
    private String userId;

    public MozaiqLordemexLoginDTO() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
