/*
 * Jackson-bound holder for a linked account's details. The no-argument constructor and setters let
 * the mapper fill it, and unknown keys are ignored through the class annotation. Serializable lets
 * the object be stored or passed on as a whole.
 */
package com.lordemex.api.triggi;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Details of triggi account associated with user's account
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiAccontDetails implements Serializable {

    private String userId;
    private String token;
    /**
     * id and _id are separate properties: a JSON key "_id" fills only _id, and a key "id" fills
     * only id.
     */
    private String id;
    private String _id;
    /**
     * A Boolean object, so it stays null when the JSON has no confirmed key, which is distinct
     * from false.
     */
    private Boolean confirmed;
    private String internalScreenName;
    private String externalEmail;

    public TriggiAccontDetails(){}

    /**
     * Fills every field in one call; passing null leaves a field unset, just as a missing JSON key
     * would.
     */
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
