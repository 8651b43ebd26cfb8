/*
 * Light rule subtype with no fields of its own. It parcels exactly like TriggiLightRule and
 * differs only in its class, which its CREATOR keeps when a parcel is read back.
 */
package com.lordemex.api.triggi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Triggi light alarm rule
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TriggiLightAlarmRule extends TriggiLightRule implements Parcelable {

    public TriggiLightAlarmRule(){}

    public TriggiLightAlarmRule(String homeId, List<String> hueLightEndpoints) {
        super(homeId, hueLightEndpoints);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected TriggiLightAlarmRule(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up CREATOR on the class written into a parcel, so this field makes
     * unparcelling yield a TriggiLightAlarmRule rather than the base type.
     */
    public static final Parcelable.Creator<TriggiLightAlarmRule> CREATOR = new Parcelable.Creator<TriggiLightAlarmRule>() {
        @Override
        public TriggiLightAlarmRule createFromParcel(Parcel source) {
            return new TriggiLightAlarmRule(source);
        }

        @Override
        public TriggiLightAlarmRule[] newArray(int size) {
            return new TriggiLightAlarmRule[size];
        }
    };
}
