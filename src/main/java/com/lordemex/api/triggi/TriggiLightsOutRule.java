/*
 * Light rule subtype with no fields of its own that parcels exactly like its base class. Its own
 * CREATOR keeps the subtype when the object is read back from a parcel.
 */
package com.lordemex.api.triggi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Triggi lights-out rule
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiLightsOutRule extends TriggiLightRule implements Parcelable {

    /**
     * Apart from the Parcel constructor this is its only constructor, so callers must supply the
     * home id and the endpoints.
     */
    public TriggiLightsOutRule(String homeId, List<String> hueLightEndpoints){
        super(homeId, hueLightEndpoints);
    }

    protected TriggiLightsOutRule(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is appended after the base fields.
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TriggiLightsOutRule> CREATOR = new Parcelable.Creator<TriggiLightsOutRule>() {
        @Override
        public TriggiLightsOutRule createFromParcel(Parcel source) {
            return new TriggiLightsOutRule(source);
        }

        @Override
        public TriggiLightsOutRule[] newArray(int size) {
            return new TriggiLightsOutRule[size];
        }
    };
}
