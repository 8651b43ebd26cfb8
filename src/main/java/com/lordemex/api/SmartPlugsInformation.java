/*
 * Wraps the list of smart plugs parsed from a JSON response, with a toString for logging.
 */
package com.lordemex.api;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * JSON keys other than smartPlugs are ignored during parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SmartPlugsInformation {

    /**
     * Stored by reference and package-private. It stays null until it is set or parsed.
     */
    List<SmartPlug> smartPlugs;

    public SmartPlugsInformation() {
    }

    public SmartPlugsInformation(List<SmartPlug> smartPlugs) {
        this.smartPlugs = smartPlugs;
    }

    public List<SmartPlug> getSmartPlugs() {
        return smartPlugs;
    }

    public void setSmartPlugs(List<SmartPlug> smartPlugs) {
        this.smartPlugs = smartPlugs;
    }

    @Override
    public String toString() {
        return "SmartPlugsInformation{" +
                "smartPlugs=" + smartPlugs +
                '}';
    }
}
