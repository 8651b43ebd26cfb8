/*
 * Holds a smart plug's settings as plain strings so they can be sent as JSON and passed between
 * Android components. The constructor copies a SmartPlugSettings object, turning each action into
 * text with toString. Jackson and Gson both use the same keys because of the annotations on each
 * field. For parcelling, writeToParcel and the Parcel constructor must handle the same six values
 * in the same order.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson skips JSON keys that have no matching field, so the server can add new keys without
 * breaking parsing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SmartPlugSettingsDto implements Parcelable {
    @JsonProperty("actionWhenOn")
    @SerializedName(value = "actionWhenOn")
    @Expose
    private String actionWhenOn;
    @JsonProperty("actionWhenOff")
    @SerializedName(value = "actionWhenOff")
    @Expose
    private String actionWhenOff;
    @JsonProperty("actionWhenPartially")
    @SerializedName(value = "actionWhenPartially")
    @Expose
    private String actionWhenPartially;
    @JsonProperty("schedulerOn")
    @SerializedName(value = "schedulerOn")
    @Expose
    private boolean schedulerOn;
    @JsonProperty("switchOnDuringAlarm")
    @SerializedName(value = "switchOnDuringAlarm")
    @Expose
    private String switchOnDuringAlarm;
    @JsonProperty("presetName")
    @SerializedName(value = "presetName")
    @Expose
    private String presetName;

    /**
     * toString is called on four of the source getters, so each of them must return non-null or
     * this constructor throws NullPointerException. presetName and schedulerOn are copied as they
     * are.
     */
    public SmartPlugSettingsDto(SmartPlugSettings smartPlugSettings) {
        this.actionWhenOff = smartPlugSettings.getActionWhenOff().toString();
        this.actionWhenOn = smartPlugSettings.getActionWhenOn().toString();
        this.actionWhenPartially = smartPlugSettings.getActionWhenPartially().toString();
        this.schedulerOn = smartPlugSettings.getSchedulerOn();
        this.switchOnDuringAlarm = smartPlugSettings.getSwitchOnDuringAlarm().toString();
        this.presetName = smartPlugSettings.getPresetName();
    }

    public String getActionWhenOn() {
        return actionWhenOn;
    }

    public void setActionWhenOn(String actionWhenOn) {
        this.actionWhenOn = actionWhenOn;
    }

    public String getActionWhenOff() {
        return actionWhenOff;
    }

    public void setActionWhenOff(String actionWhenOff) {
        this.actionWhenOff = actionWhenOff;
    }

    public String getActionWhenPartially() {
        return actionWhenPartially;
    }

    public void setActionWhenPartially(String actionWhenPartially) {
        this.actionWhenPartially = actionWhenPartially;
    }

    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public Boolean getSchedulerOn() {
        return schedulerOn;
    }

    public void setSchedulerOn(boolean schedulerOn) {
        this.schedulerOn = schedulerOn;
    }

    public String getSwitchOnDuringAlarm() {
        return switchOnDuringAlarm;
    }

    public void setSwitchOnDuringAlarm(String switchOnDuringAlarm) {
        this.switchOnDuringAlarm = switchOnDuringAlarm;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public static final Creator<SmartPlugSettingsDto> CREATOR = new Creator<SmartPlugSettingsDto>() {
        @Override
        public SmartPlugSettingsDto createFromParcel(Parcel in) {
            return new SmartPlugSettingsDto(in);
        }

        @Override
        public SmartPlugSettingsDto[] newArray(int size) {
            return new SmartPlugSettingsDto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is On, Partially, Off, which is not the order the fields are declared in. The
     * Parcel constructor must read in exactly this order, or values end up in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionWhenOn);
        dest.writeString(this.actionWhenPartially);
        dest.writeString(this.actionWhenOff);
        // The boolean is written as the string "true" or "false" and is parsed back with
        // Boolean.valueOf when read.
        dest.writeString(String.valueOf(this.schedulerOn));
        dest.writeString(this.switchOnDuringAlarm);
        dest.writeString(this.presetName);
    }

    protected SmartPlugSettingsDto(Parcel in) {
        this.actionWhenOn = in.readString();
        this.actionWhenPartially = in.readString();
        this.actionWhenOff = in.readString();
        // Boolean.valueOf gives true only for "true", ignoring case. Any other string, or null,
        // becomes false.
        this.schedulerOn = Boolean.valueOf(in.readString());
        this.switchOnDuringAlarm = in.readString();
        this.presetName = in.readString();
    }

}
