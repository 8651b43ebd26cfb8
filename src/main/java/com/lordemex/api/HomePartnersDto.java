/*
 * Wraps the list of home partners that arrives under the JSON key partnersDto, for both Gson and
 * Jackson; Jackson ignores any other keys.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomePartnersDto {

    @Expose
    @SerializedName("partnersDto")
    @JsonProperty("partnersDto")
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
        // Elements print in Object's class-and-hash form, since HomePartnerDto does not override
        // toString. A null list prints as null.
        return "HomePartnersDto{" +
                "homePartnerDtos=" + homePartnerDtos +
                '}';
    }
}
