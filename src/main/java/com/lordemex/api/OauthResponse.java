/*
 * Jackson holder of a token reply, matched to its snake_case keys through the underscore getter
 * and setter names, plus one string kept only on the phone. The one-argument constructor starts an
 * object that holds only that string, so the access and refresh tokens stay null until a reply's
 * values are set in.
 */
package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer of the OAuth token endpoint: {"access_token","refresh_token","expires_in","token_type",
 * "scope"}. refresh_token_s is kept on the phone only: the refresh token in its encrypted form, as
 * it is stored between runs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OauthResponse {

    private String access_token;
    private String refresh_token;
    /**
     * Zero when the reply leaves it out.
     */
    private long expires_in;
    private String token_type;
    private String scope;
    /**
     * Ignored on the field and on both accessors, so it is neither read from nor written to JSON,
     * and a parsed reply always has it null until it is set by hand.
     */
    @JsonIgnore
    private String refresh_token_s;

    public OauthResponse() {
    }

    /**
     * Starts from the encrypted refresh token kept in storage, so a refresh can run before any
     * login of this run.
     */
    public OauthResponse(String storedEncryptedRefreshToken) {
        // Leaves every other field at its default value.
        this.refresh_token_s = storedEncryptedRefreshToken;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    @JsonIgnore
    public String getRefresh_token_s() {
        return refresh_token_s;
    }

    @JsonIgnore
    public void setRefresh_token_s(String refresh_token_s) {
        this.refresh_token_s = refresh_token_s;
    }
}
