/*
 * Serializable account record with a user id, token, two id fields, confirmation flag, screen name
 * and email. It is filled either by Jackson or by the full constructor, and read through plain
 * getters and setters.
 */
package com.lordemex.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * JSON keys with no matching property are skipped instead of making the read fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiAccontDetails implements Serializable {

    private String userId;
    private String token;
    private String id;
    /**
     * This is kept apart from id; get_id and set_id give it its own bean property.
     */
    private String _id;
    /**
     * A Boolean rather than a boolean, so it stays null when the JSON leaves it out.
     */
    private Boolean confirmed;
    private String internalScreenName;
    private String externalEmail;

    /**
     * Jackson needs this: it creates the object empty and then fills it through the setters.
     */
    public TriggiAccontDetails() {
    }

    public TriggiAccontDetails(String userId, String token, String id, String _id, Boolean confirmed, String internalScreenName, String externalEmail) {
        this.userId = userId;
        this.token = token;
        this.id = id;
        this._id = _id;
        this.confirmed = confirmed;
        this.internalScreenName = internalScreenName;
        this.externalEmail = externalEmail;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(Boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getInternalScreenName() {
        return internalScreenName;
    }

    public void setInternalScreenName(String internalScreenName) {
        this.internalScreenName = internalScreenName;
    }

    public String getExternalEmail() {
        return externalEmail;
    }

    public void setExternalEmail(String externalEmail) {
        this.externalEmail = externalEmail;
    }
}
