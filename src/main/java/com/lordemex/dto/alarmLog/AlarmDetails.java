/*
 * Groups a list of NoticeDetails and a list of VideoDetails into one Jackson-mapped, serializable
 * bean that ignores unknown JSON properties.
 */
package com.lordemex.dto.alarmLog;

import com.lordemex.dto.alarm.NoticeDetails;
import com.lordemex.dto.alarm.VideoDetails;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlarmDetails implements Serializable {
    
    /**
     * Fixed stream version; changing it breaks deserialization of previously stored instances.
     */
    private static final long serialVersionUID = -7148886672895770150L;
    
    /**
     * Both lists are stored by reference, not copied, so later changes to the caller's list show
     * through here; each is null until set. Java serialization also needs the runtime list and its
     * elements to be serializable.
     */
    private List<NoticeDetails> noticeDetailsList;
    private List<VideoDetails> videoDetailsList;

    /**
     * Needed by Jackson to instantiate before populating the lists.
     */
    public AlarmDetails(){
    }

    public AlarmDetails(List<NoticeDetails> noticeDetailsList, List<VideoDetails> videoDetailsList) {
        this.noticeDetailsList = noticeDetailsList;
        this.videoDetailsList = videoDetailsList;
    }

    public List<NoticeDetails> getNoticeDetailsList() {
        return noticeDetailsList;
    }

    public void setNoticeDetailsList(List<NoticeDetails> noticeDetailsList) {
        this.noticeDetailsList = noticeDetailsList;
    }

    public List<VideoDetails> getVideoDetailsList() {
        return videoDetailsList;
    }

    public void setVideoDetailsList(List<VideoDetails> videoDetailsList) {
        this.videoDetailsList = videoDetailsList;
    }

    @Override
    public String toString() {
        // Element output comes from each list's own toString, and a null list prints as null.
        return "AlarmDetails{" +
                "noticeDetailsList=" + noticeDetailsList +
                ", videoDetailsList=" + videoDetailsList +
                '}';
    }
}
