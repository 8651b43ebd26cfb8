package com.lordemex.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson maps the JSON keys id, partnerName and lordemexToken through these accessors, and skips
 * unknown keys. The JSON names match the field names, so renaming a field or accessor changes the
 * wire name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PartnerDto {

    private Integer id;
    private String partnerName;
    private String lordemexToken;

    public PartnerDto() {
    }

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
        return "PartnerDto{" +
                "id=" + id +
                ", partnerName='" + partnerName + '\'' +
                ", lordemexToken='" + lordemexToken + '\'' +
                '}';
    }
}
