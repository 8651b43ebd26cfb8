/*
 * Holds one event list per weekday, mapped to and from the JSON keys MON through SUN by both
 * Jackson and Gson. It also has two checks that look at all seven lists together. Both checks need
 * every list to be non-null.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class WeekSchedule_ {

    /**
     * The Java field is named monday, but the JSON key comes from the annotations: MON for Jackson
     * and for Gson.
     */
    @JsonProperty("MON")
    @SerializedName(value = "MON")
    @Expose
    private List<Event> monday;

    @JsonProperty("TUE")
    @SerializedName(value = "TUE")
    @Expose
    private List<Event> tuesday;

    @JsonProperty("WED")
    @SerializedName(value = "WED")
    @Expose
    private List<Event> wednesday;

    @JsonProperty("THU")
    @SerializedName(value = "THU")
    @Expose
    private List<Event> thursday;

    @JsonProperty("FRI")
    @SerializedName(value = "FRI")
    @Expose
    private List<Event> friday;

    @JsonProperty("SAT")
    @SerializedName(value = "SAT")
    @Expose
    private List<Event> saturday;

    @JsonProperty("SUN")
    @SerializedName(value = "SUN")
    @Expose
    private List<Event> sunday;

    public List<Event> getMON() {
        return monday;
    }

    public void setMON(List<Event> mON) {
        this.monday = mON;
    }

    public List<Event> getTUE() {
        return tuesday;
    }

    public void setTUE(List<Event> tUE) {
        this.tuesday = tUE;
    }

    public List<Event> getWED() {
        return wednesday;
    }

    public void setWED(List<Event> wED) {
        this.wednesday = wED;
    }

    public List<Event> getTHU() {
        return thursday;
    }

    public void setTHU(List<Event> tHU) {
        this.thursday = tHU;
    }

    public List<Event> getFRI() {
        return friday;
    }

    public void setFRI(List<Event> fRI) {
        this.friday = fRI;
    }

    public List<Event> getSAT() {
        return saturday;
    }

    public void setSAT(List<Event> sAT) {
        this.saturday = sAT;
    }

    public List<Event> getSUN() {
        return sunday;
    }

    public void setSUN(List<Event> sUN) {
        this.sunday = sUN;
    }

    /**
     * Stops at the first day that has an event. Any day list that is null and gets reached throws
     * NullPointerException.
     */
    public boolean isScheduleEmpty() {
        return this.monday.isEmpty() && this.tuesday.isEmpty() && this.wednesday.isEmpty() && this.thursday.isEmpty() && this.friday.isEmpty()
                && this.saturday.isEmpty() && this.sunday.isEmpty();
    }

    /**
     * True when any single day has nine or more events, so exactly eight is allowed. It stops at
     * the first day over the limit. A null list that gets reached throws NullPointerException.
     */
    public boolean isMoreThanEightEvents() {
        return this.monday.size() > 8 || this.tuesday.size() > 8 || this.wednesday.size() > 8 || this.thursday.size() > 8
                || this.friday.size() > 8 || this.saturday.size() > 8 || this.sunday.size() > 8;
    }

}
