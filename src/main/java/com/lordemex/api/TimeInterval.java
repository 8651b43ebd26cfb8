/*
 * Holds a start and end time as strings, serialized by Gson through the annotated fields.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimeInterval implements Serializable{
    public TimeInterval(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * The fields are package-private and have no getters, so only this package or Gson reads them.
     * Their format is not checked here.
     */
    @SerializedName(value="startTime")
    @Expose
    String startTime;
    @SerializedName(value="endTime")
    @Expose
    String endTime;
}
