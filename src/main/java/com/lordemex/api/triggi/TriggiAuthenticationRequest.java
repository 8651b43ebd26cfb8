/*
 * Pairs a partner key with a user id for an authentication request. The empty constructor and
 * setters let Jackson build it, and the two-argument constructor fills both values at once.
 */
package com.lordemex.api.triggi;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Values required for authentication request to triggi resource server
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiAuthenticationRequest implements Serializable {

    /**
     * Both are plain strings with no checks on them; either may be null.
     */
    private String partnerKey;
    private String userId;

    public TriggiAuthenticationRequest(){}

    public TriggiAuthenticationRequest(String partnerKey, String userId) {
        this.partnerKey = partnerKey;
        this.userId = userId;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
