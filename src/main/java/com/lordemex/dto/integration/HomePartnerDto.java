/*
 * Serializable Jackson bean tying a home to a partner; the four-argument constructor fills every
 * field at once, while the empty one leaves them to Jackson or the setters.
 */
package com.lordemex.dto.integration;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Dto object linking a home to a partner: the record id (given by the server), the home, the
 * partner type and the token of the home's account at that partner.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomePartnerDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Integer, so a record without an id can hold null instead of 0.
	 */
	private Integer id;

	private Integer homeId;

	/**
	 * Integer code of the partner type; no values for it are defined in this class.
	 */
	private Integer partnerId;

	/**
	 * Held as a plain String and included when this object is serialized.
	 */
	private String partnerToken;

    public HomePartnerDto() {
    }

    public HomePartnerDto(Integer id, Integer homeId, Integer partnerId, String partnerToken) {
        this.id = id;
        this.homeId = homeId;
        this.partnerId = partnerId;
        this.partnerToken = partnerToken;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getHomeId() {
        return homeId;
    }

    public void setHomeId(Integer homeId) {
        this.homeId = homeId;
    }

    public Integer getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Integer partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerToken() {
        return partnerToken;
    }

    public void setPartnerToken(String partnerToken) {
        this.partnerToken = partnerToken;
    }
}
