/*
 * Request body that Gson writes as one "timeIntervals" array of TimeInterval objects; @Expose
 * keeps the field when Gson skips unannotated fields.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecordingsByDateDeleteBody {

    @Expose
    @SerializedName("timeIntervals")
    ArrayList<TimeInterval> timeIntervals;

    public RecordingsByDateDeleteBody(ArrayList<TimeInterval> timeIntervals) {
        this.timeIntervals = timeIntervals;
    }

    public List getTimeIntervals() {
        return timeIntervals;
    }

    public void setTimeIntervals(ArrayList<TimeInterval> timeIntervals) {
        this.timeIntervals = timeIntervals;
    }
}
