/*
 * Light rule that adds a location, a time zone, evening-off and morning-on times, and lon and lat
 * values, all kept as strings. The constructors fill the base fields and at most the four location
 * and time values; lon and lat are set only through their setters or by Jackson. Parcelling writes
 * the base fields first and then six strings, and the Parcel constructor reads them back in the
 * same order.
 */
package com.lordemex.api.triggi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Triggi presence rule with location, timezone and evening/morning times
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiPresenceRule extends TriggiLightRule implements Parcelable {

    private String location;
    private String timezone;
    private String eveningTimeOff;
    private String morningTimeOn;

    /**
     * No constructor takes these two values.
     */
    private String lon;
    private String lat;

    public TriggiPresenceRule() {}

    public TriggiPresenceRule(String homeId, List<String> hueLightEndpoints, String location, String timezone,
                              String eveningTimeOff, String morningTimeOn) {
        super(homeId, hueLightEndpoints);
        this.location = location;
        this.timezone = timezone;
        this.eveningTimeOff = eveningTimeOff;
        this.morningTimeOn = morningTimeOn;
    }

    /**
     * Leaves location, timezone, both times, lon and lat null until they are set.
     */
    public TriggiPresenceRule(String homeId, List<String> hueLightEndpoints) {
        super(homeId, hueLightEndpoints);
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order is lon, lat, location, timezone, eveningTimeOff, morningTimeOn, which
        // differs from the field order. A full parcel therefore holds eight values, the two base
        // ones followed by these six. Reordering any line here without doing the same in the
        // Parcel constructor shifts every later value into the wrong field.
        dest.writeString(this.lon);
        dest.writeString(this.lat);
        dest.writeString(this.location);
        dest.writeString(this.timezone);
        dest.writeString(this.eveningTimeOff);
        dest.writeString(this.morningTimeOn);
    }

    protected TriggiPresenceRule(Parcel in) {
        super(in);
        // Reads in exactly the order written above; for example, swapping the first two reads
        // would put the lon value into lat.
        this.lon = in.readString();
        this.lat = in.readString();
        this.location = in.readString();
        this.timezone = in.readString();
        this.eveningTimeOff = in.readString();
        this.morningTimeOn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TriggiPresenceRule> CREATOR = new Parcelable.Creator<TriggiPresenceRule>() {
        @Override
        public TriggiPresenceRule createFromParcel(Parcel source) {
            return new TriggiPresenceRule(source);
        }

        @Override
        public TriggiPresenceRule[] newArray(int size) {
            return new TriggiPresenceRule[size];
        }
    };
}
