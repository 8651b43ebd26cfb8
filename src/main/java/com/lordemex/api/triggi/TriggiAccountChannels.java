/*
 * Wraps a list of TriggiAccountChannel objects for Jackson binding and ignores unknown keys.
 */
package com.lordemex.api.triggi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wrapper class for a list of TriggiAccountChannel
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiAccountChannels {
    /**
     * Starts as an empty list, so the getter returns an empty list rather than null when the JSON
     * has no such key.
     */
    private List<TriggiAccountChannel> triggiAccountChannels = new ArrayList<TriggiAccountChannel>();

    public List<TriggiAccountChannel> getTriggiAccountChannels() {
        return triggiAccountChannels;
    }

    public void setTriggiAccountChannels(List<TriggiAccountChannel> triggiAccountChannels) {
        this.triggiAccountChannels = triggiAccountChannels;
    }
}
