/*
 * Carries a smart plug's editable fields for JSON exchange and for passing between Android
 * components in a Parcel. It is built from a SmartPlug, serialized by Gson or Jackson under the
 * same key names, and unknown JSON keys are ignored on read. writeToParcel and the protected
 * Parcel constructor must handle fields in the same order.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlugEditDto implements Parcelable{

    @Expose
    @JsonProperty(value = "id")
    @SerializedName(value = "id")
    private long id;

    @Expose
    @JsonProperty(value = "sequentialId")
    @SerializedName(value = "sequentialId")
    private int sequentialId;

    @Expose
    @JsonProperty(value = "name")
    @SerializedName(value = "name")
    private String name;

    @Expose
    @JsonProperty(value = "currentState")
    @SerializedName(value = "currentState")
    private String currentState;

    @Expose
    @JsonProperty(value = "settings")
    @SerializedName(value = "settings")
    private SmartPlugSettingsDto settings;

    /**
     * Requires a non-null current state, because it is converted with toString; the settings are
     * wrapped in a new SmartPlugSettingsDto.
     */
    public PlugEditDto (SmartPlug smartPlug) {

        this.id = smartPlug.getId();
        this.sequentialId = smartPlug.getSequentialId();
        this.currentState = smartPlug.getCurrentState().toString();
        this.name = smartPlug.getName();
        this.settings = new SmartPlugSettingsDto(smartPlug.getSettings());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSequentialId() {
        return sequentialId;
    }

    public void setSequentialId(int sequentialId) {
        this.sequentialId = sequentialId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.sequentialId);
        dest.writeString(this.name);
        dest.writeString(this.currentState);
    }

    /**
     * Android reads this field to rebuild instances from a parcel.
     */
    public static final Creator<PlugEditDto> CREATOR = new Creator<PlugEditDto>() {
        @Override
        public PlugEditDto createFromParcel(Parcel source) {
            return new PlugEditDto(source);
        }

        @Override
        public PlugEditDto[] newArray(int size) {
            return new PlugEditDto[size];
        }
    };

    /**
     * Reads in write order: long, int, then the two strings.
     */
    protected PlugEditDto(Parcel in) {
        this.id = in.readLong();
        this.sequentialId = in.readInt();
        this.name = in.readString();
        this.currentState = in.readString();

    }
}
