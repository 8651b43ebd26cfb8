/*
 * Wraps a list of BasicVideoInformation entries as one Jackson-mapped, serializable object and
 * skips unknown JSON properties.
 */
package com.lordemex.dto.camera;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideosInformation implements Serializable {

    private static final long serialVersionUID = -5819375869911066596L;

    /**
     * Stored as given, not copied, and null until the constructor or setter supplies a list.
     */
    private List<BasicVideoInformation> videos;

    public VideosInformation() {
    }

    public VideosInformation(List<BasicVideoInformation> videos) {
        this.videos = videos;
    }

    public List<BasicVideoInformation> getVideos() {
        return videos;
    }

    public void setVideos(List<BasicVideoInformation> videos) {
        this.videos = videos;
    }

    @Override
    public String toString() {
        return "VideosInformation{" +
                "videos=" + videos +
                '}';
    }
}
