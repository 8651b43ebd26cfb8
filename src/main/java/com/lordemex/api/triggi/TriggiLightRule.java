/*
 * Base for the light rule types: a home id plus a list of light endpoint strings, bound from JSON
 * by Jackson and passed between Android components as a Parcelable. Each subclass calls
 * writeToParcel and the Parcel constructor here first and then appends its own fields, so the base
 * fields always lead in the parcel.
 */
package com.lordemex.api.triggi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Superclass of Triggi light rules
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiLightRule implements Parcelable {

    private String homeId;
    private List<String> hueLightEndpoints;

    /**
     * Package-private; the no-argument constructors of the subclasses reach it implicitly.
     */
    TriggiLightRule() {}

    TriggiLightRule(String homeId, List<String> hueLightEndpoints) {
        this.homeId = homeId;
        this.hueLightEndpoints = hueLightEndpoints;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor: the home id first,
        // then the endpoint list.
        dest.writeString(this.homeId);
        dest.writeStringList(this.hueLightEndpoints);
    }

    protected TriggiLightRule(Parcel in) {
        this.homeId = in.readString();
        this.hueLightEndpoints = in.createStringArrayList();
    }

    public static final Parcelable.Creator<TriggiLightRule> CREATOR = new Parcelable.Creator<TriggiLightRule>() {
        @Override
        public TriggiLightRule createFromParcel(Parcel source) {
            return new TriggiLightRule(source);
        }

        @Override
        public TriggiLightRule[] newArray(int size) {
            return new TriggiLightRule[size];
        }
    };
}
