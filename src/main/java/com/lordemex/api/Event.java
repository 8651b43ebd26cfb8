/*
 * A schedule entry that Jackson reads through its getters and Gson writes through its fields, both
 * under the keys timeOfDay and state. @Expose only matters to a Gson instance set to skip
 * unexposed fields, and in that case both fields are still kept.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of a smart plug's day schedule: the time ("HH:mm:ss") and the state the plug takes
 * then (1 = on, 0 = off). Written with Gson and read with Jackson, so the keys are the field names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {

    @Expose
    @SerializedName("timeOfDay")
    private String timeOfDay;

    /**
     * A missing state reads as 0, that is, off.
     */
    @Expose
    @SerializedName("state")
    private int state;

    public Event() {
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
