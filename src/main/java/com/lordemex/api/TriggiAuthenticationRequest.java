/*
 * Pair of partner key and user id. It is built either directly or by Jackson through the no-arg
 * constructor and the setters.
 */
package com.lordemex.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Model representation of the request to authentication servers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiAuthenticationRequest implements Serializable {

    /**
     * Jackson takes property names from the public getters, so these appear in JSON as partnerKey
     * and userId, without the m prefix.
     */
    private String mPartnerKey;
    private String mUserId;

    public TriggiAuthenticationRequest() {
    }

    public TriggiAuthenticationRequest(String partnerKey, String userId ) {
        this.mPartnerKey = partnerKey;
        this.mUserId = userId;
    }

    public String getPartnerKey() {
        return mPartnerKey;
    }

    public void setPartnerKey(String partnerKey) {
        this.mPartnerKey = partnerKey;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }
}
