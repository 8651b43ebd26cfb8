/*
 * Carries one home's rule settings as a Jackson-mapped bean and hands subsets of them to specific
 * rule objects. Jackson fills it through the no-argument constructor and setters, or code fills it
 * through the full constructor. Each to… method builds a new rule and copies only the fields that
 * rule uses. List fields are passed on as the same references the getters return, with no copy
 * made here.
 */
package com.lordemex.api.triggi;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped rather than causing a mapping error, so extra server fields
 * do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiRuleParams implements Serializable {
    private String homeId;
    private List<String> hueLightEndpoints;
    /**
     * Longitude and latitude are kept as text and forwarded unchanged, with no numeric parsing
     * here.
     */
    private String lon;
    private String lat;
    private String location;
    private String timezone;
    /**
     * The evening-off and morning-on times are kept as raw strings and passed through only by
     * toPresenceSimulation.
     */
    private String eveningTimeOff;
    private String morningTimeOn;
    private List<String> enecoToonEndpoints;
    private List<String> enecoToonUnitIds;

    /**
     * The empty constructor lets Jackson create the instance before it calls the setters.
     */
    public TriggiRuleParams() {

    }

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

    /**
     * Only the home id and the Hue light endpoints go to the alarm rule; location, timezone, times
     * and Toon data are left out.
     */
    public TriggiLightAlarmRule toLightAlarm() {
        TriggiLightAlarmRule rule = new TriggiLightAlarmRule();
        rule.setHomeId(getHomeId());
        rule.setHueLightEndpoints(getHueLightEndpoints());
        return rule;
    }

    /**
     * Uses the two-argument constructor of the lights-out rule, so only the home id and the Hue
     * endpoints are carried over.
     */
    public TriggiLightsOutRule toLightsOut() {
        return new TriggiLightsOutRule(getHomeId(), getHueLightEndpoints());
    }

    /**
     * Copies every field except the two Toon lists, so the presence rule gets the lights together
     * with the schedule and location data.
     */
    public TriggiPresenceRule toPresenceSimulation() {
        TriggiPresenceRule rule = new TriggiPresenceRule();
        rule.setHomeId(getHomeId());
        rule.setHueLightEndpoints(getHueLightEndpoints());
        rule.setMorningTimeOn(getMorningTimeOn());
        rule.setEveningTimeOff(getEveningTimeOff());
        rule.setTimezone(getTimezone());
        rule.setLocation(getLocation());
        rule.setLat(getLat());
        rule.setLon(getLon());
        return rule;
    }

    /**
     * The rule name is never set here, so getLocalizedName on the result returns "Unknown" until
     * setRuleName is called.
     */
    public TriggiToonRule toEnecoToonRule() {
        TriggiToonRule rule = new TriggiToonRule();
        rule.setHomeId(getHomeId());
        rule.setEnecoToonEndpoints(getEnecoToonEndpoints());
        rule.setEnecoToonUnitIds(getEnecoToonUnitIds());
        return rule;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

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
