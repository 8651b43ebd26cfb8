/*
 * Holds a week of gateway events as seven lists, one per day, mapped by Gson and Jackson to the
 * keys MON through SUN. The getters and setters are named after those keys rather than after the
 * fields. Two helper checks scan the seven lists: one reports a week with no events, the other a
 * day with more than eight.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GatewayWeekSchedule_ {

    /**
     * The field monday binds to the key MON; each day field below pairs with its three-letter key
     * in the same way.
     */
    @Expose
    @SerializedName("MON")
    @JsonProperty("MON")
    private List<GatewayEvent> monday;

    @Expose
    @SerializedName("TUE")
    @JsonProperty("TUE")
    private List<GatewayEvent> tuesday;

    @Expose
    @SerializedName("WED")
    @JsonProperty("WED")
    private List<GatewayEvent> wednesday;

    @Expose
    @SerializedName("THU")
    @JsonProperty("THU")
    private List<GatewayEvent> thursday;

    @Expose
    @SerializedName("FRI")
    @JsonProperty("FRI")
    private List<GatewayEvent> friday;

    @Expose
    @SerializedName("SAT")
    @JsonProperty("SAT")
    private List<GatewayEvent> saturday;

    @Expose
    @SerializedName("SUN")
    @JsonProperty("SUN")
    private List<GatewayEvent> sunday;

    public GatewayWeekSchedule_() {

    }

    public List<GatewayEvent> getMON() {
        return monday;
    }

    public void setMON(List<GatewayEvent> monday) {
        this.monday = monday;
    }

    public List<GatewayEvent> getTUE() {
        return tuesday;
    }

    public void setTUE(List<GatewayEvent> tuesday) {
        this.tuesday = tuesday;
    }

    public List<GatewayEvent> getWED() {
        return wednesday;
    }

    public void setWED(List<GatewayEvent> wednesday) {
        this.wednesday = wednesday;
    }

    public List<GatewayEvent> getTHU() {
        return thursday;
    }

    public void setTHU(List<GatewayEvent> thursday) {
        this.thursday = thursday;
    }

    public List<GatewayEvent> getFRI() {
        return friday;
    }

    public void setFRI(List<GatewayEvent> friday) {
        this.friday = friday;
    }

    public List<GatewayEvent> getSAT() {
        return saturday;
    }

    public void setSAT(List<GatewayEvent> saturday) {
        this.saturday = saturday;
    }

    public List<GatewayEvent> getSUN() {
        return sunday;
    }

    public void setSUN(List<GatewayEvent> sunday) {
        this.sunday = sunday;
    }

    // Helper Methods

    public boolean isScheduleEmpty() {

        // True only when all seven lists are empty; the && chain stops at the first day that has
        // an event. Each list it reaches must be non-null, since isEmpty is called on it directly.
        return monday.isEmpty() && tuesday.isEmpty() && wednesday.isEmpty() && thursday.isEmpty() && friday.isEmpty() && saturday.isEmpty() && sunday.isEmpty();
    }

    public boolean isMoreThanEightEvents() {

        // The limit is exclusive: a day with exactly 8 events passes, while a Tuesday holding 9
        // makes this true and skips checking the later days.
        return monday.size() > 8 || tuesday.size() > 8 || wednesday.size() > 8 || thursday.size() > 8 || friday.size() > 8 || saturday.size() > 8 || sunday.size() > 8;
    }
}
