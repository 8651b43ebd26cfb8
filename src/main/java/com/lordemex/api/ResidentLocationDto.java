/*
 * Body that sends a resident's state under the JSON key "atHome" as the text that Resident.State's
 * toString() returns, converted once in the constructor.
 */
package com.lordemex.api;

import com.lordemex.residents.Resident;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResidentLocationDto {

    @SerializedName("atHome")
    @Expose
    @org.codehaus.jackson.annotate.JsonProperty("atHome")
    private String atHome;

    public ResidentLocationDto(Resident.State state) {
        atHome = state.toString();
    }

    public String getAtHome() {
        return atHome;
    }

    public void setAtHome(String atHome) {
        this.atHome = atHome;
    }

}
