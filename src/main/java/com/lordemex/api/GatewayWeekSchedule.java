/*
 * Wraps a weekly gateway schedule under the JSON key weekSchedule, so Gson can read a body whose
 * schedule sits one level down; the inner object holds the per-day event lists.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GatewayWeekSchedule {

    @Expose
    @SerializedName("weekSchedule")
    private GatewayWeekSchedule_ weekSchedule;

    public GatewayWeekSchedule() {

    }

    public GatewayWeekSchedule_ getWeekSchedule() {
        return weekSchedule;
    }

    public void setWeekSchedule(GatewayWeekSchedule_ weekSchedule) {
        this.weekSchedule = weekSchedule;
    }

}
