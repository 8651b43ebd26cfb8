/*
 * Uses the same two-library setup as the plug schedule entry: Jackson reads through the getters
 * and Gson writes the annotated fields, both under timeOfDay and action.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of the gateway's day schedule: the time ("HH:mm:ss") and the action taken then
 * ("armed", "disarmed" or "partially").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GatewayEvent {

    @Expose
    @SerializedName("timeOfDay")
    private String timeOfDay;

    /**
     * A free string that is not checked against the three actions; it is null if the key is
     * missing.
     */
    @Expose
    @SerializedName("action")
    private String action;

    public GatewayEvent() {
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
