/*
 * Carries a house's street address plus two alarm-related flags, and lets the whole record be
 * passed between Android components as a Parcelable. A Parcel is written by writeToParcel and
 * rebuilt by the protected constructor through CREATOR, so both must handle the same fields in the
 * same order.
 */
package com.lordemex.house.details;

import android.os.Parcel;
import android.os.Parcelable;

public class HouseDetailsDto implements Parcelable {

    private String streetName;

    private String streetNo;

    private String postalCode;

    private String city;

    /**
     * Although marked transient, this flag and disarmNotif are still written and read in the
     * Parcel form below, because that modifier does not affect Parcel.
     */
    private transient boolean autoArm;

    private transient boolean disarmNotif;

    public HouseDetailsDto() {
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isAutoArm() {
        return autoArm;
    }

    public void setAutoArm(boolean autoArm) {
        this.autoArm = autoArm;
    }

    public boolean isDisarmNotif() {
        return disarmNotif;
    }

    public void setDisarmNotif(boolean disarmNotif) {
        this.disarmNotif = disarmNotif;
    }

    /**
     * Joins the four parts as street, number, comma, postal code and city; for example "Main St",
     * "5", "1234", "Town" gives "Main St 5, 1234 Town". A field that is null appears as the text
     * "null".
     */
    public String getFormattedAddress() {
        return String.format("%s %s, %s %s", streetName, streetNo, postalCode, city);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: four strings, then two bytes.
     * Any byte other than 0 becomes true.
     */
    protected HouseDetailsDto(Parcel in) {
        streetName = in.readString();
        streetNo = in.readString();
        postalCode = in.readString();
        city = in.readString();
        autoArm = in.readByte() != 0;
        disarmNotif = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streetName);
        dest.writeString(streetNo);
        dest.writeString(postalCode);
        dest.writeString(city);
        // Booleans travel as single bytes, 1 for true and 0 for false, which the Parcel
        // constructor decodes.
        dest.writeByte((byte) (autoArm ? 1 : 0));
        dest.writeByte((byte) (disarmNotif ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects, such as file descriptors, are written into the
        // Parcel.
        return 0;
    }

    public static final Creator<HouseDetailsDto> CREATOR = new Creator<HouseDetailsDto>() {
        @Override
        public HouseDetailsDto createFromParcel(Parcel in) {
            return new HouseDetailsDto(in);
        }

        @Override
        public HouseDetailsDto[] newArray(int size) {
            return new HouseDetailsDto[size];
        }
    };
}
