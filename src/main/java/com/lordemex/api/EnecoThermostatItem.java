/*
 * Jackson holder of three strings, each null when its key is missing; unknown keys are skipped.
 */
package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One Toon thermostat as Triggi lists it: its unit id, endpoint and channel account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnecoThermostatItem {

    /**
     * The JSON key is "_id" because the bean name drops "get" from get_id and keeps the leading
     * underscore, so renaming the accessors changes the key.
     */
    private String _id;
    private String endpoint;
    private String channelAccount;

    public EnecoThermostatItem() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getChannelAccount() {
        return channelAccount;
    }

    public void setChannelAccount(String channelAccount) {
        this.channelAccount = channelAccount;
    }
}
