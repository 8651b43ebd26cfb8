/*
 * Request body that Gson writes as {"videoIds": [...]}, holding a list of long video ids.
 */
package com.lordemex.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecordingsDeleteBody {

    @Expose
    @SerializedName("videoIds")
    List<Long> videoIds;

    public RecordingsDeleteBody(List<Long> videoIds) {
        this.videoIds = videoIds;
    }

    public List getVideoIds() {
        return videoIds;
    }

    public void setVideoIds(List<Long> videoIds) {
        this.videoIds = videoIds;
    }
}
