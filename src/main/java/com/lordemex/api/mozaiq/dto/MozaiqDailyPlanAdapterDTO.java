/*
 * Plain mutable holder of seven strings, set one by one before sending; any field not set stays
 * null.
 */
package com.lordemex.api.mozaiq.dto;

/**
 * Form body that logs the daily plan adapter in: its title, the home's address, the
 * start and stop times and the phone's time zone.
 */
public class MozaiqDailyPlanAdapterDTO {

    private String authToken;
    private String title;
    /**
     * The address is sent as given, without any parsing.
     */
    private String address;
    /**
     * start and stop are free strings: nothing here checks their format or that start comes before
     * stop.
     */
    private String start;
    private String stop;
    private String userId;
    /**
     * Kept as a string id rather than a TimeZone, so the caller chooses its form; it is never
     * filled in automatically.
     */
    private String timeZoneId;

    public MozaiqDailyPlanAdapterDTO() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
}
