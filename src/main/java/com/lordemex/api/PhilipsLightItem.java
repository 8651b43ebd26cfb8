/*
 * Jackson holder of a light's three strings plus a selection flag for the list screen; a freshly
 * parsed light is always unselected, and toggleSelected flips the flag in place.
 */
package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One Hue light as Triggi lists it: its endpoint, name and the channel account it belongs to.
 * The selected flag is kept on the phone only, for the light list screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhilipsLightItem {

    private String endpoint;
    private String name;
    private String channelAccount;
    /**
     * Left out of JSON in both directions, so selections are lost when the list is parsed again
     * and are never written out.
     */
    @JsonIgnore
    private boolean selected;

    public PhilipsLightItem() {
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelAccount() {
        return channelAccount;
    }

    public void setChannelAccount(String channelAccount) {
        this.channelAccount = channelAccount;
    }

    @JsonIgnore
    public boolean isSelected() {
        return selected;
    }

    @JsonIgnore
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Its name fits neither the getter nor the setter pattern, so Jackson does not treat it as a
     * property.
     */
    public void toggleSelected() {
        selected = !selected;
    }
}
