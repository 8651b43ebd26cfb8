/*
 * Serializable wrapper that carries a list of SmartPlug entries as a single smartPlugs property.
 */
package com.lordemex.dto.smatplug;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartPlugsInformation implements Serializable{

    private static final long serialVersionUID = 5547821768093465648L;

    /**
     * Package-private instead of private, so classes in this package can reach the list directly.
     */
    List<SmartPlug> smartPlugs;

    public SmartPlugsInformation() {
    }

    /**
     * Keeps the caller's list reference. A missing JSON property leaves it null.
     */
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
