/*
 * Holds one home's address fields, mapped to the same JSON keys for both Gson and Jackson and
 * passed between Android components as a Parcelable. Jackson ignores unknown keys when it reads
 * this type. The two formatted-address getters are kept out of Jackson output.
 */
package com.lordemex.house.details;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HouseDetails implements Parcelable {

    @Expose
    @SerializedName("homeId")
    @JsonProperty("homeId")
    private String homeId;

    @Expose
    @SerializedName("address")
    @JsonProperty("address")
    private String address;

    @Expose
    @SerializedName("zipCode")
    @JsonProperty("zipCode")
    private String zipCode;

    @Expose
    @SerializedName("city")
    @JsonProperty("city")
    private String city;

    @Expose
    @SerializedName("country")
    @JsonProperty("country")
    private String country;

    private transient boolean modified;

    public HouseDetails() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @JsonIgnore
    public String getFullAddress() {
        // Null parts print as "null"; e.g. address "Main St 5", zip "12345", city "Springfield"
        // gives "Main St 5, 12345 Springfield".
        return String.format("%s, %s %s", address, zipCode, city);
    }

    @JsonIgnore
    public String getShortAddress() {
        // There is no space after the comma, so the same values give "Main St 5,Springfield"; this
        // is the string the edit screen geocodes.
        return String.format("%s,%s", address, city);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the read order in the Parcel constructor, because parcel
        // values are read back by position.
        dest.writeString(this.homeId);
        dest.writeString(this.address);
        dest.writeString(this.zipCode);
        dest.writeString(this.city);
        dest.writeString(this.country);
    }

    protected HouseDetails(Parcel in) {
        this.homeId = in.readString();
        this.address = in.readString();
        this.zipCode = in.readString();
        this.city = in.readString();
        this.country = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR and uses it to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<HouseDetails> CREATOR = new Parcelable.Creator<HouseDetails>() {
        @Override
        public HouseDetails createFromParcel(Parcel source) {
            return new HouseDetails(source);
        }

        @Override
        public HouseDetails[] newArray(int size) {
            return new HouseDetails[size];
        }
    };


}
