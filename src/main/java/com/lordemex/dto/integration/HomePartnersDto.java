/*
 * Wraps a list of HomePartnerDto entries as one serializable object, read by Jackson with unknown
 * properties ignored.
 */
package com.lordemex.dto.integration;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Dto object holding the partners of a home.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomePartnersDto implements Serializable {

	private static final long serialVersionUID = -1659334101883958455L;
	
	/**
	 * Kept by reference from the constructor or setter and null until set; the getter returns that
	 * same list.
	 */
	private List<HomePartnerDto> homePartnerDtos;

    public HomePartnersDto() {
    }

    public HomePartnersDto(List<HomePartnerDto> homePartnerDtos) {
        this.homePartnerDtos = homePartnerDtos;
    }

    public List<HomePartnerDto> getHomePartnerDtos() {
        return homePartnerDtos;
    }

    public void setHomePartnerDtos(List<HomePartnerDto> homePartnerDtos) {
        this.homePartnerDtos = homePartnerDtos;
    }

    @Override
    public String toString() {
        return "HomePartnersDto{" +
                "homePartnerDtos=" + homePartnerDtos +
                '}';
    }

	/**
	 * Static, so Jackson does not treat it as a bean property and the serial id never appears in
	 * JSON.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
