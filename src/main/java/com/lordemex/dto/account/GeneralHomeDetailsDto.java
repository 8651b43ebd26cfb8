/*
 * Serializable Jackson bean for one home: a Long id plus address, zip code, city and country
 * strings, each null until set or read from JSON.
 */
package com.lordemex.dto.account;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * General details of the home: its id and address. Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralHomeDetailsDto implements Serializable {

    /**
     * Declared explicitly, so Java serialization uses this value instead of computing an id from
     * the class; changing the fields leaves it at 1 unless it is edited.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so a home without an id reads as null rather than 0.
     */
    private Long homeId;
    private String address;
    private String zipCode;
    private String city;
    private String country;

    public GeneralHomeDetailsDto() {
    }

    public Long getHomeId() {
        return homeId;
    }

    public void setHomeId(Long homeId) {
        this.homeId = homeId;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
