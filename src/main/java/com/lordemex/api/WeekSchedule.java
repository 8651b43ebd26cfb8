/*
 * Gson wrapper for a JSON object whose single "weekSchedule" key holds the per-day event lists.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeekSchedule {

    /**
     * Stays null if the key is missing from the JSON.
     */
    @SerializedName(value = "weekSchedule")
    @Expose
    private WeekSchedule_ weekSchedule;

    public WeekSchedule_ getWeekSchedule() {
        return weekSchedule;
    }

    public void setWeekSchedule(WeekSchedule_ weekSchedule) {
        this.weekSchedule = weekSchedule;
    }

}
