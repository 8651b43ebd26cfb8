/*
 * Jackson target for the device list; keys other than list are dropped, and list stays null when
 * the JSON has no list key.
 */
package com.lordemex.api.mozaiq.dto;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wrapper of Mozaiq's device list, JSON {"list":[...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MozaiqDevicesDTO {

    private List<MozaiqDevice> list;

    public MozaiqDevicesDTO() {
    }

    public List<MozaiqDevice> getList() {
        return list;
    }

    public void setList(List<MozaiqDevice> list) {
        this.list = list;
    }
}
