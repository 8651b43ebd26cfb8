/*
 * Outgoing form of one preference, with the same shape as PushMessage but written by Gson. Even
 * when Gson is set to skip unexposed fields, both fields still go out, under the names type and
 * visibility.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the push message preferences the phone sends: a message type and its visibility.
 */
public class PushMessageEvent {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("visibility")
    private int visibility;

    public PushMessageEvent() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
