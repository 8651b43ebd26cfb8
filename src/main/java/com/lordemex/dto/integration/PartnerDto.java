/*
 * Describes a partner by numeric id, name and the lordemexToken string, as a serializable bean
 * that Jackson fills through setters while ignoring unknown properties.
 */
package com.lordemex.dto.integration;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Dto object for a partner.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerDto implements Serializable {

	private static final long serialVersionUID = -5997335493634340457L;

	/**
	 * Boxed, so a partner read from JSON without an id keeps null.
	 */
	private Integer id;

    private String partnerName;
    
    /**
     * Its JSON property name comes from the getter, lordemexToken.
     */
    private String lordemexToken;

    public PartnerDto() {
    }

    /**
     * id, partnerName and lordemexToken are stored as given, with no checks; any of them may be
     * null.
     */
    public PartnerDto(Integer id, String partnerName, String lordemexToken) {
        this.id = id;
        this.partnerName = partnerName;
        this.lordemexToken = lordemexToken;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getLordemexToken() {
        return lordemexToken;
    }

    public void setLordemexToken(String lordemexToken) {
        this.lordemexToken = lordemexToken;
    }

    @Override
    public String toString() {
        // Includes all three fields, the token value among them, wherever this object is logged or
        // printed.
        return "PartnerDto{" +
                "id=" + id +
                ", partnerName='" + partnerName + '\'' +
                ", lordemexToken='" + lordemexToken + '\'' +
                '}';
    }
}
