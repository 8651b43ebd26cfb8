/*
 * A Jackson-mapped set of rule parameters that turns into the rule bodies sent by
 * TriggiRestClient. toLightAlarm and toLightsOut copy the home id and light endpoints.
 * toPresenceSimulation also copies the schedule, timezone and location, and toEnecoToonRule copies
 * the home id and the thermostat endpoints and unit ids. Each conversion builds a new rule object
 * from the current field values.
 */
package com.lordemex.api;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped during deserialization instead of causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiRuleParams implements Serializable {

    private String homeId;
    private List<String> hueLightEndpoints;
    private String lon;
    private String lat;
    private String location;
    private String timezone;
    private String eveningTimeOff;
    private String morningTimeOn;

    private List<String> enecoToonEndpoints;
    private List<String> enecoToonUnitIds;

    /**
     * Jackson uses this no-argument constructor and then fills the fields through the setters.
     */
    public TriggiRuleParams() {

    }

    /**
     * lon comes before lat, and both are Strings, so swapping the two arguments compiles without
     * any error.
     */
    public TriggiRuleParams(String homeId, List<String> hueLightEndpoints,
                            String lon, String lat, String location, String timezone,
                            String eveningTimeOff, String morningTimeOn,
                            List<String> enecoToonEndpoints, List<String> enecoToonUnitIds) {
        this.homeId = homeId;
        this.hueLightEndpoints = hueLightEndpoints;
        this.lon = lon;
        this.lat = lat;
        this.location = location;
        this.timezone = timezone;
        this.eveningTimeOff = eveningTimeOff;
        this.morningTimeOn = morningTimeOn;

        this.enecoToonEndpoints = enecoToonEndpoints;
        this.enecoToonUnitIds = enecoToonUnitIds;
    }

    public TriggiLightAlarmRule toLightAlarm() {
        TriggiLightAlarmRule triggiLightAlarmRule = new TriggiLightAlarmRule();

        // Only the home id and the light endpoints are carried over to the rule.
        triggiLightAlarmRule.setHomeId(this.getHomeId());
        triggiLightAlarmRule.setHueLightEndpoints(this.getHueLightEndpoints());

        return triggiLightAlarmRule;
    }


    public TriggiLightsOutRule toLightsOut() {

        // Built with a two-argument constructor instead of setters, but it carries the same two
        // fields as toLightAlarm.
        return new TriggiLightsOutRule(this.getHomeId(), this.getHueLightEndpoints());
    }

    public TriggiPresenceRule toPresenceSimulation() {
        TriggiPresenceRule triggiPresenceRule = new TriggiPresenceRule();

        // Eight fields are copied here, and the two thermostat lists are left out.
        triggiPresenceRule.setHomeId(this.getHomeId());
        triggiPresenceRule.setHueLightEndpoints(this.getHueLightEndpoints());
        triggiPresenceRule.setMorningTimeOn(this.getMorningTimeOn());
        triggiPresenceRule.setEveningTimeOff(this.getEveningTimeOff());
        triggiPresenceRule.setTimezone(this.getTimezone());
        triggiPresenceRule.setLocation(this.getLocation());
        triggiPresenceRule.setLat(this.getLat());
        triggiPresenceRule.setLon(this.getLon());
        return triggiPresenceRule;
    }

    public TriggiToonRule toEnecoToonRule() {
        TriggiToonRule triggiToonRule = new TriggiToonRule();

        // Only the home id and the two thermostat lists are carried over; the light and schedule
        // fields are left out.
        triggiToonRule.setHomeId(this.getHomeId());
        triggiToonRule.setEnecoToonEndpoints(this.getEnecoToonEndpoints());
        triggiToonRule.setEnecoToonUnitIds(this.getEnecoToonUnitIds());

        return triggiToonRule;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    /**
     * Returns the stored list itself, so any change the caller makes to it also changes this
     * object.
     */
    public List<String> getHueLightEndpoints() {
        return hueLightEndpoints;
    }

    public void setHueLightEndpoints(List<String> hueLightEndpoints) {
        this.hueLightEndpoints = hueLightEndpoints;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getEveningTimeOff() {
        return eveningTimeOff;
    }

    public void setEveningTimeOff(String eveningTimeOff) {
        this.eveningTimeOff = eveningTimeOff;
    }

    public String getMorningTimeOn() {
        return morningTimeOn;
    }

    public void setMorningTimeOn(String morningTimeOn) {
        this.morningTimeOn = morningTimeOn;
    }

    public List<String> getEnecoToonEndpoints() {
        return enecoToonEndpoints;
    }

    public void setEnecoToonEndpoints(List<String> enecoToonEndpoints) {
        this.enecoToonEndpoints = enecoToonEndpoints;
    }

    public List<String> getEnecoToonUnitIds() {
        return enecoToonUnitIds;
    }

    public void setEnecoToonUnitIds(List<String> enecoToonUnitIds) {
        this.enecoToonUnitIds = enecoToonUnitIds;
    }
}
