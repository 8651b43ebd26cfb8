/*
 * Describes one home partner: an id, the partner's name, a token, a validity string and an
 * integrated flag. Gson and Jackson map it to and from JSON, with Jackson skipping unknown keys.
 * Android can parcel it through writeToParcel and the protected Parcel constructor, which must
 * handle the five values in the same order. CREATOR is how the platform reaches that constructor.
 */
package com.lordemex.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The JSON key partnerName maps to field name, and lordemexToken maps to token. Renaming these
 * fields leaves the wire names unchanged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomePartnerDto implements Parcelable {

    @Expose
    @SerializedName("id")
    @JsonProperty("id")
    private Integer id;

    @Expose
    @SerializedName("partnerName")
    @JsonProperty("partnerName")
    private String name;

    @Expose
    @SerializedName("lordemexToken")
    @JsonProperty("lordemexToken")
    private String token;

    /**
     * Kept as raw text; nothing here parses it as a date, so its format is whatever the JSON
     * carries.
     */
    @Expose
    @SerializedName("validUntil")
    @JsonProperty("validUntil")
    private String validUntil;

    /**
     * A boxed Boolean, so it stays null when the JSON omits the key.
     */
    @Expose
    @SerializedName("integrated")
    @JsonProperty("integrated")
    private Boolean integrated;

    public HomePartnerDto() {
    }

    public HomePartnerDto(Integer id, String name, String token, String validUntil, Boolean integrated) {
        this.id = id;
        this.name = name;
        this.token = token;
        this.validUntil = validUntil;
        this.integrated = integrated;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }

    public Boolean getIntegrated() {
        return integrated;
    }

    public void setIntegrated(Boolean integrated) {
        this.integrated = integrated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue lets a null id round-trip, and writeString also accepts null strings.
        // integrated is written as one byte, 1 for true and 0 for false.
        dest.writeValue(this.id);
        dest.writeString(this.name);
        dest.writeString(this.token);
        dest.writeString(this.validUntil);
        dest.writeByte(this.integrated ? (byte) 1 : (byte) 0);
    }

    protected HomePartnerDto(Parcel in) {
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.token = in.readString();
        this.validUntil = in.readString();
        // Any non-zero byte reads back as true, and a zero comes back as Boolean false, never
        // null.
        this.integrated = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HomePartnerDto> CREATOR = new Parcelable.Creator<HomePartnerDto>() {
        @Override
        public HomePartnerDto createFromParcel(Parcel source) {
            return new HomePartnerDto(source);
        }

        @Override
        public HomePartnerDto[] newArray(int size) {
            return new HomePartnerDto[size];
        }
    };
}
